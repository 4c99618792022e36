/*
 * Drives the activity window's blur: setBlurEnabled adds or clears FLAG_BLUR_BEHIND, and
 * setBlurAlpha passes the strength to MIUIWindowSettings.setBlurRatio. Both return quietly when
 * getActivity() gives no activity or window.
 */
package com.miui.pickdrag.blur

import android.os.Build
import android.view.WindowManager

/**
 * Blurs what lies behind the activity's window (the framework's cross-window blur).
 */
class BlurWindowController : BlurController() {

    /**
     * False before Android S, where isCrossWindowBlurEnabled does not exist, and whenever the
     * system has cross-window blur turned off.
     */
    override val isBlurOpen: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            getActivity()?.windowManager?.isCrossWindowBlurEnabled == true

    override fun setBlurEnabled(isEnabled: Boolean) {
        val window = getActivity()?.window ?: return
        if (isEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        }
    }

    override fun setBlurAlpha(alpha: Float) {
        val window = getActivity()?.window ?: return
        MIUIWindowSettings.setBlurRatio(window, alpha)
    }
}
