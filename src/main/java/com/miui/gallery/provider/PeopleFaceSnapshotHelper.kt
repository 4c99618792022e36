package com.miui.gallery.provider

import android.text.TextUtils
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.album.main.viewbean.ai.FaceItemAlbumViewBean

/**
 * What the people album's cover face needs from the cloud, by the files its snapshot row holds: the micro
 * thumbnail when it has neither a thumbnail nor a local file, else the thumbnail (the rule that the face cursor
 * applies to its rows).
 */
object PeopleFaceSnapshotHelper {
    @JvmStatic
    fun getThumbnailDownloadType(item: FaceItemAlbumViewBean): DownloadType {
        return if (TextUtils.isEmpty(item.mThumbFile) && TextUtils.isEmpty(item.mLocalFile)) {
            DownloadType.MICRO
        } else {
            DownloadType.THUMBNAIL
        }
    }
}
