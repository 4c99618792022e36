/*
 * Reads one system window inset edge from an insets object that arrives typed as Object, casting
 * it to android.view.WindowInsets first.
 */
package com.miui.gallery.compat.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    /**
     * The argument must be a WindowInsets instance, since any other type throws ClassCastException
     * and null throws NullPointerException.
     */
    public static int getSystemWindowInsetBottom(Object insets) {
        return ((WindowInsets) insets).getSystemWindowInsetBottom();
    }

    public static int getSystemWindowInsetLeft(Object insets) {
        return ((WindowInsets) insets).getSystemWindowInsetLeft();
    }

    public static int getSystemWindowInsetRight(Object insets) {
        return ((WindowInsets) insets).getSystemWindowInsetRight();
    }

    public static int getSystemWindowInsetTop(Object insets) {
        return ((WindowInsets) insets).getSystemWindowInsetTop();
    }
}
