/*
 * Works out a file's MIME type from the extension in its path and sorts MIME types into kinds of
 * media. getMimeType lower-cases the extension, answers HEIC, HEIF and DNG itself and asks the
 * platform's MimeTypeMap for every other extension. The kind checks all go through one
 * case-insensitive list compare, except image and video, which test the prefix, so a null type is
 * never any kind.
 */
package com.miui.gallery.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** The MIME type of a file from its name, and what kind of media a MIME type names. */
public class BaseFileMimeUtil {
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // getExtension gives "" for a name with no dot or only a leading dot (".nomedia"), and
        // that empty extension then goes to MimeTypeMap. The ROOT locale keeps "IMG.HEIC"
        // lower-casing to "heic" whatever the device language.
        String ext = BaseFileUtils.getExtension(path).toLowerCase(Locale.ROOT);
        switch (ext) {
            // Fixed answers here give the same strings that isHeifMimeType and isRawFromMimeType
            // list.
            case "heic":
                return "image/heic";
            case "heif":
                return "image/heif";
            case "dng":
                return "image/x-adobe-dng";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
    }

    public static String getMimeType(File file) {
        return file == null ? null : getMimeType(file.getPath());
    }

    /**
     * True when mimeType equals any listed type, ignoring case; null is false.
     */
    private static boolean is(String mimeType, String... types) {
        if (mimeType == null) {
            return false;
        }
        for (String type : types) {
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFromMimeType(String mimeType) {
        // A prefix test, so "IMAGE/PNG" counts and so does a bare "image/".
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("image/");
    }

    public static boolean isVideoFromMimeType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("video/");
    }

    public static boolean isGifFromMimeType(String mimeType) {
        return is(mimeType, "image/gif");
    }

    public static boolean isPngImageFromMimeType(String mimeType) {
        return is(mimeType, "image/png");
    }

    public static boolean isWebpFromMimeType(String mimeType) {
        return is(mimeType, "image/webp");
    }

    public static boolean isJpegImageFromMimeType(String mimeType) {
        return is(mimeType, "image/jpeg", "image/jpg");
    }

    public static boolean isRawFromMimeType(String mimeType) {
        return is(mimeType, "image/x-adobe-dng", "image/dng", "image/raw");
    }

    public static boolean isHeifMimeType(String mimeType) {
        return is(mimeType, "image/heif", "image/heic");
    }

    public static boolean isHeifMimeTypeByPath(String path) {
        // For example "a/b.HEIF" gives "image/heif", which is true.
        return isHeifMimeType(getMimeType(path));
    }

    /** Image types that the gallery can't decode itself. */
    public static boolean isUnSupportImageType(String mimeType) {
        return is(mimeType, "image/x-icon", "image/vnd.wap.wbmp", "image/svg+xml");
    }
}
