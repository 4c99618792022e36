package com.xiaomi.camera.companion;

import android.view.Surface;

/**
 * Stand-in for the vendor camera companion's output stream description (outside code that no registry serves): a
 * surface with its size, format and usage, and the surface's id, sent to the virtual camera.
 */
public final class StreamConfiguration {
    private final Surface mSurface;
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;
    private final int mUsage;
    private long mId;

    private StreamConfiguration(Builder builder) {
        mSurface = builder.mSurface;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mFormat = builder.mFormat;
        mUsage = builder.mUsage;
    }

    public Surface surface() {
        return mSurface;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    public int format() {
        return mFormat;
    }

    public int usage() {
        return mUsage;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public static final class Builder {
        private Surface mSurface;
        private int mWidth;
        private int mHeight;
        private int mFormat;
        private int mUsage;

        public Builder surface(Surface surface) {
            mSurface = surface;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder format(int format) {
            mFormat = format;
            return this;
        }

        public Builder usage(int usage) {
            mUsage = usage;
            return this;
        }

        public StreamConfiguration build() {
            return new StreamConfiguration(this);
        }
    }
}
