/*
 * Declares a single no-argument callback for callers to implement.
 */
package com.miui.gallery.util;

public interface CallbackListener {
    void callback();
}
