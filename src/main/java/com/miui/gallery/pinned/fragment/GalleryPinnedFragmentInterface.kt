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
}
