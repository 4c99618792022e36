/*
 * When renaming finishes, sets the pinned collection's name and redraws the grid item at its
 * stored layout position, if the view has an adapter.
 */
package com.miui.gallery.pinned.view

import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections

class PinnedCollectionRenameListener3(
    private val collections: PinnedCollections,
    private val mView:GalleryPinnedGridPageView,
    private val layoutPosition: Int
    ) : PeopleRenameDialogFragment.OnPeopleRenameDoneListener {
    override fun onRenameDone(name: String?, b: Boolean) {
        // Nothing happens when no name comes back.
        if (name == null) {
            return
        }
        collections.name = name
        mView.mAdapter?.notifyItemChanged(layoutPosition)
    }

}
