package com.miui.gallery.app.screenChange;

import android.content.res.Configuration;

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
}
