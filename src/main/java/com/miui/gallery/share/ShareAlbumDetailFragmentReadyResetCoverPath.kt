/*
 * Looks up a thumbnail path from the fragment's current cover path and cover id. When a path is
 * found, it stores that path on the fragment and refreshes the adapter's cover.
 */
package com.miui.gallery.share

import android.text.TextUtils
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readyResetCoverPath(fragment: ShareAlbumDetailFragment) {
    val path = AlbumDataHelper.queryThumbnailPath(fragment.activity, fragment.mCoverPath, fragment.mCoverId)
    if (!TextUtils.isEmpty(path)) {
        // The fragment field and the adapter are UI state, so they are changed on the main thread.
        // When the lookup finds no path, the current cover is left as it is.
        withContext(Dispatchers.Main) {
            fragment.mCoverPath = path
            fragment.adapter.updateCoverByPath(path)
        }
    }
}
