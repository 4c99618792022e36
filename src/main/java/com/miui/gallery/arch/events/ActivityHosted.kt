/*
 * Contract for actions that run against a hosting FragmentActivity when invoked.
 */
package com.miui.gallery.arch.events

import androidx.fragment.app.FragmentActivity

interface ActivityHosted {
    fun invoke(activity: FragmentActivity)
}
