/*
 * Shows the recreate confirmation dialog when the flag is true; false does nothing.
 */
package com.miui.gallery.ai.fragment

internal fun collectConfirmReCreate(fragment: AiImageProgressFragment, it: Boolean) {
    if (it) {
        fragment.showConfirmRecreateImageDialog()
    }
}
