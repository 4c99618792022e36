/*
 * Resolves the picture and caption that a collection widget shows from a stored widget entity, by
 * querying the gallery databases directly. queryCollectionData picks a branch per album type. In
 * design mode it loads the stored picture id as is; otherwise it asks a loop method for the next
 * picture in rotation after that id, then attaches editor parameters and a name. Local albums and
 * the favorites, people, group and journey collections resolve pictures from the cloud table under
 * BASE_CLOUD_SELECTION, while shared albums use shareImage under the looser
 * SHARE_BASE_CLOUD_SELECTION. Collections held in other tables first gather media ids, keep the
 * ones still valid in cloud, then step through that list with queryCollectionLoop.
 */
package com.miui.gallery.gallerywidget.common

import android.database.Cursor
import android.provider.BaseColumns

import androidx.annotation.WorkerThread
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder

import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBEntity
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.InternalContract.Cloud
import com.miui.gallery.util.logger.DefaultLogger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * 相册/分享/喜爱 DB字段说明：
 *   _id localFile thumbnailFile sha1 exifOrientation exifImageWidth exifImageLength
 *   serverType  localFlag  serverStatus  mimeType  localGroupId
 */
object CollectionWidgetDataHelper {

    private const val TAG = "CollectionWidgetDataHelper"

    /**
     * Column order is fixed: convertToImageEntity reads these by index 0 to 6, so inserting or
     * reordering a name here shifts every field it fills, and convertToMediaIds relies on _id
     * being index 0.
     */
    @JvmField
    val IMAGE_COLUMNS = arrayOf(
        BaseColumns._ID, // 0
        "localFile",
        "thumbnailFile",
        "sha1",
        "exifImageWidth",
        "exifImageLength",
        "exifOrientation",
    )

    /**
     * Same names and order as IMAGE_COLUMNS but for the shareImage table, so convertToImageEntity
     * and convertToMediaIds read rows from both tables with the same indexes.
     */
    @JvmField
    val SHARE_IMAGE_COLUMNS = arrayOf(
        "_id", // 0
        "localFile",
        "thumbnailFile",
        "sha1",
        "exifImageWidth",
        "exifImageLength",
        "exifOrientation"
    )

    /**
     * queryFavoriteAlbumMediaIds reads index 1, the cloud_id, and ignores the favorites row's own
     * _id at index 0.
     */
    @JvmField
    val FAVORITE_IMAGE_COLUMNS = arrayOf(
        BaseColumns._ID,
        "cloud_id" // Media Id
    )

    /**
     * Row filter for shareImage: serverType must be 1, and localFlag must be NULL, outside the
     * listed codes, or 0 with serverStatus custom or recovery. The IS NULL test is spelled out
     * because a NULL localFlag never satisfies NOT IN.
     */
    private const val SHARE_BASE_CLOUD_SELECTION =
        "serverType = 1 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"

    /**
     * Row filter for cloud pictures shown by widgets. It repeats the shared-album localFlag rule
     * and also drops two mime types, rows whose localGroupId is -1000, and rows whose album has
     * any bit of mask 2064 in its attributes. It holds no placeholders, so every query that
     * appends to it binds only the arguments of the appended part.
     */
    @JvmField
    val BASE_CLOUD_SELECTION =
        "serverType = 1 AND mimeType NOT IN (\'image/gif\',\'image/x-adobe-dng\') AND " +
            "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND " +
            "(localGroupId!=-1000) AND " +
            "(localGroupId NOT IN (SELECT ${BaseColumns._ID} FROM album WHERE (attributes & 2064 != 0))) AND " +
            // 适用于桌面小组件判断文件是否存在
            Cloud.ALIAS_FILE_VALID

