/*
 * Contract for actions that need only a Context when they are invoked.
 */
package com.miui.gallery.arch.events

import android.content.Context

interface ContextHosted {
    fun invoke(context: Context)
}
