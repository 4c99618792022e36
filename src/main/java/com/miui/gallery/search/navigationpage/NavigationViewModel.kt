/*
 * Backs the search navigation page: it keeps the history list in sync with the history provider,
 * swaps the displayed guide words on request, and turns clicks on guide words and history items
 * into LiveData events. attach registers this object as a lifecycle observer, so onCreate and
 * onDestroy add and remove one ContentObserver on two history URIs. A change either posts the
 * CLEAR_HISTORY marker or re-queries history on the IO dispatcher. Guide word resets run on a
 * single worker thread and exclude every word already shown plus the current hint word, which
 * tryFetchHintContent sets.
 */
package com.miui.gallery.search.navigationpage

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.search.SearchConfig
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchContract
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.SingleDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.SearchResultUtils
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.search.history.HistorySource
import com.miui.gallery.search.history.SearchHistoryUtils
import com.miui.gallery.search.utils.SearchActionUtils
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.Fragment

class NavigationViewModel : ViewModel(), INavigationViewClickListener, DefaultLifecycleObserver {

    /**
     * Held weakly so this ViewModel does not keep the Activity alive; every use goes through get()
     * and does nothing once the Activity is collected.
     */
    private var mActivityRef: WeakReference<Activity>? = null

    /**
     * Written on the calling thread in onClickResetGuideWord and read on the worker thread, hence
     * a copy-on-write set; it keeps every word shown across resets.
     */
    private val hasShownGuideWordList: MutableSet<SearchGuideWord> = CopyOnWriteArraySet<SearchGuideWord>()

    /**
     * Posted from the worker thread, so observers receive it on the main thread later.
     */
    val guideWordResetResult = MutableLiveData<BaseSuggestionSection>()

    /**
     * Carries either a history BaseSuggestionSection or the CLEAR_HISTORY marker, which is why its
     * type is Any.
     */
    val historyLivaData = MutableLiveData<Any>()

    /**
     * Receives both guide word clicks and history clicks; history clicks arrive with
     * historicalRecords set to true.
     */
    val guideWordClickData = MutableLiveData<SearchGuideWord>()

    val hintGuideWord = MutableLiveData<SearchGuideWord>()

    /**
     * A single thread runs resets one after another, so two fast taps cannot read and update the
     * shown-word set at the same time.
     */
    val mTaskExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    override fun onCleared() {
        super.onCleared()
        // Already queued resets may still finish, but no new task is accepted after this.
        mTaskExecutor.shutdown()
    }

