/*
 * Picks the photo that a gallery recommendation widget shows by reading story cards through
 * GalleryEntityManager and their photos from the "cloud" table through GalleryDBHelper. `find` and
 * `findForMaml` rebuild a widget's history of shown card ids and photo ids, then `findCardImage`
 * chains `findCard` (choose a card) and `findImage` (choose one of its photos). `findImage` uses
 * `queryUnusedImage` and `findValidImageInfo` to rank photos by their crop result. The history
 * lists are mutable and passed down the whole chain, so every step adds or clears ids in place,
 * and the caller receives the final lists in `RecommendWidgetCardImageParam`. Other helpers answer
 * narrower queries, such as the paths of photos now on screen or each card's top photo, and all of
 * them build their SQL by appending `IN` and `NOT IN` clauses to `BASE_SELECTION`.
 */
package com.miui.gallery.gallerywidget.recommend.util

import android.database.Cursor
import android.graphics.RectF
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.assistant.utils.AnalyticUtils
import com.miui.gallery.card.Card
import com.miui.gallery.card.scenario.DateUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.InternalContract.Cloud
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Calendar
import java.util.Locale

object RecommendCardFinder {
    private const val TAG = "Recommend_CardFinder"

    @JvmField
    val BASE_SELECTION = ("serverType = 1 AND "
            + "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR "
            + "(localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) " +
            "AND (localGroupId!=-1000) " +
            "AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 2064 != 0))) " + // 排除隐藏相册
            "AND ${Cloud.ALIAS_FILE_VALID}")

    @JvmField
    val PIC_COLUMN_LIST = arrayOf("_id", "localFile", "thumbnailFile", "sha1", "exifImageWidth", "exifImageLength", "exifOrientation")

    @JvmStatic
    fun hasCard(): Boolean {
        var result = false
        // Counts card rows that match the image-card selection, using the Card class's simple name
        // as the table name; unlike `queryCardList`, it does not check whether covers still exist,
        // so it can report true when `queryCardList` later finds nothing usable.
        GalleryEntityManager.getInstance().rawQuery("SELECT COUNT(_id) FROM ${Card::class.java.simpleName} WHERE ${Card.BASE_UI_IMAGE_CARD_SELECTION}")
            ?.use { cursor ->
                if (!cursor.moveToFirst()) {
                    DefaultLogger.i(TAG, "hasCard -- noCard")
                } else {
                    val cardCount = cursor.getInt(0)
                    DefaultLogger.i(TAG, "hasCard -- cardCount[$cardCount]")
                    result = (cardCount > 0)
                }
            }

        return result
    }

    @JvmStatic
    fun findForEdit(widgetId: Int, originWidgetEntity: RecommendWidgetDBEntity?, widgetSize: IWidgetProviderConfig.WidgetSize): CardImage? {
        // A null entity or a widget id below 1 means there is nothing to edit.
        if (originWidgetEntity == null || originWidgetEntity.widgetId < 1) {
            DefaultLogger.e(TAG, "findForEdit -- originWidgetEntity is invalidate")
            return null
        }

        if (originWidgetEntity.picId <= 0L) {
            DefaultLogger.e(TAG, "findForEdit -- originWidgetEntity[${originWidgetEntity.widgetId}] picId invalidate")
            return null
        }

        // The last entry of the stored card id list is the card the widget currently shows, e.g.
        // "12,40,57" gives 57.
        val cardId = GalleryWidgetUtils.convertStringToLongArray(originWidgetEntity.usedCardIdList)?.lastOrNull()
        if (cardId == null || cardId <= 0) {
            DefaultLogger.e(TAG, "findForEdit -- originWidgetEntity[${originWidgetEntity.widgetId}] cardId invalidate")
            return null
        }

        // 图片
        val imageSelection = Card.BASE_UI_IMAGE_CARD_SELECTION
        // Confirms the card still matches the image-card selection and passes the cover filter;
        // with a limit of 1 and a single id, any miss ends the edit with null.
        val card = appendInSelection(imageSelection, "_id", listOf(cardId)).let { cardSelection ->
            queryCardList(cardSelection, 1)?.firstOrNull()
        } ?: run {
            DefaultLogger.e(TAG, "findForEdit -- originWidgetEntity[${originWidgetEntity.widgetId}] card[$cardId] not found")
            return null
        }

        var originImage: CardImage? = null
        // Loads exactly the widget's current photo, and only if it still passes `BASE_SELECTION`.
        val imageSelectionPair = appendInSelection(BASE_SELECTION, "_id", listOf(originWidgetEntity.picId))
        DefaultLogger.d(TAG, "queryCloud -- selection[$imageSelectionPair]")
        GalleryDBHelper.getInstance().readableDatabase.let { db ->
            db.query(SupportSQLiteQueryBuilder
                .builder("cloud")
                .columns(PIC_COLUMN_LIST)
                .selection(imageSelectionPair, null)
                .distinct()
                .orderBy("mixedDateTime DESC")
                .create())
        }.use { cursor ->
            if (cursor.moveToFirst()) {
                val filePath = cursor.getString(1) ?: ""
                // Prefers the local original and falls back to the thumbnail, so a photo with
                // neither yields null.
                val path = filePath.ifEmpty { cursor.getString(2) }
                if (path.isNullOrEmpty()) {
                    return null
                }

                val id = cursor.getLong(0)
                val width = cursor.getInt(4)
                val height = cursor.getInt(5)
                val orientation = cursor.getInt(6)

                // 获取抠图参数
                val regionType = when (widgetSize) {
                    IWidgetProviderConfig.WidgetSize.SIZE_4_2 -> AnalyticUtils.RegionType.TWO_ONE
                    IWidgetProviderConfig.WidgetSize.SIZE_2_3 -> AnalyticUtils.RegionType.TWO_THREE
                    else -> AnalyticUtils.RegionType.ONE_ONE
                }
                val dataType = AnalyticUtils.DataFetcherType.DATA_FETCHER_DB

                val cropRegion = AnalyticUtils.getImageCropRegion(
                    id, width, height, orientation,
                    regionType, dataType, false
                )

                val sha1 = cursor.getString(3)
                // Falls back to the whole frame unless all four crop coordinates are normalised
                // into 0..1, e.g. a crop of (-1,-1,-1,-1) gives (0,0,1,1).
                var photoCrop = RectF(0f, 0f, 1f, 1f)
                if (cropRegion.mCropLeftTopX in 0.0f..1.0f &&
                    cropRegion.mCropLeftTopY in 0.0f..1.0f &&
                    cropRegion.mCropRightBottomX in 0.0f..1.0f &&
                    cropRegion.mCropRightBottomY in 0.0f..1.0f) {
                    photoCrop = RectF(cropRegion.mCropLeftTopX, cropRegion.mCropLeftTopY, cropRegion.mCropRightBottomX, cropRegion.mCropRightBottomY)
                }

                originImage = CardImage(id, sha1, width, height, orientation, path, photoCrop)
                // Attaches the card's data to the image for this widget id before it is returned.
                originImage.fillCardData(widgetId, card)
                DefaultLogger.i(TAG, "findForEdit -- CardImage result: $originImage")
            }
        }

        return originImage
    }