    /**
     * Returns null for an unknown album type, when a people or group name is missing, or when no
     * picture is found; a non-null result always carries editor parameters from the entity. With
     * design true the stored picId is loaded directly; otherwise picId is taken as the picture
     * shown last, and the matching loop method picks the next one, so each refresh advances the
     * widget.
     */
    @WorkerThread
    fun queryCollectionData(entity: CustomAlbumWidgetDBEntity, design: Boolean): ImageEntity? {
        val albumType = WidgetAlbumType.valueOfIgnoreCase(entity.albumType)
        return when (albumType) {
            WidgetAlbumType.ALBUM -> {
                val image = if (design) {
                    querySpecificImage(entity.picId)
                } else {
                    queryAlbumLoop(entity.picId, entity.albumId)
                }
                // apply keeps the picture as the branch result; a null album name still leaves the
                // picture returned, just without a caption.
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    editParam.text = queryAlbumName(entity.albumId.toString())
                }
            }
            WidgetAlbumType.SHARE_ALBUM -> {
                val image = if (design) {
                    querySpecificShareImage(entity.picId)
                } else {
                    queryShareAlbumLoop(entity.picId, entity.albumId)
                }
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    editParam.text = queryShareAlbumName(entity.albumId.toString())
                }
            }
            WidgetAlbumType.PEOPLE -> {
                // 名称查询不到时不展示
                val name = queryPeopleNameNotIgnore(entity.albumId.toString()) ?: return null
                val image = if (design) {
                    querySpecificImage(entity.picId)
                } else {
                    queryPeopleLoop(entity.picId, entity.albumId)
                }
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    editParam.text = name
                }
            }
            WidgetAlbumType.PEOPLE_GROUP -> {
                // 名称查询不到时不展示
                val groupName = queryPeopleGroupNameNotIgnore(entity.albumId.toString()) ?: return null
                val image = if (design) {
                    querySpecificImage(entity.picId)
                } else {
                    queryPeopleGroupLoop(entity.picId, entity.albumId)
                }
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    editParam.text = groupName
                }
            }
            WidgetAlbumType.JOURNEY -> {
                val image = if (design) {
                    querySpecificImage(entity.picId)
                } else {
                    queryJourneyLoop(entity.picId, entity.albumId)
                }
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    // run only fires when queryJourneyName returns a pair, so a journey with no
                    // name leaves text and extraText untouched and still shows the picture.
                    queryJourneyName(entity.albumId.toString())?.run {
                        editParam.text = this.first
                        editParam.extraText = this.second
                    }
                }
            }
            WidgetAlbumType.FAVORITE_ALBUM -> {
                val image = if (design) {
                    querySpecificImage(entity.picId)
                } else {
                    queryFavoriteAlbumLoop(entity.picId, entity.albumId)
                }
                image?.apply {
                    setEditorParam(CustomWidgetUtil.getEditorParam(entity))
                    // Favorites have a single fixed name, so albumId plays no part in this
                    // caption.
                    editParam.text = queryFavoriteAlbumName()
                }
            }
            else -> {
                // The unknown type is only logged, and the caller gets null.
                DefaultLogger.e(TAG, "queryCollectionData -- unknown albumType $albumType")
                return null
            }
        }
    }

    /**
     * Ids of valid cloud pictures in one local album, newest _id first; returns null, never an
     * empty list, when the album has none. Only groupId is bound, since BASE_CLOUD_SELECTION
     * carries no placeholder.
     */
    fun queryAlbumMediaIds(groupId: String): List<Long>? {
        val selection = "localGroupId = ?"
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "cloud",
            columns = IMAGE_COLUMNS,
            selection = "$BASE_CLOUD_SELECTION AND $selection",
            selectionArgs = arrayOf(groupId),
            orderBy = "${BaseColumns._ID} DESC "
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                convertToMediaIds(it)
            } else {
                null
            }
        }
    }

    /**
     * Returns the album name, or null when no album row has that _id; the stored name may itself
     * be null.
     */
    @WorkerThread
    fun queryAlbumName(groupId: String): String? {
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "album",
            columns = arrayOf("name"),
            selection = "${BaseColumns._ID} = ?",
            selectionArgs = arrayOf(groupId)
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                null
            }
        }
    }

    /**
     * Shared-album counterpart of queryAlbumMediaIds over shareImage; the share filter does not
     * exclude mime types or album attributes.
     */
    fun queryShareAlbumMediaIds(groupId: String): List<Long>? {
        val prefix = "$SHARE_BASE_CLOUD_SELECTION AND "
        val selection = prefix + "localGroupId = ?"
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "shareImage",
            columns = SHARE_IMAGE_COLUMNS,
            selection = selection,
            selectionArgs = arrayOf(groupId),
            orderBy = "${BaseColumns._ID} DESC "
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                convertToMediaIds(it)
            } else {
                null
            }
        }
    }

    /**
     * Shared albums keep their display name in the fileName column of shareAlbum.
     */
    @WorkerThread
    fun queryShareAlbumName(groupId: String): String? {
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "shareAlbum",
            columns = arrayOf("fileName"),
            selection = "${BaseColumns._ID} = ?",
            selectionArgs = arrayOf(groupId)
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                null
            }
        }
    }

    /**
     * Media ids of faces in one person cluster, with no DISTINCT or ORDER BY, so order and repeats
     * follow the FaceInfo rows; queryPeopleLoop reorders them through filterValidMediaIds.
     * faceFlag IS NULL is listed separately because a NULL flag fails every != test. A null cursor
     * from the entity manager also gives null.
     */
    fun queryPeopleMediaIds(groupId: String): List<Long>? {
        val selection =
            "groupId = ? AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))"
        val sqLiteQuery =
            buildSQLiteQuery("FaceInfo", arrayOf("mediaId"), selection, arrayOf(groupId))
        return GalleryEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                convertToMediaIds(it)
            } else {
                null
            }
        }
    }

    /**
     * Returns null when no non-ignored cluster matches, and an empty string when the cluster
     * exists without a name; queryCollectionData relies on this difference to decide whether to
     * show anything.
     */
    @WorkerThread
    fun queryPeopleNameNotIgnore(groupId: String): String? {
        val selection = "clusterId = ? AND ${FaceManager.NOT_IGNORE_FACE_CONDITION}"
        val sqLiteQuery =
            buildSQLiteQuery(
                "FaceClusterInfo",
                arrayOf("faceName"),
                selection,
                arrayOf(groupId)
            )
        return GalleryEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                it.getString(0) ?: ""
            } else {
                null
            }
        }
    }

    /**
     * Media ids for one people group; unlike the face query, rows whose localFlag is NULL fail the
     * != tests and do not match.
     */
    fun queryPeopleGroupMediaIds(groupId: String): List<Long>? {
        val selection = "localGroupId = ? AND (localFlag != 4 AND localFlag != 8 )"
        val sqLiteQuery =
            buildSQLiteQuery("GroupImageInfo", arrayOf("mediaId"), selection, arrayOf(groupId))
        return GalleryEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                convertToMediaIds(it)
            } else {
                null
            }
        }
    }

    /**
     * Same null-versus-empty contract as queryPeopleNameNotIgnore; a NULL localFlag or
     * visibilityType also keeps a row from matching.
     */
    @WorkerThread
    fun queryPeopleGroupNameNotIgnore(groupId: String): String? {
        val selection =
            "localId = ? AND localFlag != 32 AND localFlag != 8 AND (visibilityType != 2 AND visibilityType != 8)"
        val sqLiteQuery =
            buildSQLiteQuery("GroupInfo", arrayOf("groupName"), selection, arrayOf(groupId))
        return GalleryEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                it.getString(0) ?: ""
            } else {
                null
            }
        }
    }

    /**
     * Member media ids of one journey, limited to local_status 1, read through
     * GalleryInfoEntityManager instead of GalleryDBHelper.
     */
    fun queryJourneyMediaIds(groupId: String): List<Long>? {
        val selection = "local_collection_id = ? AND local_status = 1"
        val sqLiteQuery =
            buildSQLiteQuery("journey_member", arrayOf("media_id"), selection, arrayOf(groupId))
        return GalleryInfoEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                convertToMediaIds(it)
            } else {
                null
            }
        }
    }

    /**
     * Returns the journey name paired with its start time. start_time is read as epoch
     * milliseconds and formatted with pattern yyyy/M in the default time zone, so the month
     * carries no leading zero.
     */
    @WorkerThread
    fun queryJourneyName(groupId: String): Pair<String, String>? {
        val selection = "local_collection_id = ?"
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "journey_collection", columns = arrayOf(
                "name", "start_time" // time
            ), selection = selection, selectionArgs = arrayOf(groupId)
        )
        return GalleryInfoEntityManager.getInstance().query(sqLiteQuery)?.use {
            if (it.moveToFirst()) {
                // use is inline, so this return leaves queryJourneyName with null while still
                // closing the cursor; an empty name is treated like a missing one.
                val name = it.getString(0).takeIf { name -> !name.isNullOrEmpty() }
                    ?: return null // 关键地方空值直接返回
                val time = SimpleDateFormat("yyyy/M", Locale.US).format(Date(it.getLong(1)))
                Pair(name, time)
            } else {
                null
            }
        }
    }

    /**
     * Only the one favorites group id is accepted; any other groupId returns null before a query
     * runs. filterValidMediaIds is called without orderBy, so the list keeps the favorites'
     * cloud_id DESC order, and queryCollectionLoop then steps through it.
     */
    @WorkerThread
    fun queryFavoriteAlbumLoop(
        currentId: Long, groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryFavoriteAlbumLoop -- groupId[$groupId], currentId[$currentId]")
        if ("2147483642" != groupId.toString()) {
            DefaultLogger.e(TAG, "queryFavoriteAlbumLoop -- groupId[$groupId] invalid")
            return null
        }
        val medias = queryFavoriteAlbumMediaIds(groupId.toString())?.let { filterValidMediaIds(it) }
        return queryCollectionLoop(medias, currentId)
    }

    /**
     * Collects cloud_id from each favorites row with a positive isFavorite, highest first; null
     * when the id differs or nothing is favorited.
     */
    fun queryFavoriteAlbumMediaIds(groupId: String): List<Long>? {
        if ("2147483642" != groupId) {
            return null
        }
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "favorites",
            columns = FAVORITE_IMAGE_COLUMNS,
            selection = "isFavorite NOT NULL AND isFavorite > 0",
            orderBy = "cloud_id DESC "
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use { cursor ->
            if (cursor.moveToFirst()) {
                mutableListOf<Long>().apply {
                    do {
                        add(cursor.getLong(1)) // cloud_id
                    } while (cursor.moveToNext())
                }
            } else {
                null
            }
        }
    }

    /**
     * 轮播规则：
     * 取小于currentId的最大id，没有则回到最大id
     */
    @WorkerThread
    fun queryAlbumLoop(
        currentId: Long,
        groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryAlbumLoop -- groupId[$groupId], currentId[$currentId]")
        // currentId and groupId are Longs formatted straight into the SQL, so the selection has no
        // placeholders and no arguments are passed.
        val currentParams = String.format(Locale.US, "%s < %s", BaseColumns._ID, currentId)
        val groupParams = String.format(Locale.US, "%s = %s", "localGroupId", groupId)
        val sub = "$BASE_CLOUD_SELECTION AND $groupParams"
        // The subquery repeats the full filter, so the maximum is the largest id still valid for
        // the widget, not the largest in the table.
        val maxItemParams = String.format(
            Locale.US,
            "%s = (SELECT MAX(%s) FROM %s WHERE %s)",
            BaseColumns._ID, BaseColumns._ID, "cloud", sub
        )
        // Example with group ids 10, 20 and 30: currentId 20 matches 30 as the maximum and 10 as
        // smaller, ordered 30 then 10, so 10 is picked; currentId 10 matches only 30, the
        // wrap-around result.
        val selection = "$sub AND ($maxItemParams OR $currentParams)"

        // Two rows are enough: at most the maximum plus the largest id below currentId are needed.
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "cloud",
            columns = IMAGE_COLUMNS,
            selection = selection,
            orderBy = "${BaseColumns._ID} DESC "/*orderBy是逆序*/,
            limit = 2
        )
        // An empty or fully filtered group yields no rows, hence null.
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                val data = mutableListOf<ImageEntity>()
                do {
                    data.add(convertToImageEntity(it))
                } while (it.moveToNext())
                // The first of at most two rows below currentId is taken, so a lone row (the
                // maximum) is the wrap-around result. When currentId is above every id in the
                // group, both rows lie below it and the largest id is returned.
                val result = data.firstOrNull { entity ->
                    (entity.id?.toLongOrNull() ?: currentId) < currentId
                } ?: data.firstOrNull()
                DefaultLogger.w(TAG, "queryAlbumLoop -- result[${result?.id}]")
                result
            } else {
                null
            }
        }
    }

    /**
     * Same algorithm as queryAlbumLoop applied to shareImage, using the share filter in both the
     * outer selection and the MAX subquery.
     */
    @WorkerThread
    fun queryShareAlbumLoop(
        currentId: Long,
        groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryShareAlbumLoop -- groupId[$groupId], currentId[$currentId]")
        val currentParams = String.format(Locale.US, "%s < %s", BaseColumns._ID, currentId)
        val groupParams = String.format(Locale.US, "%s = %s", "localGroupId", groupId)
        val sub = "$SHARE_BASE_CLOUD_SELECTION AND $groupParams"
        val maxItemParams = String.format(
            Locale.US,
            "%s = (SELECT MAX(%s) FROM %s WHERE %s)",
            BaseColumns._ID, BaseColumns._ID, "shareImage", sub
        )
        val selection = "$sub AND ($maxItemParams OR $currentParams)"
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "shareImage",
            columns = SHARE_IMAGE_COLUMNS,
            selection = selection,
            orderBy = "${BaseColumns._ID} DESC ", /*orderBy是逆序*/
            limit = 2
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                val data = mutableListOf<ImageEntity>()
                do {
                    data.add(convertToImageEntity(it))
                } while (it.moveToNext())
                // A row whose id does not parse counts as not below currentId, so it can only be
                // chosen through the firstOrNull fallback.
                val result = data.firstOrNull { entity ->
                    (entity.id?.toLongOrNull() ?: currentId) < currentId
                } ?: data.firstOrNull()
                DefaultLogger.w(TAG, "queryShareAlbumLoop -- result[${result?.id}]")
                result
            } else {
                null
            }
        }
    }

    /**
     * People, group and journey loops share one pattern: fetch member ids, keep those still valid
     * in cloud re-sorted by _id DESC, then advance with queryCollectionLoop; a null at either
     * stage gives null.
     */
    fun queryPeopleLoop(
        currentId: Long, groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryPeopleLoop -- groupId[$groupId], currentId[$currentId]")
        val medias = queryPeopleMediaIds(groupId.toString())?.let {
            filterValidMediaIds(it, "${BaseColumns._ID} DESC ") // 为了让最新的在最前面
        }
        return queryCollectionLoop(medias, currentId)
    }

    fun queryPeopleGroupLoop(
        currentId: Long, groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryPeopleGroupLoop -- groupId[$groupId], currentId[$currentId]")
        val medias = queryPeopleGroupMediaIds(groupId.toString())?.let {
            filterValidMediaIds(it, "${BaseColumns._ID} DESC ")
        }
        return queryCollectionLoop(medias, currentId)
    }

    fun queryJourneyLoop(
        currentId: Long, groupId: Long
    ): ImageEntity? {
        DefaultLogger.d(TAG, "queryJourneyLoop -- groupId[$groupId], currentId[$currentId]")
        // Journey members are re-sorted the same way, so rotation follows cloud _id rather than
        // the order kept in journey_member.
        val medias = queryJourneyMediaIds(groupId.toString())?.let {
            filterValidMediaIds(it, "${BaseColumns._ID} DESC ")
        }
        return queryCollectionLoop(medias, currentId)
    }

    /**
     * 轮播规则：
     * 取列表中currentId的下一个，到末尾或不存在时取第一个
     */
    fun queryCollectionLoop(
        medias: List<Long>?, currentId: Long
    ): ImageEntity? {
        if (medias.isNullOrEmpty()) {
            DefaultLogger.w(TAG, "queryCollectionLoop -- have no data for collection")
            return null
        }
        DefaultLogger.d(TAG, "queryCollectionLoop -- size[${medias.size}], medias[$medias]")
        // Example with medias [50, 40, 30]: currentId 40 sits at index 1, so 30 is next; currentId
        // 30 sits at index 2, steps to 3, which equals size and wraps to 50; an id absent from the
        // list also gives 50.
        var currentIndex = medias.indexOf(currentId)
        DefaultLogger.d(TAG, "queryCollectionLoop -- currentIndex[$currentIndex], currentId[$currentId]")
        if (currentIndex >= 0) {
            currentIndex++;
            if (currentIndex == medias.size) {
                currentIndex = 0
            }
        } else {
            // 特殊处理：当前图片不在列表中，取第一张
            currentIndex = 0
        }
        val targetId = medias[currentIndex]
        val defaultId = medias[0]
        DefaultLogger.d(TAG, "queryCollectionLoop -- targetIndex[$currentIndex], targetId[$targetId], defaultId[$defaultId]")
        // The first id goes along as fallback, so if the target row no longer passes
        // BASE_CLOUD_SELECTION the widget shows the head of the list instead of nothing.
        return querySpecificImage(targetId, defaultId)
    }

    /**
     * 过滤无效文件
     */
    fun filterValidMediaIds(mediaIds: List<Long>, orderBy: String? = null): List<Long>? {
        // The Long ids are joined into the IN list; callers only pass non-empty lists, since the
        // id queries return null instead of an empty list.
        val idSelection = String.format(Locale.US, "%s in (%s)", BaseColumns._ID, mediaIds.joinToString(","))
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "cloud",
            columns = IMAGE_COLUMNS,
            selection = "$BASE_CLOUD_SELECTION AND $idSelection",
            orderBy = orderBy
        )
        val result = GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use { cursor ->
            if (cursor.moveToFirst()) {
                convertToMediaIds(cursor)
            } else {
                null
            }
        }
        if (result.isNullOrEmpty()) {
            DefaultLogger.i(TAG, "filterValidMediaIds -- all media invalid for collection")
            return null
        }
        return if (orderBy == null) mediaIds.filter { result.contains(it) } else result
    }

    /**
     * Loads one picture by _id, returning null if the row is absent or fails BASE_CLOUD_SELECTION;
     * design mode uses this, so a stored pick that stops passing the filter leaves the widget
     * empty.
     */
    fun querySpecificImage(targetId: Long): ImageEntity? {
        val currentParams = String.format(Locale.US, "%s = %s", BaseColumns._ID, targetId)
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "cloud",
            columns = IMAGE_COLUMNS,
            selection = "$BASE_CLOUD_SELECTION AND $currentParams",
            limit = 1
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                val result = convertToImageEntity(it)
                DefaultLogger.w(TAG, "querySpecificImage -- targetId[$targetId], result[${result.id}]")
                result
            } else {
                null
            }
        }
    }

    /**
     * Fetches target and fallback in one query and prefers the target; equal ids go to the
     * single-id lookup. Returns null only when neither row passes the filter.
     */
    fun querySpecificImage(targetId: Long, defaultId: Long): ImageEntity? {
        if (targetId == defaultId) {
            return querySpecificImage(targetId)
        }
        val idIn = String.format(Locale.US, "%s in ('%s','%s')", BaseColumns._ID, targetId, defaultId)
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "cloud",
            columns = IMAGE_COLUMNS,
            selection = "$BASE_CLOUD_SELECTION AND $idIn",
            limit = 2
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                val data = mutableListOf<ImageEntity>()
                do {
                    data.add(convertToImageEntity(it))
                } while (it.moveToNext())
                // The rows come back without ORDER BY, so the target is found by comparing ids
                // rather than by position; when it is missing, the only row left is the default.
                val result = data.find { entity -> targetId.toString() == entity.id } ?: data.firstOrNull()
                DefaultLogger.w(TAG, "querySpecificImage -- targetId[$targetId], defaultId[$defaultId], result[${result?.id}]")
                result
            } else {
                null
            }
        }
    }

    /**
     * Share counterpart of querySpecificImage(Long), used in design mode for shared albums;
     * shared-album rotation goes through queryShareAlbumLoop instead.
     */
    fun querySpecificShareImage(targetId: Long): ImageEntity? {
        val currentParams = String.format(Locale.US, "%s = %s", BaseColumns._ID, targetId)
        val sqLiteQuery = buildSQLiteQuery(
            tableName = "shareImage",
            columns = SHARE_IMAGE_COLUMNS,
            selection = "$SHARE_BASE_CLOUD_SELECTION AND $currentParams",
            limit = 1
        )
        return GalleryDBHelper.getInstance().readableDatabase.query(sqLiteQuery).use {
            if (it.moveToFirst()) {
                val result = convertToImageEntity(it)
                DefaultLogger.w(TAG, "querySpecificShareImage -- targetId[$targetId], result[${result.id}]")
                result
            } else {
                null
            }
        }
    }

    @WorkerThread
    fun queryFavoriteAlbumName(): String? {
        return AlbumDataHelper.getFavoritesAlbumName()
    }

    /**
     * ============================================================================================
     * low level
     * ============================================================================================
     */

    /**
     * 列顺序需与 IMAGE_COLUMNS 一致
     */
    fun convertToImageEntity(cursor: Cursor): ImageEntity {
        val id = cursor.getLong(0)
        val localPath = cursor.getString(1) ?: ""
        // picPath falls back to the thumbnail path when localFile is NULL or empty, and then
        // carries whatever thumbnailFile holds.
        val picPath = if (localPath.isEmpty()) cursor.getString(2) else localPath
        val sha1 = cursor.getString(3)
        val picWidth = cursor.getInt(4)
        val picHeight = cursor.getInt(5)
        val picOrientation = cursor.getInt(6)

        val result = ImageEntity()
        // The id is kept as text, which is why the loop methods parse it back with toLongOrNull
        // and querySpecificImage compares it as a string.
        result.id = id.toString()
        result.picPath = picPath
        result.sha1 = sha1
        result.picWidth = picWidth
        result.picHeight = picHeight
        result.picOrientation = picOrientation
        return result
    }

    /**
     * 此时cursor.moveToFirst() 必须 true
     */
    fun convertToMediaIds(cursor: Cursor): List<Long> {
        // Reads only column 0, so every caller puts its id column first, whether _id, mediaId or
        // media_id.
        val result = mutableListOf<Long>()
        do {
            result.add(cursor.getLong(0))
        } while (cursor.moveToNext())
        return result
    }

    fun buildSQLiteQuery(
        tableName: String,
        columns: Array<String>,
        selection: String,
        selectionArgs: Array<String>? = null,
        orderBy: String? = null,
        limit: Int? = null
    ): SupportSQLiteQuery {
        // selectionArgs may be null for selections whose values are formatted into the text; the
        // builder takes the limit as a string.
        val queryBuilder =
            SupportSQLiteQueryBuilder.builder(tableName).columns(columns).selection(selection, selectionArgs)
        if (orderBy != null) {
            queryBuilder.orderBy(orderBy)
        }
        if (limit != null) {
            queryBuilder.limit(limit.toString())
        }
        return queryBuilder.create()
    }

}
