/*
 * Receives each ShareAlbumData emitted by a flow, logs it at debug level, then passes it to the
 * fragment's handleShareInfo so the screen reflects the new share state.
 */
package com.miui.gallery.share

import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.flow.FlowCollector

class ShareAlbumDataCollector(val fragment: ShareAlbumDetailFragment) : FlowCollector<ShareAlbumData> {
    override suspend fun emit(value: ShareAlbumData) {
        DefaultLogger.d(ShareAlbumDetailFragment.TAG, "UI update data : $value")
        fragment.handleShareInfo(value)
    }
}
