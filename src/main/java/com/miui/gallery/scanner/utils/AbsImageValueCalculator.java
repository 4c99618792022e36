package com.miui.gallery.scanner.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import miuix.io.ResettableInputStream;

/**
 * The values that the scanner records for an image file (its SHA-1, its size from Exif or its bounds), read from
 * the file's stream. The path record is the path that the file is recorded under.
 */
public abstract class AbsImageValueCalculator {
    public final ResettableInputStream mInputStream;
    public final String mPathRecord;

    public AbsImageValueCalculator(ResettableInputStream is, String pathRecord) {
        mInputStream = is;
        mPathRecord = pathRecord;
    }

    public String getPathRecord() {
        return mPathRecord;
    }

    /** Width and height. */
    public abstract int[] calcExifImageWidthAndHeight() throws IOException;

    /** The SHA-1 of the content in lower-case hex, or null when it can't be read. */
    public abstract String calcSha1();

    public abstract ExifInterface getExifInterface() throws IOException;
}
