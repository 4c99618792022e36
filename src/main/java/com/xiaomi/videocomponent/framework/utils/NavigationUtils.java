package com.xiaomi.videocomponent.framework.utils;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class NavigationUtils {
    /**
     * Evaluated once at class load and never refreshed.
     */
    public static boolean hasNavigationBar = isNavigationDevice();

    /**
     * Ignores the context and answers false for every device.
     */
    public static boolean haveNavigation(Context context) {
        return false;
    }

    // A device lacking a hardware back (4) or home (3) key uses a navigation bar
    public static boolean isNavigationDevice() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasBackKey || !hasHomeKey;
    }
}
