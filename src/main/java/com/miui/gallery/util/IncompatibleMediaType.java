package com.miui.gallery.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.gallery.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The media types that other apps may not read and that the gallery converts when it hands them out: a HEIF
 * (HEIC) picture goes out as a JPEG when the user turned that on (GalleryPreferences.IncompatibleMedia).
 */
public class IncompatibleMediaType {

    /** The image types that the platform's image decoders read on every supported version. */
    private static final Set<String> DECODABLE_IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp", "image/bmp", "image/x-ms-bmp",
            "image/x-ico", "image/vnd.wap.wbmp", "image/heif", "image/heic", "image/heif-sequence",
            "image/heic-sequence", "image/x-adobe-dng"));

    /** The video containers that the platform's media extractors read. */
    private static final Set<String> PLAYABLE_VIDEO_TYPES = new HashSet<>(Arrays.asList(
            "video/mp4", "video/3gpp", "video/3gpp2", "video/webm", "video/x-matroska", "video/mp2ts",
            "video/quicktime", "video/mpeg", "video/avc", "video/hevc"));

    private IncompatibleMediaType() {
    }

    /**
     * Whether the device cannot open a medium of this MIME type itself (an image that no platform decoder reads, a
     * video in a container that no extractor reads; AVIF images from Android 14 on): such a medium is shown by its
     * thumbnail and handed on as it is, never converted. An unknown (null) type is not judged unsupported.
     */
    public static boolean isUnsupportedMediaType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.ROOT);
        if (type.startsWith("image/")) {
            if (type.equals("image/avif")) {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
            }
            return !DECODABLE_IMAGE_TYPES.contains(type);
        }
        if (type.startsWith("video/")) {
            return !PLAYABLE_VIDEO_TYPES.contains(type);
        }
        return false;
    }

    /**
     * The tip before the originals of media that the device cannot open are downloaded to be shared; mediaName, when
     * given, names those media.
     */
    public static String getUnsupportedMediaDownloadingTip(Context context, String mediaName) {
        String tip = context.getString(R.string.picker_origin_need_download);
        return TextUtils.isEmpty(mediaName) ? tip : mediaName + ": " + tip;
    }

    /** Whether a medium of this MIME type is converted when it is handed to another app: a HEIF or HEIC image. */
    public static boolean isAutoConvertMediaType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.ROOT);
        return type.equals("image/heif") || type.equals("image/heic")
                || type.equals("image/heif-sequence") || type.equals("image/heic-sequence");
    }
}
