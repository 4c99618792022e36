package com.miui.gallery.glide.load.resource.bitmap;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/** The gallery's ways of scaling a decoded image to the size that a view or a caller asks for. */
public final class GalleryDownsampleStrategy {
    public static final DownsampleStrategy FIT_CENTER = DownsampleStrategy.FIT_CENTER;

    /**
     * The least scale at which the image still covers the asked size on both sides; never scaled up, and rounded
     * so that the result is not smaller than asked.
     */
    public static final DownsampleStrategy SPECIFC_LEAST = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            float scale = Math.max((float) requestedWidth / sourceWidth, (float) requestedHeight / sourceHeight);
            return Math.min(1f, scale);
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight, int requestedWidth,
                int requestedHeight) {
            return SampleSizeRounding.QUALITY;
        }
    };

    private GalleryDownsampleStrategy() {
    }
}
