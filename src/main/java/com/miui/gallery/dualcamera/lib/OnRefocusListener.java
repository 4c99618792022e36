/*
 * Callback pair marking the start of a refocus run and its keyed result.
 */
package com.miui.gallery.dualcamera.lib;

public interface OnRefocusListener {
    void onRefocusEnd(String key, boolean success);

    void onRefocusStart();
}
