/*
 * Callback pair that signals when a user interaction begins and ends.
 */
package com.miui.gallery.ui;

public interface UserInteractionListener {
    public void onUserInteractionBegin();
    public void onUserInteractionEnd();
}
