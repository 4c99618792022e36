/*
 * Declares a single no-argument callback, onDismiss, for dismissal notification.
 */
package com.miui.gallery.picker.albumdetail

interface OnDismissListener {
    fun onDismiss()
}
