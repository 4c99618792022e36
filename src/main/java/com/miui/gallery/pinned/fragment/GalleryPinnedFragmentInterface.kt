package com.miui.gallery.pinned.fragment

import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections

/**
 * Operations the pinned grid needs from its hosting fragment.
 */
interface GalleryPinnedFragmentInterface {
    /**
     * model defaults to null, so callers without a picker context can omit it.
     */
    fun loadDatabase(model: PickViewModel? = null);

    fun doJumpRenameDialogFragment(oldName: String, hint: String, listener: BaseAlbumOperationDialogFragment.OnAlbumOperationListener)

    fun jumpEditorCover(mPinnedCollections: PinnedCollections, mSize: Int)

    /** A collection of the given type was pinned, changed or unpinned; the page applies it in place. */
    fun onPinnedCollectionInsert(localCollectionId: String, pinnedOrder: Int)

    fun onPinnedCollectionUpdate(localCollectionId: String, pinnedOrder: Int)

    fun onPinnedCollectionDelete(localCollectionId: String, pinnedOrder: Int)

    /** The shared albums' cache was reloaded (names and covers of pinned shared albums may have changed). */
    fun onShareAlbumCacheReload()
}
