package com.miui.gallery.util;

import java.util.Locale;

/**
 * The media types that other apps may not read and that the gallery converts when it hands them out: a HEIF
 * (HEIC) picture goes out as a JPEG when the user turned that on (GalleryPreferences.IncompatibleMedia).
 */
public class IncompatibleMediaType {

    private IncompatibleMediaType() {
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
