/*
 * Lets coroutines rename, update, delete and query story cards through one shared StoryDataSource,
 * moving each blocking call onto the IO dispatcher. Media lookups build a sha1 filter, run it
 * against the source, and may then narrow the rows by a CardMediaRule. The Sync methods run on the
 * caller's thread and are marked for worker threads.
 */
package com.miui.gallery.biz.story.all.data

import androidx.annotation.WorkerThread
import com.miui.gallery.assistant.model.MediaFeatureItem
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.all.util.CardMediaRule
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.card.Card
import com.miui.gallery.card.CardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StoryRepository {
    companion object {
        @JvmStatic
        val INSTANCE by lazy { StoryRepository() }

        /**
         * Created lazily once and shared by every StoryRepository, including any built without
         * INSTANCE.
         */
        val storySource: StoryDataSource by lazy { StoryDataSource() }

    }

    suspend fun renameCard(card: Card) {
        withContext(Dispatchers.IO) { storySource.updateCard(card) }
    }


    /**
     * If no card matches cardId, nothing is renamed and no error is raised.
     */
    suspend fun renameCard(cardId: Long, newName: String) {
        withContext<Unit>(Dispatchers.IO) {
            // The title is set on the fetched card before updateCard, so the stored row gets the
            // new name.
            CardManager.getInstance().getCardByCardId(cardId)?.apply {
                title = newName
                storySource.updateCard(this)
            }
        }
    }

    suspend fun updateCard(card: Card, sha1s: Set<String>, forceUpdate: Boolean = true) {
        withContext(Dispatchers.IO) { storySource.updateCard(card, sha1s, forceUpdate) }
    }

    suspend fun deleteCard(card: Card, byLocal: Boolean) {
        withContext(Dispatchers.IO) { storySource.deleteCard(card, byLocal) }
    }

    suspend fun queryPartStory(limit: Int, isFeatured: Boolean): List<StoryItem> =
        withContext(Dispatchers.IO) { storySource.queryLimitStory(limit, isFeatured) }

    suspend fun queryAllStory(isFeatured: Boolean): List<StoryItem> =
        withContext(Dispatchers.IO) { storySource.queryALlStory(isFeatured) }

    /**
     * Null or empty sha1s return an empty list at once, without switching to the IO dispatcher.
     */
    suspend fun queryMediaInfo(sha1s: List<String>?, rule: CardMediaRule = CardMediaRule.RULE_NONE): List<MediaInfo> =
        if (!sha1s.isNullOrEmpty())
            withContext(Dispatchers.IO) { queryMediaInfoSync(sha1s, rule) }
        else emptyList()

    @WorkerThread
    fun queryMediaInfoSync(sha1s: List<String>?, rule: CardMediaRule): List<MediaInfo> {
        return if (!sha1s.isNullOrEmpty()) {
            // quotes are doubled so each value stays a single SQL string literal
            "sha1 IN ('${sha1s.joinToString("','") { it.replace("'", "''") }}')".run { storySource.queryMediaInfo(this) }
                .let {
                    // RULE_NONE returns the queried rows unchanged; the other rules pass them to
                    // CardMediaRule's image or video selection.
                    when (rule) {
                        CardMediaRule.RULE_NONE -> it
                        CardMediaRule.RULE_IMAGE -> CardMediaRule.getTopImages(it)
                        CardMediaRule.RULE_VIDEO -> CardMediaRule.getTopVideos(it)
                    }
                }
        } else emptyList()
    }
    @WorkerThread
    fun checkCoversSync(localCover: List<MediaFeatureItem>?): List<MediaFeatureItem> {
        // Null or empty input returns an empty list without calling the source.
        return if (!localCover.isNullOrEmpty()) storySource.checkCoverUri(localCover) else emptyList()
    }
}
