/*
 * Finds the face cluster rows for a pinned people collection and starts a merge from the first
 * row, switching to the main dispatcher for that step. A null collection or id returns early.
 */
package com.miui.gallery.pinned.view

import android.util.Log
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.util.BaseMiscUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryPinnedGridPageView.mergePeopleTitle(pinned: PinnedCollections?) {
    if (pinned == null) { return }
    val localCollectionId = pinned.localCollectionId
    if (localCollectionId == null) { return }
    val infos = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
        "clusterId =\"$localCollectionId\"",
        null,
        null,
        null,
        null
    )
    // An empty or invalid result only logs an error, and no merge starts.
    if (!BaseMiscUtil.isValid(infos)) {
        Log.e("GalleryPinnedGridPageView", "has no face for id: $localCollectionId")
        return
    }
    (infos[0] ?: return).let {
        withContext(Dispatchers.Main) {
            mergePeopleTitleMerge(it, localCollectionId, pinned)
        }
    }
}
