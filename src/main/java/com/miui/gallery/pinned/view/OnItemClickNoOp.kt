/*
 * A click handler that ignores the clicked view and the pinned item and always returns null.
 */
package com.miui.gallery.pinned.view

import android.view.View
import com.miui.gallery.ui.pinned.model.PinnedCollections

object OnItemClickNoOp : (View, PinnedCollections?) -> Nothing? {
    override fun invoke(pView: View, pPinned: PinnedCollections?): Nothing? {
        return null
    }
}
