/*
 * Starts a people or pet merge for a card's album by building a MergeOperation titled with the
 * album name and running it at once.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.people.operation.MergeOperation
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData

/**
 * isPet only picks the face type; localId, serverId and groupId pass through unchanged.
 */
internal fun mergeAlbumTitle(
    fragment: GalleryFragment,
    localId: String,
    serverId: String?,
    groupId: String,
    itemData: BaseChildItemData,
    isPet: Boolean
) {
    // The fragment must also be a BaseFragment or the cast throws.
    MergeOperation(
        fragment as BaseFragment,
        localId,
        serverId,
        groupId,
        itemData.albumName,
        PeopleAndPetUtil.getFaceType(isPet),
        null
    ).operate()
}
