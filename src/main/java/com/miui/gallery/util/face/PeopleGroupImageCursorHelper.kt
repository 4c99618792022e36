/*
 * Filters a cursor of people groups down to groups whose cover image exists and is not in a hidden
 * or rubbish album, and repairs covers along the way. filterHiddenGroup drives the flow.
 * getGroupCoverHashMap collects each group's cover ids, loads the matching cloud media rows and
 * then their albums' attributes, and returns MediaInfo objects keyed by media id. Each group row
 * is then matched to its cover, either directly, through a server-id fallback, or through a newly
 * chosen default cover, and is copied into a MatrixCursor if it survives. Separately, getColumns
 * and wrapGroupImage widen group image rows with 16 media columns looked up by media id.
 */
package com.miui.gallery.util.face

import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.dto.Album
import com.miui.gallery.people.group.GroupImageInfo
import com.miui.gallery.people.group.GroupInfo
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.facecover.LocalFaceCoverManager
import com.miui.gallery.util.SafeDBUtil
import tv.danmaku.ijk.media.player.pragma.DebugLog

/**
 * Every member lives in the companion object, so the helper keeps no per-instance state; the maps
 * each step fills are passed in by the caller.
 */
class PeopleGroupImageCursorHelper {

    companion object {
        /**
         * The group image columns come first, followed by 16 cloud media columns; getColumns reads
         * those 16 by offset from GroupImageInfo.PROJECTION.size, so this order fixes both the
         * stored list order and the key at offset 6 (_id).
         */
        @JvmField
        val IMAGE_CLOUD_PROJECTION = GroupImageInfo.PROJECTION + arrayOf(
            "microthumbfile",
            "thumbnailFile",
            "mixedDateTime",
            "mimeType",
            "duration",
            "exifOrientation",
            "_id",
            "sha1",
            "localFile",
            "serverId",
            "location",
            "specialTypeFlags",
            "size",
            "exifImageWidth",
            "exifImageLength",
            "specialTypeFlagsNew"
        )

        /**
         * The column order matters: createMediaInfoFromCursor reads indices 0 to 9 positionally,
         * so inserting or moving a name here shifts every MediaInfo field.
         */
        private val mediaProjection = arrayOf<String>(
            "thumbnailFile",
            "localFile",
            "sha1",
            "size",
            "serverId",
            "serverStatus",
            "localFlag",
            "localGroupId",
            "mimeType",
            "exifOrientation",
            "attributes",
            "_id")

        fun getMediaProjection(): Array<String> {
            return mediaProjection
        }

        /**
         * The cursor must already sit on its first row; processCursor leaves it past the last row,
         * which is why filterHiddenGroup rewinds afterwards. Values are keyed by the cloud _id as
         * a string.
         */
        fun getGroupCoverHashMap(cursor: Cursor): HashMap<String, MediaInfo> {
            val coverHashMap = hashMapOf<String, MediaInfo>()
            val infoHashMap = hashMapOf<String, Long>()
            val mids = mutableSetOf<String>()
            val serverIds = mutableSetOf<String>()

            processCursor(cursor, mids, serverIds)

            // The argument order must follow the clause order. For example, mids {"12"} and
            // serverIds {"s1"} give "_id IN (?) OR serverId IN (?)" with args ["12","s1"].
            val mediaIdArray = (mids + serverIds).toTypedArray()
            val strBuilder = getStringBuilderForList(mids.toList(), "_id")
            val serverIdBuilder = getStringBuilderForList(serverIds.toList(), "serverId")

            val localGroupIds: MutableSet<String> = mutableSetOf()

            // This query fills coverHashMap and, as a side effect, collects the album ids that the
            // album query below needs.
            queryMediaData("$strBuilder OR $serverIdBuilder", mediaIdArray ,localGroupIds,coverHashMap)

            val attributesBuilder = getStringBuilderForList(localGroupIds.toList(), "_id")
            val localGroupIdArray = localGroupIds.toTypedArray()

            // This runs second because it depends on the localGroupIds gathered by queryMediaData.
            queryAlbumData(attributesBuilder,localGroupIdArray,infoHashMap)

            // This copies the album attributes onto each cover; covers whose album was not found
            // keep -1.
            getAttributesForGroupId(infoHashMap, coverHashMap)

            return coverHashMap
        }


        /**
         * The do-while reads the current row before moving, so the caller must have called
         * moveToFirst on a non-empty cursor. Null ids are skipped, and the sets drop duplicate
         * covers shared by several groups.
         */
        fun processCursor(cursor: Cursor, mediaIds: MutableSet<String>, serverIds: MutableSet<String>) {
            do {
                val serverId = cursor.getString(cursor.getColumnIndex("coverServerId"))
                val mediaId = cursor.getString(cursor.getColumnIndex("coverMediaId"))
                serverId?.let {
                    serverIds.add(it)
                }
                mediaId?.let {
                    mediaIds.add(it)
                }
            } while (cursor.moveToNext())
        }

        /**
         * Each matching cloud row becomes a MediaInfo through getMediaInfoByCursor; a null or
         * empty result leaves both collections unchanged.
         */
        fun queryMediaData(
            whereClause: String,
            mediaIds: Array<String>,
            localGroupIds: MutableSet<String>,
            coverHashMap: HashMap<String, MediaInfo>
        ) {
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                getMediaProjection(),
                whereClause,
                mediaIds,
                null,
            ) { cursor ->
                if (cursor == null || !cursor.moveToFirst()) {
                    DefaultLogger.i("PeopleGroupImageCursorHelper", "cursor is null or cursor is empty")
                    return@safeQuery
                }

                do {
                    getMediaInfoByCursor(cursor,localGroupIds,coverHashMap)
                } while (cursor.moveToNext())
            }
        }

