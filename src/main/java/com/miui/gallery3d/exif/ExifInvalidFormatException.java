package com.miui.gallery3d.exif;

/** The EXIF block of an image could not be read. */
public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
