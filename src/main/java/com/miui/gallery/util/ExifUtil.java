package com.miui.gallery.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Exif of the gallery's media. {@link #sSupportExifCreator} reads the Exif of an image stream, of each format
 * that the platform's Exif reader takes (JPEG, HEIF, PNG, WebP, raw).
 */
public class ExifUtil {

    /** Makes an Exif reader on a stream. */
    public interface ExifCreator {
        ExifInterface create(InputStream in) throws IOException;
    }

    public static final ExifCreator sSupportExifCreator = ExifInterface::new;

    /** The clockwise turn in degrees (0, 90, 180, 270) that an Exif orientation value asks for. */
    public static int exifOrientationToDegrees(int orientation) {
        return com.miui.gallery.common.Utils.exifOrientationToDegrees(orientation);
    }

    /**
     * Whether the JPEG was taken with a front camera, as its Exif lens model says (the lens of a front camera is
     * named so, e.g. "... front camera ..."); false when the file has no such tag or can't be read.
     */
    public static boolean isFromFrontCamera(String path) {
        try {
            String lens = new ExifInterface(path).getAttribute(ExifInterface.TAG_LENS_MODEL);
            return lens != null && lens.toLowerCase(java.util.Locale.ROOT).contains("front");
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