    @JvmStatic
    fun find(widgetSize: IWidgetProviderConfig.WidgetSize, recommendWidgetEntity: RecommendWidgetDBEntity): RecommendWidgetCardImageParam {
        // A widget id below 1 returns an empty param, which holds no image and empty id lists.
        if (recommendWidgetEntity.widgetId < 1) {
            DefaultLogger.e(TAG, "invalidate widgetId[${recommendWidgetEntity.widgetId}]")
            return RecommendWidgetCardImageParam()
        }

        val usedCardIds: MutableList<Long> = ArrayList() // 记录当前widget已展示的instance对象
        val usedPicIds: MutableList<Long> = ArrayList() // 记录当前widget已展示的instance对象中的pic列表
        val isSameDay: Boolean
        // A positive picId marks a widget that has already shown something; otherwise it is
        // treated as fresh and every card is a candidate.
        if (recommendWidgetEntity.picId > 0) {
            DefaultLogger.i(TAG, "found validate exist recommendWidgetEntity by widgetId[${recommendWidgetEntity.widgetId}]")
            // Same-day updates keep the current card and rotate its photos; on a new day the card
            // history is kept but the photo history is dropped, so `findCard` moves on to an
            // unused card.
            isSameDay = DateUtils.isSameDay(recommendWidgetEntity.updateTime, Calendar.getInstance().timeInMillis)

            GalleryWidgetUtils.convertStringToLongArray(recommendWidgetEntity.usedCardIdList)?.toList()?.let { usedCardIds.addAll(it) }
            if (isSameDay) {
                val usedPicIdList = recommendWidgetEntity.usedPicIdList
                val usedPicSha1List = recommendWidgetEntity.usedPicSha1List
                // Older records may store only sha1s, so when the id list is empty but sha1s exist
                // they are converted to ids through the cloud table; otherwise the stored id list
                // is parsed.
                val usedPicList = if (usedPicIdList.isNullOrEmpty() && usedPicSha1List.isNullOrEmpty() == false) {
                    sha1MapToId(GalleryWidgetUtils.convertStringToStringArray(recommendWidgetEntity.usedPicSha1List).toList())
                } else {
                    GalleryWidgetUtils.convertStringToLongArray(usedPicIdList)?.toList()
                }
                usedPicList?.let {
                    usedPicIds.addAll(it)
                    val lastPic = usedPicIds.last()
                    if (GalleryWidgetUtils.isPictureUpdateFrequent(recommendWidgetEntity.widgetId, -1, "$lastPic")) {
                        usedPicIds.remove(lastPic) // 该图片已更新多次，从待推荐图片中删除
                    }
                }
            }

            DefaultLogger.i(TAG, "find start-- widget[${recommendWidgetEntity.widgetId}]-[$widgetSize], isSameDay[$isSameDay], usedCardIds[$usedCardIds], usedPicIds[$usedPicIds]")
        } else {
            // 新增或已清楚缓存的widget
            DefaultLogger.i(TAG, "found new or cleared recommendWidgetEntity by widgetId[${recommendWidgetEntity.widgetId}]")
            isSameDay = false
        }

        // Allows up to three cards to be tried; `usedCardIds` and `usedPicIds` are changed in
        // place by the search, so after this call they hold the history that goes with the new
        // image.
        val result = findCardImage(recommendWidgetEntity.widgetId, widgetSize, isSameDay, usedCardIds, usedPicIds, 3) ?: run {
            DefaultLogger.w(TAG, "find error -- result is null, delete from db")
            return RecommendWidgetCardImageParam()
        }

        DefaultLogger.i(TAG, "find end -- usedCardIds[$usedCardIds], usedPicIds[$usedPicIds]")

        // Returns the lists that the search has just updated, not the lists that were read from
        // the entity.
        return RecommendWidgetCardImageParam(result, usedCardIds, usedPicIds)
    }

