package com.miui.gallery.app.screenChange;

import android.content.res.Configuration;

import com.miui.gallery.util.BaseBuildUtil;

/**
 * The window's size in dp as a configuration gives it, and whether it counts as a large screen.
 */
public class ScreenSize {
    public final int mWidthDp;
    public final int mHeightDp;
    public final boolean mIsLarge;

    public ScreenSize(Configuration configuration, boolean isLarge) {
        mWidthDp = configuration.screenWidthDp;
        mHeightDp = configuration.screenHeightDp;
        mIsLarge = isLarge;
    }

    /** A size in dp; large as the gallery's pages count a large screen and window. */
    public ScreenSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
        mIsLarge = BaseBuildUtil.isLargeScreenDevice() && BaseBuildUtil.isLargeHorizontalWindow();
    }
}
