package com.xiaomi.camera.imagecodec;

import java.util.Objects;

/**
 * Stand-in for the vendor reprocessing engine's output description (outside code that no registry serves): the
 * size and format of the image that a reprocess turns out. Two equal descriptions need the same session.
 */
public class OutputConfiguration {
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;

    public OutputConfiguration(int width, int height, int format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OutputConfiguration)) {
            return false;
        }
        OutputConfiguration other = (OutputConfiguration) o;
        return mWidth == other.mWidth && mHeight == other.mHeight && mFormat == other.mFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mWidth, mHeight, mFormat);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight + "/" + mFormat;
    }
}