    @JvmOverloads
    fun queryCurrentCardImagePaths(onlyThumnail: Boolean = true): List<String>? {
        DefaultLogger.i(TAG, "queryCurrentCardImagePaths -- start")

        // A set, so a card shared by several widgets is queried once.
        val curCardIds = mutableSetOf<Long>()
        RecommendWidgetDBManager.getInstance().findAllWidgetEntity()?.forEach { dbEntity ->
            GalleryWidgetUtils.convertStringToLongArray(dbEntity.usedCardIdList)?.let { usedCardIds ->
                if (usedCardIds.isNotEmpty()) {
                    if (onlyThumnail) {
                        curCardIds.add(usedCardIds.last())
                    } else {
                        curCardIds.addAll(usedCardIds)
                    }
                }
            }
        }
        if (curCardIds.isEmpty()) {
            return null
        }

        // 图片
        val imageSelection = Card.BASE_UI_IMAGE_CARD_SELECTION
        val cardSelection = appendInSelection(imageSelection, "_id", curCardIds)

        val usedMediaSha1s = mutableListOf<String>()
        // Cards whose covers are all gone are dropped by `queryCardList`, so their photos are not
        // listed.
        queryCardList(cardSelection, null)?.let { cards ->
            cards.forEach { card ->
                usedMediaSha1s.addAll(card.selectedMediaSha1s)
            }
        }

        val finalSelection = appendInSelection(BASE_SELECTION, "sha1", usedMediaSha1s)
        DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
        val cursor = GalleryDBHelper.getInstance().readableDatabase.query(
            SupportSQLiteQueryBuilder.builder("cloud").columns(PIC_COLUMN_LIST).selection(finalSelection, null)
                .distinct().orderBy("mixedDateTime DESC").create()
        )

        // Each row can add up to two paths, the local file and the thumbnail, and only non-null
        // ones; no matching rows gives null, not an empty list.
        return if (cursor.count > 0) {
            cursor.use { cursor: Cursor ->
                val uriList = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    cursor.getString(1)?.let { uriList.add(it) } // localFile
                    cursor.getString(2)?.let { uriList.add(it) } // thumbnailFile
                }

                DefaultLogger.i(TAG, "queryCurrentCardImagePaths -- result: $uriList")
                uriList
            }
        } else {
            cursor.close()
            null
        }
    }

    /**
     * Returns the newest usable image card's row id together with the cloud ids of its first
     * `limit` selected photos, newest first by mixedDateTime.
     */
    fun findLastCardImageInfo(limit: Int): Pair<Long, List<Long>>? {
        DefaultLogger.i(TAG, "findCLastCardImagePaths -- limit[$limit]")

        // Same-day mode with an empty history takes the newest card matching the image-card
        // selection without recording it anywhere.
        val card = findCard(true, mutableListOf()) ?: return null
        card.selectedMediaSha1s?.let { list ->
            val curSha1s = list.take(limit)
            val finalSelection = appendInSelection(BASE_SELECTION, "sha1", curSha1s)
            DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
            val cursor = GalleryDBHelper.getInstance().readableDatabase.query(
                SupportSQLiteQueryBuilder.builder("cloud").columns(PIC_COLUMN_LIST).selection(finalSelection, null)
                    .distinct().orderBy("mixedDateTime DESC").create()
            )

            return if (cursor.count > 0) {
                cursor.use { cursor: Cursor ->
                    val cardImageIds = mutableListOf<Long>()
                    while (cursor.moveToNext()) {
                        cursor.getLong(0).let { id -> cardImageIds.add(id) }
                    }

                    if (cardImageIds.isEmpty()) {
                        null
                    } else {
                        val result = card.rowId to cardImageIds
                        DefaultLogger.i(TAG, "findLastCardImageInfo -- result $result")
                        result
                    }
                }
            } else {
                cursor.close()
                null
            }
        }

        // Reached when the card has no sha1 list.
        return null
    }

    /**
     * Returns the path and sha1 of each card's first selected photo, ordered by the photos'
     * mixedDateTime rather than by card order.
     */
    fun queryCardTopImagePathSha1s(): List<Pair<String, String>>? {
        DefaultLogger.i(TAG, "queryCardTopImagePathSha1s -- start")
        val cards = queryCardList()
        // Cards with an empty sha1 list contribute nothing, and the check below turns an empty
        // result into null.
        val cardSha1s = cards?.mapNotNull {
            it.selectedMediaSha1s.firstOrNull()
        }?.toMutableList()
        if (cardSha1s.isNullOrEmpty()) {
            DefaultLogger.w(TAG, "queryCardTopImagePathSha1s -- sha1s invalid")
            return null
        }

        val finalSelection = appendInSelection(BASE_SELECTION, "sha1", cardSha1s)
        DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
        val cursor = GalleryDBHelper.getInstance().readableDatabase.query(
            SupportSQLiteQueryBuilder.builder("cloud").columns(PIC_COLUMN_LIST).selection(finalSelection, null)
                .distinct().orderBy("mixedDateTime DESC").create()
        )

        return if (cursor.count > 0) {
            cursor.use { cursor: Cursor ->
                val aList = mutableListOf<Pair<String, String>>()
                while (cursor.moveToNext()) {
                    // 挑本地原图
                    val filePath = (cursor.getString(1) ?: "").ifEmpty { cursor.getString(2) }
                    val sha1 = cursor.getString(3)

                    // Rows with no usable path or no sha1 are skipped, so the result can be
                    // shorter than the number of cards.
                    if (!filePath.isNullOrEmpty() && !sha1.isNullOrEmpty()) {
                        aList.add(Pair(filePath, sha1))
                    }
                }
                DefaultLogger.i(TAG, "queryCardTopImagePathSha1s -- result: $aList")
                aList
            }
        } else {
            cursor.close()
            null
        }
    }

    /**
     * Like `queryCardTopImagePathSha1s` but without the cloud lookup: returns the sha1s of each
     * card's first photo in card order (newest card first), even if that photo no longer passes
     * `BASE_SELECTION`.
     */
    fun queryCardTopImageSha1s(): List<String>? {
        DefaultLogger.i(TAG, "queryCardTopImageSha1s -- start")
        val cards = queryCardList(Card.BASE_UI_IMAGE_CARD_SELECTION, null)
        val cardTopSha1s = cards?.mapNotNull {
            it.selectedMediaSha1s.firstOrNull()
        }?.toMutableList()
        if (!cardTopSha1s.isNullOrEmpty()) {
            return cardTopSha1s
        }

        DefaultLogger.w(TAG, "queryCardTopImageSha1s -- sha1s invalid")
        return null
    }

    /**
     * Tries one card per round: picks a card, then a photo from it, and recurses with `countDown -
     * 1` when the card yields no photo; a `countDown` of 0 or less returns null at once, so a
     * starting value of 3 allows at most three cards.
     */
    fun findCardImage(widgetId: Int, widgetSize: IWidgetProviderConfig.WidgetSize, isSameDay: Boolean, usedCardIds: MutableList<Long>, usedImageIds: MutableList<Long>, countDown: Int): CardImage? {
        return if (countDown > 0) {
            DefaultLogger.i(TAG, "findCardImage start -- count down[$countDown]")

            // No card at all ends the search without using the remaining attempts.
            val card = findCard(isSameDay, usedCardIds) ?: run {
                DefaultLogger.e(TAG, "findCardImage -- without card")
                return null
            }

            (findImage(widgetSize, card, usedImageIds)?.also {
                it.fillCardData(widgetId, card)
                DefaultLogger.i(TAG, "findCardImage -- result: $it")
            } ?: run {
                // The lists already changed by this round are passed on, so the next `findCard`
                // sees the card just recorded.
                findCardImage(widgetId, widgetSize, isSameDay, usedCardIds, usedImageIds, countDown - 1)
            })
        } else {
            DefaultLogger.e(TAG, "findCardImage -- over max find count")
            null
        }
    }

    /**
     * Chooses the card to show. On the same day it tries to keep the current card, the last id in
     * `usedCardIds`; on a new day, or when the current card is gone, it picks the newest card
     * whose id is not yet in the history.
     */
    fun findCard(isSameDay: Boolean, usedCardIds: MutableList<Long>): Card? {
        val cardCount = 1
        return if (isSameDay) {
            DefaultLogger.i(TAG, "findCard -- query current card")

            // With no history the newest image card is used, and it is not added to `usedCardIds`
            // on this path.
            val currentCardSelection = if (usedCardIds.isNotEmpty()) {
                // 获取当前那张卡
                appendInSelection(Card.BASE_UI_IMAGE_CARD_SELECTION, "_id", usedCardIds.takeLast(1))
            } else {
                Card.BASE_UI_IMAGE_CARD_SELECTION
            }
            queryCardList(currentCardSelection, cardCount)?.takeIf {
                it.isNotEmpty()
            }?.get(0) ?: run {
                DefaultLogger.w(TAG, "findCard -- current card invalid, query previous unused card")

                // Drops the stale current id so that the card which replaces it takes its place at
                // the end of the history.
                usedCardIds.removeLastOrNull() // 出现问题，上一次的card也作废了

                // 出现问题，获取其他的卡
                val otherCardSelection = appendNotInSelection(Card.BASE_UI_IMAGE_CARD_SELECTION, "_id", usedCardIds)
                queryUnusedCard(otherCardSelection, usedCardIds)
            }
        } else {
            DefaultLogger.i(TAG, "findCard -- query other unused card")

            // The empty check keeps the base selection unchanged when there is no history to
            // exclude.
            val finalSelection = if (usedCardIds.isNotEmpty()) {
                appendNotInSelection(Card.BASE_UI_IMAGE_CARD_SELECTION, "_id", usedCardIds)
            } else {
                Card.BASE_UI_IMAGE_CARD_SELECTION
            }

            queryUnusedCard(finalSelection, usedCardIds)
        }
    }

    /**
     * Picks a photo from the card in two passes: first among photos not in `usedImageIds`, then,
     * if all have been shown, among all of the card's photos after clearing that history; the
     * chosen id is appended, so the list always ends with the photo being returned.
     */
    fun findImage(widgetSize: IWidgetProviderConfig.WidgetSize, card: Card, usedImageIds: MutableList<Long>): CardImage? {
        var result = queryUnusedImage({ tableSelection ->
            appendNotInSelection(appendInSelection(tableSelection, "sha1", card.selectedMediaSha1s), "_id", usedImageIds)
        }, widgetSize)

        if (result == null) {
            // 未找到符合条件的图片
            DefaultLogger.w(TAG, "findImage -- without unused, replay")

            // 清空
            usedImageIds.clear()

            // 再次查找
            result = queryUnusedImage({ tableSelection ->
                appendInSelection(tableSelection, "sha1", card.selectedMediaSha1s)
            }, widgetSize)

            result?.let {
                DefaultLogger.i(TAG, "findImage -- found it[${it.imageId}]")
                usedImageIds.add(it.imageId)
            }
        } else {
            DefaultLogger.i(TAG, "findImage -- found it[${result.imageId}]")
            usedImageIds.add(result.imageId)
        }

        DefaultLogger.i(TAG, "findImage -- result[$result]")

        return result
    }

    /**
     * Default arguments give every image card with no limit; the limit string "0,N" means offset 0
     * and N rows, e.g. limit 1 gives "0,1", the newest card by createTime.
     */
    fun queryCardList(selection: String? = Card.BASE_UI_IMAGE_CARD_SELECTION, limit: Int? = null): List<Card>? {
        val limitStr = if (limit != null) {
            String.format(Locale.US, "%s,%s", 0, limit)
        } else {
            null
        }

        // 筛选有原图的记录
        return GalleryEntityManager.getInstance().query(Card::class.java, selection, null, "createTime desc", limitStr)?.let { cards ->
            filterCardsWithValidCovers(cards)
        }
    }

    /**
     * Keeps only cards that still have at least one cover photo passing `BASE_SELECTION`, in their
     * input order, and does it with a single cloud query over all cover ids.
     */
    fun filterCardsWithValidCovers(cards: List<Card>): List<Card>? {
        var mediaIds = mutableListOf<Long>()

        // Keyed by card row id; cards with no cover items map to null and can never pass the
        // filter.
        val cardCoverIds = mutableMapOf<Long?, List<Long>?>()
        cards.forEach { card ->
            val coverIds = card.coverMediaFeatureItems?.map { featureItem -> featureItem.mediaId }
            cardCoverIds[card.rowId] = coverIds?.also { mediaIds.addAll(it) }
        }

        val finalSelection = appendInSelection(BASE_SELECTION, "_id", mediaIds)
        GalleryDBHelper.getInstance().readableDatabase.query(SupportSQLiteQueryBuilder
            .builder("cloud")
            .columns(arrayOf("_id"))
            .selection(finalSelection, null)
            .create())
            .use { cursor ->
                cursor.takeIf { it.moveToFirst() }?.let {
                    val validCoverIds = mutableListOf<Long>()
                    do {
                        validCoverIds.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                    validCoverIds
                }?.let { validCoverIds ->
                    if (validCoverIds.isNotEmpty()) {
                        // Only the key set is used: a card is valid as soon as one of its cover
                        // ids is among the existing rows, e.g. card A with covers [1, 2] and card
                        // B with [3], where only row 2 exists, keeps just A.
                        val validCardIds = mutableMapOf<Long?, List<Long>?>().also { idMap ->
                            cardCoverIds.forEach { (coverId, coverIdList) ->
                                if (coverIdList.isNullOrEmpty() == false) {
                                    coverIdList.forEach { id ->
                                        if (validCoverIds.contains(id)) {
                                            idMap[coverId] = coverIdList
                                            return@forEach
                                        }
                                    }
                                }
                            }
                        }.keys

                        DefaultLogger.d(TAG, "filterCardsWithValidCovers -- validCardIds[$validCardIds]")

                        val validCards = mutableListOf<Card>()
                        cards.forEach { card ->
                            if (validCardIds.contains(card.rowId)) {
                                validCards.add(card)
                            }
                        }

                        return validCards
                    }
                }
            }

        // Reached when no cover row was found or the query matched nothing; callers get null, not
        // an empty list.
        DefaultLogger.e(TAG, "filterCardsWithValidCovers -- all card covers are invalid")
        return null
    }

    /**
     * Returns the newest card matching `selection` and appends its row id to `usedCardIds`; once
     * every card has been used, it clears the history and starts again from the newest image card,
     * so the rotation wraps around.
     */
    fun queryUnusedCard(selection: String, usedCardIds: MutableList<Long>): Card? {
        val cardCount = 1
        val others = queryCardList(selection, cardCount)?.takeIf { it.isNotEmpty() } ?: run {
            DefaultLogger.w(TAG, "queryUnusedCard -- none, query all")
            usedCardIds.clear() // 已使用的所有卡片都用完了，清空

            // Null only when no image card passes the cover filter at all.
            queryCardList(Card.BASE_UI_IMAGE_CARD_SELECTION, cardCount)?.takeIf { it.isNotEmpty() } ?: run {
                return null
            } // 查询全部
        }
        val other = others[0]
        usedCardIds.add(other.rowId)

        return other
    }

    /**
     * `selectionMapper` receives `BASE_SELECTION` and returns the full WHERE clause, so callers
     * decide which sha1s to include and which ids to exclude.
     */
    fun queryUnusedImage(selectionMapper: ((String) -> String), widgetSize: IWidgetProviderConfig.WidgetSize): CardImage? {
        val finalSelection = selectionMapper(BASE_SELECTION)

        DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
        GalleryDBHelper.getInstance().readableDatabase.query(SupportSQLiteQueryBuilder
            .builder("cloud")
            .columns(PIC_COLUMN_LIST)
            .selection(finalSelection, null)
            .distinct()
            .orderBy("mixedDateTime DESC")
            .create()
        ).use { cursor: Cursor ->
            val (targetIndex, cropRegion) = findValidImageInfo(cursor, widgetSize)
            DefaultLogger.i(TAG, "queryUnusedImage -- targetIndex[$targetIndex]")
            // A negative index means no row was chosen, which ends in null.
            if (targetIndex >= 0) {
                cursor.moveToPosition(targetIndex)
                val filePath = cursor.getString(1) ?: ""
                val path = filePath.ifEmpty { cursor.getString(2) }
                if (path.isNullOrEmpty()) {
                    return null
                }

                val id = cursor.getLong(0)
                val sha1 = cursor.getString(3)
                val width = cursor.getInt(4)
                val height = cursor.getInt(5)
                val orientation = cursor.getInt(6)

                // `findValidImageInfo` may return its default crop of -1 values, which fails the
                // range check and gives the full frame.
                var photoCrop = RectF(0f, 0f, 1f, 1f)
                if (cropRegion.mCropLeftTopX in 0.0f..1.0f &&
                    cropRegion.mCropLeftTopY in 0.0f..1.0f &&
                    cropRegion.mCropRightBottomX in 0.0f..1.0f &&
                    cropRegion.mCropRightBottomY in 0.0f..1.0f) {
                    photoCrop = RectF(cropRegion.mCropLeftTopX, cropRegion.mCropLeftTopY, cropRegion.mCropRightBottomX, cropRegion.mCropRightBottomY)
                }

                val bean = CardImage(id, sha1, width, height, orientation, path, photoCrop)
                DefaultLogger.i(TAG, "queryUnusedImage -- result: $bean")

                return bean
            }
        }

        return null
    }

    /**
     * Ranks up to 10 rows (newest first, as the query orders them) and returns the position of the
     * chosen row with its crop. An accepted crop wins at once; otherwise the row with the highest
     * score above 0 wins, ties going to the earlier row. A crop whose bottom-right Y is negative
     * is taken only for the first such row, and then it replaces whatever was chosen before it.
     * Example: scores 0.4, 0.7, then an accepted row gives index 2; scores 0.4, 0.7, 0.5 give
     * index 1.
     */
    fun findValidImageInfo(cursor: Cursor, widgetSize: IWidgetProviderConfig.WidgetSize): Pair<Int, AnalyticUtils.CropRegionInfo> {
        val maxTryCount = 10 // 最大尝试次数
        var targetIndex = -1
        val defVal = -1.0f
        var resultInfo = AnalyticUtils.CropRegionInfo(
            defVal, defVal, defVal, defVal
        )
        var highScore = 0f
        var readCount = 0
        // Holds the id of the first row with an invalid crop; a positive value stops later invalid
        // rows from being taken.
        var lastRecommendId = 0L

        // 获取抠图参数
        val regionType = when (widgetSize) {
            IWidgetProviderConfig.WidgetSize.SIZE_4_2 -> AnalyticUtils.RegionType.TWO_ONE
            IWidgetProviderConfig.WidgetSize.SIZE_2_3 -> AnalyticUtils.RegionType.TWO_THREE
            else -> AnalyticUtils.RegionType.ONE_ONE
        }

        val dataType = AnalyticUtils.DataFetcherType.DATA_FETCHER_DB
        while (cursor.moveToNext()) {
            // The 11th row read ends the scan, so at most 10 crop computations run per query.
            readCount++
            if (readCount <= maxTryCount) {
                // The position is saved because `queryUnusedImage` moves back to it after the scan
                // has gone further.
                val curIndex = cursor.position // 记录当前游标位置

                val id = cursor.getLong(0)
                val width = cursor.getInt(4)
                val height = cursor.getInt(5)
                val orientation = cursor.getInt(6)

                val cropRegion = AnalyticUtils.getImageCropRegion(
                    id, width, height, orientation,
                    regionType, dataType, false
                )
                // 剪切区域无效，仅记录第一张作为备选
                if (cropRegion.mCropRightBottomY < 0) {
                    DefaultLogger.w(TAG, "findValidImageInfo -- crop invalid for image[$id]")
                    if (lastRecommendId <= 0L) {
                        targetIndex = curIndex
                        resultInfo = cropRegion
                        lastRecommendId = id
                    }
                } else {
                    val isRecommend = cropRegion.mIsAccept
                    if (isRecommend) {
                        DefaultLogger.d(TAG, "findValidImageInfo -- is recommend image[$id]")

                        // 已找到推荐分数的图片，直接返回
                        targetIndex = curIndex
                        resultInfo = cropRegion
                        return Pair(targetIndex, resultInfo)
                    } else {
                        // 未找到推荐分数的图片，寻找分数最高的图片
                        DefaultLogger.d(TAG, "findValidImageInfo -- high score image[$id]")
                        val score = cropRegion.mScore
                        // The strict comparison starting from 0 means a row with score 0 or less
                        // is never taken through this branch.
                        if (score > highScore) {
                            targetIndex = curIndex
                            resultInfo = cropRegion
                            highScore = score
                        }
                    }
                }
            } else {
                DefaultLogger.w(TAG, "findValidImageInfo -- over max read count")
                return Pair(
                    targetIndex,
                    resultInfo
                )
            }
        }

        return Pair(
            targetIndex,
            resultInfo
        )
    }

    /**
     * Turns sha1s into cloud ids that pass `BASE_SELECTION`, newest first; missing sha1s are
     * dropped, and a sha1 held by several rows yields several ids, so the result need not match
     * the input one to one.
     */
    fun sha1MapToId(sha1s: List<String>): List<Long>? {
        val finalSelection = appendInSelection(BASE_SELECTION, "sha1", sha1s)
        DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
        val cursor = GalleryDBHelper.getInstance().readableDatabase.query(
            SupportSQLiteQueryBuilder.builder("cloud").columns(PIC_COLUMN_LIST).selection(finalSelection, null)
                .distinct().orderBy("mixedDateTime DESC").create()
        )
        // No matching rows returns null, not an empty list.
        return if (cursor.count > 0) {
            cursor.use { cursor: Cursor ->
                val ids = mutableListOf<Long>()
                while (cursor.moveToNext()) {
                    cursor.getLong(0).let { id ->
                        ids.add(id)
                    }
                }
                DefaultLogger.i(TAG, "sha1MapToId -- $sha1s to $ids")
                ids
            }
        } else {
            cursor.close()
            null
        }
    }

    /**
     * Loads one photo by id with no crop analysis, so the crop is always the full frame; it
     * returns null if the row fails `BASE_SELECTION` or has no path.
     */
    fun queryCardImage(imageId: Long, widgetSize: IWidgetProviderConfig.WidgetSize): CardImage? {
        val addSelection = String.format(Locale.US, "%s = %s", "_id", imageId)
        val finalSelection = "$BASE_SELECTION AND $addSelection"

        DefaultLogger.d(TAG, "queryCloud -- selection[$finalSelection]")
        GalleryDBHelper.getInstance().readableDatabase.query(SupportSQLiteQueryBuilder
            .builder("cloud")
            .columns(PIC_COLUMN_LIST)
            .selection(finalSelection, null)
            .distinct()
            .orderBy("mixedDateTime DESC")
            .create()
        ).use { cursor: Cursor ->
            if (cursor.moveToFirst()) {

                val id = cursor.getLong(0)
                val sha1 = cursor.getString(3)
                val width = cursor.getInt(4)
                val height = cursor.getInt(5)
                val orientation = cursor.getInt(6)
                val filePath = cursor.getString(1) ?: ""
                val path = filePath.ifEmpty { cursor.getString(2) }
                if (path.isNullOrEmpty()) {
                    return null
                }

                // 不经过ai剪切识别，使用整图
                val photoCrop = RectF(0f, 0f, 1f, 1f)
                return CardImage(id, sha1, width, height, orientation, path, photoCrop).also {
                    DefaultLogger.i(TAG, "queryUnusedImage -- result: $it")
                }
            }
        }

        return null
    }

    /**
     * Appends `key in ('a','b')` with every value quoted as text, e.g. key "_id" with [5, 7] gives
     * `... AND _id in ('5','7')`; `appendNotInSelection` below builds the same clause with `not
     * in`.
     */
    fun appendInSelection(selection: String, key: String, list: Iterable<Any?>): String {
        return "$selection AND ${String.format(Locale.US, "%s in ('%s')", key, TextUtils.join("','", list))}"
    }

    fun appendNotInSelection(selection: String, key: String, list: Iterable<Any?>): String {
        return "$selection AND ${String.format(Locale.US, "%s not in ('%s')", key, TextUtils.join("','", list))}"
    }

    /**
     * The default instance, with no image and empty lists, is what every lookup returns on
     * failure.
     */
    data class RecommendWidgetCardImageParam(val cardImage: CardImage? = null, val usedCardIds: MutableList<Long> = ArrayList(), val usedPicIds: MutableList<Long> = ArrayList())

    @JvmStatic
    fun findForMaml(widgetSize: IWidgetProviderConfig.WidgetSize, recommendWidgetEntity : RecommendWidgetDBEntity):RecommendWidgetCardImageParam{

        if (TextUtils.isEmpty(recommendWidgetEntity.mamlId)) {
            DefaultLogger.e(TAG, "findForMaml -- invalidate mamlId[${recommendWidgetEntity.mamlId}]")
            return RecommendWidgetCardImageParam()
        }

        val usedCardIds: MutableList<Long> = ArrayList() // 记录当前widget已展示的instance对象
        val usedPicIds: MutableList<Long> = ArrayList() // 记录当前widget已展示的instance对象中的pic列表
        val isSameDay: Boolean
        if (recommendWidgetEntity.picId > 0) {
            DefaultLogger.i(TAG, "found validate exist recommendWidgetEntity by widgetId[${recommendWidgetEntity.mamlId}]")
            isSameDay = DateUtils.isSameDay(recommendWidgetEntity.updateTime, Calendar.getInstance().timeInMillis)

            GalleryWidgetUtils.convertStringToLongArray(recommendWidgetEntity.usedCardIdList)?.toList()?.let { usedCardIds.addAll(it) }
            if (isSameDay) {
                val usedPicIdList = recommendWidgetEntity.usedPicIdList
                val usedPicSha1List = recommendWidgetEntity.usedPicSha1List
                val usedPicList = if (usedPicIdList.isNullOrEmpty() && usedPicSha1List.isNullOrEmpty() == false) {
                    sha1MapToId(GalleryWidgetUtils.convertStringToStringArray(recommendWidgetEntity.usedPicSha1List).toList())
                } else {
                    GalleryWidgetUtils.convertStringToLongArray(usedPicIdList)?.toList()
                }
                // Unlike `find`, the last shown photo is always kept in the history here, with no
                // update-frequency check.
                usedPicList?.let {
                    usedPicIds.addAll(it)
                }
            }

            DefaultLogger.i(TAG, "find start-- widget[${recommendWidgetEntity.mamlId}]-[$widgetSize], isSameDay[$isSameDay], usedCardIds[$usedCardIds], usedPicIds[$usedPicIds]")
        } else {
            // 新增或已清楚缓存的widget
            DefaultLogger.i(TAG, "found new or cleared recommendWidgetEntity by widgetId[${recommendWidgetEntity.mamlId}]")
            isSameDay = false
        }

        /**
         * Up to three cards are tried, and the lists are changed in place exactly as in `find`.
         */
        val result = findCardImageForMaml(recommendWidgetEntity.mamlId, widgetSize, isSameDay, usedCardIds, usedPicIds, 3) ?: run {
            DefaultLogger.w(TAG, "find error -- result is null, delete from db")
            return RecommendWidgetCardImageParam()
        }

        DefaultLogger.i(TAG, "find end -- usedCardIds[$usedCardIds], usedPicIds[$usedPicIds]")

        return RecommendWidgetCardImageParam(result, usedCardIds, usedPicIds)

    }

    /**
     * Same retry loop as `findCardImage`; the only difference is that the chosen image gets the
     * card's data through `fillCardDataForMaml` with the maml id.
     */
    fun findCardImageForMaml(mamlId : String ,widgetSize: IWidgetProviderConfig.WidgetSize, isSameDay: Boolean, usedCardIds: MutableList<Long>, usedImageIds: MutableList<Long>, countDown: Int): CardImage? {
        return if (countDown > 0) {
            DefaultLogger.i(TAG, "findCardImage start -- count down[$countDown]")

            val card = findCard(isSameDay, usedCardIds) ?: run {
                DefaultLogger.e(TAG, "findCardImage -- without card")
                return null
            }

            (findImage(widgetSize, card, usedImageIds)?.also {
                it.fillCardDataForMaml(mamlId, card)
                DefaultLogger.i(TAG, "findCardImage -- result: $it")
            } ?: run {
                findCardImageForMaml(mamlId, widgetSize, isSameDay, usedCardIds, usedImageIds, countDown - 1)
            })
        } else {
            DefaultLogger.e(TAG, "findCardImage -- over max find count")
            null
        }
    }

    /**
     * Plain primary-key lookup of a card, with no image-card selection and no cover check, unlike
     * `queryCardList`.
     */
    fun queryCard(cardId:Long): Card? {
        return GalleryEntityManager.getInstance().find(Card::class.java,cardId);

    }
}