        /**
         * A null _id is turned into -1 and the row is skipped, so no cover is ever stored under
         * the key "-1" by this path.
         */
        fun getMediaInfoByCursor(
            cursor: Cursor,
            localGroupIds: MutableSet<String>,
            coverHashMap: HashMap<String, MediaInfo>
        ) {
            val columnIndex = cursor.getColumnIndex("_id")
            val mediaId = (if (cursor.isNull(columnIndex)) null else cursor.getLong(columnIndex)) ?: -1L
            if (mediaId != -1L) {
                val mediaInfo =  createMediaInfoFromCursor(cursor, mediaId)

                processMediaItem(mediaInfo.localGroupId, mediaId, mediaInfo, localGroupIds = localGroupIds, coverHashMap =coverHashMap)
            }
        }

        /**
         * Fields are read by position in mediaProjection order. Attributes starts at -1, meaning
         * "album unknown", until getAttributesForGroupId fills it in.
         */
        fun createMediaInfoFromCursor(cursor: Cursor, mediaId: Long): MediaInfo {
            return MediaInfo(
                mediaId = mediaId,
                thumbnailFile = getCursorString(cursor, 0),
                localFile = getCursorString(cursor, 1),
                sha1 = getCursorString(cursor, 2),
                size = getCursorString(cursor, 3),
                serverId = getCursorString(cursor, 4),
                serverStatus = getCursorString(cursor, 5),
                localFlag = getCursorString(cursor, 6),
                localGroupId = getCursorString(cursor, 7),
                mimeType = getCursorString(cursor, 8),
                exifOrientation = getCursorString(cursor, 9),
                attributes = -1
            )
        }

        // Helper method to get string from cursor with null check
        fun getCursorString(cursor: Cursor, index: Int): String {
            // Null columns become "", so MediaInfo strings built here are never null. An empty
            // localFlag is later turned into -1 by filterHiddenGroup.
            val value = cursor.getString(index)
            return if (value == null) "" else value
        }

