package com.miui.gallery.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.miui.gallery.provider.cache.CacheLiveData
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.provider.cache.MediaProcessor
import com.miui.gallery.provider.cache.cacheLiveData

/**
 * The media of a photo list from the media cache; the screen sets the query (uri, selection, arguments, order)
 * on [liveData]. Written from its callers.
 */
class PhotoListViewModel(application: Application) : AndroidViewModel(application) {
    val liveData: CacheLiveData<MediaCacheItem, IRecord> = cacheLiveData(
        context = application,
        processor = MediaProcessor(true),
    )
}
