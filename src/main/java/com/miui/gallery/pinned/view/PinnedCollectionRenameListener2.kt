/*
 * Writes a name returned by the rename dialog into the pinned collection, then tells the grid
 * adapter, if one exists, that the item at the given position changed.
 */
package com.miui.gallery.pinned.view

import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections

class PinnedCollectionRenameListener2(
    private val collections: PinnedCollections,
    private val mView:GalleryPinnedGridPageView,
    private val layoutPosition: Int
    ) : PeopleRenameDialogFragment.OnPeopleRenameDoneListener {
    override fun onRenameDone(name: String?, b: Boolean) {
        // Null names are skipped.
        if (name == null) {
            return
        }
        collections.name = name
        mView.mAdapter?.notifyItemChanged(layoutPosition)
    }

}
