package com.miui.gallery.ui.featured.utils

import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData

/**
 * Differs from the default-type check below only by passing true as the extra argument.
 */
internal fun isSupportMergeWithClusterType(itemData: PinnedAlbumItemData): Boolean =
    PeopleDBUtils.hasOtherClusterByType(itemData.albumId, true)

internal fun isSupportMergeByDefaultType(itemData: PinnedAlbumItemData): Boolean =
    PeopleDBUtils.hasOtherClusterByType(itemData.albumId)
