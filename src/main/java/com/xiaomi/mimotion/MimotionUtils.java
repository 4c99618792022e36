/*
 * Static pass-throughs to one MimotionManagerStub instance, which is captured once when this class
 * is initialized.
 */
package com.xiaomi.mimotion;

import android.view.MimotionManagerStub;

public class MimotionUtils {
    static MimotionManagerStub sMimotionManagerStub = MimotionManagerStub.getInstance();

    public static void setEnable(boolean enabled) {
        sMimotionManagerStub.setEnable(enabled);
    }

    public static boolean isEnabled() {
        return sMimotionManagerStub.isEnabled();
    }

    public static boolean setPreferredRefreshRate(Object token, int refreshRate) {
        return sMimotionManagerStub.setPreferredRefreshRate(token, refreshRate);
    }
}
