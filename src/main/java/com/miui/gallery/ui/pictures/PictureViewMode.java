package com.miui.gallery.ui.pictures;

import android.content.res.Resources;
import android.util.Size;

import com.miui.gallery.R;
import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.glide.GlideOptions;

import com.bumptech.glide.load.DecodeFormat;

/**
 * How the home grid shows its pictures: large or normal thumbnails by day, small ones by month, tiny ones by year.
 * Each mode has its cell size, the spacing between cells and the Glide options its thumbnails load with. Written
 * from its callers.
 */
public enum PictureViewMode {
    LARGE_THUMB(R.dimen.micro_thumb_size_large),
    MICRO_THUMB(R.dimen.micro_thumb_size_normal),
    MINI_THUMB(R.dimen.micro_thumb_size_small),
    TINY_THUMB(R.dimen.micro_thumb_size_tiny);

    private final int mSizeRes;

    PictureViewMode(int sizeRes) {
        mSizeRes = sizeRes;
    }

    private static Resources resources() {
        return AndroidContext.sGetAndroidContext().getResources();
    }

    /** The size of one cell's picture, in pixels. */
    public Size getImageSize() {
        int size = resources().getDimensionPixelSize(mSizeRes);
        return new Size(size, size);
    }

    /** The space between two cells, in pixels. */
    public int getSpacing() {
        return resources().getDimensionPixelSize(R.dimen.micro_thumb_horizontal_spacing);
    }

    /** The options a thumbnail of this mode loads with: the cell's size, cropped to the centre. */
    public GlideOptions getRequestOptions() {
        Size size = getImageSize();
        return new GlideOptions().override(size.getWidth(), size.getHeight()).centerCrop()
                .format(this == LARGE_THUMB ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);
    }

    /** The year view (tiny cells). */
    public static boolean isYearMode(PictureViewMode mode) {
        return mode == TINY_THUMB;
    }

    /** The month view (small cells). */
    public static boolean isMonthMode(PictureViewMode mode) {
        return mode == MINI_THUMB;
    }

    /** The month view's small cells (the cache of "mini_size" tiles). */
    public static boolean isMiniMode(PictureViewMode mode) {
        return mode == MINI_THUMB;
    }
}
