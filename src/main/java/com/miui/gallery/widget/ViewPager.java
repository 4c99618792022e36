package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo page's pager (layout/photo_page), on AndroidX's ViewPager, which does its paging. Written from its
 * callers (VideoPlayManager: the position shown and a jump to another).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
