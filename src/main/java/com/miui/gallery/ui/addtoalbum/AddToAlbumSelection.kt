package com.miui.gallery.ui.addtoalbum

import com.miui.gallery.model.dto.utils.AlbumDataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An album picked by its id alone (from a list nested in the page): looks the album up, then hands it to the
 * page's selection as a tap on its cell does; nothing when the page has ended meanwhile.
 */
suspend fun onAlbumSelectedCoroutine(albumId: Long, activity: AiAddToAlbumPageActivity) {
    val album = AlbumDataHelper.queryAlbumForPinned(activity, albumId.toString())
    withContext(Dispatchers.Main) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            AiAddToAlbumPageActivity.InternalListenerWrapper(activity).onAlbumSelected(album)
        }
    }
}
