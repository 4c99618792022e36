/*
 * Builds and runs a merge operation for a people or pet cluster. It passes the cluster's local and
 * server ids, the pinned collection id and display name, and a face type chosen from the cluster's
 * pet flag.
 */
package com.miui.gallery.pinned.view

import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.people.operation.MergeOperation
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections

fun GalleryPinnedGridPageView.mergePeopleTitleMerge(
    info: FaceClusterInfo,
    localCollectionId: String,
    focusPinned: PinnedCollections
) {
    val operation = MergeOperation(
        galleryPinnedFragment as BaseFragment,
        info.id,
        info.serverClusterId,
        localCollectionId,
        focusPinned.displayName,
        PeopleAndPetUtil.getFaceType(info.isPetCluster),
        null
    )
    operation.operate()
}
