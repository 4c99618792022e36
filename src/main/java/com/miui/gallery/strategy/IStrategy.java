package com.miui.gallery.strategy;

import android.app.Activity;

/**
 * The strategies that a screen applies to its window.
 */
public interface IStrategy {
    /** How the navigation bar looks under an activity: transparent (content behind it) or in the page's color. */
    interface INavigationBarStrategy {
        void setNavigationBarColor(Activity activity, boolean isTransparent);
    }
}
