/*
 * Keeps, in a view model that outlives configuration changes, a cached live list of media records
 * ordered newest first by alias_sort_time and processed by MediaProcessor(true).
 */
package com.miui.gallery.picker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.miui.gallery.provider.cache.CacheLiveData
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.provider.cache.MediaProcessor
import com.miui.gallery.provider.cache.cacheLiveData

class PickHomePageViewMode(
    application: Application
) : AndroidViewModel(application) {
    val liveData: CacheLiveData<MediaCacheItem, IRecord> = cacheLiveData(
        application,
        sortOrder = "alias_sort_time DESC ",
        processor = MediaProcessor(true),
    )
}