        /**
         * This records the cover's album id for the album query, then stores the cover itself.
         */
        fun processMediaItem(localGroupId: String, mediaId: Long, mediaInfo: MediaInfo, localGroupIds: MutableSet<String>, coverHashMap: HashMap<String, MediaInfo>) {
            addLocalGroupIdIfNotEmpty(localGroupId, localGroupIds)
            storeMediaInfo(mediaId, mediaInfo, coverHashMap)
        }

        /**
         * Empty album ids are skipped so they never become selection arguments of the album query.
         */
        fun addLocalGroupIdIfNotEmpty(localGroupId: String?, localGroupIdArray: MutableSet<String>) {
            if (!TextUtils.isEmpty(localGroupId)) {
                localGroupIdArray.add(localGroupId!!)
            }
        }

        /**
         * A later row with the same _id replaces the earlier entry.
         */
        fun storeMediaInfo(mediaId: Long, mediaInfo: MediaInfo, coverHashMap: HashMap<String, MediaInfo>) {
            coverHashMap[mediaId.toString()] = mediaInfo
        }

        /**
         * This fills infoHashMap with album _id mapped to attributes. Rows with an empty _id are
         * ignored, and an empty id list produces "1=0", which matches nothing.
         */
        fun queryAlbumData(attributesBuilder: StringBuilder,localGroupIdArray: Array<String>,infoHashMap: HashMap<String, Long>) {
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Album.URI,
                arrayOf("attributes", "_id"),
                attributesBuilder.toString(),
                localGroupIdArray, null,
            ) { cursor ->
                if (cursor == null || !cursor.moveToFirst()) return@safeQuery
                do {
                    val localGroupId = cursor.getString(cursor.getColumnIndex("_id"))
                    if (!TextUtils.isEmpty(localGroupId)) {
                        val attributes = cursor.getLong(cursor.getColumnIndex("attributes"))
                        localGroupId?.let { infoHashMap[localGroupId] = attributes }
                    }
                } while (cursor.moveToNext())
            }
        }

        /**
         * This builds a placeholder IN clause, for example ["5","9"] with "_id" gives "_id IN
         * (?,?)". An empty list gives "1=0", which stays valid SQL, matches nothing and uses no
         * selection arguments.
         */
        fun getStringBuilderForList(list: List<String>, action: String): StringBuilder {
            if (list.isEmpty()) return StringBuilder("1=0")
            return StringBuilder("$action IN (").append(
                list.joinToString(separator = ",") { "?" }
            ).append(")")
        }

        /**
         * This mutates the MediaInfo objects in place; a cover whose localGroupId has no album row
         * keeps attributes = -1.
         */
        fun getAttributesForGroupId(infoHashMap: HashMap<String, Long>, coverHashMap: HashMap<String, MediaInfo>) {
            coverHashMap.values.forEach { mediaInfo ->
                infoHashMap[mediaInfo.localGroupId]?.let {
                    mediaInfo.attributes = it
                }
            }
        }

        /**
         * mediaId, serverId, localGroupId and attributes are mutable because filterHiddenGroup
         * rewrites them when it swaps a deleted cover for a default one.
         */
        data class MediaInfo(
            var mediaId: Long,
            val thumbnailFile: String?,
            val localFile: String?,
            val sha1: String?,
            val size: String?,
            var serverId: String?,
            val serverStatus: String?,
            val localFlag: String?,
            var localGroupId: String,
            val mimeType: String,
            val exifOrientation: String,
            var attributes: Long,
        )

        /**
         * This is a linear scan returning the first value whose serverId matches. HashMap
         * iteration order is unspecified, so if several covers share a serverId, any one of them
         * may be returned.
         */
        fun getMediaInfoForServerId(
            serverId: String?,
            coverHashMap: HashMap<String, MediaInfo>?,
        ): MediaInfo? {
            // 遍历 coverHashMap 中的所有值
            if (coverHashMap.isNullOrEmpty() || serverId.isNullOrEmpty()) return null
            for (mediaInfo in coverHashMap.values) {
                // 检查当前的 serverId 是否匹配
                if (serverId.equals(mediaInfo.serverId)) {
                    return mediaInfo // 找到匹配的 serverId，返回对应的 MediaInfo
                }
            }
            return null // 如果未找到匹配的 serverId，返回 null
        }

        /**
         * mediaColumns is expected in the shape getColumns returns: cloud _id mapped to a list of
         * 16 values.
         */
        fun wrapGroupImage(
            result: MatrixCursor,
            cursor: Cursor,
            mediaColumns: Map<String, List<Any>>,
        ) {
            // The loop reads before checking, so an empty cursor adds nothing.
            if (!cursor.moveToFirst()) return

            do {
                val data = arrayOfNulls<Any>(IMAGE_CLOUD_PROJECTION.size)
                // The media id is taken from the third column of the group image cursor and used
                // as the string key into mediaColumns.
                val mediaId = cursor.getInt(2)

                // Copy values from the original cursor
                GroupImageInfo.PROJECTION.indices.forEach { index ->
                    data[index] = cursor.getString(cursor.getColumnIndex(GroupImageInfo.PROJECTION[index]))
                }

                // Retrieve additional data from mediaColumns
                mediaColumns[mediaId.toString()]?.takeIf { it.size == 16 }?.let {
                    // The 16 media values go into slots 8 to 23. The size check ensures every
                    // index read here exists; rows without a match keep null in these slots.
                    data[8] = it[0]
                    data[9] = it[1]
                    data[10] = it[2]
                    data[11] = it[3]
                    data[12] = it[4]
                    data[13] = it[5]
                    data[14] = it[6]
                    data[15] = it[7]
                    data[16] = it[8]
                    data[17] = it[9]
                    data[18] = it[10]
                    data[19] = it[11]
                    data[20] = it[12]
                    data[21] = it[13]
                    data[22] = it[14]
                    data[23] = it[15]
                }

                // Each source row produces exactly one output row, whether or not media data was
                // found.
                result.addRow(data)
            } while (cursor.moveToNext())
        }


        /**
         * medias is pasted into the IN clause as-is with no selection arguments, so it must be a
         * comma-separated id list; for example, "3,7" gives "_id IN (3,7)".
         */
        fun getColumns(medias: String): Map<String, List<Any>> {
            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                IMAGE_CLOUD_PROJECTION,
                "_id IN (${medias})", null, null
            ) { cursor ->
                val ret = mutableMapOf<String?, List<Any?>>()

                // Check if cursor is null before processing
                if (cursor == null) {
                    return@safeQuery ret
                }

                // Entries are keyed by the appended _id column and hold the 16 appended columns in
                // projection order. A null column is stored as "".
                val base = GroupImageInfo.PROJECTION.size
                // A fresh query cursor starts before the first row, so moveToNext alone visits
                // every row.
                while (cursor.moveToNext()) {
                    // Offset 6 of the appended columns is _id, so each entry is keyed by media id,
                    // matching the lookup in wrapGroupImage.
                    val key = cursor.getString(base + 6)
                    // Null columns are stored as empty strings
                    val list = listOf(
                        cursor.getString(base + 0) ?: "",
                        cursor.getString(base + 1) ?: "",
                        cursor.getString(base + 2) ?: "",
                        cursor.getString(base + 3) ?: "",
                        cursor.getString(base + 4) ?: "",
                        cursor.getString(base + 5) ?: "",
                        cursor.getString(base + 6) ?: "",
                        cursor.getString(base + 7) ?: "",
                        cursor.getString(base + 8) ?: "",
                        cursor.getString(base + 9) ?: "",
                        cursor.getString(base + 10) ?: "",
                        cursor.getString(base + 11) ?: "",
                        cursor.getString(base + 12) ?: "",
                        cursor.getString(base + 13) ?: "",
                        cursor.getString(base + 14) ?: "",
                        cursor.getString(base + 15) ?: ""
                    )
                    // Duplicate _id rows overwrite each other, leaving one entry per media id.
                    ret[key] = list
                }

                return@safeQuery ret
            } as Map<String, List<Any>>
        }

        /**
         * This returns a new cursor in GroupInfo.PROJECTION order containing only the groups that
         * pass the cover checks; a null or empty input gives an empty cursor.
         */
        fun filterHiddenGroup(cursor: Cursor?, ): MatrixCursor {
            val result = MatrixCursor(GroupInfo.PROJECTION)

            // 提前返回以减少嵌套
            if (cursor == null || !cursor.moveToFirst()) return result

            // This is the only bulk lookup; all per-group checks below read from this map, apart
            // from the queries made for replacement covers.
            val coverHashMap = getGroupCoverHashMap(cursor)

            if (coverHashMap == null) {
                DebugLog.e("PeopleGroupImageCursorHelper", "filterHiddenGroup coverHashMap is null")
                return result
            }

            // A rewind is required here because processCursor already moved the cursor past its
            // last row.
            cursor.moveToFirst()
            do {
                val coverMediaId = cursor.getLong(cursor.getColumnIndex("coverMediaId"))
                val groupId = cursor.getString(cursor.getColumnIndex("localId"))
                val coverServerId = cursor.getString(cursor.getColumnIndex("coverServerId"))

                // The key is the string form of coverMediaId, matching how storeMediaInfo keyed
                // the map.
                var coverMediaInfo = coverHashMap[coverMediaId.toString()]

                // If the cover media id is not in the map, fall back to the group's coverServerId. An
                // empty serverId or "0" means there is nothing to match.
                if(coverMediaInfo == null && !TextUtils.isEmpty(coverServerId) && !TextUtils.equals("0", coverServerId)) {
                    // This fallback is used when the stored cover media id no longer matches a
                    // cloud row but the server id still does.
                    val coverMediaInfo1 = getMediaInfoForServerId(coverServerId.toString(),coverHashMap)
                    if (coverMediaInfo1 != null && coverMediaInfo1.mediaId != -1L) {
                        // The found cover is cached under the group's old coverMediaId, so other
                        // groups pointing to the same stale id reuse it without searching again.
                        coverHashMap[coverMediaId.toString()] = coverMediaInfo1
                        val values = ContentValues()
                        values.put("coverMediaId", coverMediaInfo1.mediaId)
                        values.put("localFlag", 128)
                        // The repaired coverMediaId is written back to the group row along with
                        // localFlag 128; only the update count is logged.
                        val updateCount = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI,values, "localId = \"" + groupId + "\"", null)

                        DefaultLogger.w("PeopleGroupImageCursorHelper", "updateFaces: update serverId is " + coverServerId + " result is " + updateCount)
                        coverMediaInfo = coverMediaInfo1
                    }
                }

                if(coverMediaInfo == null) {
                    DefaultLogger.i("PeopleGroupImageCursorHelper", "media not exist for media: $coverMediaId")
                    // Inside a do-while, continue jumps to the while condition, so the cursor
                    // still advances; the group is left out of the result.
                    continue
                }

                val serverStatus = coverMediaInfo.serverStatus
                val localFlagStr = coverMediaInfo.localFlag
                // An empty localFlag, which getCursorString produces from null, becomes -1 before
                // being passed to isDeleted.
                val localFlag = if(TextUtils.isEmpty(localFlagStr)) -1 else localFlagStr!!.toInt()
                if (FaceCursorHelper.isDeleted(serverStatus, localFlag)) {
                    // The deleted cover's group image rows get localFlag 4 before a new cover is
                    // picked.
                    val values = ContentValues()
                    values.put("localFlag", 4)
                    SafeDBUtil.safeUpdate(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                        values,
                        "mediaId = " + coverMediaInfo.mediaId,
                        null
                    )

                    // groupId holds the group's localId and must parse as a Long here.
                    val chooseMap = LocalFaceCoverManager.chooseDefaultCoverForGroup(groupId!!.toLong())
                    if(chooseMap == null) {
                        DebugLog.e("PeopleGroupImageCursorHelper", "filterHiddenGroup chooseDefaultCoverForGroup fail")
                        continue
                    }

                    // The group is dropped only when there is neither a usable media id (non-null,
                    // non-zero) nor a server id.
                    if(chooseMap.first == null || chooseMap.first == 0L) {
                        if(chooseMap.second == null) {
                            DebugLog.e("PeopleGroupImageCursorHelper", "filterHiddenGroup chooseDefaultCoverForGroup fail")
                            continue
                        }
                    }

                    // A missing first value becomes 0, so the _id lookups below then find no row
                    // and fall back to 0.
                    coverMediaInfo.mediaId = chooseMap.first ?: 0

                    coverMediaInfo.serverId = chooseMap.second?.toString()?: ""

                    // This looks up the new cover's album id, defaulting to 0 when the media row
                    // is absent, which gives localGroupId "0".
                    coverMediaInfo.localGroupId = (SafeDBUtil.safeQuery(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.Cloud.CLOUD_URI,
                        arrayOf("localGroupId"),
                        "_id = " + coverMediaInfo.mediaId,
                        null, null
                    ) { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            0L  // 默认返回 0
                        }
                    } as Long).toString()

                    // This reads the attributes of that album, defaulting to 0 when no album row
                    // matches.
                    coverMediaInfo.attributes = (SafeDBUtil.safeQuery(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.Album.URI,
                        arrayOf("attributes"),
                        "_id = " + coverMediaInfo.localGroupId,
                        null, null
                    ) { cursor ->
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            0L
                        }
                    }) as Long
                }

                // This is -1 when the cover's album was never found, 0 or a queried value for a
                // replaced cover, and otherwise the album's attributes.
                val attributes = coverMediaInfo.attributes

                // A cover with attributes -1 (album unknown) is kept; only known hidden or rubbish
                // albums drop the group.
                if ((Album.isHiddenAlbum(attributes) || Album.isRubbishAlbum(attributes)) && attributes != -1L) {
                    DefaultLogger.w("PeopleGroupImageCursorHelper", "album is hidden mediaId is ${coverMediaInfo.mediaId}")
                    continue
                }

                // Add row directly to result
                val row = arrayOfNulls<Any>(GroupInfo.PROJECTION.size)
                // The slot order must follow GroupInfo.PROJECTION. Slots 7 and 8 take the cover
                // from MediaInfo, so a repaired or replaced cover shows up in the result.
                row[0] = cursor.getLong(cursor.getColumnIndex("_id"))
                row[1] = cursor.getString(cursor.getColumnIndex("groupName"))
                row[2] = groupId
                row[3] = cursor.getString(cursor.getColumnIndex("serverId"))
                row[4] = cursor.getInt(cursor.getColumnIndex("type"))
                row[5] = cursor.getInt(cursor.getColumnIndex("localFlag"))
                row[6] = cursor.getInt(cursor.getColumnIndex("visibilityType"))
                row[7] = coverMediaInfo.mediaId
                row[8] = coverMediaInfo.serverId
                row[9] = cursor.getString(cursor.getColumnIndex("eTag"))
                row[10] = cursor.getString(cursor.getColumnIndex("peopleIdJson"))
                row[11] = cursor.getString(cursor.getColumnIndex("serverStatus"))
                row[12] = cursor.getInt(cursor.getColumnIndex("imageCount"))
                result.addRow(row)
            } while (cursor.moveToNext())

            // The rows appear in the input cursor's order, minus any groups that were skipped.
            return result
        }
    }
}
