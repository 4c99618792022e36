/*
 * Keeps card-license groups and their links to gallery media in the gallery database: cardLicense
 * holds one row per group, cardLicenseMedia links a group to cloud media ids, and a separate algo
 * table, reached through GalleryInfoEntityManager, holds scene codes and confidences reported by
 * the engine for file paths. System groups are filled automatically: engine results are stored in
 * the algo table, each system type's cloud-control tag rule selects qualifying sha1 values, and
 * those are turned into cloud ids and synced into cardLicenseMedia. Custom groups are created,
 * renamed, filled and deleted by the user, while removals from system groups only set local_flag
 * to 2. Read queries treat a link as active only when both the link and its group have local_flag
 * 1 and the cloud row passes a shared visibility filter. Most writes finish by refreshing the
 * virtual card-license album and the album update-time index, and the engine-ingest and
 * media-removal paths share one companion-level write lock.
 */
package com.miui.gallery.biz.cardlicense.data.repository

import android.content.ContentValues
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.biz.cardlicense.data.common.CardLicenseMediaAlgoInfo
import com.miui.gallery.biz.cardlicense.data.common.CardLicenseSystemType
import com.miui.gallery.biz.cardlicense.data.db.CardLicenseMediaAlgoData
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseMediaViewBean
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseViewBean
import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.CardLicenseUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StringUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Used through the single instance returned by getInstance; it holds no mutable per-call state
 * beyond the lazily built SQL strings and rule maps.
 */
class CardLicenseRepositoryImpl : ICardLicenseRepository {
    /**
     * Built once on first use and also exposed through getCardLicenseMediaCountSql. It counts link
     * rows under the same joins and WHERE conditions as mQueryMediaViewBeanSql: link and group
     * must have local_flag 1, the cloud row must join to an album, and the cloud
     * localFlag/serverStatus and album attribute conditions must hold. Links whose cloud or album
     * row is missing drop out through the inner joins.
     */
    private val mQueryMediaCountSql: String by lazy {
        """
            SELECT COUNT(cardLicenseMedia.media_id) FROM cardLicenseMedia
                INNER JOIN cardLicense ON cardLicenseMedia.card_license_id = cardLicense._id
                INNER JOIN cloud ON cardLicenseMedia.media_id = cloud._id
                INNER JOIN album ON cloud.localGroupId = album._id
            WHERE 
                cardLicenseMedia.local_flag = 1
                AND cardLicense.local_flag = 1
                AND (cloud.localGroupId != -1000)
                AND (cloud.localFlag IS NULL OR cloud.localFlag NOT IN (11, 0, -1, 2, 15) OR (cloud.localFlag = 0 AND (cloud.serverStatus = 'custom' OR cloud.serverStatus = 'recovery')))
                AND album.attributes & 2064 = 0
        """.trimIndent()
    }

    /**
     * The sixteen selected columns are read by position in queryActiveCardLicenseViewBean, so
     * adding, removing or reordering a column means updating every index there. Ordering by
     * cardLicense._id first keeps all rows of one group next to each other, which the grouping
     * loop depends on; inside a group the newest mixedDateTime comes first, with dateModified and
     * cloud._id as tie-breakers. favorites is LEFT JOINed so media without a favorites row are
     * still returned.
     */
    private val mQueryMediaViewBeanSql: String by lazy {
        """
            SELECT 
                cardLicense._id, cardLicense.name, cardLicense.is_system,  cardLicense.sort_position,  cardLicense.is_expand, 
                cloud._id, cloud.localFile, cloud.thumbnailFile, cloud.microthumbfile, cloud.mimeType, cloud.realSize, cloud.specialTypeFlagsNew,
                cloud.mixedDateTime, cloud.location,
                cardLicenseMedia._id,
                favorites.isFavorite
            FROM cardLicenseMedia 
                INNER JOIN cardLicense ON cardLicenseMedia.card_license_id = cardLicense._id 
                INNER JOIN cloud ON cardLicenseMedia.media_id = cloud._id 
                INNER JOIN album ON cloud.localGroupId = album._id 
                LEFT JOIN favorites ON cloud._id = favorites.cloud_id
            WHERE 
                    cardLicenseMedia.local_flag = 1 
                    AND cardLicense.local_flag = 1 
                    AND (cloud.localGroupId != -1000) 
                    AND (cloud.localFlag IS NULL OR cloud.localFlag NOT IN (11, 0, -1, 2, 15) OR (cloud.localFlag = 0 AND (cloud.serverStatus = 'custom' OR cloud.serverStatus = 'recovery'))) 
                    AND album.attributes & 2064 = 0 
            ORDER BY cardLicense._id ASC, cloud.mixedDateTime DESC, cloud.dateModified DESC, cloud._id DESC
        """.trimIndent()
    }

    /**
     * value is listOf(tagCode to confidence)
     */
    private val mSystemCardTypeRuleMap: HashMap<String, List<Pair<String, String>>> by lazy {
        // Computed on first access and cached for the life of the instance, including when it
        // comes out empty. Keys are rule names, which are looked up by card-license name, for
        // example the CardLicenseSystemType entry names passed from
        // refreshCardLicenseMediaByAlgoInfo; values keep tag code and confidence as strings
        // exactly as cloud control delivers them.
        val map = hashMapOf<String, List<Pair<String, String>>>()
        val cloudControlData = CloudControlStrategyHelper.getTagRuleData()
        if (!cloudControlData.isNullOrEmpty()) {
            // If two rules share a name, the one iterated later overwrites the earlier entry.
            cloudControlData.forEach { tagRule->
                map[tagRule.name] = tagRule.tags.map { it.tagCode to it.confidence }
            }
            DefaultLogger.i(TAG, "init systemCardRuleMap size[${map.size}]")
        } else {
            DefaultLogger.e(TAG, "tagStrategy rules are null or empty")
        }
        map
    }

    private val mTagCodeTypeConfidenceMap by lazy {
        val map = hashMapOf<String, Pair<String, String>>()
        mSystemCardTypeRuleMap.forEach { (t, u) ->
            if (t.isNotEmpty() && u.isNotEmpty()) {
                u.forEach {
                    map[it.first] = t to it.second
                }
            }
        }
    }

    /**
     * Brings the system-added links of one system group in line with the algo table. Steps: turn
     * the group's tag rule into a filter on the algo table and collect matching sha1 values; map
     * those sha1 values to live cloud ids; look up the group's id; delete system-added links that
     * are no longer in that id set; then insert only ids that have no link row at all. Every exit
     * before the delete leaves the group unchanged, except the empty-sha1 case, which clears all
     * of the group's system-added links.
     */
    private fun refreshSystemCardType(cardLicenseName: String) {
        val resultList: List<Pair<String, String>>? = mSystemCardTypeRuleMap[cardLicenseName]
        if (resultList.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "refreshSystemCardType[$cardLicenseName] but map tag rule empty")
            return
        }