    /**
     * Built with a main-looper Handler, so onChange runs on the main thread.
     */
    private val mHistoryObserver by lazy {
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
                super.onChange(selfChange, uri, flags)
                val path = uri?.path
                DefaultLogger.d(TAG, "uri is $uri and path is $path")
                // A null uri gives a null path, which fails this check and so leads to a re-query
                // rather than a clear.
                if (uri?.path?.endsWith("clear_history") == true) {
                    DefaultLogger.w(TAG, "clear all history finish")
                    historyLivaData.postValue(CLEAR_HISTORY)
                } else {
                    reQueryHistory()
                }
            }
        }
    }

    /**
     * Lets onCreate and onDestroy register and unregister the history observer, and keeps the host
     * activity for content resolver access.
     */
    fun attach(owner: Fragment) {
        owner.lifecycle.addObserver(this)
        setActivity(owner.activity)
    }

    private fun setActivity(activity: Activity?) {
        mActivityRef = WeakReference(activity)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The same observer watches both URIs, with descendants included, and onChange tells them
        // apart by path.
        mActivityRef?.get()?.contentResolver?.registerContentObserver(
            SearchContract.History.CLEAR_HISTORY_URI, true, mHistoryObserver)
        mActivityRef?.get()?.contentResolver?.registerContentObserver(
            SearchContract.History.URI, true, mHistoryObserver)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // One unregister call removes the observer from both URIs it was registered for.
        mActivityRef?.get()?.contentResolver?.unregisterContentObserver(mHistoryObserver)
        owner.lifecycle.removeObserver(this)
        DefaultLogger.i(TAG, "onDestroy")
    }

    override fun onClickClearHistory() {
        DefaultLogger.d(TAG, "onClickClearHistory")
        // Posts nothing itself; in this class the UI learns of the clear only through the history
        // observer.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                SearchHistoryUtils.clearHistory(GalleryApp.sGetAndroidContext())
            }
        }
    }

    override fun onClickResetGuideWord(showingWordList: List<SearchGuideWord>) {
        DefaultLogger.d(TAG, "onClickResetGuideWord: show size is ${showingWordList.size}")
        // The words on screen are recorded before the background work starts, so the query below
        // leaves them out.
        hasShownGuideWordList.addAll(showingWordList)
        mTaskExecutor.execute {
            val fetchCount = WordTypeUtils.randomFetchLimit()
            val result = mutableListOf<Suggestion>()
            // With full AI core search the swap is delegated entirely, and the exclusion, repeat
            // filtering and top-up below are skipped.
            if (AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
                result.addAll(AiCoreSupportHelper.swapGuideWords(fetchCount).map { guideWord ->
                    SingleDataSuggestion(guideWord)
                })
            } else {
                // Picks up to fetchCount random rows whose ids are neither shown words nor the
                // hint word.
                val rawData = GalleryInfoEntityManager.getInstance().query(
                    SearchGuideWord::class.java,
                    WordTypeUtils.baseSelectGuideWordSelection + " AND " + "(_id NOT IN (${buildExistGuideId()})) ",
                    null, "RANDOM()", fetchCount.toString())
                DefaultLogger.w(TAG,"resetGuideWord: raw query result is  ${rawData.size}")
                val guideWords = ArrayList<SearchGuideWord>()
                guideWords.addAll(rawData)
                // Row id exclusion misses other rows that share a shown word's name, so those are
                // dropped by name here.
                ensureRemoveRepeatWord(guideWords)
                ensureRestGuideWord(guideWords, fetchCount)
                WordTypeUtils.sortByWordType(guideWords)
                guideWords.forEach {
                    it.showWordName = JoinWordsHelper.getShowGuideWordName(it.wordName,
                        WordTypeUtils.getJoinWordArrayByType(it.wordType))
                    result.add(SingleDataSuggestion(it))
                }
            }
            DefaultLogger.w(TAG, "resetGuideWord: new result size is ${result.size}")
            guideWordResetResult.postValue(
                BaseSuggestionSection(null, SearchConstants.SectionType.SECTION_TYPE_SEARCH_GUIDE_WORD.name,
                    ListSuggestionCursor(null, result)))
        }
    }

    /**
     * Removes through the iterator, since removing from the list while looping over it would
     * throw.
     */
    private fun ensureRemoveRepeatWord(guideWords: ArrayList<SearchGuideWord>) {
        val iterable = guideWords.iterator()
        while (iterable.hasNext()) {
            val guideWord = iterable.next()
            if (hasSameWordName(hasShownGuideWordList, guideWord.wordName)) {
                DefaultLogger.w(TAG,"resetGuideWord: remove repeat word ${guideWord.wordName}")
                iterable.remove()
            }
        }
    }

    private fun hasSameWordName(showGuideWords: Set<SearchGuideWord>, newWord: String?): Boolean {
        // TextUtils.equals is null-safe, so two null names count as the same word.
        return showGuideWords.any { TextUtils.equals(it.wordName, newWord) }
    }

    // Tops up the list with already shown words (except the current hint) when the query returned too few
    private fun ensureRestGuideWord(guideWords: ArrayList<SearchGuideWord>, fetchCount: Int) {
        // Example: fetchCount 6, 4 words left after filtering, 5 shown words with one being the
        // hint; two non-hint shown words are added in random order. These cannot repeat query
        // words by name, because matching names were already removed.
        if (guideWords.size < fetchCount) {
            val needFillCacheList = hasShownGuideWordList.toMutableList()
            Collections.shuffle(needFillCacheList)
            for (cacheGuideWord in needFillCacheList) {
                // Skips the hint so the same word does not appear both as the hint and in the
                // list.
                if (TextUtils.equals(hintGuideWord.value?.wordName, cacheGuideWord.wordName)) {
                    continue
                }
                guideWords.add(cacheGuideWord)
                if (guideWords.size >= fetchCount) {
                    break
                }
            }
        }
    }

    // Comma separated row ids of the shown words and the hint word, without the trailing comma
    private fun buildExistGuideId(): String {
        // Example: shown ids 3 and 7 with hint id 9 build "3,7,9,", which becomes "3,7,9" for the
        // NOT IN clause.
        val sb = StringBuilder()
        for (guideWord in hasShownGuideWordList) {
            sb.append(guideWord.rowId).append(",")
        }
        if (hintGuideWord.value != null) {
            sb.append(hintGuideWord.value?.rowId).append(",")
        }
        val ids = sb.toString()
        return ids.substring(0, ids.length - 1)
    }

    override fun onClickGuideWord(guideWord: SearchGuideWord) {
        // Ignores taps that come too soon after the previous one.
        if (ClickUtils.isDoubleClick()) {
            DefaultLogger.d(TAG, "onClickGuideWord: click guide word is too fast")
            return
        }
        DefaultLogger.d(TAG, "onClickGuideWord: click guide word is ${guideWord.wordName}")
        guideWordClickData.postValue(guideWord)
    }

    override fun onClickHistoryItem(suggestion: Suggestion?) {
        if (ClickUtils.isDoubleClick()) {
            DefaultLogger.d(TAG, "onClickHistoryItem: click history item is too fast")
            return
        }
        // A null suggestion, null title or empty title is ignored and posts nothing.
        val name = suggestion?.suggestionTitle ?: run {
            DefaultLogger.d(TAG, "onClickHistoryItem: title is null")
            return
        }
        if (name.isEmpty()) {
            DefaultLogger.d(TAG, "onClickHistoryItem: title is null")
            return
        }
        // When the action URI does not describe a guide word, a bare word holding only the display
        // name is posted.
        val guideWord = parseActionUri(name, suggestion?.intentActionURI) ?: SearchGuideWord().also {
            it.showWordName = name
        }
        guideWord.historicalRecords = true
        guideWordClickData.postValue(guideWord)
    }

    override fun removeHistoryItem(suggestion: BaseSuggestion?) {
        DefaultLogger.w(TAG,
            "removeHistoryItem: remove history item is ${suggestion?.suggestionTitle}")
        // Runs on the calling thread, unlike clearHistory; the list refresh comes back through the
        // history observer.
        SearchHistoryUtils.removeHistory(GalleryApp.sGetAndroidContext(), suggestion)
    }

    private fun parseActionUri(searchTerm: String, actionUri: String?): SearchGuideWord? {
        val uri = actionUri ?: return null
        if (TextUtils.equals(uri, SearchActionUtils.EMPTY_ACTION_URI)) {
            return null
        }
        val parse = Uri.parse(uri)
        val scheme = parse.scheme ?: return null
        // The scheme must be a leading part of the literal, so "history" passes and "http" does
        // not.
        if (!"history://guideword".startsWith(scheme)) {
            return null
        }
        val wordVersion = parse.getQueryParameter("version")
        val worStatus = parse.getQueryParameter("worStatus")
        val wordType = parse.getQueryParameter("wordType")
        val wordName = parse.getQueryParameter("wordName")
        val wordCreateTime = parse.getQueryParameter("wordCreateTime")
        // A missing version, creation time or status makes the !! throw, and so does a non-numeric
        // value; the catch then returns null, which makes the caller use its bare fallback word.
        return try {
            SearchGuideWord(wordName, wordType, wordVersion!!.toInt(), wordCreateTime!!.toLong(),
                worStatus!!.toInt()).apply {
                showWordName = searchTerm
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun reQueryHistory() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Caps the number of returned rows at the configured navigation count.
                val historyUri = SearchContract.History.URI.buildUpon()
                    .appendQueryParameter(
                        "query_limit",
                        SearchConfig.get().historyConfig.navigationReturnCount.toString()
                    ).build()
                val historyCursor = mActivityRef?.get()?.contentResolver?.query(
                    historyUri, SearchResultUtils.SEARCH_HISTORY_PROJECTION, null, null,
                    "timestamp DESC"
                )
                val result = ArrayList<Suggestion>()
                // Each row is turned into a history suggestion and appended to result, newest
                // first because of the timestamp sort.
                if (historyCursor != null && historyCursor.count > 0) {
                    while (historyCursor.moveToNext()) {
                        HistorySource.createHistorySuggestion(historyCursor, result)
                    }
                }
                historyCursor?.close()
                // An empty result posts nothing, so the UI keeps its old list; clearing is
                // signalled only by the CLEAR_HISTORY marker.
                if (result.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        historyLivaData.postValue(
                            BaseSuggestionSection(null,
                                SearchConstants.SectionType.SECTION_TYPE_HISTORY.name,
                                ListSuggestionCursor(null, result)))
                    }
                }
            }
        }
    }

    // Takes the first guide word out of the section and uses it as the search hint
    fun tryFetchHintContent(flatData: List<Suggestion>) {
        // Lite-only search and empty data give no hint.
        if (SearchUtils.isOnlySupportLiteSearch() || flatData.isEmpty()) {
            return
        }
        val firstSuggestion = flatData[0]
        if (firstSuggestion.sectionType != SearchConstants.SectionType.SECTION_TYPE_SEARCH_GUIDE_WORD) {
            return
        }
        // Any failed cast quietly leaves the hint unchanged.
        val guideWordSection = firstSuggestion as? BaseSuggestionSection ?: return
        val cursorItems = guideWordSection.suggestionCursorItems as? ListSuggestionCursor<*> ?: return
        @Suppress("UNCHECKED_CAST")
        val guideWordList = cursorItems.suggestions as List<SingleDataSuggestion<SearchGuideWord>>
        // The hint is taken only when more than the low count of words exist, so removing one
        // never drops the list below that count.
        if (guideWordList.size <= WordTypeUtils.GUIDE_WORD_SHOW_LOW_COUNT) {
            return
        }
        hintGuideWord.postValue(guideWordList[0].data)
        // The word is removed only when the list is mutable; otherwise it stays in the list while
        // also being the hint.
        if (guideWordList is MutableList) {
            guideWordList.removeAt(0)
        }
    }

    companion object {
        private const val TAG = "NavigationViewModel"

        /**
         * Compared by identity, so observers of historyLivaData can tell a clear apart from a
         * section.
         */
        @JvmStatic
        val CLEAR_HISTORY = Any()
    }
}
