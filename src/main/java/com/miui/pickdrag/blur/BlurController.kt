/*
 * Base for blur controllers: it keeps the host activity only through a weak reference and leaves
 * blur availability, toggling and alpha to subclasses.
 */
package com.miui.pickdrag.blur

import java.lang.ref.WeakReference

import miuix.appcompat.app.AppCompatActivity

abstract class BlurController {
    @JvmField
    var activityRef: WeakReference<AppCompatActivity>? = null

    fun setActivity(activity: AppCompatActivity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Returns null until setActivity has run, or once the activity has been garbage collected.
     */
    fun getActivity(): AppCompatActivity? {
        if (activityRef != null) {
            activityRef?.get()?.let { return it }
        }
        return null
    }

    /** Whether the system can blur behind windows now. */
    abstract val isBlurOpen: Boolean

    abstract fun setBlurEnabled(isEnabled: Boolean)

    abstract fun setBlurAlpha(alpha: Float)
}