        // Each rule pair becomes one OR branch. For example, rules [("A","0.8"), ("B","0.6")] give
        // ((scene_code = 'A' AND confidence >= 0.8) OR (scene_code = 'B' AND confidence >= 0.6))
        // AND (media_sha1 NOT NULL AND media_sha1 != ''). Algo rows stored without a sha1 never
        // match.
        val algoQuerySelection = "(${resultList.joinToString(" OR ") { pair -> "(scene_code = '${pair.first}' AND confidence >= ${pair.second})" }}) AND (media_sha1 NOT NULL AND media_sha1 != '')"
        val sha1Set = hashSetOf<String>()
        // The algo table is read through GalleryInfoEntityManager, while the card tables below go
        // through GalleryDBHelper, so these reads and the later writes do not share a transaction.
        GalleryInfoEntityManager.getInstance().query(SupportSQLiteQueryBuilder
            .builder(CardLicenseMediaAlgoData.TABLE_NAME)
            .columns(arrayOf("media_sha1"))
            .selection(algoQuerySelection, null)
            .create()
        ).use { cursor ->
            if (cursor == null || !cursor.moveToFirst()) {
                DefaultLogger.i(TAG, "no validate sha1 found for $cardLicenseName")
            } else {
                do {
                    cursor.getString(0).let {
                        if (!it.isNullOrEmpty()) {
                            sha1Set.add(it)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }

        DefaultLogger.d(TAG, "query validate from tagInfo found sha1 size[${sha1Set.size}]")
        // No matching sha1 means the group should have no automatically added media, so all of its
        // is_system = 1 links are deleted before returning.
        if (sha1Set.isEmpty()) {
            // 没有匹配的数据，删除该系统卡证下全部系统添加的数据
            deleteAllSystemAddMediaForCardLicense(cardLicenseName)
            return
        }

        // Cloud rows with localFlag 11 or serverStatus purged/toBePurged are left out. Several
        // cloud rows can carry the same sha1, so one sha1 can produce more than one cloud id. The
        // sha1 values are inlined as quoted literals.
        val cloudIdSelection = "localFlag != 11 AND ( serverStatus IS NULL OR serverStatus NOT IN ('purged', 'toBePurged')) AND sha1 IN (${sha1Set.mapTo(mutableListOf()) { "'$it'" }.joinToString(",")})"

        val cloudIdSet = HashSet<Long>()
        GalleryDBHelper.getInstance().readableDatabase.query(SupportSQLiteQueryBuilder
            .builder("cloud")
            .columns(arrayOf("_id"))
            .selection(cloudIdSelection, null)
            .create()).use { cursor->
                if (cursor == null || !cursor.moveToFirst()) {
                    DefaultLogger.i(TAG, "no validate cloudId found to insert")
                } else {
                    do {
                        val cloudId = cursor.getLong(0)
                        // Non-positive ids are dropped so they never reach the NOT IN list or the
                        // insert loop.
                        if (cloudId > 0) {
                            cloudIdSet.add(cloudId)
                        }
                    } while (cursor.moveToNext())
                }
            }

        // Resolves the group id by name among system rows only and falls back to 0 when no row
        // exists, which the check below treats as a stop.
        val cardLicenseId: Long = GalleryDBHelper.getInstance().readableDatabase.query(
            SupportSQLiteQueryBuilder
                .builder("cardLicense")
                .columns(arrayOf("_id"))
                .selection("name = ? AND is_system = 1", arrayOf<Any?>(cardLicenseName))
                .limit("1")
                .create()
        ).use { cursor->
                cursor?.takeIf {
                    it.moveToFirst()
                }?.getLong(0) ?: 0
            }
        if (cardLicenseId < 1) {
            DefaultLogger.w(TAG, "refresh systemCardType[$cardLicenseName] error -> no validate cardLicenseId found")
            return
        }
        // 如果都没有入库的
        val removeCloudIdSelection = if (cloudIdSet.isEmpty()) "" else " AND cardLicenseMedia.media_id NOT IN (${cloudIdSet.joinToString(",")})"
        val removeCloudMediaSelection = "cardLicenseMedia.is_system = 1 AND " +
                "cardLicenseMedia.card_license_id = $cardLicenseId$removeCloudIdSelection"
        // 删除该cardLicenseId下不在新cloudId集合中的系统数据
        val removeCount = GalleryDBHelper.getInstance().writableDatabase.delete("cardLicenseMedia", removeCloudMediaSelection, null)
        DefaultLogger.i(TAG, "remove $removeCount media for $cardLicenseName")
        // 已经入库的不再入库
        val existCloudIdSet = HashSet<Long>()
        // No local_flag or is_system filter here, so user-added links and links marked removed
        // (local_flag 2) both count as present. The set difference below therefore never re-adds
        // media the user removed from this group and never duplicates a user-added link.
        val existCloudIdQuerySelection = "cardLicenseMedia.card_license_id = $cardLicenseId"
        GalleryDBHelper.getInstance().readableDatabase.query(SupportSQLiteQueryBuilder
            .builder("cardLicenseMedia")
            .columns(arrayOf("media_id"))
            .selection(existCloudIdQuerySelection, null)
            .create()
        ).use { cursor->
                cursor?.takeIf {
                    it.moveToFirst()
                }?.run {
                    do {
                        val cloudId = getLong(0)
                        if (cloudId > 0) {
                            existCloudIdSet.add(cloudId)
                        }
                    } while (moveToNext())
                }
            }
        // What is left in cloudIdSet is only media that qualify by rule and have no link row yet.
        cloudIdSet.removeAll(existCloudIdSet)

        if (cloudIdSet.isEmpty()) {
            DefaultLogger.i(TAG, "no cloudId found to insert for $cardLicenseName")
            return
        }

        var insertCount = 0
        val currentTimeMs = System.currentTimeMillis()
        val db = GalleryDBHelper.getInstance().writableDatabase
        // All new links go in one transaction, so a failure part-way rolls back every insert of
        // this pass, while the earlier delete stays. insertCount counts only inserts that return a
        // positive row id; conflict algorithm 0 is CONFLICT_NONE.
        try {
            db.beginTransaction()
            cloudIdSet.forEach { cloudId->
                val cardValues = ContentValues().apply {
                    put("card_license_id", cardLicenseId)
                    put("media_id", cloudId)
                    put("local_flag", 1)
                    put("is_system", 1)
                    put("create_time", currentTimeMs)
                    put("update_time", currentTimeMs)
                }
                if (db.insert("cardLicenseMedia", 0, cardValues) > 0) {
                    insertCount += 1
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            DefaultLogger.i(TAG, "refresh media for $cardLicenseName, insertCount $insertCount")
        }

        // The group's update_time is bumped to the same timestamp as the new links, but only when
        // the delete or the inserts changed something.
        if (removeCount > 0 || insertCount > 0) {
            GalleryDBHelper.getInstance().writableDatabase.run {
                ContentValues().let {
                    it.put("update_time", currentTimeMs)
                    update(
                        "cardLicense",
                        0,
                        it,
                        "_id = ?",
                        arrayOf(cardLicenseId)
                    )
                    DefaultLogger.d(TAG, "update cardLicense[$cardLicenseName] updateTime = $currentTimeMs")
                }
            }
        }
    }

    /**
     * Takes link-row ids (cardLicenseMedia._id, the id carried by CardLicenseMediaViewBean), not
     * cloud ids. Links of system groups are soft-removed by setting local_flag to 2 so later rule
     * refreshes skip them, and links of custom groups are deleted outright. The return value is
     * the number of rows updated plus rows deleted; an empty list returns 0 without touching the
     * database.
     */
    override fun removeCardLicenseMedias(cardLicenseMediaIdList: List<Long>): Int {
        if (cardLicenseMediaIdList.isEmpty()) {
            return 0
        }
        // Example: ids [3, 7] give (cardLicenseMedia._id IN (3,7)), which all three selections
        // below reuse.
        val mediaIdSelection = "(cardLicenseMedia._id IN (${cardLicenseMediaIdList.joinToString(",")}))"

        // 系统创建的移除时只标记为删除
        val updateSystemCardLicenseMediaSelection = """
                (cardLicenseMedia.card_license_id IN 
                    (SELECT cardLicense._id FROM cardLicense WHERE cardLicense.is_system = 1)
                 ) AND $mediaIdSelection
            """.trimIndent()

        // 自定义创建移除直接删除
        val deleteCustomCardLicenseMediaSelection = """
                (cardLicenseMedia.card_license_id IN 
                    (SELECT cardLicense._id FROM cardLicense WHERE cardLicense.is_system = 0)
                 ) AND $mediaIdSelection
            """.trimIndent()

        // The subquery is evaluated when the group update runs, which is after the delete, so
        // links of custom groups are already gone by then and only groups whose links still exist,
        // the soft-removed system ones, match.
        val updateCardLicenseTimeSelection = """
                cardLicense._id IN 
                    (
                        SELECT DISTINCT cardLicenseMedia.card_license_id FROM cardLicenseMedia WHERE $mediaIdSelection
                    )
            """.trimIndent()

        val db = GalleryDBHelper.getInstance().writableDatabase
        val updateNow = System.currentTimeMillis()
        var successCount = 0
        try {
            // The lock lives in the companion object, so this removal and
            // addSystemCardLicenseMediaFromEngin never run at the same time on different threads,
            // and it is taken before the transaction begins.
            mWriteLock.lock()
            db.beginTransaction()
            // 系统创建相册数据停止使用
            successCount = db.update(
                "cardLicenseMedia", 0,
                ContentValues().apply {
                    put("local_flag", 2)
                    put("update_time", updateNow)
                },
                updateSystemCardLicenseMediaSelection,
                null
            ).apply {
                DefaultLogger.d(TAG, "remove cardLicenseMedia -> update media count $this")
            }

            // 自定义相册数据直接删除
            successCount += db.delete("cardLicenseMedia", deleteCustomCardLicenseMediaSelection, null).also {
                DefaultLogger.d(TAG, "remove cardLicenseMedia -> delete media count $it")
            }
            val updateCardLicenseCount = ContentValues().run {
                put("update_time", updateNow)
                db.update("cardLicense", 0, this, updateCardLicenseTimeSelection, null)
            }

            DefaultLogger.d(TAG, "remove cardLicenseMedia -> update cardLicense count $updateCardLicenseCount")
            db.setTransactionSuccessful()
        } finally {
            mWriteLock.unlock()
            db.endTransaction()
            // Runs in finally, so the album refresh and index update also happen when an exception
            // propagates after successCount was already set; with nothing changed both are
            // skipped.
            if (successCount > 0) {
                VirtualAlbumUtil.refreshCardLicenseAlbum()
                CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
            }
        }

        DefaultLogger.d(TAG, "remove cardLicenseMedia finish -> totalCount[${cardLicenseMediaIdList.size}], successCount[$successCount]")
        return successCount
    }

    /**
     * Writes each item's list index as its sort_position, so [id 7, id 3] gives group 7 position 0
     * and group 3 position 1. Groups missing from the list keep their old position. All updates
     * share one transaction, and any exception rolls back every update and returns false.
     */
    override fun updateCardLicenseSortOrder(fullOrderList: List<CardLicenseOrderType>): Boolean {
        val db = GalleryDBHelper.getInstance().writableDatabase
        db.beginTransaction()
        return try {
            val currentTime = System.currentTimeMillis()
            fullOrderList.forEachIndexed { index, item ->
                ContentValues().also {
                    it.put("sort_position", index)
                    it.put("update_time", currentTime)
                    db.update("cardLicense", 0, it,
                        "_id = ?", arrayOf(item.id.toString()))
                }
            }
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "updateCardLicenseSortOrder failed -> ", e)
            false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Maps file paths to cloud sha1 values for paths that appear as either localFile or
     * thumbnailFile. Empty paths are filtered out first, and if none remain an empty map is
     * returned without a query. Each row is keyed by its localFile, or by its thumbnailFile when
     * localFile is empty.
     */
    private fun queryMediaPathSha1Map(filePaths: List<String>): HashMap<String, String> {
        val pathSha1Map = hashMapOf<String, String>()
        val validFilePaths = filePaths.filter { !StringUtils.isEmpty(it) }
        if (validFilePaths.isEmpty()) {
            return pathSha1Map
        }
        // The IN list appears twice, so the argument array is the path list repeated: for paths
        // [p1, p2] the selection is localFile IN (?,?) OR thumbnailFile IN (?,?) with arguments
        // [p1, p2, p1, p2].
        SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cloud",
            arrayOf("localFile", "thumbnailFile", "sha1"),
            "localFile IN (${validFilePaths.joinToString(",") { "?" }}) OR thumbnailFile IN (${validFilePaths.joinToString(",") { "?" }})",
            (validFilePaths + validFilePaths).toTypedArray(),
            null
        ) { cursor->
            if (cursor == null || !cursor.moveToFirst()) {
                DefaultLogger.w(TAG, "queryMediaPathSha1Map cursor is null or empty")
                return@safeQuery
            }

            do {
                val localFile = cursor.getString(0)
                val thumbnailFile = cursor.getString(1)
                val sha1 = cursor.getString(2)
                // When several rows resolve to the same key, the row read last wins.
                pathSha1Map[if (StringUtils.isEmpty(localFile)) thumbnailFile else localFile] = sha1
            } while (cursor.moveToNext())
        }

        return pathSha1Map
    }

    /**
     * Runs mQueryMediaCountSql and returns 0 when the cursor is null or empty.
     */
    override fun queryAllActiveCardLicenseMediaCount(): Int {
        return GalleryDBHelper.getInstance()
            .readableDatabase
            .query(mQueryMediaCountSql)
            .use {
                if (it != null && it.moveToFirst()) {
                    it.getInt(0)
                } else {
                    0
                }
            }
    }

    /**
     * Builds the group list in three steps: walk the active-media rows, which arrive ordered by
     * group id, and start a new group whenever the id changes; append custom groups that are
     * active but have no active media, with empty lists; then sort everything by sort_position.
     * System groups without active media do not appear in the result.
     */
    override fun queryActiveCardLicenseViewBean(): List<CardLicenseViewBean> {
        val cardLicenseList = mutableListOf<CardLicenseViewBean>()
        GalleryDBHelper.getInstance()
            .readableDatabase
            .query(mQueryMediaViewBeanSql)
            .use { cursor->
                if (!cursor.moveToFirst()) {
                    DefaultLogger.d(TAG, "queryActiveCardLicenseViewBean return empty list")
                } else {
                    do {
                        val currentCardLicenseId = cursor.getLong(0)
                        val currentCardLicenseName = cursor.getString(1)
                        val currentCardLicenseIsSystem = cursor.getInt(2)
                        val currentCardLicenseSortPosition = cursor.getString(3)
                        val currentCardLicenseIsExpand = cursor.getInt(4)
                        val currentMediaId = cursor.getLong(5)
                        val currentMediaLocalFile = cursor.getString(6)
                        val currentMediaThumbnailFile = cursor.getString(7)
                        val currentMediaMicrothumbFile = cursor.getString(8)
                        val currentMediaMimeType = cursor.getString(9)
                        val currentMediaRealSize = cursor.getLong(10)
                        val currentMediaSpecialTypeFlag = cursor.getString(11)
                        val currentMediaDateTime = cursor.getLong(12)
                        val currentMediaLocation = cursor.getString(13)
                        val currentMediaRelationId = cursor.getLong(14)
                        val currentMediaIsFavorite = cursor.getInt(15) == 1
                        // The very first row seeds a group with an empty list; the check below
                        // then finds the same id and adds that row's media to it.
                        if (cardLicenseList.isEmpty()) {
                            cardLicenseList.add(
                                CardLicenseViewBean(
                                    cardLicenseId = currentCardLicenseId,
                                    cardLicenseName = currentCardLicenseName,
                                    isSystem = currentCardLicenseIsSystem,
                                    sortOrder = currentCardLicenseSortPosition,
                                    isExpend = currentCardLicenseIsExpand,
                                    cardLicenseMediaViewBeanList = arrayListOf()
                                )
                            )
                        }
                        CardLicenseMediaViewBean(
                            id = currentMediaRelationId,
                            cardLicenseId = currentCardLicenseId,
                            mediaId = currentMediaId,
                            localFilePath = currentMediaLocalFile,
                            thumbnailFilePath = currentMediaThumbnailFile,
                            microFilePath = currentMediaMicrothumbFile,
                            mimeType = currentMediaMimeType,
                            fileLength = currentMediaRealSize,
                            specialTypeFlags = currentMediaSpecialTypeFlag,
                            mixedDataTime = currentMediaDateTime,
                            location = currentMediaLocation,
                            isFavorite = currentMediaIsFavorite,
                        ).let { mediaViewBean->
                            val previousCardLicenseViewBean = cardLicenseList.last()
                            // Because rows are ordered by group id, comparing with the last group
                            // is enough. Rows (A, m1), (A, m2), (B, m3) give [A(m1, m2), B(m3)].
                            if (previousCardLicenseViewBean.cardLicenseId == mediaViewBean.cardLicenseId) {
                                previousCardLicenseViewBean.cardLicenseMediaViewBeanList.add(mediaViewBean)
                            } else {
                                cardLicenseList.add(
                                    CardLicenseViewBean(
                                        cardLicenseId = currentCardLicenseId,
                                        cardLicenseName = currentCardLicenseName,
                                        isSystem = currentCardLicenseIsSystem,
                                        sortOrder = currentCardLicenseSortPosition,
                                        isExpend = currentCardLicenseIsExpand,
                                        cardLicenseMediaViewBeanList = arrayListOf(mediaViewBean)
                                    )
                                )
                            }
                        }
                    } while (cursor.moveToNext())
                }
            }

        // Groups already built from media rows are excluded from the second query so none is added
        // twice.
        val existCardLicenseIds = cardLicenseList.mapTo(HashSet()) { card-> card.cardLicenseId }
        // Selects active custom groups only; the NOT IN clause is omitted when no group was found
        // above, for example with ids {2, 5} it becomes AND cardLicense._id NOT IN (2,5).
        val querySelection = """
                SELECT 
                    cardLicense._id, cardLicense.name, cardLicense.is_system, cardLicense.sort_position, cardLicense.is_expand 
                FROM cardLicense 
                WHERE
                    cardLicense.local_flag = 1 
                    AND cardLicense.is_system = 0 
                    ${if (existCardLicenseIds.isEmpty()) "" else " AND cardLicense._id NOT IN (${existCardLicenseIds.joinToString(",")})"}
            """.trimIndent()
        GalleryDBHelper.getInstance()
            .readableDatabase
            .query(querySelection)
            .use { cursor->
                if (cursor == null || !cursor.moveToFirst()) {
                    return@use
                }
                do {
                    val currentCardLicenseId = cursor.getLong(0)
                    val currentCardLicenseName = cursor.getString(1)
                    val currentCardLicenseIsSystem = cursor.getInt(2)
                    val currentCardLicenseSortPosition = cursor.getString(3)
                    val currentCardLicenseIsExpand = cursor.getInt(4)
                    cardLicenseList.add(
                        CardLicenseViewBean(
                            cardLicenseId = currentCardLicenseId,
                            cardLicenseName = currentCardLicenseName,
                            isSystem = currentCardLicenseIsSystem,
                            sortOrder = currentCardLicenseSortPosition,
                            isExpend = currentCardLicenseIsExpand,
                            cardLicenseMediaViewBeanList = arrayListOf()
                        )
                    )
                } while (cursor.moveToNext())
            }

        // sort_position is read as text and converted with toInt, so a null position sorts first,
        // text that is not an integer makes toInt throw, and groups with equal positions keep
        // their current order because sortBy is stable.
        if (cardLicenseList.size > 1) {
            cardLicenseList.sortBy { it.sortOrder?.toInt() }
        }
        return cardLicenseList
    }

    /**
     * Creates a custom group and links the given media in one transaction. It returns -1 when an
     * active custom group already has this name, -2 when the group insert fails, and otherwise the
     * new group id. Media whose cloud row has no non-empty sha1 are not linked, so the group can
     * end up with fewer links than requested, or none.
     */
    override fun addCustomCardLicense(cardLicenseName: String, mediaIdList: List<Long>): Long {
        val cardLicenseIdFromName = SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cardLicense",
            arrayOf("_id"),
            "name = ? AND is_system = 0 AND local_flag = 1",
            arrayOf(cardLicenseName),
            null,
            null
        ) { cursor->
            if (cursor == null || !cursor.moveToFirst()) -1 else cursor.getLong(0).let {
                //without name conflict
                if (it < 1) {
                    -1
                } else {
                    it
                }
            }
        }
        // The name check is a separate read before the transaction starts.
        if (cardLicenseIdFromName > 0) {
            DefaultLogger.d(TAG, "addCustomCardLicense found name conflict for cardLicenseId[$cardLicenseIdFromName] name[$cardLicenseName]")
            return -1
        }

        // The sha1 lookup also runs before the transaction and acts as the filter that
        // insertMediaForCardLicense applies.
        val mediaIdSha1Map = queryMediaIdSha1Map(mediaIdList)
        var cardLicenseId = -1L
        var insertMediaCount = 0
        val db = GalleryDBHelper.getInstance().writableDatabase
        db.beginTransaction()
        try {
            cardLicenseId = System.currentTimeMillis().let {
                db.insert(
                    "cardLicense",
                    0,
                    ContentValues().apply {
                        put("name", cardLicenseName)
                        put("is_system", 0)
                        put("local_flag", 1)
                        putNull("sort_position")
                        put("create_time", it)
                        put("update_time", it)
                    }
                )
            }
            if (cardLicenseId < 1) {
                DefaultLogger.e(TAG, "addCustomCardLicense failed, cardLicenseId[$cardLicenseId]")
                // Returning here leaves the transaction without setTransactionSuccessful, so
                // finally rolls it back; the id below 1 also skips the album refresh.
                return -2
            }
            db.update(
                "cardLicense",
                0,
                ContentValues().apply {
                    // The position is derived from the new row id, so a group with id 12 gets
                    // sort_position 11; it is written in a second update because the id is only
                    // known after the insert.
                    put("sort_position", cardLicenseId - 1)
                },
                "_id = ?",
                arrayOf(cardLicenseId.toString())
            )

            // New links are written with is_system = 0 and local_flag = 1.
            insertMediaCount = insertMediaForCardLicense(db, cardLicenseId, mediaIdList, mediaIdSha1Map)
            db.setTransactionSuccessful()
            DefaultLogger.d(TAG, "addCustomCardLicense name[$cardLicenseName] success")
        } finally {
            db.endTransaction()
            DefaultLogger.d(TAG, "addCustomCardLicense finish, cardLicenseId[$cardLicenseId], insertMediaCount[$insertMediaCount]")
            // Refresh runs when the group row was created, even if no media link was inserted.
            if (cardLicenseId > 0) {
                VirtualAlbumUtil.refreshCardLicenseAlbum()
                CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
            }
        }
        return cardLicenseId
    }

    /**
     * Adds media to an existing group of either kind: links marked removed (local_flag 2) are set
     * back to 1, links already active are skipped, and the rest are inserted as user-added if
     * their cloud row has a sha1. It returns -3 when the id is below 1 or no group row exists, -4
     * when every requested id is already active, and otherwise restored plus inserted link count.
     */
    override fun addMediaForExistedCardLicenseByUser(cardLicenseId: Long, mediaIdList: List<Long>): Long {
        if (queryIfIsSystemCardLicense(cardLicenseId) == null) {
            DefaultLogger.e(TAG, "addMediaForExistedCardLicenseByUser error -> invalidate cardLicenseId[$cardLicenseId]")
            return -3
        }
        val now = System.currentTimeMillis()
        val removedIds = mutableSetOf<Long>()
        val activeIds = mutableSetOf<Long>()
        // 查询cardLicenseMediaIdList中删除的mediaId，更新为正常状态，否则插入
        SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cardLicenseMedia",
            arrayOf(
                "media_id",
                "local_flag",
            ),
            "card_license_id = ? AND media_id IN (${mediaIdList.joinToString(",")})",
            arrayOf(cardLicenseId.toString()),
            null,
            null
        ) { cursor->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val mediaId = cursor.getLong(0)
                    val localFlag = cursor.getInt(1)
                    // Rows with any other local_flag land in neither set, so their ids fall
                    // through to the insert list.
                    if (localFlag == 1) {
                        activeIds.add(mediaId)
                    } else if (localFlag == 2) {
                        removedIds.add(mediaId)
                    }
                } while (cursor.moveToNext())
            }
        }
        // Compares counts only; with every requested id already active nothing is written.
        if (activeIds.size == mediaIdList.size) {
            DefaultLogger.i(TAG, "addMediaForExistedCardLicenseByUser -> all mediaId is active, no need to insert")
            return -4
        }
        val db = GalleryDBHelper.getInstance().writableDatabase
        var updateCount = 0
        var insertCount = 0
        try {
            if (removedIds.isNotEmpty()) {
                // Restoring removed links runs outside the insert transaction below, so it stays
                // committed even if the inserts roll back.
                updateCount = db.update(
                    "cardLicenseMedia",
                    0,
                    ContentValues().apply {
                        put("local_flag", 1)
                        put("update_time", now)
                    },
                    "media_id IN (${removedIds.joinToString(",")}) AND card_license_id = ?",
                    arrayOf(cardLicenseId.toString())
                )
                DefaultLogger.d(TAG, "addMediaForExistedCardLicenseByUser -> update removed count[$updateCount] for cardLicenseId[$cardLicenseId]")
            }
            if (activeIds.isNotEmpty()) {
                DefaultLogger.d(TAG, "addMediaForExistedCardLicenseByUser -> skip active count[${activeIds.size}] for cardLicenseId[$cardLicenseId]")
            }
            val insertMediaList = mutableListOf<Long>()
            mediaIdList.forEach {
                if (!(it in removedIds || it in activeIds)) {
                    insertMediaList.add(it)
                }
            }
            if (insertMediaList.isEmpty()) {
                DefaultLogger.d(TAG, "addMediaForExistedCardLicenseByUser -> all mediaId is active, no need to insert")
                // Returning from inside try still runs the finally block, which refreshes the
                // album when updateCount is above 0.
                return updateCount.toLong()
            }

            // Only ids that need a fresh link are looked up; ids without a non-empty sha1 are
            // absent from the map and are skipped by the insert helper.
            val mediaIdSha1Map = queryMediaIdSha1Map(insertMediaList)
            // 插入新的被用户添加的data
            if (mediaIdSha1Map.isEmpty()) {
                DefaultLogger.d(TAG, "addMediaForExistedCardLicenseByUser -> novalidate mediaSha1 found, skip insert")
                return updateCount.toLong()
            }
            // The transaction wraps only the inserts, and insertMediaForCardLicense relies on the
            // caller owning it.
            db.beginTransaction()
            try {
                insertCount = insertMediaForCardLicense(db, cardLicenseId, insertMediaList, mediaIdSha1Map)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // The group's update_time is bumped after the insert transaction, as a separate write.
            if (updateCount > 0 || insertCount > 0) {
                ContentValues().let {
                    it.put("update_time", now)
                    db.update(
                        "cardLicense",
                        0,
                        it,
                        "_id = ?",
                        arrayOf(cardLicenseId.toString())
                    )
                }
            }
            return (updateCount + insertCount).toLong()
        } finally {
            // Runs for every return after the first check, including the early returns above, as
            // long as something was restored or inserted.
            if (updateCount > 0 || insertCount > 0) {
                DefaultLogger.d(TAG, "addMediaForExistedCardLicenseByUser finally -> refresh album because insertCount=$insertCount, updateCount=$updateCount")
                VirtualAlbumUtil.refreshCardLicenseAlbum()
                CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
            }
        }
    }

    /**
     * Stores engine scene results and then resyncs system groups. Entries need a non-empty path
     * and tag and an existing regular file. Each (path, tag) pair is matched against the algo
     * table: a pair already stored with the same confidence is skipped, one with a different
     * confidence is updated in place, and an unseen pair is inserted with its cloud sha1. Only
     * inserts trigger refreshCardLicenseMediaByAlgoInfo; confidence-only updates do not. The whole
     * body runs under the shared write lock.
     */
    override fun addSystemCardLicenseMediaFromEngin(mediaAlgoInfoList: List<CardLicenseMediaAlgoInfo>) {
        if (mediaAlgoInfoList.isEmpty()) {
            DefaultLogger.i(TAG, "addSystemCardLicenseMediaFromEngin mediaAlgoInfoList is empty")
            return
        }
        val validMediaList = mediaAlgoInfoList
            .asSequence()
            .filter {
                it.filePath.isNotEmpty() && it.sceneTag.isNotEmpty() && it.sceneTag.isNotEmpty()
            }
            .filter {
                // Each entry costs a file-system check, and this runs before the rule-map check
                // below.
                File(it.filePath).let { file ->
                    file.exists() && !file.isDirectory
                }
            }.toList()
        // Without tag rules no system group could be resolved, so nothing is stored at all.
        if (mSystemCardTypeRuleMap.isEmpty()) {
            DefaultLogger.w(TAG, "addSystemCardLicenseMediaFromEngin -> ruleMap is empty")
            return
        }
        val pathSha1 = queryMediaPathSha1Map(validMediaList.map { it.filePath })
        // Key format is path + "-" + tag, for example /a/b.jpg-X, and the cursor loop below
        // rebuilds the same key from each stored row to find the incoming entry.
        val filePathSceneMapAlgoInfo = hashMapOf<String, CardLicenseMediaAlgoInfo>().apply {
            validMediaList.forEach {
                put(it.filePath + "-" + it.sceneTag, it)
            }
        }
        val updateAlgoData = hashMapOf<Long, ContentValues>()
        val updateAlgoInfoSet = hashSetOf<Long>()
        val insertAlgoInfoSet = hashSetOf<Long>()
        // Starts with every valid entry; entries found in the table are removed below, so whatever
        // remains has to be inserted.
        val insertAlgoInfoSetCopy: MutableSet<CardLicenseMediaAlgoInfo> = hashSetOf<CardLicenseMediaAlgoInfo>().apply {
            addAll(validMediaList)
        }
        var skipUpdate = 0
        try {
            mWriteLock.lock()
            // filePath + sceneTag和数据库侧的数据比对，
            // 数据库侧存在的confidence和传入的confidence不同，那么应该进行更新
            val filePathSceneQuerySelection = validMediaList.joinToString(" OR ") {
                "(file_path = '${it.filePath.replace("'", "''")}' AND scene_code = '${it.sceneTag.replace("'", "''")}')"
            }
            GalleryInfoEntityManager.getInstance().query(
                SupportSQLiteQueryBuilder.builder(CardLicenseMediaAlgoData.TABLE_NAME)
                    .columns(arrayOf("_id", "file_path", "scene_code", "confidence"))
                    .selection(filePathSceneQuerySelection, null)
                    .create()
            ).use {
                if (it == null || !it.moveToFirst()) {
                    return@use
                }
                do {
                    val rowId = it.getLong(0)
                    val filePath = it.getString(1)
                    val sceneCode = it.getString(2)
                    val confidence = it.getString(3)
                    val useAlgoInfo = filePathSceneMapAlgoInfo[filePath + "-" + sceneCode]
                    if (useAlgoInfo != null) {
                        insertAlgoInfoSetCopy.remove(useAlgoInfo)
                        // Compares with == against the confidence string read from the row; only a
                        // difference leads to an update.
                        if (confidence == useAlgoInfo.confidence) {
                            skipUpdate += 1
                        } else {
                            updateAlgoData[rowId] = ContentValues().apply {
                                put("confidence", useAlgoInfo.confidence)
                            }
                        }
                    }
                } while (it.moveToNext())
            }

            // confidence变化的数据需要更新
            if (updateAlgoData.isNotEmpty()) {
                // Uses the entity manager's own transaction, separate from GalleryDBHelper
                // transactions; each update counts only when it reports at least one row changed.
                GalleryInfoEntityManager.getInstance().let { entity->
                    try {
                        entity.transaction.begin()
                        updateAlgoData.entries.forEach {
                            val updateCount = entity.update(CardLicenseMediaAlgoData::class.java, it.value, "_id = ${it.key}", null)
                            if (updateCount > 0) {
                                updateAlgoInfoSet.add(it.key)
                            }
                        }
                        entity.transaction.commit()
                    } finally {
                        entity.transaction.end()
                    }
                }
            }

            if (insertAlgoInfoSetCopy.isEmpty()) {
                DefaultLogger.d(TAG, "no algoInfo to insert")
            } else {
                DefaultLogger.d(TAG, "${insertAlgoInfoSetCopy.size} mediaAlgoInfo to insert")
                GalleryInfoEntityManager.getInstance().let { entity->
                    try {
                        entity.transaction.begin()
                        insertAlgoInfoSetCopy.forEach {
                            val algoData = ContentValues().apply {
                                put("file_path", it.filePath)
                                put("scene_code", it.sceneTag)
                                put("confidence", it.confidence)
                                // Paths with no cloud row are stored with a NULL media_sha1;
                                // refreshSystemCardType filters those rows out, so they affect no
                                // group until a sha1 is present.
                                if (pathSha1[it.filePath] == null) {
                                    putNull("media_sha1")
                                } else {
                                    put("media_sha1", pathSha1[it.filePath])
                                }
                            }
                            val rowId = entity.insert(CardLicenseMediaAlgoData.TABLE_NAME, algoData, 0)
                            if (rowId > 0) {
                                insertAlgoInfoSet.add(rowId)
                            }
                        }
                        entity.transaction.commit()
                    } finally {
                        entity.transaction.end()
                    }
                }
                // Runs while the write lock is still held and resyncs every CardLicenseSystemType
                // entry, not only the types that were just inserted.
                refreshCardLicenseMediaByAlgoInfo()
            }
        } finally {
            mWriteLock.unlock()
            DefaultLogger.d(TAG, "handle add algo info, insertCount[${insertAlgoInfoSet.size}] updateCount[${updateAlgoInfoSet.size}] skipUpdateCount[$skipUpdate]")
            // Runs in finally, so the lock is released and the album refreshed on every path,
            // including when nothing changed.
            VirtualAlbumUtil.refreshCardLicenseAlbum()
        }
    }

    /**
     * Returns false only when the id is below 1 or no group row exists; otherwise true regardless
     * of how many rows changed. A system group keeps its row: its links are soft-removed and its
     * update_time is bumped. A custom group loses its links and its row, both inside one
     * transaction.
     */
    override fun removeCardLicense(cardLicenseId: Long): Boolean {
        val isSystem = queryIfIsSystemCardLicense(cardLicenseId)
        if (isSystem == null) {
            DefaultLogger.e(TAG, "removeCardLicense failed cause isSystem null, cardLicenseId[$cardLicenseId]")
            return false
        }

        var deleteMediaCount = 0
        var updateCardLicenseCount = 0
        val db = GalleryDBHelper.getInstance().writableDatabase
        if (isSystem) {
            val values = ContentValues().apply {
                put("update_time", System.currentTimeMillis())
            }
            db.beginTransaction()
            try {
                // 系统相册只把关系标记为删除
                val updateCardLicenseMediaCount = db.compileStatement(
                    """
                        UPDATE cardLicenseMedia
                        SET local_flag = 2,
                            update_time = ?
                        WHERE card_license_id = ?
                          AND EXISTS (
                            SELECT 1 FROM cloud AS cloud
                            INNER JOIN album ON cloud.localGroupId = album._id
                            WHERE cloud._id = cardLicenseMedia.media_id
                              AND (cloud.localGroupId != -1000)
                              AND (cloud.localFlag IS NULL OR cloud.localFlag NOT IN (11, 0, -1, 2, 15) OR (cloud.localFlag = 0 AND (cloud.serverStatus = 'custom' OR cloud.serverStatus = 'recovery')))
                              AND album.attributes & 2064 = 0
                          )
                    """.trimIndent()
                ).apply {
                    bindLong(1, System.currentTimeMillis())
                    bindLong(2, cardLicenseId)
                }.executeUpdateDelete()
                updateCardLicenseCount = db.update(
                    "cardLicense",
                    0,
                    values,
                    "_id = ?",
                    arrayOf(cardLicenseId.toString())
                )
                db.setTransactionSuccessful()
                DefaultLogger.d(TAG, "removeCardLicense[$cardLicenseId], isSystem[$isSystem], update count = $updateCardLicenseCount, updateCardLicenseMediaCount = $updateCardLicenseMediaCount")
            } finally {
                db.endTransaction()
                // For system groups the index update depends only on whether the group row itself
                // was updated.
                if (updateCardLicenseCount > 0) {
                    CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
                }
            }
            DefaultLogger.d(TAG, "removeCardLicense finish for cardLicenseId[$cardLicenseId]")
            VirtualAlbumUtil.refreshCardLicenseAlbum()
            return true
        }

        // 自定义相册完全删除
        db.beginTransaction()
        try {
            // Links are deleted before the group row in the same transaction, so a failure leaves
            // both in place.
            deleteMediaCount = db.delete("cardLicenseMedia", "card_license_id = ?", arrayOf(cardLicenseId.toString()))
            updateCardLicenseCount = db.delete("cardLicense", "_id = ?", arrayOf(cardLicenseId.toString()))
            db.setTransactionSuccessful()
            DefaultLogger.d(TAG, "removeCardLicense[$cardLicenseId], isSystem[$isSystem], deleteMediaCount = $deleteMediaCount, deleteCardLicenseCount = $updateCardLicenseCount")
        } finally {
            db.endTransaction()
            if (deleteMediaCount > 0 || updateCardLicenseCount > 0) {
                CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
            }
        }
        DefaultLogger.d(TAG, "removeCardLicense finish for cardLicenseId[${cardLicenseId}]")
        VirtualAlbumUtil.refreshCardLicenseAlbum()
        return true
    }

    /**
     * Only rows with is_system = 0 match, so renaming a system group or an unknown id updates
     * nothing and returns false. The update-time index is refreshed only on success, and the album
     * is not refreshed here.
     */
    override fun renameCustomCardLicense(cardLicenseId: Long, targetName: String): Boolean {
        val updateTime = System.currentTimeMillis()
        val values = ContentValues().apply {
            put("name", targetName)
            put("update_time", updateTime)
        }
        val db = GalleryDBHelper.getInstance().writableDatabase
        val updateCount = db.update(
            "cardLicense",
            0,
            values,
            "_id = ? AND is_system = 0",
            arrayOf(cardLicenseId.toString())
        )
        DefaultLogger.d(TAG, "renameCustomCardLicense[$cardLicenseId] update count = $updateCount")
        return (updateCount > 0).also {
            if (it) {
                CardLicenseUtils.updateCardLicenseAlbumUpdateTimeIndex()
            }
        }
    }

    /**
     * Inserts one system group per CardLicenseSystemType entry using the database passed in rather
     * than GalleryDBHelper. sort_position is the entry's enum index, so skipped entries leave
     * gaps: with entries [X, Y, Z] and Y already present, X gets 0 and Z gets 2. Failures are
     * logged and rolled back, not rethrown.
     */
    fun addPreSetSystemCardLicense(db: SupportSQLiteDatabase) {
        val currentTimeMs = System.currentTimeMillis()
        val list = mutableListOf<ContentValues>()
        val existedNames = mutableSetOf<String>()
        // The name check covers every existing row, whether system or custom and whatever its
        // local_flag, so a custom group already holding a system type's name also blocks that
        // insert.
        db.query("SELECT name FROM cardLicense").use { cursor ->
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    existedNames.add(name)
                }
            }
        }

        CardLicenseSystemType.entries.forEachIndexed { index, type ->
            if (existedNames.contains(type.name)) {
                DefaultLogger.d(TAG, "skip insert, already exists: ${type.name}")
            } else {
                ContentValues().also {
                    it.put("name", type.name)
                    it.put("is_system", 1)
                    it.put("local_flag", 1)
                    it.put("sort_position", index)
                    it.put("create_time", currentTimeMs)
                    it.put("update_time", currentTimeMs)
                    list.add(it)
                }
            }
        }

        try {
            db.beginTransaction()
            list.forEach {
                db.insert("cardLicense", 0, it)
            }
            db.setTransactionSuccessful()
            DefaultLogger.i(TAG, "insertSystemCardLicenseType success")
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "insertSystemCardLicenseType failed -> ", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Three results: null when the id is below 1 or no row exists, true when is_system is 1, false
     * for any other value. local_flag is not checked, so groups marked removed still resolve.
     */
    private fun queryIfIsSystemCardLicense(cardLicenseId: Long): Boolean? {
        if (cardLicenseId < 1) {
            DefaultLogger.e(TAG, "queryIfIsSystemCardLicense cardLicenseId[$cardLicenseId] is invalid")
            return null
        }
        return SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cardLicense",
            arrayOf("is_system"),
            "_id = ?",
            arrayOf(cardLicenseId.toString()),
            null,
            null
        ) { cursor->
            if (cursor == null || !cursor.moveToFirst()) {
                null
            } else {
                cursor.getInt(0) == 1
            }
        }
    }

    /**
     * Inserts user-added links (is_system 0, local_flag 1) through one compiled statement reused
     * for every row. The caller must own the transaction. Only ids with a non-empty sha1 in the
     * map are inserted; no existing-link check happens here. Returns how many inserts yielded a
     * positive row id, and 0 right away when either input is empty.
     */
    private fun insertMediaForCardLicense(db: SupportSQLiteDatabase, cardLicenseId: Long, mediaIdList: List<Long>, mediaIdSha1Map: Map<Long, String>): Int {
        var successCount = 0
        if (mediaIdList.isEmpty() || mediaIdSha1Map.isEmpty()) {
            DefaultLogger.i(TAG, "insertMediaForCardLicense mediaIdList or mediaIdSha1Map is empty")
            return successCount
        }
        val now = System.currentTimeMillis()
        val statement = db.compileStatement(
            """INSERT INTO cardLicenseMedia
(
    card_license_id,
    media_id,
    is_system,
    local_flag,
    create_time,
    update_time
)
VALUES (?, ?, ?, ?, ?, ?)""".trimIndent()
        )

        try {
            mediaIdList.forEach { mediaId ->
                mediaIdSha1Map[mediaId]?.takeIf {sha1->
                    sha1.isNotEmpty()
                }?.let {
                    // Bindings are cleared before each row so no value from the previous row
                    // carries over.
                    statement.clearBindings()
                    statement.bindLong(1, cardLicenseId)
                    statement.bindLong(2, mediaId)
                    statement.bindLong(3, 0L)
                    statement.bindLong(4, 1L)
                    statement.bindLong(5, now)
                    statement.bindLong(6, now)
                    // executeInsert returns the new row id, or -1 on failure, so each success adds
                    // 1 and each failure adds 0.
                    successCount += statement.executeInsert().takeIf { insertId ->
                        insertId > 0
                    }?.let {
                        1
                    } ?: 0
                }
            }
        } finally {
            // The statement is closed even when an insert throws.
            statement.close()
        }
        return successCount
    }

    /**
     * Lists every cardLicense row, with no local_flag or is_system filter. When isRestore is true
     * the order is by _id, the insertion order, instead of the stored sort_position. The non-null
     * assertion turns a null result from safeQuery into an exception here.
     */
    override fun getFullCardLicenseSortOrder(isRestore: Boolean): List<CardLicenseOrderType> {
        val orderBy = if (isRestore) {
            "_id ASC"
        } else {
            "sort_position ASC"
        }
        return SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cardLicense",
            arrayOf(
                "_id",
                "name"
            ),
            null,
            null,
            orderBy
        ) { cursor ->
            val list = mutableListOf<CardLicenseOrderType>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val id = cursor.getLong(0)
                    val name = cursor.getString(1)
                    list.add(CardLicenseOrderType.fromName(name, id))
                } while (cursor.moveToNext())
            }
            list
        }!!
    }

    /**
     * Resyncs each named group in turn with refreshSystemCardType, without the write lock and
     * without a shared transaction, then refreshes the album once. A name without a tag rule is
     * logged and skipped inside refreshSystemCardType.
     */
    override fun refreshDataByConfidenceVersion(cardLicenseNameList: List<String>) {
        if (mSystemCardTypeRuleMap.isEmpty()) {
            DefaultLogger.w(TAG, "mSystemCardTagRuleMap is empty, skip refreshDataByConfidenceVersion")
            return
        }
        DefaultLogger.d(TAG, "refreshDataByConfidenceVersion, preHeating cloud control data size[${mSystemCardTypeRuleMap.size}]")
        cardLicenseNameList.forEach {
            refreshSystemCardType(it)
        }
        VirtualAlbumUtil.refreshCardLicenseAlbum()
    }

    /**
     * Called from addSystemCardLicenseMediaFromEngin while that method holds the write lock, and
     * resyncs every system type.
     */
    private fun refreshCardLicenseMediaByAlgoInfo() {
        if (mSystemCardTypeRuleMap.isEmpty()) {
            DefaultLogger.w(TAG, "mSystemCardTagRuleMap is empty, skip refreshCardLicenseMediaByAlgoInfo")
            return
        }
        DefaultLogger.d(TAG, "addSystemCardLicenseMediaFromEngine, preHeating cloud control data size[${mSystemCardTypeRuleMap.size}]")
        CardLicenseSystemType.entries.forEach {
            refreshSystemCardType(it.name)
        }
    }

    /**
     * 删除指定名称非用户创建的系统相册数据
     */
    private fun deleteAllSystemAddMediaForCardLicense(cardLicenseName: String) {
        // Same id lookup as in refreshSystemCardType: the first system row with this name, or 0
        // when none exists.
        val cardLicenseId = GalleryDBHelper.getInstance().readableDatabase.query(
            SupportSQLiteQueryBuilder
                .builder("cardLicense")
                .columns(arrayOf("_id"))
                .selection("name = ? AND is_system = 1", arrayOf<Any?>(cardLicenseName))
                .limit("1")
                .create()
        ).use { cursor->
                cursor?.takeIf {
                    it.moveToFirst()
                }?.getLong(0) ?: 0
            }
        if (cardLicenseId < 1) {
            DefaultLogger.w(TAG, "deleteAllSystemAddMediaForCardLicense[$cardLicenseName] error -> no validate cardLicenseId found")
            return
        }
        // Matches on is_system = 1 only, so links the user removed (local_flag 2) are deleted too,
        // while user-added links (is_system 0) stay.
        val deleteCloudMediaSelection = "cardLicenseMedia.is_system = 1 AND " +
                "cardLicenseMedia.card_license_id = $cardLicenseId"
        val removeCount = GalleryDBHelper.getInstance().writableDatabase.delete("cardLicenseMedia", deleteCloudMediaSelection, null)
        DefaultLogger.d(TAG, "deleteAllSystemAddMediaForCardLicense[$cardLicenseName] -> count [$removeCount]")
    }

    /**
     * Returns cloud id to sha1 for ids with a positive id and a non-empty sha1; ids without a
     * cloud row or a sha1 are absent from the map, which callers use to skip them. Ids are inlined
     * into the IN list.
     */
    private fun queryMediaIdSha1Map(cardLicenseMediaIds: List<Long>): Map<Long, String> {
        val mediaIdSha1Map = hashMapOf<Long, String>()
        SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cloud",
            arrayOf("_id", "sha1"),
            "_id IN (${cardLicenseMediaIds.joinToString(",")})",
            null,
            null
        ) { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val mediaId = cursor.getLong(0)
                    val sha1 = cursor.getString(1)
                    if (mediaId > 0 && !sha1.isNullOrEmpty()) {
                        mediaIdSha1Map[mediaId] = sha1
                    }
                } while (cursor.moveToNext())
            }
        }

        return mediaIdSha1Map
    }

    /**
     * The instance is created eagerly with the class. The lock is the write half of a
     * ReentrantReadWriteLock, so one thread at a time holds it and the holding thread can take it
     * again.
     */
    companion object {
        private val S_INSTANCE: CardLicenseRepositoryImpl = CardLicenseRepositoryImpl()
        private val mWriteLock = ReentrantReadWriteLock().writeLock()
        @JvmStatic
        fun getInstance() = S_INSTANCE

        const val TAG = "CardLicenseRepositoryImpl"

        @JvmStatic
        fun getCardLicenseMediaCountSql(): String {
            return getInstance().mQueryMediaCountSql
        }

        /**
         * Counts active links whose media id appears in the given strings, which are joined into
         * the IN list as they are, so they must be numeric text. Only the group's local_flag is
         * checked here, not the cloud visibility filter used by mQueryMediaCountSql, so this count
         * can be higher.
         */
        fun getActiveLicenseMediaCountByCloudIds(cloudIds: Collection<String>): Int {
            val sql = """
            SELECT COUNT(cardLicenseMedia._id) FROM cardLicenseMedia WHERE 
                cardLicenseMedia.media_id IN (${cloudIds.joinToString(",")}) 
                 AND cardLicenseMedia.local_flag = 1 
                 AND cardLicenseMedia.card_license_id IN 
                 (
                    SELECT cardLicense._id FROM cardLicense WHERE cardLicense.local_flag = 1
                 )
            """.trimIndent()
            return GalleryDBHelper.getInstance().readableDatabase.query(sql).use {
                if (it != null && it.moveToFirst()) {
                    it.getInt(0)
                } else {
                    0
                }
            }
        }

        /**
         * Builds a selection on cloud _id for the group's active links; for media ids {4, 8} it
         * returns _id IN (4,8). Returns null for an id below 1 or when the group has no active
         * link.
         */
        @JvmStatic
        fun generateCloudIdSelectionByCardLicenseId(cardLicenseId: Long): String? {
            if (cardLicenseId < 1) {
                return null
            }
            return queryValidateMediaIdSetByCardLicenseId(cardLicenseId).run {
                if (isEmpty()) {
                    null
                } else {
                    "_id IN (${joinToString(",")})"
                }
            }
        }

        /**
         * Collects media ids of links with local_flag 1 for one group, dropping non-positive ids.
         * Neither the group's own flag nor the cloud visibility filter is applied. The id is
         * inlined into the selection.
         */
        fun queryValidateMediaIdSetByCardLicenseId(cardLicenseId: Long): Set<Long> {
            return SafeDBUtil.safeQuery(
                GalleryDBHelper.getInstance().readableDatabase,
                "cardLicenseMedia",
                arrayOf("media_id"),
                "card_license_id = $cardLicenseId AND local_flag = 1",
                null,
                null
            ) { cursor ->
                val list = hashSetOf<Long>()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val id = cursor.getLong(0)
                        if (id > 0) {
                            list.add(id)
                        }
                    } while (cursor.moveToNext())
                }
                list
            }!!
        }
    }
}
