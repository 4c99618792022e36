/*
 * Callback with a single method, invoked when the home page is reset.
 */
package com.miui.gallery.ui;

public interface OnHomePageResetListener {
    void onHomePageReset();
}
