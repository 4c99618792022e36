/*
 * Serves featured rows by MultiItemType: the first data source whose dataType matches runs
 * fetchData and then convertData. Picker mode and non-picker mode each have a one-shot cache.
 * preloadData fills that cache on the work handler thread, and getDataByType removes each entry as
 * it reads it, so the next read for that type fetches again. Track data always comes straight from
 * the sources.
 */
package com.miui.gallery.ui.featured.data

import android.os.Trace
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.datasource.CardLicenseHintDataSource
import com.miui.gallery.ui.featured.data.datasource.CreationDataSource
import com.miui.gallery.ui.featured.data.datasource.FeaturedBaseDataSource
import com.miui.gallery.ui.featured.data.datasource.JourneyDataSource
import com.miui.gallery.ui.featured.data.datasource.MoreDataSource
import com.miui.gallery.ui.featured.data.datasource.PeopleAndPetsDataSource
import com.miui.gallery.ui.featured.data.datasource.PhotoAlbumDataSource
import com.miui.gallery.ui.featured.data.datasource.StickyAlbumDataSource
import com.miui.gallery.ui.featured.data.datasource.ThatYearTodayDataSource
import com.miui.gallery.ui.featured.data.datasource.TimeDataSource
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.concurrent.ThreadManager
import java.util.concurrent.ConcurrentHashMap

object FeaturedDataStore {

    /**
     * Source order matters: getDataByType and preloadData let the earliest source for a type win,
     * while getTrackDataByType keeps the last one.
     */
    private var mDataSources: List<FeaturedBaseDataSource>? = null

    /**
     * Non-picker cache of converted lists by type; each entry is removed on its first read.
     */
    @Volatile
    private var mCache = ConcurrentHashMap<MultiItemType, List<BaseChildItemData>>()

    /**
     * Same one-shot cache for picker mode, kept apart so picker and non-picker results never mix.
     */
    @Volatile
    private var mPickerCache = ConcurrentHashMap<MultiItemType, List<BaseChildItemData>>()

    fun setDataSources(dataSources: List<FeaturedBaseDataSource>) {
        mDataSources = dataSources
    }

    init {
        // 初始化时使用默认的数据源
        val defaultDataSources = listOf(
                ThatYearTodayDataSource(), CardLicenseHintDataSource(), StickyAlbumDataSource(), PeopleAndPetsDataSource(),
                PhotoAlbumDataSource(), JourneyDataSource(),
                TimeDataSource(), CreationDataSource(), MoreDataSource()
            )
        setDataSources(defaultDataSources)
    }

    /**
     * Returns null when the source list is invalid or no source has this type. A cached entry was
     * built with count 10 and the default showAll, so count and showAll only apply on a miss.
     */
    fun getDataByType(
        type: MultiItemType,
        isPicker: Boolean,
        viewModel: PickViewModel?,
        showAll: Boolean = true,
        count: Int = 10,
    ): FeaturedDataItem? {
        // 缓存中存放的是convertData之后的数据, map的缓存key为数据类型
        if (!BaseMiscUtil.isValid(mDataSources)) return null
        val cache = when {
            isPicker -> mPickerCache
            else -> mCache
        }
        var taskItems: FeaturedDataItem? = null
        mDataSources?.forEach { dataSource ->
            if (dataSource.dataType() == type) {
                // Cache命中, 直接返回缓存中的数据
                if ((cache.containsKey(type)) && cache[type] != null) {
                    val cacheData = cache[type]
                    if (cacheData != null) {
                        val cacheItem = FeaturedDataItem(type, cacheData)
                        //数据使用一次就从缓存中移除，保证下次是最新的
                        cache.remove(type)
                        // Non-local return from the inline forEach, which ends getDataByType at
                        // once.
                        return cacheItem
                    }
                }
                // Cache未命中, 通过fetchData获取数据, 再经convertData转换
                if (taskItems == null) {
                    taskItems =
                        FeaturedDataItem(
                            type,
                            dataSource.convertData(
                                dataSource.fetchData(
                                    isPicker,
                                    viewModel,
                                    count,
                                    showAll
                                )
                            )
                        )
                }
            }
        }
        return taskItems
    }

    /**
     * Bypasses the caches; returns null if the sources are invalid or none match.
     */
    fun getTrackDataByType(
        type: MultiItemType,
    ): List<FeaturedDataTrackItem>? {
        //rely on what datasource provided
        if (!BaseMiscUtil.isValid(mDataSources)) return null
        var taskTrackItems: List<FeaturedDataTrackItem>? = null
        mDataSources?.forEach { dataSource ->
            if (dataSource.dataType() == type) {
                taskTrackItems = dataSource.fetchTrackData()
            }
        }
        return taskTrackItems
    }

    /**
     * 预生成缓存
     */
    fun preloadData() {
        // The trace section covers only the pinned setup and the posting, not the asynchronous
        // fetch.
        Trace.beginSection("preload_feature_data")
        PinnedOperationManager.getInstance().initialPinned()
        preloadData(false, null)
        Trace.endSection()
    }

    fun preloadData(isPicker: Boolean, viewModel: PickViewModel?) {
        // A getDataByType call made before this task fills an entry misses the cache and fetches
        // on its own.
        ThreadManager.getWorkHandler().post {
            //数据源倒序遍历
            DefaultLogger.d("FeaturedDataStore", "preloadData")
            val cache = when {
                isPicker -> mPickerCache
                else -> mCache
            }
            // Drops entries that an earlier preload left unconsumed.
            cache.clear()
            // Reversed because put replaces: the earliest source for a type ends up cached, which
            // matches getDataByType.
            mDataSources?.reversed()?.forEach { dataSource ->
                cache.put(
                    dataSource.dataType(),
                    dataSource.convertData(dataSource.fetchData(isPicker, viewModel, 10))
                )
                // TimeDataSource also preloads its cards after its list is cached.
                if (dataSource is TimeDataSource) dataSource.preloadCard()
            }
        }
    }

    fun clearCache(){
        mCache.clear()
        mPickerCache.clear()
    }

}
