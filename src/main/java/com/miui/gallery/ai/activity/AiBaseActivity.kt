/*
 * Base activity that, after the parent setup, requests the TRADITION disable strategy and turns
 * the navigation bar black.
 */
package com.miui.gallery.ai.activity

import android.graphics.Color
import android.os.Bundle

import com.miui.gallery.app.StrategyContext

/**
 *   Activity基类
 */
open class AiBaseActivity : UnMultiWindowActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestDisableStrategy(StrategyContext.DisableStrategyType.TRADITION)
        window.navigationBarColor = Color.BLACK
    }

}
