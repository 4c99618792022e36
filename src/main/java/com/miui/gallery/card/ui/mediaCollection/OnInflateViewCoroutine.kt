package com.miui.gallery.card.ui.mediaCollection

import android.view.ActionMode

/**
 * The people page's choice mode as its face actions (remove faces, move them to another person) see it: the
 * action mode that they end once their work is done; null outside choice mode.
 */
interface OnInflateViewCoroutine {
    val mActionMode: ActionMode?
}
