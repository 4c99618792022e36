/*
 * Drives a day-by-day pager of photos taken on the same month-day in earlier years. Selecting a
 * page stores its position and queues work on a single query thread. That work first loads
 * recent-image paths into emptyPathList, then fetches media ids for the selected day and the days
 * on either side and passes them to liveData as its query arguments. groupData turns a record list
 * into mapData, keyed by month-day and then year, on a separate single thread, and reports back on
 * the main thread. Each page then reads its slice through getYearMap.
 */
package com.miui.gallery.ui.thatyear

import android.app.Application
import android.net.Uri
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.AlbumDetailAdapter
import com.miui.gallery.card.scenario.TodayOfYearUtils
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.provider.cache.CacheLiveData
import com.miui.gallery.provider.cache.IMedia
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.provider.cache.MediaProcessor
import com.miui.gallery.provider.cache.cacheLiveData
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import miuix.pickerwidget.date.DateUtils

class ThatYearTodayViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "ThatYearTodayViewModel"
    }

    /**
     * Each executor has one thread, so tasks launched on it run one at a time in launch order. For
     * example, the recent-image task that queryData starts runs before the id query it starts
     * next.
     */
    private val mQueryDataSingleExecutorDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val mGroupDataSingleExecutorDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    val liveData: CacheLiveData<MediaCacheItem, IRecord> = cacheLiveData(
        context = application,
        processor = MediaProcessor(true),
    )
    var currentPosition = 0
    /**
     * Used only by queryMediaIds, on the query thread, so it never shares state with
     * mTempCalendar, which is used from callers' threads.
     */
    private val mCurrentCalendar =
        Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

    /**
     * getCalendarByPosition returns this same instance every time, so a caller must read what it
     * needs before the next call moves it.
     */
    private val mTempCalendar =
        Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

    // Media ids of the selected day and its neighbouring days.
    private val mMediaList = ArrayList<String>()

    private val sfd = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val sfdMonthDay = SimpleDateFormat("MM-dd", Locale.US)

    val pageViewPagerState: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Outer key is "MM-dd" and inner key is "yyyy". Only the outer map is synchronized. The inner
     * maps are plain mutable maps written only by the grouping thread.
     */
    val mapData: MutableMap<String, MutableMap<String, List<IMedia>>> =
        Collections.synchronizedMap(LinkedHashMap<String, MutableMap<String, List<IMedia>>>())
    val emptyPathList = MutableLiveData<List<String>>(listOf())
    var isParentNavigatorActivity = false
    var mCarousePath = ""
    /**
     * Updated by onPageSelect with .value, so it must be set from the main thread.
     */
    private val currentMonthDay = MutableLiveData(
        DateUtils.formatDateTime(
            GalleryApp.sGetAndroidContext(),
            System.currentTimeMillis(),
            384
        )
    )
    var isLoadingData: Boolean = false

    /** True once a grouping of the media has finished: the day pages' maps hold what the query found. */
    private var mHasEverLoadData = false

    fun getHasEverLoadData(): Boolean = mHasEverLoadData


    /**
     * Sets isLoadingData here. Only groupData's main-thread callback clears it.
     */
    fun queryData() {
        isLoadingData = true
        queryRecentImageForEmpty()
        viewModelScope.launch(mQueryDataSingleExecutorDispatcher) {
            val mediaIds = queryMediaIds()
            mMediaList.clear()
            mMediaList.addAll(mediaIds)
            // Runs on the query thread after mMediaList has been replaced, so the query arguments
            // always come from the latest range.
            queryMediaData()
        }
    }

    fun queryMediaData() {
        DefaultLogger.d(TAG, "queryMediaData: start media list size: ${mMediaList.size}")
        liveData.updateQueryArgs(
            getUri(),
            getSelection(),
            arrayOf(if (mMediaList.isEmpty()) "(-1)" else mMediaList.joinToString(",")),
            getOrderBy(),
            true
        )
        DefaultLogger.w(TAG, "queryMediaData: end")
    }

    fun queryMediaIds(): List<String> {
        // Query from one day before to one day after the selected day.
        // Position 1000 stands for today; the year is fixed to the leap year 2000.
        mCurrentCalendar.timeInMillis = System.currentTimeMillis()
        mCurrentCalendar.set(Calendar.YEAR, 2000)
        mCurrentCalendar.add(
            Calendar.DAY_OF_YEAR,
            currentPosition - 1000
        )
        // Example: with today's month-day set to 03-01 in 2000 and position 1000, the range runs
        // from 02-29 to 03-02. Because 2000 is a leap year, 02-29 can be reached.
        mCurrentCalendar.add(Calendar.DAY_OF_YEAR, -1)
        val startMonthDay = sfdMonthDay.format(mCurrentCalendar.time)
        mCurrentCalendar.add(Calendar.DAY_OF_YEAR, 2)
        val endMonthDay = sfdMonthDay.format(mCurrentCalendar.time)
        DefaultLogger.w(
            TAG,
            "queryMediaIds startMonthDay: $startMonthDay, endMonthDay: $endMonthDay"
        )
        return TodayOfYearUtils.getDayPicIdsRange(
            getApplication<Application>().applicationContext,
            startMonthDay,
            endMonthDay
        )
    }


    fun queryRecentImageForEmpty(function: ((List<String>?) -> Unit)? = null) {
        DefaultLogger.d(TAG, "queryRecentImageForEmpty  start task")
        // The millis are read here, on the caller's thread, so the background task never touches
        // the shared mTempCalendar.
        val queryTime = getCalendarByPosition(currentPosition).timeInMillis
        viewModelScope.launch(mQueryDataSingleExecutorDispatcher) {
            DefaultLogger.d(TAG, "queryRecentImageForEmpty  end task")
            val itemInfo = TodayOfYearUtils.getTodayOfYearPreviousYear(
                GalleryApp.sGetAndroidContext(),
                3,
                queryTime
            ).itemInfo
            val result = itemInfo?.map {
                it.filePath.toString()
            }
            DefaultLogger.d(TAG, "query recent image for empty size: ${result?.size}")
            // A null or empty result posts an empty list, so observers never receive null.
            if (!result.isNullOrEmpty()) {
                emptyPathList.postValue(result)
            } else {
                emptyPathList.postValue(listOf())
            }
            // The callback runs on the main thread and gets the raw result, which may be null.
            ThreadManager.getMainHandler().post {
                function?.invoke(result)
            }
        }
    }

    fun groupData(list: List<IRecord>, callback: () -> Unit) {
        viewModelScope.launch(mGroupDataSingleExecutorDispatcher) {
            DefaultLogger.d(TAG, "start group data")
            // Clears the map before regrouping, so days that no longer appear in the input drop
            // out instead of keeping stale entries.
            mapData.clear()
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // Uses a local formatter because SimpleDateFormat is not thread-safe and the shared
            // sfd is used elsewhere.
            val groupFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            for (record in list) {
                if (record is IMedia) {
                    val timeStr = groupFormat.format(Date(record.createTime))
                    val year = timeStr.substring(0, 4)
                    // Skips media from the current year or later, so only earlier years are shown.
                    if (year.toInt() >= currentYear) continue
                    // Example: a record created on 2019-07-14 lands in mapData["07-14"]["2019"].
                    val day = timeStr.substring(5)
                    val map = mapData.getOrElse(day) { mutableMapOf() }
                    // Builds a fresh list instead of adding to the old one, so any list a page
                    // already holds stays unchanged.
                    val list = mutableListOf<IMedia>()
                    list.addAll(map[year] ?: listOf())
                    list.add(record)
                    map[year] = list
                    mapData.put(day, map)
                }
            }
            // The flags change on the main thread, just before the callback, so the callback sees
            // mHasEverLoadData as true.
            ThreadManager.getMainHandler().post {
                isLoadingData = false
                mHasEverLoadData = true
                DefaultLogger.d(TAG, "finish group data!")
                callback()
            }
        }
    }

    fun getUri(): Uri {
        return AlbumDetailAdapter.ALL_PHOTOS_URI.buildUpon().build()
    }

    fun getSelection(): String {
        return "_id IN ? AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND (localGroupId!=-1000)"
    }

    fun getOrderBy(): String {
        return "alias_create_time DESC "
    }

    fun gotoPhotoPageWhenMultiChoice(
        fragment: Fragment,
        adapterView: ViewGroup,
        initPosition: Int,
        count: Int,
        mediaList: List<String>,
        imageLoadParams: ImageLoadParams?,
    ) {
        // Reuses this view model's uri, selection and order, so the photo page runs the same query
        // as the grid and only the id list changes.
        PhotoPageIntent.Builder(fragment, InternalPhotoPageActivity::class.java)
            .setAdapterView(adapterView)
            .setUri(getUri())
            .setSelection(getSelection())
            .setSelectionArgs(arrayOf(mediaList.joinToString(",")))
            .setOrderBy(getOrderBy())
            .setAlbumId(2147483640L)
            .setUnfoldBurst(false)
            .setInitPosition(initPosition)
            .setCount(count)
            .setImageLoadParams(imageLoadParams)
            .build()
            .gotoPhotoPage()
    }

    fun getYearMap(position: Int): Map<String, List<IMedia>>? {
        // Returns null when no media was grouped under that month-day.
        return mapData[getMonthDayByPosition(position)]
    }

    fun getMonthDayByPosition(position: Int): String {
        // Produces the same "MM-dd" form that groupData uses as keys: "2000-07-14" becomes
        // "07-14". If the text is too short to cut, it returns "".
        val timeStr = sfd.format(getCalendarByPosition(position).timeInMillis)
        val result = if (timeStr.length > 5) timeStr.substring(5) else ""
        return result
    }

    fun getCalendarByPosition(position: Int): Calendar {
        mTempCalendar.timeInMillis = System.currentTimeMillis()
        // The year is pinned to 2000 before the offset is added, so positions map to month-days
        // the same way whatever the real year is.
        mTempCalendar.set(Calendar.YEAR, 2000)
        mTempCalendar.add(
            Calendar.DAY_OF_YEAR,
            position - 1000
        )
        return mTempCalendar
    }

    fun onPageSelect(position: Int) {
        // The position must be set before queryData, because both of its queries read
        // currentPosition.
        currentPosition = position
        queryData()
        currentMonthDay.value = DateUtils.formatDateTime(
            GalleryApp.sGetAndroidContext(),
            getCalendarByPosition(position).timeInMillis,
            384
        )
    }

    override fun onCleared() {
        // Closing the dispatchers shuts down their executor threads once the view model is
        // discarded.
        mQueryDataSingleExecutorDispatcher.close()
        mGroupDataSingleExecutorDispatcher.close()
        super.onCleared()
    }
}
