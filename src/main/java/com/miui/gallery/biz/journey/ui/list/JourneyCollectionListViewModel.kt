/*
 * Keeps the journey year list for its screen. refreshData loads every journey collection on a
 * private single-thread dispatcher, groups the list by year and posts the grouped map to
 * journeyCardListMapData. After the first load it subscribes to journey create, update and delete
 * events, and each of them simply reloads everything. queryJourneyCard runs on the same
 * dispatcher, so it sees the last loaded list, and it records which year was asked for.
 */
package com.miui.gallery.biz.journey.ui.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.data.repository.IJourneyCollectionRepository
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.picker.helper.PickViewModel
import java.util.SortedMap
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JourneyCollectionListViewModel : BaseViewModel() {

    /**
     * It is set only by refreshData, so a request for all cards needs a finished refresh first,
     * because that branch skips the isInitialized check.
     */
    private lateinit var mAllJourneyCardList: List<JourneyCollectionViewBean>

    val journeyCardListMapData: MutableLiveData<SortedMap<Int, List<JourneyCollectionViewBean>>> =
        MutableLiveData()

    var mPickViewModel: PickViewModel? = null

    //后台线程队列处理，避免线程竞争
    private val mSingleThreadDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val mJourneyRepository: IJourneyCollectionRepository =
        JourneyCollectionRepositoryImpl()

    /**
     * 当前选中的年份Id
     */
    private var mSelectedYear: Int = 0

    /**
     * It is read and written only on the single-thread dispatcher, so the event subscription is
     * made once even when refreshes overlap.
     */
    private var mObserverRegistered = false

    /**
     * Each callback ignores the other arguments, asserts that the id is non-null and reloads the
     * whole list.
     */
    private val eventObserver: GalleryForegroundEventObserver =
        GalleryForegroundEventObserver.Builder()
            .withModule(IGalleryEventContract.Module.JOURNEY)
            .onModuleCreate { _, journeyId, _ -> onJourneyCollectionInsert(journeyId!!) }
            .onModuleUpdate { _, journeyId, _ -> onJourneyCollectionUpdate(journeyId!!) }
            .onModuleDelete { _, journeyId, _ -> onJourneyCollectionDelete(journeyId!!) }
            .build()

    override fun onCleared() {
        super.onCleared()
        // Unsubscribing here also covers the case where no subscription was ever made.
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
        mSingleThreadDispatcher.close()
    }

    /**
     * postValue is used because this runs off the main thread. Subscribing only after the first
     * load means events always update data that already exists.
     */
    fun refreshData() {
        viewModelScope.launch(mSingleThreadDispatcher) {
            mAllJourneyCardList =
                mJourneyRepository.queryAllJourneyCollections(pickViewModel = mPickViewModel)
            journeyCardListMapData.postValue(getSortedCardListMap(mAllJourneyCardList))
            if(!mObserverRegistered) {
                mObserverRegistered = true
                GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
            }
        }
    }

    /**
     * The id is unused; any change triggers a full reload.
     */
    fun onJourneyCollectionInsert(journeyId: String) {
        refreshData()
    }

    fun onJourneyCollectionUpdate(journeyId: String) {
        refreshData()
    }

    fun onJourneyCollectionDelete(journeyId: String) {
        refreshData()
    }

    /**
     * 按year分组并按开始时间倒序，年份同样倒序
     */
    fun getSortedCardListMap(list: List<JourneyCollectionViewBean>): SortedMap<Int, List<JourneyCollectionViewBean>> {
        // Items are bucketed by getYear in list order, so each bucket keeps the input order until
        // it is sorted below.
        val map: HashMap<Int, MutableList<JourneyCollectionViewBean>> = HashMap()
        for (item in list) {
            val key = item.getYear()
            if (!map.containsKey(key)) {
                map[key] = mutableListOf()
            }
            map[key]?.add(item)
        }

        val sortedMap: LinkedHashMap<Int, List<JourneyCollectionViewBean>> = LinkedHashMap()
        for ((key, value) in map) {
            // Within a year the newest start time comes first.
            sortedMap[key] = value.sortedByDescending { it.startTime }
        }
        // The descending comparator puts the latest year first, which makes the LinkedHashMap
        // order irrelevant: years 2021, 2023 and 2022 come out as 2023, 2022, 2021.
        return sortedMap.toSortedMap(compareByDescending { it })
    }

    /**
     * 请求旅程卡片列表，通过布尔值判断是否请求全部，如果非全部则会根据年份选择对应视图
     */
    suspend fun queryJourneyCard(
        requestAll: Boolean = false,
        year: Int = 0
    ): List<JourneyCollectionViewBean> =
        withContext(mSingleThreadDispatcher) {
            return@withContext if (requestAll) {
                // A year of 0 marks the "all" selection for getLastSelectedYear.
                mSelectedYear = 0
                mAllJourneyCardList
            } else {
                // The year is stored even when it has no journeys.
                mSelectedYear = year
                // This reads the list loaded on this thread, so it never lags a pending post. A
                // year with no journeys gives an empty list.
                if (::mAllJourneyCardList.isInitialized) {
                    getSortedCardListMap(mAllJourneyCardList)[year] ?: emptyList()
                } else {
                    emptyList()
                }
            }
        }

    /**
     * Returns 0 before any query and after a request for all cards.
     */
    fun getLastSelectedYear(): Int {
        return mSelectedYear
    }
}
