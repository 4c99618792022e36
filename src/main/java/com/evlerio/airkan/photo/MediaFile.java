package com.evlerio.airkan.photo;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The kind of a file that PhotoManager sends, from its name: the MIME type of its extension for
 * images, GIFs and videos; a side-by-side 3D file is an image or video whose name (before the
 * extension) ends in "_sbs".
 */
public final class MediaFile {
    private MediaFile() {
    }

    private static String mimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImageFileType(String path) {
        String mime = mimeType(path);
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isVideoFileType(String path) {
        String mime = mimeType(path);
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isGIF(String path) {
        return "image/gif".equals(mimeType(path));
    }

    public static boolean isXMFSBSFileType(String path) {
        if (!isImageFileType(path) && !isVideoFileType(path)) {
            return false;
        }
        String name = path.substring(0, path.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        return name.endsWith("_sbs");
    }
}
