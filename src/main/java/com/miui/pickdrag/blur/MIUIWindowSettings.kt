/*
 * Passes a window blur ratio to the compatibility helper and returns its success flag unchanged.
 */
package com.miui.pickdrag.blur

import android.view.Window

import com.miui.pickdrag.blur.compat.BlurSettingsCompatS

object MIUIWindowSettings {

    fun setBlurRatio(window: Window, ratio: Float): Boolean {
        return BlurSettingsCompatS.setBlurRadius(window, ratio)
    }

}
