package com.miui.gallery.ui.featured.utils

import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData

/**
 * Whether another pet cluster than this one is there to merge with; [peopleMergeSupport] asks the same of
 * people.
 */
internal fun pinnedPetMergeSupport(itemData: PinnedAlbumItemData): Boolean =
    PeopleDBUtils.hasOtherClusterByType(itemData.albumId, true)

internal fun peopleMergeSupport(itemData: PinnedAlbumItemData): Boolean =
    PeopleDBUtils.hasOtherClusterByType(itemData.albumId)
