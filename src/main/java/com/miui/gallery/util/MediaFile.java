package com.miui.gallery.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * A media file's type told by its name's extension: image, video or unknown, with its MIME type.
 * Written from its callers (search.suggestionpage.SearchResultMultiChoiceHelper).
 */
public class MediaFile {
    public static final int FILE_TYPE_UNKNOWN = 0;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /** The type of the file at the path; an unknown type (never null) for no path or no known extension. */
    public static MediaFileType getFileType(String path) {
        String mimeType = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        path.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        if (mimeType == null) {
            return new MediaFileType(FILE_TYPE_UNKNOWN, null);
        }
        if (mimeType.startsWith("image/")) {
            return new MediaFileType(FILE_TYPE_IMAGE, mimeType);
        }
        if (mimeType.startsWith("video/")) {
            return new MediaFileType(FILE_TYPE_VIDEO, mimeType);
        }
        return new MediaFileType(FILE_TYPE_UNKNOWN, mimeType);
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }
}
