/*
 * View event that finishes the hosting activity it is invoked with.
 */
package com.miui.gallery.arch.events

import androidx.fragment.app.FragmentActivity

class FinishEvent : ViewEvent(), ActivityHosted {
    override fun invoke(activity: FragmentActivity) {
        activity.finish()
    }
}
