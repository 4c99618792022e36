/*
 * Home page grid cell that adds nothing to MicroThumbGridItem beyond its two-argument constructor
 * and a log tag.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

public class HomePageGridItem extends MicroThumbGridItem {
    private static final String TAG = "HomePageGridItem";

    public HomePageGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
