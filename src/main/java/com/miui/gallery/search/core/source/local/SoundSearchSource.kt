/*
 * Turns a keyword into sound-search suggestions, one per matching media item. SearchSoundUtils
 * maps the keyword to sound codes with similarity scores. For each code, SoundResult rows are
 * loaded from GalleryEntityManager and kept only if their file still exists. The kept rows are
 * cached per code in a companion map shared by all instances, and each row becomes a
 * MediaItemSuggestion ranked by its code's similarity. Calling clearCache on an instance also
 * empties the shared cache.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.search.SearchConstants.SearchType
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.sound.SoundResult
import com.miui.gallery.search.utils.SearchSoundUtils
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File

class SoundSearchSource(context: Context) : LocalSingleSectionSuggestionSource(context) {

    /**
     * Sound search is not offered when only lite search is supported
     */
    override fun match(queryInfo: QueryInfo): Boolean {
        if(SearchUtils.isOnlySupportLiteSearch()){
            return false
        }
        return super.match(queryInfo)
    }

    override fun getName(): String {
        return "SoundSearchSource"
    }

    override fun getSectionType(): SectionType {
        return SectionType.SECTION_TYPE_SOUND
    }

    /**
     * Passes the parent's search types through unchanged.
     */
    override fun getSupportSearchTypes(): Array<SearchType> {
        return super.getSupportSearchTypes()
    }

    companion object {
        fun clearCache() {
            cache.clear()
        }

        /**
         * Keyed by sound code and shared across instances. Entries stay until clearCache runs.
         */
        private val cache: MutableMap<Int, List<SoundResult>> = LinkedHashMap()
    }

    override fun clearCache() {
        super.clearCache()
        Companion.clearCache()
    }

    /**
     * Suggestions from every matched code are appended to one list in the map's iteration order.
     */
    override fun querySuggestion(keyWords: String?, queryInfo: QueryInfo?): MutableList<Suggestion> {
        if (keyWords == null || keyWords.isEmpty()) {
            return ArrayList()
        }
        val suggestions: MutableList<Suggestion> = ArrayList()
        val findMatchSoundMap = SearchSoundUtils.findMatchSoundCode(keyWords)
        if (findMatchSoundMap == null || findMatchSoundMap.isEmpty()) {
            DefaultLogger.w("SoundSearchSource", "no match sound")
            return suggestions
        }

        findMatchSoundMap.forEach { (k, v) -> fetchSuggestion(keyWords, k, v, suggestions) }

        return suggestions
    }

    /**
     * Appends to the caller's list instead of returning one.
     */
    fun fetchSuggestion(keyWords: String?, soundCode: Int, similarity: Float, suggestions: MutableList<Suggestion>) {
        var items = cache[soundCode]
        // An empty cached list counts as a miss, so codes with no surviving files are queried
        // again on every search.
        if (items == null || items.isEmpty()) {
            items = GalleryEntityManager
                .getInstance()
                .query(SoundResult::class.java, "soundCode = $soundCode", null)
                    .filter { File(it.path).exists() }
            cache[soundCode] = items
        }
        if (items.isEmpty()) {
            return
        }

        items.forEach {
            val suggestion = MediaItemSuggestion()
            // The title is the code's text followed directly by the media id. For example, text T
            // and id 42 give "T42".
            suggestion.suggestionTitle = SearchSoundUtils.getTextByCode(soundCode) + it.mediaId
            suggestion.suggestionMediaIds = it.mediaId.toString()
            suggestion.suggestionIcon = Scheme.FILE.wrap(it.path)
            suggestion.setSuggestionFrame(it.mediaId.toString(), it.timeStamp.toLong())
            suggestion.suggestionSimilarityResult = similarity
            // The same similarity is used both as the result score and as the default rank.
            suggestion.rankInfo = RankInfo.createDefaultRankInfo(similarity)
            suggestion.sectionTypeString = sectionType.getName()
            suggestion.suggestionSource = this
            suggestion.setDuration(it.duration)
            suggestion.mimeType = it.mimeType
            suggestions.add(suggestion)
        }
    }
}
