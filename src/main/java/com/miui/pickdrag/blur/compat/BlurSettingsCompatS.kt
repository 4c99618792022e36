package com.miui.pickdrag.blur.compat

import android.os.Build
import android.view.Window
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Window blur through the framework's cross-window blur (Android S and later).
 */
object BlurSettingsCompatS {

    /**
     * Blurs what lies behind the window by the given radius; false before Android S, where the
     * framework has no window blur.
     */
    @JvmStatic
    fun setBlurRadius(window: Window, radius: Float): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        val params = window.attributes
        params.blurBehindRadius = radius.roundToInt()
        window.attributes = params
        return true
    }
}
