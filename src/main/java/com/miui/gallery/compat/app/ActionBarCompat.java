/*
 * Turns the action bar's show/hide animation on or off by calling setShowHideAnimationEnabled
 * reflectively through BaseMiscUtil.invokeSafely, doing nothing for a null bar.
 */
package com.miui.gallery.compat.app;

import androidx.appcompat.app.ActionBar;

import com.miui.gallery.util.BaseMiscUtil;

public class ActionBarCompat {
    public static void setShowHideAnimationEnabled(ActionBar actionBar, boolean enabled) {
        if (actionBar != null) {
            BaseMiscUtil.invokeSafely(actionBar, "setShowHideAnimationEnabled", new Class<?>[] { boolean.class }, enabled);
        }
    }
}
