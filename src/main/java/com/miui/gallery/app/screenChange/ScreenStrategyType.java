/*
 * Declares four constants, each naming a kind of screen-change strategy.
 */
package com.miui.gallery.app.screenChange;

public enum ScreenStrategyType {
    LARGE_SCREEN_CHANGE,
    HANDLE_INSTANCE,
    ORIENTATION_CHANGE,
    SCREEN_LAYOUT_SIZE_CHANGE;
}
