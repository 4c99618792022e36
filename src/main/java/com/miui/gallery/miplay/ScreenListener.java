/*
 * Callback contract for being told when the device screen turns off or back on.
 */
package com.miui.gallery.miplay;

public interface ScreenListener {
    void onScreenOff();

    void onScreenOn();
}
