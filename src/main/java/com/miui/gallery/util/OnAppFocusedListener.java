package com.miui.gallery.util;

/**
 * A page that is told when the app comes back to the foreground while it is the current page.
 */
public interface OnAppFocusedListener {
    void onAppFocused();
}
