/*
 * Recalls journey collections for a search by checking how many base media ids belong to each
 * collection. reQuery reads the collections through an instance-level cache and queries each
 * collection's members from the repository. It then adds a suggestion for every collection that
 * passes the 20% threshold, unless a banner already shows that collection. Callers get the shared
 * instance from SingleTon.
 */
package com.miui.gallery.search.core.source

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyMemberViewBean
import com.miui.gallery.biz.journey.data.repository.IJourneyCollectionRepository
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.source.local.JourneySource
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 记忆相关
 */
class JourneySearchHelper : MediaResultRequery() {
    companion object {
        fun getInstance(): JourneySearchHelper = SingleTon.getInstance()

        class SingleTon {
            companion object {
                @JvmField
                val instance = JourneySearchHelper()

                fun getInstance(): JourneySearchHelper {
                    return instance
                }
            }
        }
    }

    private val journeyRepository: IJourneyCollectionRepository = JourneyCollectionRepositoryImpl()

    /**
     * Holds the last non-empty collection list. An empty query result is not cached, so the
     * repository is asked again on the next call.
     */
    private val cache = mutableListOf<JourneyCollectionViewBean>()
    fun clearCache() {
        cache.clear()
    }

    /**
     * Always returns a new list, so callers may modify it without touching the cache.
     */
    fun getAllJourneyCollections(): MutableList<JourneyCollectionViewBean> {
        val result = mutableListOf<JourneyCollectionViewBean>()
        if (cache.isEmpty()) {
            val collections = journeyRepository.queryAllJourneyCollections()
            if (collections.isNotEmpty()) {
                cache.clear()
                cache.addAll(collections)
            }

            result.addAll(collections)
        } else {
            result.addAll(cache)
        }

        return result
    }

    /**
     * Not cached: reQuery calls this once per collection on every search.
     */
    fun getJourneyMembersByJourneyId(journeyCollectionLocalId: String): List<JourneyMemberViewBean> {
        return journeyRepository.queryJourneyMembersByCollectionId(journeyCollectionLocalId)
    }

    override fun reQuery(
        query: String,
        baseMedia: List<Suggestion>,
        allBannerResult: List<Suggestion>,
        resultSuggestions: MutableList<Suggestion>
    ) {
        val journeyCollections = getAllJourneyCollections()
        if (journeyCollections.isEmpty()) {
            return
        }

        // One value per base suggestion; each value is compared by equality against the member
        // media id strings.
        val medias = baseMedia.map {
            it.suggestionMediaIds
        }


        val recallRate = 0.2 // 底线率，返回该精选外显

        journeyCollections.forEach {
            val journeyId = it.localCollectionId
            // Collections without a local id are skipped, as are collections with no members.
            if (journeyId.isEmpty()) return@forEach

            val journeyMembers = getJourneyMembersByJourneyId(journeyId)
            if (journeyMembers.isEmpty()) return@forEach
            val mediaIds =
                mutableListOf<String>().apply { journeyMembers.forEach { add(it.mediaId.toString()) } }

            // intersect counts the distinct base values that equal some member media id string.
            val fitCount = medias.intersect(mediaIds.toSet()).toMutableList().size
            val f = fitCount.toFloat()
            // Example: 50 base suggestions with 12 matches gives 0.24, which passes, and a
            // collection of 40 members then gets weight 0.1 * 12/40 + 0.8 = 0.83. An empty base
            // list gives 0/0, which is NaN and never passes.
            if (f / medias.size >= recallRate) {
                DefaultLogger.w("JourneySearchHelper", "createCardSuggestion: size is $fitCount")
                val x = 0.1f
                val y = 0.8f
                if (shouldAddToResult(it, allBannerResult)) {
                    val item = JourneySource.createSuggestion(
                        GalleryApp.sGetAndroidContext(), it, x * (f / mediaIds.size) + y
                    )
                    resultSuggestions.add(item)
                }
            }
        }
    }

    /**
     * Matches banners by journey section type and local collection id. A match gets rank weight 1
     * and stops a duplicate suggestion from being added.
     */
    fun shouldAddToResult(
        vb: JourneyCollectionViewBean,
        allBannerResult: List<Suggestion>
    ): Boolean {
        allBannerResult.forEach {
            if (it.sectionType == SearchConstants.SectionType.SECTION_TYPE_JOURNEY &&
                TextUtils.equals(it.suggestionId, vb.localCollectionId)
            ) {
                it.rankInfo.weight = 1
                return false
            }
        }

        return true
    }
}
