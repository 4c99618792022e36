/*
 * Offers story cards whose titles resemble the query as suggestions in the card section.
 * querySuggestion checks that story generation is on and subscribes once to story-module
 * foreground events. It loads cards from CardSearchHelper and keeps those not locally deleted or
 * ignored whose title similarity is at least 0.79, sorted by recommend score. A story content
 * change drops the helper's card cache. clearCache drops that cache, unsubscribes and resets the
 * flag, so the next query subscribes again. The source is never matched when only lite search is
 * supported.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.Card
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.source.CardSearchHelper
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.MatchUtils
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.logger.DefaultLogger

class CardSource(context: Context) :
    LocalSingleSectionSuggestionSource(context),
    GalleryForegroundEventObserver.ModuleContentChangeListener {

    /**
     * Guards against subscribing the same observer twice; only registerStoryObserver sets it and
     * only clearCache resets it.
     */
    var hasRegisterObserver = false

    /**
     * Built once per instance; it reacts only to the STORY module and calls back into
     * onModuleContentChange on this source.
     */
    val observer =
        GalleryForegroundEventObserver.Builder()
            .withModule(IGalleryEventContract.Module.STORY)
            .onModuleContentChanged(this)
            .build()

    fun registerStoryObserver() {
        if (!hasRegisterObserver) {
            hasRegisterObserver = true
            GalleryEventBus.getInstance().subscribeForegroundEvent(observer)
        }
    }

    override fun clearCache() {
        CardSearchHelper.clearCache()
        // The flag is reset and the unsubscribe runs even if no subscription was made since the
        // last clear.
        hasRegisterObserver = false
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(observer)
    }

    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        return arrayOf(
            SearchConstants.SearchType.SEARCH_TYPE_SUGGESTION,
            SearchConstants.SearchType.SEARCH_TYPE_SEARCH,
            SearchConstants.SearchType.SEARCH_TYPE_RESULT,
            SearchConstants.SearchType.SEARCH_TYPE_PRELOAD
        )
    }

    override fun match(info: QueryInfo?): Boolean {
        if (SearchUtils.isOnlySupportLiteSearch()) {
            return false
        }
        return super.match(info)
    }

    override fun getName(): String {
        return TAG
    }

    /**
     * Returns an empty list when stories are off, the query is null, or no cards are cached, in
     * that order of checks.
     */
    override fun querySuggestion(query: String?, info: QueryInfo?): MutableList<Suggestion> {
        val suggestionList = mutableListOf<Suggestion>()
        if (!MediaFeatureManager.isStoryGenerateEnable()) {
            DefaultLogger.i(TAG, "story function is off")
            return suggestionList
        }
        if (query == null) {
            return suggestionList
        }
        // Subscribes only once a real query gets this far, before the cards are loaded, so later
        // story changes invalidate the cache those cards came from.
        registerStoryObserver()
        val cardList = CardSearchHelper.getAllCard()
        if (cardList == null || cardList.isEmpty()) {
            DefaultLogger.w(TAG, "card is empty")
            return suggestionList
        }
        cardList.forEach {
            // Null, locally deleted and ignored cards are logged and skipped rather than matched.
            if (it == null || it.isLocalDeleted || it.isIgnored) {
                DefaultLogger.w(TAG, "card ${it?.title} is null or isLocalDeleted or isIgnored")
            } else {
                val similarityResult = MatchUtils.isSimilarStr(it.title, query)
                // The threshold is inclusive: a similarity of 0.79 is kept, 0.78 is dropped.
                if (similarityResult >= 0.79f) {
                    val suggestion = createSuggestion(it, query, similarityResult)
                    suggestionList.add(suggestion)
                }
            }
        }
        if (suggestionList.size > 1) {
            // Ordered by the recommend score taken from each suggestion's RankInfo, not by raw
            // similarity; a single match needs no sort.
            suggestionList.sortByDescending { it.rankInfo.recommendScore }
        }
        return suggestionList
    }

    override fun getSectionType(): SectionType {
        return SectionType.SECTION_TYPE_CARD
    }

    override fun onModuleContentChange(module: IGalleryEventContract.Module?) {
        // Other modules are ignored; the cache is rebuilt by CardSearchHelper on the next lookup.
        if (module == IGalleryEventContract.Module.STORY) {
            CardSearchHelper.clearCache()
        }
    }

    companion object {
        private const val TAG = "CardSource"

        /**
         * The first cover image path becomes the icon, or an empty string when the card has no
         * cover items, and every cover path is kept as a backup icon. The suggestion id is the
         * server id, while the detail URI carries the local row id, e.g. rowId 42 gives
         * card_id=42.
         */
        fun createSuggestion(card: Card, query: String, similarityResult: Float): Suggestion {
            DefaultLogger.w(TAG, "createCardSuggestion:query is $query, card is ${card.title}, similar is $similarityResult")
            val coverIcons = mutableListOf<String>()
            card.coverMediaFeatureItems?.forEach {
                coverIcons.add(it.imagePath)
            }
            val suggestion = BaseSuggestion()
            suggestion.setSuggestionTitle(card.title)
            suggestion.setSectionTypeString(SectionType.SECTION_TYPE_CARD.getName())
            suggestion.setSuggestionSubTitle(GalleryApp.sGetAndroidContext().getString(R.string.assistant_page_label))
            suggestion.setSuggestionIcon(coverIcons.firstOrNull() ?: "")
            suggestion.setBackupIcons(coverIcons)
            suggestion.setSuggestionId(card.serverId)
            suggestion.setSuggestionSimilarityResult(similarityResult)
            suggestion.setRankInfo(RankInfo.createDefaultRankInfo(similarityResult))
            suggestion.setIntentActionURI(
                GalleryContract.Common.URI_CARD_DETAIL.buildUpon().appendQueryParameter(
                    "card_id",
                    card.rowId.toString()
                ).toString()
            )
            return suggestion
        }
    }
}
