/*
 * Each call builds a new BlurWindowController that is already bound to the given activity, after
 * logging the device tier reported by Device.
 */
package com.miui.pickdrag.blur

import android.util.Log

import com.miui.pickdrag.utils.Device

import miuix.appcompat.app.AppCompatActivity

object BlurControllerFactory {

    val TAG: String = this::class.java.getSimpleName()

    fun createBlurController(activity: AppCompatActivity): BlurController {
        val isHighDevice: Boolean = Device.isHighDevice()
        Log.i(TAG, "createBlurController # isHighDevice: $isHighDevice")
        return BlurWindowController().apply {
            setActivity(activity)
        }
    }
}
