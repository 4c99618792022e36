/*
 * Recalls cards for a search by checking how many of the base results' media each card holds.
 * reQuery loads all cards through a companion-level cache. It turns the base suggestions' media
 * ids into a set of SHA-1 values with one provider query. It then adds a suggestion for each card
 * that covers enough of that set. A card that already appears as a banner is not added again;
 * instead that banner's weight is raised. Callers use the eagerly built SingleTon instance.
 */
package com.miui.gallery.search.core.source

import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.card.Card
import com.miui.gallery.card.CardManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.source.local.CardSource
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 精选 或 故事 搜索查询
 */
class CardSearchHelper private constructor() : MediaResultRequery() {
    companion object {
        val instance: CardSearchHelper
            get() = SingleTon.getInstance()
        /**
         * Card list shared by every caller of the companion. getAllCard fills it when a load
         * returns cards, and only clearCache empties it.
         */
        private val cardCache = mutableListOf<Card>()
        /**
         * Asks CardManager first. Only when it has no card for the id does this fall back to
         * scanning a copy of the cache, where the id is compared with rowId rather than the card
         * id. Returns null when neither source matches.
         */
        fun getCardById(id: Long): Card? {
            var card = CardManager.getInstance().getCardByCardId(id, true)
            if (card != null) {
                return card
            }
            val items = mutableListOf<Card>()
            items.addAll(cardCache)
            if (items.isNotEmpty()) {
                items.forEach {
                    if (it.rowId == id) {
                        return it
                    }
                }
            }

            return null
        }

        /**
         * Synchronized on the companion, so the load and the cache fill are not interleaved
         * between callers. Every call returns a fresh copy, so callers cannot change the cache. If
         * the load yields no cards, the cache stays empty and the next call loads again.
         */
        @Synchronized
        fun getAllCard(): List<Card> {
            if (cardCache.isNotEmpty()) {
                val items = mutableListOf<Card>()
                items.addAll(cardCache)
                return items
            } else {
                val items = CardManager.getInstance().loadAllCards()
                cardCache.addAll(items)
                val allCardList = mutableListOf<Card>()
                allCardList.addAll(cardCache)
                return allCardList
            }
        }

        fun createCardSuggestion(
                card: Card,
                query: String,
                weight: Float
        ): Suggestion {
            DefaultLogger.d("CardSearchHelper", "createCardSuggestion: create by card ${card.title}")
            return CardSource.createSuggestion(
                    card,
                    query,
                    weight
            )
        }

        /**
         * Takes a comma-separated id string and returns each matching SHA-1 once, in the order the
         * cursor first gave it.
         */
        fun getAllSha1ByMedias(medias: String): List<String> {
            val baseUri = GalleryContract.Media.URI.buildUpon().appendQueryParameter(
                "require_full_load",
                true.toString()
            ).build()

            // 单个 ? 只能绑定一个值，这里只保留数字 ID 直接拼入 IN 子句
            val ids = medias.split(",").mapNotNull { it.trim().toLongOrNull() }.joinToString(",")

            // Only entries that parse as Long reach the IN list, for example "12, x,7" becomes
            // 12,7, so nothing else from the input is spliced into the selection.
            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                baseUri,
                arrayOf("sha1"),
                "localFlag != 2 AND (sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN ($ids))",
                null,
                null,
                fun(cursor: Cursor?): List<String> {
                    // A null or empty cursor yields an empty list.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return mutableListOf()
                    }
                    val list = mutableListOf<String>()
                    do {
                        val string = cursor.getString(0)
                        list.add(string)
                    } while (cursor.moveToNext())

                    // toSet drops SHA-1 values repeated across rows and keeps their first-seen
                    // order.
                    return list.toSet().toMutableList()
                }) as List<String>
        }

        fun clearCache() {
            cardCache.clear()
        }

        /**
         * Holds the single instance, created when SingleTon's companion is first loaded; the
         * private constructor leaves this as the only place that builds one.
         */
        class SingleTon {
            companion object {
                @JvmField
                val instance = CardSearchHelper()

                fun getInstance(): CardSearchHelper {
                    return instance
                }
            }
        }
    }

    override fun reQuery(
        query: String,
        baseMedia: List<Suggestion>,
        allBannerResult: List<Suggestion>,
        resultSuggestions: MutableList<Suggestion>
    ) {
        // Nothing is recalled when the story function preference is off or there is no base media.
        if (!GalleryPreferences.Assistant.isStoryFunctionOn() || baseMedia.isEmpty()) {
            return
        }
        val cards = getAllCard()
        if (cards.isEmpty()) {
            return
        }

        val medias = baseMedia.map {
            it.suggestionMediaIds
        } //求交集的数据 求完交集后应该是设计一个算法来决定是否展示精选

        // The base media are matched on SHA-1 values rather than row ids, because cards expose
        // their media as SHA-1 sets.
        val mediaSha1s = getAllSha1ByMedias(TextUtils.join(
            ",",
            medias
        )).toSet() //这里不考虑 精选中重复图片的问题 因为用的交集算法

        // 算法：基础结果集的百分之二十的图在某张精选中 则召回该精选
        val recallRate = 0.2 // 底线率，返回该精选外显
        cards.forEach { card ->
            val allMediaSha1s = card.allMediaSha1s
            if (allMediaSha1s.isNullOrEmpty()) return@forEach

            // intersect yields distinct shared SHA-1 values, so fitCount is the number of base
            // SHA-1s found in this card.
            val fitCount = allMediaSha1s.intersect(mediaSha1s).toMutableList().size
            val f = fitCount.toFloat()
            // Recall needs at least 20% of the base SHA-1s in the card; an empty base set gives
            // 0/0, which is NaN, so the test fails. Example: 10 base SHA-1s with 3 in a card of 20
            // gives 0.3, which passes, and the weight is 0.1 * 3/20 + 0.8 = 0.815; weights always
            // fall between 0.8 and 0.9.
            if (f / mediaSha1s.size >= recallRate) {
                DefaultLogger.w("CardSearchHelper", "createCardSuggestion: size is $fitCount")
                val x = 0.1f
                val y = 0.8f
                if (shouldAddToResult(card, allBannerResult)) {
                    val item = createCardSuggestion(
                        card,
                        query,
                        x * (f / allMediaSha1s.size) + y
                    )
                    resultSuggestions.add(item)
                }
            }
        }
    }

    /**
     * Returns false when the banner list already holds a card section with this card's server id.
     * As a side effect it sets that banner's rank weight to 1, and the scan stops at the first
     * match.
     */
    fun shouldAddToResult(card: Card, allBannerResult: List<Suggestion>): Boolean {
        allBannerResult.forEach {
            if (it.sectionType == SearchConstants.SectionType.SECTION_TYPE_CARD &&
                TextUtils.equals(it.suggestionId, card.serverId)
            ) {
                it.rankInfo.weight = 1
                return false
            }
        }

        return true
    }
}
