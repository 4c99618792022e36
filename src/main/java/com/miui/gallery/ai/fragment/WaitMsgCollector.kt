/*
 * Shows the wait message, keeping the previous text when the new one is empty.
 */
package com.miui.gallery.ai.fragment

internal fun collectWaitMsg(fragment: AiImageProgressFragment, it: String) {
    if (it.isNotEmpty()) {
        fragment.mWaitMsgView.setText(it)
    }
}
