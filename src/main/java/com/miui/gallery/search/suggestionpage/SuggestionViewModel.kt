/*
 * Keeps the search suggestion page's result list and selection state, and keeps that list in step
 * with media deletions. Once startObserverMediaChange subscribes the foreground event observer,
 * each deleted item id is sent through a main-looper handler to ensureUpdateList, which drops or
 * resets the matching MediaItemSuggestion and republishes allResult through resultLiveData.
 * notifyItemCheckedStateChange sets checked flags and fills orderSelectedItemList. clickMediaItem
 * turns that list into ids for the image page, together with a preview window cut by
 * reloadPreviewList. readyToStartDataLoader builds loader arguments and an NLU bundle on the IO
 * dispatcher and posts them to nluParseLiveData.
 */
package com.miui.gallery.search.suggestionpage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.adapter.PreloadItem
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.glide.util.BaseFileMimeUtil
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.adapter.SearchPageAdapter
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.NluUtil
import com.miui.gallery.search.utils.SearchActionUtils
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuggestionViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Largest preview list passed on whole; longer lists are cut to a window of this size.
         */
        private const val SUGGESTION_PREVIEW_REQUEST_RANGE = 1000
        /**
         * Distance from the tapped item to the near edge of the preview window.
         */
        private const val SUGGESTION_PREVIEW_REQUEST_ANCHOR_POSITION = 500

        private const val MSG_UPDATE = 100
    }

    /**
     * Index in the full list where the last preview window starts, so a preview position plus this
     * gives the full-list position.
     */
    private var mJumpToPageStartMediaPosition = 0

    val resultLiveData = MutableLiveData<List<Suggestion>>()
    /**
     * Positions passed to notifyItemCheckedStateChange and getPositionSuggestion index into this
     * list.
     */
    var allResult: MutableList<Suggestion> = ArrayList()

    val nluParseLiveData = MutableLiveData<Bundle>()

    var requestRecommendation = true
    /**
     * Holds at most one query's bundles, because recordRecommendation clears the map whenever a
     * new key arrives.
     */
    private val recordRecommendation: HashMap<String, List<Bundle>> = HashMap(1)

    /**
     * Runs ensureUpdateList on the main looper. Only a String in msg.obj is acted on; any other
     * message is ignored.
     */
    private val mHandler: Handler =
        @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    MSG_UPDATE -> {
                        val any = msg.obj
                        if (any is String) {
                            ensureUpdateList(any)
                        }
                    }
                }
            }
        }

    /**
     * Filled in the order of the positions given, and cast to MediaItemSuggestion by
     * clickMediaItem.
     */
    private var orderSelectedItemList = mutableListOf<Suggestion>()


    /**
     * Matching is left to SearchResultMediaHelper.isMediaItem. A burst item stays in the list
     * unless resetBurstMedia returns null; any other match is removed.
     */
    fun ensureUpdateList(deleteId: String) {
        // Only the first matching media item is handled
        var pair = Pair<Int, MediaItemSuggestion?>(-1, null)
        for (index in allResult.indices) {
            val element = allResult[index]
            if (element is MediaItemSuggestion) {
                if(SearchResultMediaHelper.isMediaItem(deleteId, element)){
                    pair = Pair(index, element)
                    break
                }
            }
        }
        val index = pair.first
        val suggestion = pair.second
        if(index != -1){
            // The non-null assertion holds because index and suggestion are set together in the
            // loop.
            if (suggestion!!.isBurst || suggestion.isTimeBurst()) {
                val copyBurstItem = SearchResultMediaHelper.resetBurstMedia(suggestion)
                if (copyBurstItem == null) {
                    allResult.removeAt(index)
                }
            } else {
                allResult.removeAt(index)
            }
            // Posts the same list instance rather than a copy, and only when a match was found.
            resultLiveData.postValue(allResult)
        }
    }

    private val foregroundEventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(IGalleryEventContract.Module.Media)
        .onModuleDelete { module, moduleItemId, delitem ->
            DefaultLogger.w(
                "SuggestionViewModel",
                "delete module is $module,moduleItemId is $moduleItemId"
            )
            if (module === IGalleryEventContract.Module.Media) {
                // The id travels as msg.obj and is handled later on the main looper.
                Message.obtain(mHandler, MSG_UPDATE, moduleItemId).sendToTarget()
            }
        }.build()

    /**
     * Unsubscribes the observer added by startObserverMediaChange.
     */
    fun removeAiObserver(lifecycleOwner: LifecycleOwner){
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(foregroundEventObserver)
    }

    fun startObserverMediaChange() {
        // Removes any earlier subscription of this observer before adding it, so calling this
        // again re-registers rather than stacking.
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(foregroundEventObserver)
        GalleryEventBus.getInstance().subscribeForegroundEvent(foregroundEventObserver)
    }

    /**
     * Returns one PreloadItem holding icon and file size, only for in-range positions of view type
     * 5 that hold a MediaItemSuggestion.
     */
    fun getPreloadItems(adapter: SearchPageAdapter?, position: Int): List<PreloadItem> {
        if (adapter == null) {
            return emptyList()
        }
        if (position >= 0 && position < adapter.itemCount) {
            if (adapter.getItemViewType(position) != 5) {
                return emptyList()
            }
            val suggestion = adapter.allData[position]
            return if (suggestion is MediaItemSuggestion) {
                listOf(
                    PreloadItem(
                        suggestion.getSuggestionIcon(),
                        suggestion.fileSize,
                        null,
                        null
                    )
                )
            } else emptyList()
        }
        return emptyList()

    }

    fun getJumpToPageStartMediaPosition(): Int {
        return mJumpToPageStartMediaPosition
    }

    fun clickMediaItem(
        activity: Activity,
        suggestion: Suggestion,
        allMediaItem: List<Suggestion>,
        dataView: RecyclerView,
        isCLoud: Boolean
    ) {
        // Also updates mJumpToPageStartMediaPosition as a side effect.
        val list = reloadPreviewList(allMediaItem, suggestion, isCLoud)
        val selectList: MutableList<Long> = ArrayList()
        for (selectSuggest in orderSelectedItemList) {
            val selectItem = selectSuggest as MediaItemSuggestion
            // The id is coverMediaId when it is non-empty, otherwise suggestionMediaIds. toLong
            // throws if the string is not numeric.
            selectList.add(if (!selectItem.coverMediaId.isNullOrEmpty()) selectItem.coverMediaId.toLong() else selectItem.suggestionMediaIds.toLong())
        }
        SearchActionUtils.jumpToImagePage(
            activity,
            list,
            suggestion,
            dataView,
            isCLoud,
            selectList
        )
    }

    /**
     * Lists of up to 1000 items are returned whole, and the start position is set to 0.
     * Longer lists are cut to a 1000-item window around current. With size 3000 and index 2800,
     * right = 3000 and left = 2000. With index 1000, left = 500 and right = 1500. If current is
     * not found, indexOf is -1 and the window is [0, 1000).
     */
    fun reloadPreviewList(list: List<Suggestion>, current: Suggestion, isCloud: Boolean): List<Suggestion> {
        val copyList = ArrayList(list)
        val indexOf: Int = copyList.indexOf(current)

        if (copyList.size <= SUGGESTION_PREVIEW_REQUEST_RANGE) {
            mJumpToPageStartMediaPosition = 0
            return copyList
        }

        var left = 0
        var right = 0
        // A tapped item in the upper half anchors the window's right edge, and one in the lower
        // half anchors the left edge.
        if (indexOf >= copyList.size / 2) {
            right = Math.min(indexOf + SUGGESTION_PREVIEW_REQUEST_ANCHOR_POSITION, copyList.size)
            left = Math.max(right - SUGGESTION_PREVIEW_REQUEST_RANGE, 0)
        } else {
            left = Math.max(indexOf - SUGGESTION_PREVIEW_REQUEST_ANCHOR_POSITION, 0)
            right = Math.min(
                left + SUGGESTION_PREVIEW_REQUEST_RANGE,
                copyList.size
            )
        }
        mJumpToPageStartMediaPosition = left
        // Returns a view of the copy, so later changes to the caller's list do not show through.
        return copyList.subList(left, right)
    }

    fun getPositionSuggestion(position: Int): Suggestion {
        // Throws if position is outside allResult.
        return allResult[position]
    }

    /**
     * Media items whose index is absent from positions become unchecked. Non-media items keep
     * their state.
     */
    fun notifyItemCheckedStateChange(positions: List<Int>) {
        // 更新所有数据的选中状态
        allResult.forEachIndexed { index, suggestion ->
            if (suggestion is MediaItemSuggestion) {
                suggestion.isChecked = positions.contains(index)
            }
        }
        // 更新所有选中的数据
        orderSelectedItemList.clear()
        for (index in positions) {
            // Out-of-range indices are skipped. A duplicated index adds the item twice.
            if (index in 0 until allResult.size) {
                orderSelectedItemList.add(allResult[index])
            }
        }
    }

    /**
     * Uses the same id rule as clickMediaItem, comparing as strings, and returns the first match
     * or null.
     */
    fun getItemById(mediaId: Long): Suggestion? {
        for (itemData in allResult) {
            if (itemData is MediaItemSuggestion) {
                val currentMediaId =
                    if (itemData.coverMediaId.isNullOrEmpty()) itemData.suggestionMediaIds else itemData.coverMediaId
                if (currentMediaId == mediaId.toString()) {
                    return itemData
                }
            }
        }
        return null
    }

    /**
     * Returns every non-media suggestion in list order, whatever its checked state.
     */
    fun getUnCheckedSuggestions(): MutableList<Suggestion> {
        val unCheckedItem = mutableListOf<Suggestion>()
        for (item in allResult) {
            if (item !is MediaItemSuggestion) {
                unCheckedItem.add(item)
            }
        }
        unCheckedItem.forEachIndexed { index, item ->
            DefaultLogger.d("SuggestionViewModel", "[$index] $item")
        }
        return unCheckedItem
    }

    fun hasSelectVideo(): Boolean {
        // Looks at the checked media items in allResult.
        for (item in allResult) {
            if(item is MediaItemSuggestion && item.isChecked){
                // Returns on the first checked item whose MIME type is a video.
                if(BaseFileMimeUtil.isVideoFromMimeType(item.mimeType)){
                    return true
                }
            }
        }
        return false
    }

    fun resetState() {
        // Drops pending delete updates and any runnables queued through postDelayed.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun readyToStartDataLoader(
        searchType: SearchConstants.SearchType, queryText: String,
        enableShortcut: Boolean, guideWord: SearchGuideWord?
    ) {
        // The Bundle is built off the main thread. postValue then delivers it to observers on the
        // main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = Bundle()
            result.putSerializable("data_loader_extra_type", searchType)
            result.putString("data_loader_extra_text", queryText)
            result.putBoolean("data_loader_extra_enable_shortcut", enableShortcut)
            if (guideWord != null) {
                result.putString("data_loader_extra_guide_word_type", guideWord.wordType)
                result.putString("data_loader_extra_guide_word_name", guideWord.wordName)
            }

            // The NLU bundle is passed through testCompatNluResult and attached only when it is
            // non-null.
            val nluResultBundle = NluUtil.getNluResultBundler(queryText, true)
            if (nluResultBundle != null) {
                testCompatNluResult(nluResultBundle)
                result.putBundle("data_nlu_bundle", nluResultBundle)

            }

            nluParseLiveData.postValue(result)
        }
    }

    // Hook for adjusting the NLU result; currently leaves it unchanged
    fun testCompatNluResult(nluResultBundle: Bundle?) {
    }

    /**
     * The runnable runs on the main looper and is cancelled by resetState.
     */
    fun postDelayed(runnable: Runnable, millis: Long) {
        mHandler.postDelayed(runnable, millis)
    }

    fun recordRecommendation(queryText: String, suggestQueryList: ArrayList<Bundle>) {
        // A new query clears the map first, while the same query overwrites its entry.
        if (!recordRecommendation.containsKey(queryText)) {
            recordRecommendation.clear()
        }
        recordRecommendation[queryText] = suggestQueryList
    }

    /**
     * Null unless queryText matches the most recently recorded query.
     */
    fun getCacheRecommendation(queryText: String): List<Bundle>? {
        return recordRecommendation[queryText]
    }
}
