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
}
