package com.miui.mishare.app.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.List;

/**
 * File helpers of the share view: the files of a send task travel to the share service as one ClipData; a file
 * may be printed when it is a still image (JPEG, PNG, BMP, WebP) or a PDF.
 */
public class MiShareFileUtil {

    /** All the uris as the items of one ClipData, in order; null when there are none. */
    public static ClipData getClipData(List<Uri> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        ClipData clipData = new ClipData(new ClipDescription("mishare", new String[]{ClipDescription.MIMETYPE_TEXT_URILIST}),
                new ClipData.Item(files.get(0)));
        for (int i = 1; i < files.size(); i++) {
            clipData.addItem(new ClipData.Item(files.get(i)));
        }
        return clipData;
    }

    /** The file's name: the last segment of the uri's path, or "" when it has none. */
    public static String getFileNameFromUri(Uri uri) {
        String name = uri == null ? null : uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    /** Whether the file is a still image that a printer takes (JPEG, PNG, BMP or WebP). */
    public static boolean isImageCanPrint(Context context, Uri uri) {
        String mimeType = getMimeType(context, uri);
        return "image/jpeg".equals(mimeType) || "image/png".equals(mimeType) || "image/bmp".equals(mimeType)
                || "image/x-ms-bmp".equals(mimeType) || "image/webp".equals(mimeType);
    }

    public static boolean isFilePdf(Context context, Uri uri) {
        return "application/pdf".equals(getMimeType(context, uri));
    }

    /** The type that the uri's provider gives, else the one of its name's extension. */
    private static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String mimeType = null;
        if ("content".equals(uri.getScheme())) {
            try {
                mimeType = context.getContentResolver().getType(uri);
            } catch (Exception ignored) {
                // an unknown provider gives no type: the name's extension decides
            }
        }
        if (TextUtils.isEmpty(mimeType)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = TextUtils.isEmpty(extension) ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
        }
        return mimeType;
    }
}
