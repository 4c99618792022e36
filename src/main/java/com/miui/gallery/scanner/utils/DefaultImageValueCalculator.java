package com.miui.gallery.scanner.utils;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import miuix.io.ResettableInputStream;

/** The values of a plain image file, read from its stream. */
public class DefaultImageValueCalculator extends AbsImageValueCalculator {
    private ExifInterface mExifInterface;

    public DefaultImageValueCalculator(ResettableInputStream is, String pathRecord) {
        super(is, pathRecord);
    }

    /** The Exif size when Exif holds both sides, else the decoded bounds (-1 each when the image can't be decoded). */
    @Override
    public int[] calcExifImageWidthAndHeight() throws IOException {
        int width = getExifInterface().getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int height = getExifInterface().getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        if (width > 0 && height > 0) {
            return new int[]{width, height};
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        mInputStream.reset();
        BitmapFactory.decodeStream(mInputStream, null, opt);
        mInputStream.reset();
        return new int[]{opt.outWidth, opt.outHeight};
    }

    @Override
    public String calcSha1() {
        return StreamSha1.of(mInputStream);
    }

    @Override
    public ExifInterface getExifInterface() throws IOException {
        if (mExifInterface == null) {
            mInputStream.reset();
            mExifInterface = new ExifInterface(mInputStream);
            mInputStream.reset();
        }
        return mExifInterface;
    }
}
