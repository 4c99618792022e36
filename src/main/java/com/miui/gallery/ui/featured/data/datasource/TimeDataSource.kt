/*
 * Supplies the featured screen's TIME section: fetchData asks a StoryDataSource for up to limit
 * featured stories and logs how many came back, convertData casts raw data back to the item list,
 * and fetchTrackData reports statistics from all loaded cards. The single StoryDataSource instance
 * serves both the story query and card preloading.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.biz.story.all.data.StoryDataSource
import com.miui.gallery.card.CardManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TimeDataSource : FeaturedBaseDataSource {

    val dataSource = StoryDataSource()
    override fun fetchData(
        isPick: Boolean,
        model: PickViewModel?,
        limit: Int,
        isPortrait: Boolean
    ): List<BaseChildItemData> {
        val result = dataSource.queryLimitStory(
            itemSize = limit,
            isFeatured = true
        )
        DefaultLogger.i("FeaturedDataStore", "TimeDataSource data size: ${result.size}")
        return result
    }

    override fun convertData(rawData: Any): List<BaseChildItemData> {
        return rawData as List<BaseChildItemData>
    }

    override fun dataType(): MultiItemType {
        return MultiItemType.TIME
    }

    /**
     * Builds one track entry: the card count and the total of every card's allMediaSha1s size, so
     * cards holding 2, 5 and 0 hashes give 3 and 7.
     */
    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        val cards = CardManager.getInstance().loadAllCards()
        return listOf(
            FeaturedDataTrackItem(
                MultiItemType.TIME,
                MultiItemType.TIME.title,
                cards.size,
                cards.map { it.allMediaSha1s.size }.sum(),
                0
            )
        )
    }

    fun preloadCard(){
        // Runs on the IO dispatcher, so the caller returns at once while the preload proceeds in
        // the background.
        CoroutineScope(Dispatchers.IO).launch {
            dataSource.preloadCard()
        }
    }
}
