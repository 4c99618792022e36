/*
 * Turns story cards held by CardManager into StoryItem display models, and backs story edits and
 * media lookups. queryLimitStory and queryALlStory fetch cards from the manager's cache or
 * database and pass them to covertStory. covertStory batches every card's sha1s into a few IN
 * queries and one segment lookup, then builds each item with a template-specific layout and text
 * style. Each media query asks the owner-album detail URI first and falls back to the cloud URI
 * when that cursor is null or empty. Query methods log their cost and return empty results on
 * exceptions.
 */
package com.miui.gallery.biz.story.all.data

import android.graphics.RectF
import android.database.Cursor
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.assistant.model.MediaFeatureItem
import com.miui.gallery.biz.story.StoryAlbumAdapter
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.card.Card
import com.miui.gallery.card.CardManager
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.template.TemplateType
import com.miui.gallery.gallerywidget.segment.WidgetSegmentData
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDataHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.provider.cache.BurstInfo
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.BlendTextLayout.ShowType

/**
 * Holds no instance state: every query uses the companion constants and the CardManager singleton,
 * so instances are interchangeable.
 */
class StoryDataSource {

    companion object {
        private const val TAG = "StoryDataSource"

        /**
         * Always null, so every query here writes its values into the selection string instead of
         * binding arguments.
         */
        private val selectionArgs: Array<String>? = null

        /**
         * convert reads the columns of this projection by index, so their order matters; the cloud
         * variant is used only for the fallback query.
         */
        private val projection = StoryAlbumAdapter.PROJECTION
        private val cloudProjection = StoryAlbumAdapter.CLOUD_PROJECTION

        /**
         * Both URIs add remove_duplicate_items=true for the provider. uri is the first choice for
         * every query and cloudUri is the fallback.
         */
        private val uri =
            GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA.buildUpon().appendQueryParameter(
                "remove_duplicate_items", "true"
            ).build()

        private val cloudUri = GalleryContract.Cloud.CLOUD_URI.buildUpon()
            .appendQueryParameter(
                "remove_duplicate_items", "true"
            ).build()

        /**
         * Shared filter: it drops the excluded localGroupId and keeps rows whose localFlag is null
         * or outside the listed set. It also keeps localFlag 0 rows whose serverStatus is custom
         * or recovery, and it requires the valid-file alias condition.
         */
        private val BASE_SELECTION =
            ("(localGroupId!=-1000) AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND "
                    + InternalContract.Cloud.ALIAS_FILE_VALID)

        /**
         * The local query adds the hidden and rubbish alias checks. The cloud query instead
         * excludes rows in albums whose attributes share any bit with the 2064 mask.
         */
        val BASE_MEDIA_SELECTION = "$BASE_SELECTION AND alias_hidden = 0 AND alias_rubbish = 0"
        val BASE_CLOUD_SELECTION =
            BASE_SELECTION + " AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 2064 != 0)))"

        /**
         * parseToCovers and covertToCovers read indexes 0 to 6 by position (4 is sha1), so both
         * arrays must keep this same order.
         */
        private val coverProjection = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "sha1",
            "mimeType",
            "exifOrientation"
        )
        private val coverCloudProjection = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "sha1",
            "mimeType",
            "exifOrientation"
        )
    }

    /**
     * Story类型：
     * 1. 首页home feed卡片流
     * 2. 全部故事列表list
     */
    fun queryLimitStory(itemSize: Int, isFeatured: Boolean): List<StoryItem> {
        val start = System.currentTimeMillis()
        DefaultLogger.i(TAG, "queryLimitCard -- start")
        // When the manager reports all cards loaded, the first itemSize cached cards are used;
        // otherwise a limited database query runs. A null from either path returns an empty list
        // before any conversion.
        val cards = if (CardManager.getInstance().isAllCardLoaded) {
            DefaultLogger.i(TAG, "queryLimitCard from cache")
            CardManager.getInstance().loadedCard?.take(itemSize)
        } else {
            DefaultLogger.i(TAG, "queryLimitCard from db")
            CardManager.getInstance().queryLimitCard(itemSize)
        } ?: return emptyList()
        DefaultLogger.i(
            TAG,
            "queryLimitCard -- end, costs[${System.currentTimeMillis() - start}ms], card size[${cards.size}]"
        )
        return covertStory(cards, isFeatured)
    }

    /**
     * query all story
     */
    fun queryALlStory(isFeatured: Boolean): List<StoryItem> {
        val start = System.currentTimeMillis()
        DefaultLogger.i(TAG, "queryALlStory -- start")
        // Same cache-or-database choice as queryLimitStory but with no limit; the result of
        // loadMoreCard is used directly as the full list.
        val cards = if (CardManager.getInstance().isAllCardLoaded) {
            DefaultLogger.i(TAG, "queryALlStory from cache")
            CardManager.getInstance().loadedCard
        } else {
            DefaultLogger.i(TAG, "queryALlStory from db")
            CardManager.getInstance().loadMoreCard()
        } ?: return emptyList()
        DefaultLogger.i(
            TAG,
            "queryALlStory -- end costs[${System.currentTimeMillis() - start}ms], card size[${cards.size}]"
        )
        return covertStory(cards, isFeatured)
    }

    /**
     * convert card to story item & query check validation of sha1
     */
    fun covertStory(cards: List<Card>, isFeatured: Boolean): List<StoryItem> {
        if (cards.isEmpty()) return emptyList()
        val start = System.currentTimeMillis()
        DefaultLogger.i(TAG, "covertStory -- start")
        // Sets remove sha1s shared between cards, so each sha1 appears once in the IN lists. The
        // segment paths stay a list and may repeat.
        val allCardSelectSha1s = mutableSetOf<String>()
        val allCardCoversSha1s = mutableSetOf<String>()
        val allCardSegmentOriginPath = ArrayList<String>()
        val allCardIaaSha1s = mutableSetOf<String>()
        // Only cards with at least one cover feature item feed the batch queries. A card without
        // covers adds none of its selected sha1s, so they only count as valid if another card also
        // lists them.
        cards.forEach { card ->
            card.coverMediaFeatureItems?.takeIf { it.isNotEmpty() }?.let { covers ->
                val coverSha1 = covers.mapNotNull { it.sha1 }
                allCardCoversSha1s.addAll(coverSha1)
                card.selectedMediaSha1s?.let { allCardSelectSha1s.addAll(it) }
                card.imageIaaCover?.let { allCardIaaSha1s.add(it.sha1) }
                // The segment source path is the IAA cover's filePath when it has a sha1,
                // otherwise the uri of the first cover item. The second loop looks segments up by
                // featureCover.uri.
                if (card.imageIaaCover?.sha1.isNullOrEmpty()) {
                    covers.firstOrNull()?.uri?.let { allCardSegmentOriginPath.add(it) }
                } else {
                    card.imageIaaCover?.filePath?.let { allCardSegmentOriginPath.add(it) }

                }
            }
        }
        // The three batch queries run once for all cards. An empty valid-selection or valid-cover
        // result aborts the whole conversion, while an empty IAA result only makes cards fall back
        // to their ordinary covers.
        val validSelectedSha1s = queryValidSha1s(allCardSelectSha1s)
        if (validSelectedSha1s.isEmpty()) {
            DefaultLogger.i(TAG, "covertStory -- all sha1s is invalid")
            return emptyList()
        }
        val validCovers = queryValidCovers(allCardCoversSha1s)
        if (validCovers.isEmpty()) {
            DefaultLogger.i(TAG, "covertStory -- all covers is invalid")
            return emptyList()
        }
        val validIaaCovers = queryValidCovers(allCardIaaSha1s)
        // segmentMap is keyed by each segment's source file path, and a later duplicate key
        // overwrites an earlier one. It stays null when no paths were gathered or the helper found
        // nothing.
        val segmentMap = allCardSegmentOriginPath.takeIf { it.isNotEmpty() }
            ?.let { querySegment(it) }?.associateBy { it.geSourceFilePath() }
        DefaultLogger.i(
            TAG,
            "covertStory -- querySegment end, segmentMap size[${segmentMap?.size}]"
        )
        val coverSelectCardList = ArrayList<StoryItem>()
        cards.forEach { card ->
            val selectIds = card.selectedMediaSha1s?.takeIf { it.isNotEmpty() } ?: return@forEach
            val validSelectIds = selectIds.toMutableSet()
            validSelectIds.retainAll(validSelectedSha1s)
            val realMediaCount = validSelectIds.size
            if (realMediaCount == 0) {
                DefaultLogger.i(TAG, "covertStory -- mediaCount is invalid for ${card.rowId}")
                return@forEach
            }
            // 1、has iaa cover:
            // query from validIaaCovers
            // convert to StoryItem
            val iaaFeatureCover =
                card.imageIaaCover?.let { imageIaa -> validIaaCovers.firstOrNull { it.sha1 == imageIaa.sha1 } }
            // 2、no iaa cover:
            // query from validCovers
            // convert to StoryItem
            val featureCover = iaaFeatureCover ?: run {
                val coverMediaFeatureItems =
                    card.coverMediaFeatureItems?.takeIf { it.isNotEmpty() } ?: return@forEach
                coverMediaFeatureItems.firstNotNullOfOrNull { c ->
                    validCovers.firstOrNull { it.sha1 == c.sha1 }
                }
            } ?: run {
                DefaultLogger.i(TAG, "covertStory -- cover is invalid for ${card.rowId}")
                return@forEach
            }
            // The template type from scenarioId decides the segment path and the text position.
            // CORNER places text away from the subject, CENTER_TOP may carry a segmentation
            // bitmap, and CENTER and EMPTY use fixed positions. Only CENTER_TOP ever yields a
            // non-null segment path.
            val type = TemplateType.matched(card.scenarioId)
            val (segmentPath, showType) = when (type) {
                TemplateType.CORNER -> {
                    // The four array entries are read as RectF left, top, right and bottom, next
                    // to the cover's width and height. A missing segment or rect falls back to
                    // RIGHT_BOTTOM.
                    val subjectRectArray =
                        segmentMap?.get(featureCover.uri)?.subjectRectArray
                    null to ((if (subjectRectArray == null) {
                        null
                    } else {
                        findCorner(
                            featureCover.width.toFloat(),
                            featureCover.height.toFloat(),
                            RectF(
                                subjectRectArray[0],
                                subjectRectArray[1],
                                subjectRectArray[2],
                                subjectRectArray[3]
                            )
                        )
                    }) ?: ShowType.RIGHT_BOTTOM)
                }
                TemplateType.CENTER_TOP -> segmentMap?.get(featureCover.uri)?.let { segmentData ->
                    val blocked = segmentData.subjectRectArray?.let {
                        isTextRegionOccluded(
                            featureCover.width.toFloat(),
                            featureCover.height.toFloat(),
                            RectF(
                                it[0],
                                it[1],
                                it[2],
                                it[3]
                            )
                        )
                    }
                    if (blocked == true) {
                        null to ShowType.CENTER_TOP
                    } else {
                        val bitmapFile = segmentData.segmentBitmapFilePath
                        bitmapFile to ShowType.CENTER_TOP
                    }
                } ?: (null to ShowType.CENTER_TOP)

                TemplateType.CENTER -> null to ShowType.CENTER

                TemplateType.EMPTY -> null to ShowType.RIGHT_BOTTOM
            }
            // Featured (home feed) and list callers get different fonts and sizes for the same
            // template.
            val (titleConfig, subtitleConfig) = if (isFeatured) {
                createFeaturedTextConfig(
                    type,
                    card.title,
                    card.description,
                    card.scenarioId,
                    card.recordStartTime
                )
            } else {
                createListTextConfig(
                    type,
                    card.title,
                    card.description,
                    card.scenarioId,
                    card.recordStartTime
                )
            }
            val covertCard = StoryItem(
                card,
                featureCover.id,
                featureCover.uri,
                featureCover.localFlag == 0,
                segmentPath,
                showType,
                titleConfig,
                subtitleConfig
            )
            // mediaCount comes from the filtered count, not from the length of the card's own
            // list.
            covertCard.mediaCount = realMediaCount
            coverSelectCardList.add(covertCard)
        }
        DefaultLogger.i(
            TAG,
            "covertStory -- end costs[${System.currentTimeMillis() - start}ms], result size[${coverSelectCardList.size}]"
        )
        return coverSelectCardList
    }

    /**
     * Fills id and file paths into the given items in place, matching cursor rows to items by
     * sha1. A value is written only when the row's id is positive or its path is non-empty, so
     * earlier values survive. Returns the matched items, or an empty list on no input, no rows in
     * either source, or an exception.
     */
    fun checkCoverUri(coverFeatures: List<MediaFeatureItem>?): List<MediaFeatureItem> {
        if (coverFeatures.isNullOrEmpty()) return emptyList()
        val coversToQuery = coverFeatures
        val start = System.currentTimeMillis()
        return try {
            // Example: sha1s a and b give the selection sha1 IN ('a','b'); the values are
            // concatenated, not bound.
            val shas = coversToQuery.joinToString("','") { it.sha1 }
            val selection = "sha1" + " IN ('${shas}')"
            val cursor = GalleryApp.sGetAndroidContext().contentResolver.query(
                uri, coverProjection, BASE_MEDIA_SELECTION + " AND " + selection, selectionArgs,
                "alias_create_time DESC "
            )
            // The cloud query runs when the local cursor is null or has no rows, because
            // parseToCovers returns null for an empty cursor. use closes the local cursor before
            // the fallback.
            cursor?.use { it.parseToCovers(coversToQuery) } ?: run {
                // 如果本地未查询到数据，则在更新时序库查询
                DefaultLogger.i(TAG, "checkCoverUri -- has no data in cache")
                SafeDBUtil.safeQuery<List<MediaFeatureItem>?>(
                    GalleryApp.sGetAndroidContext(),
                    cloudUri,
                    coverCloudProjection,
                    BASE_CLOUD_SELECTION + " AND " + selection,
                    selectionArgs,
                    " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END " + " DESC "
                ) { it.parseToCovers(coversToQuery) }
            } ?: emptyList()
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "checkCoverUri error", e)
            emptyList()
        } finally {
            DefaultLogger.d(
                TAG,
                "checkCoverUri costs ${System.currentTimeMillis() - start}ms"
            )
        }
    }

    /**
     * Reads columns by their index in coverProjection. A row whose sha1 matches no item is
     * skipped, and two rows with the same sha1 add the same item twice. Returns null, not an empty
     * list, for a null or empty cursor so callers can fall back.
     */
    fun Cursor?.parseToCovers(coversToQuery: List<MediaFeatureItem>): List<MediaFeatureItem>? {
        return if (this == null || !moveToFirst()) {
            null
        } else {
            val queryCovers = mutableListOf<MediaFeatureItem>()
            do {
                val sha1 = getString(4)
                val coverFeatureItem = coversToQuery.firstOrNull { it.sha1 == sha1 }
                if (coverFeatureItem != null) {
                    val id = getLong(0)
                    if (id > 0) {
                        coverFeatureItem.id = id
                    }
                    val originPath = getString(1)
                    if (!originPath.isNullOrEmpty()) {
                        coverFeatureItem.originPath = originPath
                    }
                    val thumbnailPath = getString(2)
                    if (!thumbnailPath.isNullOrEmpty()) {
                        coverFeatureItem.thumbnailPath = thumbnailPath
                    }
                    val microThumbnailPath = getString(3)
                    if (!microThumbnailPath.isNullOrEmpty()) {
                        coverFeatureItem.microThumbnailPath = microThumbnailPath
                    }
                    queryCovers += coverFeatureItem
                }
            } while (moveToNext())
            queryCovers
        }
    }

    /**
     * Unlike checkCoverUri, builds a new MediaFeatureItem from every returned row. The result
     * therefore holds only sha1s found under the base filters, in the query's sort order.
     */
    fun queryValidCovers(coversSha1: Set<String>): List<MediaFeatureItem> {
        if (coversSha1.isEmpty()) return emptyList()
        val start = System.currentTimeMillis()
        return try {
            val shas = coversSha1.joinToString("','")
            val selection = "sha1" + " IN ('${shas}')"
            val cursor = GalleryApp.sGetAndroidContext().contentResolver.query(
                uri, coverProjection, BASE_MEDIA_SELECTION + " AND " + selection, selectionArgs,
                "alias_create_time DESC "
            )
            cursor?.use { it.covertToCovers() } ?: run {
                DefaultLogger.i(TAG, "queryValidCovers -- has no data in cache")
                SafeDBUtil.safeQuery<List<MediaFeatureItem>?>(
                    GalleryApp.sGetAndroidContext(),
                    cloudUri,
                    coverCloudProjection,
                    BASE_CLOUD_SELECTION + " AND " + selection,
                    selectionArgs,
                    " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END " + " DESC "
                ) {
                    it.covertToCovers()
                }
            } ?: emptyList()
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "queryValidCovers error", e)
            emptyList()
        } finally {
            DefaultLogger.d(
                TAG,
                "queryValidCovers costs ${System.currentTimeMillis() - start}ms"
            )
        }
    }

    /**
     * Maps each row to a new item using indexes 0 to 6 of coverProjection. Returns null for an
     * empty cursor so the caller tries the cloud source.
     */
    fun Cursor?.covertToCovers(): List<MediaFeatureItem>? {
        return if (this == null || !moveToFirst()) {
            null
        } else {
            val queryCovers = mutableListOf<MediaFeatureItem>()
            do {
                val id = getLong(0)
                val sha1 = getString(4)
                val originPath = getString(1)
                val thumbnailPath = getString(2)
                val microThumbnailPath = getString(3)
                val mimeType = getString(5)
                val exifOrientation = getInt(6)

                val coverFeatureItem =
                    MediaFeatureItem(
                        id,
                        sha1,
                        originPath,
                        thumbnailPath,
                        microThumbnailPath,
                        mimeType,
                        exifOrientation
                    )
                queryCovers += coverFeatureItem
            } while (moveToNext())
            queryCovers
        }
    }

    /**
     * Returns the subset of the given sha1s that the local source, or else the cloud source, still
     * has under the base filters. covertStory uses it to count each card's remaining media.
     */
    fun queryValidSha1s(sha1s: Set<String>?): Set<String> {
        if (sha1s.isNullOrEmpty()) return emptySet()
        val sha1sToQuery = sha1s
        val start = System.currentTimeMillis()
        return try {
            val shas = sha1sToQuery.joinToString("','")
            val selection = "sha1" + " IN ('${shas}')"
            val cursor = GalleryApp.sGetAndroidContext().contentResolver.query(
                uri, arrayOf("sha1"), BASE_MEDIA_SELECTION + " AND " + selection, null, null
            )
            // The count check turns an empty local result into null so the cloud query runs. A
            // non-empty local result is used alone, even if it lacks sha1s the cloud source has.
            cursor?.use { if (!it.isClosed && it.count > 0) it.covertToSha1s() else null } ?: run {
                // 如果本地未查询到数据，则在更新时序库查询
                DefaultLogger.i(TAG, "queryValidSha1s -- has no data in cache")
                SafeDBUtil.safeQuery<Set<String>?>(
                    GalleryApp.sGetAndroidContext(),
                    cloudUri,
                    arrayOf("sha1"),
                    BASE_CLOUD_SELECTION + " AND " + selection,
                    null,
                    null
                ) { it?.covertToSha1s() }
            } ?: emptySet()
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "queryValidSha1s error", e)
            emptySet()
        } finally {
            DefaultLogger.d(
                TAG,
                "queryValidSha1s costs ${System.currentTimeMillis() - start}ms"
            )
        }
    }

    /**
     * Collects column 0 into a set, so duplicate rows collapse; returns null for an empty cursor.
     */
    fun Cursor?.covertToSha1s(): Set<String>? {
        return if (this == null || !moveToFirst()) {
            null
        } else {
            val queryCovers = mutableSetOf<String>()
            do {
                val sha1 = getString(0)
                queryCovers += sha1
            } while (moveToNext())
            queryCovers
        }
    }

    /**
     * Maps an empty helper result to null, so covertStory treats having no segments the same as
     * having no paths.
     */
    fun querySegment(coverPath: List<String>): List<WidgetSegmentData>? {
        return WidgetSegmentDataHelper.getSegmentListFromDB(coverPath).takeIf {
            !(it.isNullOrEmpty())
        }
    }

    /**
     * Persists the card through CardManager with false as the second argument, and always returns
     * true.
     */
    fun updateCard(card: Card): Boolean {
        CardManager.getInstance().updateCard(card, false)
        return true
    }

    /**
     * Deletes through CardManager, then records userDelete as the reason. Always returns true,
     * whatever the manager does.
     */
    fun deleteCard(card: Card, isExpired: Boolean): Boolean {
        CardManager.getInstance().delete(card, isExpired)
        CardManager.getInstance().recordCardDeleteReason("userDelete")
        return true
    }

    /**
     * With a non-empty keepSha1s, removes from the selected list every sha1 that is not kept, and
     * removes the same sha1s from the all-media list. Example: selected [a,b,c] with keep {a,c}
     * gives selected [a,c], and b leaves the full list. A null or empty keepSha1s clears both
     * lists to null. Changes are saved only when forceUpdate is true.
     */
    fun updateCard(card: Card, keepSha1s: Set<String>?, forceUpdate: Boolean): Boolean {
        keepSha1s?.takeIf { it.isNotEmpty() }?.let { mSelectedPhotoSha1s ->
            val selectedIds = card.selectedMediaSha1s ?: mutableListOf()
            DefaultLogger.d(
                TAG,
                "force update: %s, mSelectedPhotoSha1s.size() is %d, selectedIds.size() is %d",
                forceUpdate,
                mSelectedPhotoSha1s.size,
                selectedIds.size
            )
            val allList = card.allMediaSha1s ?: ArrayList(selectedIds.size)

            // Seeding happens before the removal loop, so a card with no all-media list ends up
            // with exactly the kept selection.
            if (allList.isEmpty()) {
                allList.addAll(selectedIds)
            }

            // An explicit iterator is used because selectedIds changes while it is being walked.
            val iterator = selectedIds.iterator()
            while (iterator.hasNext()) {
                val sha1 = iterator.next()
                if (!mSelectedPhotoSha1s.contains(sha1)) {
                    iterator.remove()
                    allList.remove(sha1)
                }
            }
            card.setSelectedMediaSha1s(
                selectedIds,
                "removeByUser"
            )
            card.setAllMediaSha1s(allList)
        } ?: run {
            card.setSelectedMediaSha1s(null, "removeByUser")
            card.setAllMediaSha1s(null)
            DefaultLogger.d(
                TAG,
                "force update:mSelectedPhotoSha1s.size() is null, selectedIds.size() is null"
            )
        }
        if (forceUpdate) {
            updateCard(card)
        }
        return true
    }

    /**
     * Starts loading all cards only when the manager has not finished, so later queryALlStory
     * calls can use the cache. The loaded list is discarded here.
     */
    fun preloadCard() {
        if (CardManager.getInstance().isAllCardLoaded.not()) {
            DefaultLogger.i(TAG, "preloadCard")
            CardManager.getInstance().loadMoreCard()
        }
    }

    /**
     * Builds title and subtitle styles for the home feed; every subtitle uses the fixed size 14
     * from subtitleBuilder. CENTER has three variants chosen by scenario. Season and annual show a
     * title derived from the start time and description, with the card title below. Other
     * scenarios show the card title over the formatted description.
     */
    fun createFeaturedTextConfig(
        type: TemplateType,
        title: String,
        subtitle: String,
        scenarioId: Int,
        startTime: Long
    ): Pair<TitleConfig, SubtitleConfig> {
        when (type) {
            TemplateType.CENTER -> {

                return if (TemplateType.isSeason(scenarioId)) {
                    titleBuilder(
                        SubtitleConfig.extractSeason(startTime, subtitle),
                        "mipro-demibold",
                        42f
                    ).build() to subtitleBuilder(
                        title,
                    ).locationSpacing(5).build()
                } else if (TemplateType.isAnnual(scenarioId)) {
                    val year = SubtitleConfig.extractYear(startTime, subtitle)
                    // A four-character year is split into two lines of two characters, so 1234
                    // becomes 12 and 34, matching maxLines(2). Any other length is shown as is.
                    val titleTrans =
                        if (year.length == 4) (year.take(2) + "\n" + year.takeLast(2)) else year
                    titleBuilder(
                        titleTrans, "miclock-neue-matic-compressed-black",
                        48f
                    ).maxLines(2)
                        .lineMaxLength(5).build() to subtitleBuilder(title).build()
                } else {
                    titleBuilder(title, "mipro-demibold", 30f).build() to subtitleBuilder(
                        SubtitleConfig.format(subtitle)
                    ).build()
                }
            }

            TemplateType.CORNER, TemplateType.EMPTY -> {
                return titleBuilder(title, "miclock-qinghe-75w", 30f).maxLines(2)
                    .lineSpacing(12)
                    .build() to subtitleBuilder(SubtitleConfig.format(subtitle))
                    .locationSpacing(5).build()
            }

            TemplateType.CENTER_TOP -> {
                return titleBuilder(
                    title,
                    "miclock-dela-gothic-one",
                    34f
                ).maxLines(2).lineSpacing(10).build() to subtitleBuilder(
                    SubtitleConfig.format(subtitle)
                ).locationSpacing(5).build()
            }
        }
    }

    /**
     * Same layout choices as the featured version, with larger list sizes. CENTER titles are sized
     * by calcTextSIze: season and annual titles pass length 1, which gives the largest size, and
     * other titles pass their own length.
     */
    fun createListTextConfig(
        type: TemplateType,
        title: String,
        subtitle: String,
        scenarioId: Int,
        startTime: Long
    ): Pair<TitleConfig, SubtitleConfig> {
        when (type) {
            TemplateType.CORNER, TemplateType.EMPTY  -> {
                return titleBuilder(title, "miclock-qinghe-75w", 34f).maxLines(2)
                    .lineSpacing(30)
                    .build() to subtitleBuilder(SubtitleConfig.format(subtitle))
                    .locationSpacing(5).build()
            }
            TemplateType.CENTER -> {
                return if (TemplateType.isSeason(scenarioId)) {
                    titleBuilder(
                        SubtitleConfig.extractSeason(startTime, subtitle),
                        "mipro-demibold",
                        calcTextSIze(1)
                    ).build() to subtitleBuilder(title).locationSpacing(8).build()
                } else if (TemplateType.isAnnual(scenarioId)) {
                    val year = SubtitleConfig.extractYear(startTime, subtitle)
                    val titleTrans =
                        if (year.length == 4) (year.take(2) + "\n" + year.takeLast(2)) else year
                    titleBuilder(
                        titleTrans, "miclock-neue-matic-compressed-black",
                        calcTextSIze(1)
                    ).maxLines(2).lineMaxLength(5).build() to subtitleBuilder(title).build()
                } else {
                    titleBuilder(title, "mipro-demibold", calcTextSIze(title.length)).build() to subtitleBuilder(
                        SubtitleConfig.format(subtitle)
                    ).build()
                }
            }

            TemplateType.CENTER_TOP -> {
                return titleBuilder(
                    title,
                    "miclock-dela-gothic-one",
                    44f
                ).maxLines(2).textSize(44f).lineSpacing(14).build() to subtitleBuilder(
                    SubtitleConfig.format(subtitle)
                ).locationSpacing(5).build()
            }
        }
    }

    /**
     * Shared starting builders; callers chain extra options before build. Subtitles default to
     * mipro-demibold at size 14.
     */
    fun titleBuilder(
        text: String,
        fontFamily: String,
        textSize: Float
    ) = TitleConfig.TitleBuilder().text(text).textSize(textSize).fontFamily(fontFamily)

    fun subtitleBuilder(
        text: String,
        fontFamily: String = "mipro-demibold"
    ) = SubtitleConfig.SubtitleBuilder().text(text).textSize(14f).fontFamily(fontFamily)


    /**
     * Short titles get larger text: length 1 gives 60, length 3 gives 56 and length 5 gives 52.
     * Length 0, or 6 and more, uses baseSize 50.
     */
    fun calcTextSIze(length: Int, baseSize: Float = 50f, maxSize: Float = 60f): Float {
        return if (length > 0 && length < 6) {
            maxSize - ((length - 1) * 2)
        } else {
            baseSize
        }
    }

    /**
     * Scores each image quadrant by an area measured from a corner point derived from
     * subjectBound, and returns the diagonally opposite text position for the highest score. The
     * right-side checks use left + right, and the lower checks use top + bottom, as point
     * coordinates. RectF.contains excludes the right and bottom edges. Example: a 100x100 image
     * with bound (10,10,20,20) passes only the top-left check, scoring (50-10)*(50-10)=1600, so
     * the result is RIGHT_BOTTOM.
     */
    fun findCorner(srcWidth: Float, srcHeight: Float, subjectBound: RectF): ShowType? {
        val targetPoint = subjectBound
        val maxLeft = srcWidth / 2
        val maxTop = srcHeight / 2
        //四个象限
        val leftTop = RectF(0f, 0f, maxLeft, maxTop)
        val leftTopSize =
            if (leftTop.contains(targetPoint.left, targetPoint.top)) (leftTop.right - (targetPoint.left)) * (leftTop.bottom -targetPoint.top) else 0f
        val rightTop = RectF(maxLeft, 0f, srcWidth, maxTop)
        val rightTopSize =
            if (rightTop.contains(targetPoint.left + targetPoint.right,targetPoint.top)) ((targetPoint.left + targetPoint.right) - rightTop.left) * (rightTop.bottom - targetPoint.top) else 0f
        val leftBottom = RectF(0f, maxTop, maxLeft, srcHeight)
        val leftBottomSize =
            if (leftBottom.contains(targetPoint.left, targetPoint.top + targetPoint.bottom)) (leftBottom.right - targetPoint.left) * ((targetPoint.top + targetPoint.bottom) - leftBottom.top) else 0f
        val rightBottom = RectF(maxLeft, maxTop, srcWidth, srcHeight)
        val rightBottomSize =
            if (rightBottom.contains(
                    targetPoint.left + targetPoint.right,
                    targetPoint.top + targetPoint.bottom
                )
            ) {
                ((targetPoint.left + targetPoint.right) - rightBottom.left) * ((targetPoint.top + targetPoint.bottom) - rightBottom.top)
            } else {
                0f
            }

        val maxSize =
            maxOf(leftTopSize, rightTopSize, leftBottomSize, rightBottomSize)

        // Ties resolve in the listed order. When no quadrant matches, all scores are 0 and equal
        // leftTopSize, so RIGHT_BOTTOM is returned.
        return when (maxSize) {
            leftTopSize -> ShowType.RIGHT_BOTTOM
            rightTopSize -> ShowType.LEFT_BOTTOM
            leftBottomSize -> ShowType.RIGHT_TOP
            rightBottomSize -> ShowType.LEFT_TOP
            else -> ShowType.RIGHT_BOTTOM
        }
    }


    /**
     * 首页：主体与图片顶部30%区域的交集面积超过该区域的20%时，视为遮挡文字区域
     */
    fun isTextRegionOccluded(
        srcWidth: Float, srcHeight: Float, subjectBound: RectF
    ): Boolean {
        // The band is the top 30% of the image. Its area is taken before the intersect call,
        // because RectF.intersect shrinks srcRegion to the overlap in place. Example: a 100x200
        // image gives a 100x60 band of area 6000; a subject at (0,0,50,40) overlaps 2000, a ratio
        // of about 0.33, which is above 0.2, so the text is occluded. No overlap returns false.
        val srcRegion = RectF(0f, 0f, srcWidth, srcHeight * 0.3f)
        val srcArea = srcRegion.width() * srcRegion.height()
        //计算交集区域
        return if (srcRegion.intersect(subjectBound)) {
            val intersectArea = srcRegion.width() * srcRegion.height()
            DefaultLogger.w(
                "StoryDataSource",
                "isTextRegionOccluded -- src: $srcRegion, srcArea[$srcArea], intersect: $srcRegion, intersectArea[$intersectArea]"
            )
            intersectArea / srcArea > 0.2f
        } else {
            false
        }
    }

    /**
     * Appends the caller's raw selection to the base filter. Returns the local rows when any
     * exist, otherwise the cloud rows, and an empty list when both are empty or a query throws.
     */
    fun queryMediaInfo(selection: String): ArrayList<MediaInfo> {
        val start = System.currentTimeMillis()
        return try {
            val localMediaInfos = GalleryApp.sGetAndroidContext().contentResolver.query(
                uri, projection,
                BASE_MEDIA_SELECTION + " AND " + selection, selectionArgs,
                "alias_create_time DESC "
            )?.use { if (!it.isClosed && it.count > 0) convert(it) else null }
            if (localMediaInfos != null) {
                return localMediaInfos
            }
            // 如果本地未查询到数据，则在更新时序库查询
            DefaultLogger.i(TAG, "queryMediaInfo -- has no data in cache")
            // The cloud rows also pass through convert. An empty converted list is replaced by a
            // new ArrayList, so callers always get a mutable list.
            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                cloudUri,
                cloudProjection,
                BASE_CLOUD_SELECTION + " AND " + selection,
                selectionArgs,
                " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END " + " DESC "
            ) { it?.let { convert(it) } }?.takeIf { it.isNotEmpty() } ?: ArrayList()
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "queryMediaInfo error", e)
            ArrayList()
        } finally {
            DefaultLogger.d(
                TAG,
                "queryMediaInfo costs ${System.currentTimeMillis() - start}ms"
            )
        }

    }

    /**
     * Walks every row into a MediaInfo, adding an image score from the feature cache when one
     * exists.
     */
    fun convert(cursor: Cursor): ArrayList<MediaInfo> {
        DefaultLogger.w(TAG, "convert -- cursor count: ${cursor.count}")
        val mediaInfos = ArrayList<MediaInfo>()
        val burstGroupIds = ArrayList<Long>()
        if (cursor.moveToFirst()) {
            do {
                // A row whose column 27 value is empty, or is accepted by BurstInfo.maybeBurst, is
                // kept only once per non-zero group id from column 24. The first row of each group
                // is kept; later rows of that group and rows with group 0 are skipped. Other rows
                // are always kept. continue jumps to the moveToNext check, so a skip does not end
                // the loop.
                val unhandledBurstIdentifier = cursor.getString(27)
                val burstGroupId = cursor.getLong(24)
                if (unhandledBurstIdentifier.isNullOrEmpty() || BurstInfo.maybeBurst(
                        unhandledBurstIdentifier
                    )
                ) {
                    if (burstGroupId == 0L || burstGroupIds.contains(burstGroupId)) {
                        continue
                    }
                    burstGroupIds.add(burstGroupId)
                }

                val media = MediaInfo(cursor)
                val feature =
                    MediaFeatureCacheManager.getInstance().getImageFeature(media.id)
                if (feature != null) {
                    media.score = feature.score.toDouble()
                }
                mediaInfos.add(media)
            } while (cursor.moveToNext())
        }
        DefaultLogger.w(TAG, "convert -- mediaList size: ${mediaInfos.size}")
        return mediaInfos
    }
}
