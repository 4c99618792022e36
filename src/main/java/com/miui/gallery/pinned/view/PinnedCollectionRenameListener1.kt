/*
 * Handles the rename dialog's result by storing the new name on a pinned collection and refreshing
 * only that item's row in the grid adapter.
 */
package com.miui.gallery.pinned.view

import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections

class PinnedCollectionRenameListener(
    private val collections: PinnedCollections,
    private val mView:GalleryPinnedGridPageView,
    private val layoutPosition: Int
    ) : PeopleRenameDialogFragment.OnPeopleRenameDoneListener {
    override fun onRenameDone(name: String?, b: Boolean) {
        // A null name leaves both model and grid untouched.
        if (name == null) {
            return
        }
        collections.name = name
        mView.mAdapter?.notifyItemChanged(layoutPosition)
    }

}
