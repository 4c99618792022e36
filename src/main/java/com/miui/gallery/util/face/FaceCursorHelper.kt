/*
 * Builds a filtered face list in a MatrixCursor with the FACE_CLOUD layout. Each face row from a
 * source Cursor is joined with its media's file, hash, size, status and album attributes.
 * resetCursor drives the work. It first calls getFaceCoverHashMap, which reads every source row
 * and batch-queries the cloud and album tables into a HashMap of MediaInfo keyed by media id text.
 * It then calls createColum once per row, and createColum reads that map and may add entries to
 * it. The source cursor's position is shared state: the map builder needs it on a row and leaves
 * it past the end, so resetCursor moves it back to the first row before the second pass. Rows with
 * no faces, no media, or a hidden or rubbish album are left out.
 */
package com.miui.gallery.util.face

import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.FeatureEntity
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.model.PeopleContactInfo
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.provider.facecover.LocalFaceCoverManager
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.BitmapUtils
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil

class FaceCursorHelper {

    companion object {

        /**
         * Media details for one face row. mediaId and attributes use -1 to mean unset. attributes
         * stays -1 until getAttributesForGroupId finds album attributes for localGroupId. serverId
         * is a var because a chosen face cover can overwrite it.
         */
        class MediaInfo(
            var mediaId: Long = -1L,
            val thumbnailFile: String?,
            val localFile: String?,
            val sha1: String?,
            val size: String?,
            var serverId: String?,
            val serverStatus: String?,
            val localFlag: String?,
            val localGroupId: String?,
            val mimeType: String?,
            val exifOrientation: String?,
            var attributes: Long = -1L
        )

        /**
         * The first 30 columns of every face row, at positions 0 to 29, such as leftTopX at 12,
         * serverId at 24 and clusterType at 29. "serverClusterId" appears at both 23 and 27.
         * createColum fills both positions by name, so they get the same column value.
         */
        @JvmField
        val FACE_PROJECTION: Array<String> = arrayOf(
            "_id",
            "faceId",
            "mediaId",
            "mediaType",
            "startTime",
            "endTime",
            "keyFaceFrame",
            "keyPoint",
            "angle",
            "confidence",
            "age",
            "smile",
            "leftTopX",
            "leftTopY",
            "rightBottomX",
            "rightBottomY",
            "groupId",
            "version",
            "relationType",
            "faceName",
            "peopleContactJsonInfo",
            "relationText",
            "syncFlag",
            "serverClusterId",
            "serverId",
            "faceFlag",
            "originGroupId",
            "serverClusterId",
            "faceCount",
            "clusterType"
        )

        /**
         * Same as FACE_PROJECTION with exifOrientation added at position 30, giving 31 columns.
         */
        @JvmField
        val FACE_PROJECTION_WITH_ORIENTATION: Array<String> =
            FACE_PROJECTION.plus(arrayOf("exifOrientation"))

        /**
         * Layout of the rows createColum builds: 37 columns, with media fields at 30 to 36.
         * "serverId" now appears twice, at 24 from the face projection and at 34 from the media
         * fields, so indexOf and lastIndexOf give different positions.
         */
        @JvmField
        val FACE_CLOUD: Array<String> =
            FACE_PROJECTION.plus(
                arrayOf(
                    "thumbnailFile",
                    "localFile",
                    "sha1",
                    "size",
                    "serverId",
                    "mimeType",
                    "exifOrientation"
                )
            )

        /**
         * Its own projection, not derived from FACE_PROJECTION, so none of the COLUMN_INDEX
         * constants below apply to it.
         */
        @JvmField
        val FACE_CLOUD_GROUP: Array<String> = arrayOf(
            "_id",
            "thumbnailFile",
            "localFile",
            "localGroupId",
            "microthumbfile"
        )

        /**
         * Also a separate projection; the positional COLUMN_INDEX constants below don't match its
         * column order.
         */
        @JvmField
        val FACE_CLOUD_GROUP_FOR_ME_EDITOR: Array<String> = arrayOf(
            "groupId",
            "faceId",
            "leftTopX",
            "leftTopY",
            "rightBottomX",
            "rightBottomY",
            "angle",
            "_id",
            "thumbnailFile",
            "localFile",
            "microthumbfile",
            "realSize"
        )

        /**
         * Positions are fixed when the class loads: the four corners resolve to 12, 13, 14 and 15,
         * relationType to 18 and faceName to 19.
         */
        @JvmField
        val COLUMN_INDEX_LEFT_TOP_X: Int = FACE_PROJECTION.indexOf("leftTopX")
        @JvmField
        val COLUMN_INDEX_LEFT_TOP_Y: Int = FACE_PROJECTION.indexOf("leftTopY")
        @JvmField
        val COLUMN_INDEX_RIGHT_BOTTOM_X: Int = FACE_PROJECTION.indexOf("rightBottomX")
        @JvmField
        val COLUMN_INDEX_RIGHT_BOTTOM_Y: Int = FACE_PROJECTION.indexOf("rightBottomY")
        @JvmField
        val COLUMN_INDEX_RELATION_TYPE: Int = FACE_PROJECTION.indexOf("relationType")
        @JvmField
        val COLUMN_INDEX_FACE_NAME: Int = FACE_PROJECTION.indexOf("faceName")
        /**
         * FACE_CLOUD positions 30 (thumbnailFile), 31 (localFile), 32 (sha1) and 33 (size). They
         * are valid only for cursors with that exact column order.
         */
        val COLUMN_INDEX_THUMBNAIL_FILE: Int = FACE_CLOUD.indexOf("thumbnailFile")
        val COLUMN_INDEX_LOCAL_FILE: Int = FACE_CLOUD.indexOf("localFile")
        @JvmField
        val COLUMN_INDEX_SHA1: Int = FACE_CLOUD.indexOf("sha1")
        @JvmField
        val COLUMN_INDEX_SIZE: Int = FACE_CLOUD.indexOf("size")
        /**
         * indexOf returns the first match, so this is 24, the face-side serverId, not the
         * media-side serverId at 34.
         */
        @JvmField
        val COLUMN_INDEX_SERVER_ID: Int = FACE_CLOUD.indexOf("serverId")

        /**
         * Reads column 0 by position, which is "_id" in every projection here.
         */
        @JvmStatic
        fun getId(cursor: Cursor?): Int? {
            return cursor?.getInt(0)
        }

        fun getFaceId(cursor: Cursor?): Long? {
            return cursor?.getLong(cursor.getColumnIndex("faceId"))
        }

        @JvmStatic
        fun getGroupId(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("groupId"))
        }

        /**
         * A null cursor counts as 0 faces, unlike the other getters, which return null.
         */
        @JvmStatic
        fun getFaceCount(cursor: Cursor?): Int {
            return if (cursor == null) 0 else cursor.getInt(cursor.getColumnIndex("faceCount"))
        }

        /**
         * Returns an all-zero rect with undefined orientation when the cursor is null or any
         * corner column is absent.
         */
        @JvmStatic
        fun getFaceRegionRectF(cursor: Cursor?): FaceRegionRectF {
            if (cursor == null) return FaceRegionRectF(0F, 0F, 0F, 0F, ExifInterface.ORIENTATION_UNDEFINED)
            val leftTopXCol = cursor.getColumnIndex("leftTopX")
            val leftTopYCol = cursor.getColumnIndex("leftTopY")
            val rightBottomXCol = cursor.getColumnIndex("rightBottomX")
            val rightBottomYCol = cursor.getColumnIndex("rightBottomY")
            if (leftTopXCol < 0 || leftTopYCol < 0 || rightBottomXCol < 0 || rightBottomYCol < 0) {
                return FaceRegionRectF(0F, 0F, 0F, 0F, ExifInterface.ORIENTATION_UNDEFINED)
            }
            // Formats the region decoder doesn't support also get the empty rect, before the
            // coordinates are read.
            if (!BitmapUtils.isRegionDecoderSupported(getMimeType(cursor))) {
                return FaceRegionRectF(0F, 0F, 0F, 0F, ExifInterface.ORIENTATION_UNDEFINED)
            }
            val leftTopX = cursor.getFloat(leftTopXCol)
            val leftTopY = cursor.getFloat(leftTopYCol)
            val rightBottomX = cursor.getFloat(rightBottomXCol)
            val rightBottomY = cursor.getFloat(rightBottomYCol)
            // Coordinates up to 1 are treated as fractions of the image. For example, 0.2, 0.3,
            // 0.5, 0.6 gives that rect, tagged with the cluster type. If any value is above 1,
            // such as 120, the result is a zero rect carrying only the EXIF orientation.
            return if (leftTopX > 1 || leftTopY > 1 || rightBottomX > 1 || rightBottomY > 1) {
                FaceRegionRectF(0F, 0F, 0F, 0F, getExifIntOrientation(cursor))
            } else FaceRegionRectF(
                leftTopX,
                leftTopY,
                rightBottomX,
                rightBottomY,
                ExifInterface.ORIENTATION_UNDEFINED
            ).also {
                // Passes the face type on, so pet clusters are marked as pets on the returned
                // rect.
                it.setFaceType(getClusterType(cursor))
            }
        }

        @JvmStatic
        fun getRelationText(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("relationText"))
        }

        /**
         * A null cursor gives the "unknown" relation type instead of null.
         */
        @JvmStatic
        fun getRelationType(cursor: Cursor?): Int {
            return cursor?.getInt(cursor.getColumnIndex("relationType"))
                ?: PeopleContactInfo.Relation.unknown.relationType
        }

        @JvmStatic
        fun getFaceName(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("faceName"))
        }

        @JvmStatic
        fun getServerClusterId(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("serverClusterId"))
        }

        @JvmStatic
        fun getMediaId(cursor: Cursor?): Int? {
            return cursor?.getInt(cursor.getColumnIndex("mediaId"))
        }

        fun getExifOrientation(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("exifOrientation"))
        }

        @JvmStatic
        fun getServerId(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("serverId"))
        }

        /**
         * Parses the EXIF orientation text as an Int. "6" gives 6. Null or text that doesn't
         * parse, such as "abc", falls back to ORIENTATION_NORMAL because the exception is caught.
         */
        @JvmStatic
        fun getExifIntOrientation(cursor: Cursor?): Int {
            return try {
                getExifOrientation(cursor)?.toInt() ?: ExifInterface.ORIENTATION_NORMAL
            } catch (e: Exception) {
                ExifInterface.ORIENTATION_NORMAL
            }
        }

        @JvmStatic
        fun getPeopleContactJsonInfo(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("peopleContactJsonInfo"))
        }

        /**
         * The size is stored as text and converted with toLong, which throws NumberFormatException
         * on empty or non-numeric text.
         */
        @JvmStatic
        fun getFileSize(cursor: Cursor?): Long? {
            return cursor?.getString(cursor.getColumnIndex("size"))?.toLong()
        }

        @JvmStatic
        fun getThumbnailPath(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("thumbnailFile"))
        }

        @JvmStatic
        fun getLocalFilePath(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("localFile"))
        }

        /**
         * Appends the media id as the last path segment of the cloud URI, so media id 42 gives
         * CLOUD_URI/42. A null cursor gives null.
         */
        @JvmStatic
        fun getThumbnailDownloadUri(cursor: Cursor?): Uri? {
            return getMediaId(cursor)?.let { mediaId ->
                ContentUris.withAppendedId(
                    GalleryContract.Cloud.CLOUD_URI,
                    mediaId.toLong()
                )
            }
        }

        @JvmStatic
        fun getMimeType(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("mimeType"))
        }

        @JvmStatic
        fun getSha1(cursor: Cursor?): String? {
            return cursor?.getString(cursor.getColumnIndex("sha1"))
        }

        /**
         * A null cursor or null column gives "", so isPetCluster is false in both cases.
         */
        @JvmStatic
        fun getClusterType(cursor: Cursor?): String {
            return cursor?.getString(cursor.getColumnIndex("clusterType"))
                ?: ""
        }

        @JvmStatic
        fun isPetCluster(cursor: Cursor?): Boolean {
            return TextUtils.equals(getClusterType(cursor), "PET")
        }

        /**
         * Copies the first 37 columns by position, as strings. The source cursor must already use
         * the FACE_CLOUD column order, or values land under the wrong names.
         */
        @JvmStatic
        fun add2MatrixCursor(mc: MatrixCursor, cursor: Cursor) {
            val row = arrayOfNulls<Any>(FACE_CLOUD.size)
            for (index in FACE_CLOUD.indices) {
                row[index] = cursor.getString(index)
            }
            mc.addRow(row)
        }

        /**
         * MICRO only when both the thumbnail and local file paths at positions 30 and 31 are
         * empty; otherwise THUMBNAIL. The cursor must use the FACE_CLOUD layout.
         */
        @JvmStatic
        fun getThumbnailDownloadType(cursor: Cursor): DownloadType {
            return if (TextUtils.isEmpty(cursor.getString(COLUMN_INDEX_THUMBNAIL_FILE)) &&
                TextUtils.isEmpty(cursor.getString(COLUMN_INDEX_LOCAL_FILE))
            ) DownloadType.MICRO else DownloadType.THUMBNAIL
        }

        /**
         * Fills maxCursor with the visible rows. An empty or null source leaves maxCursor without
         * rows and without extras.
         */
        @JvmStatic
        fun resetCursor(cursor: Cursor?, maxCursor: MatrixCursor) {
            if (cursor == null) return
            val time = System.currentTimeMillis()
            if (cursor.moveToFirst()) {
                val extras = Bundle()
                // Records the row count before filtering, so readers of the extras can compare it
                // with the rows actually added.
                extras.putInt("originalDataSize", cursor.count)
                maxCursor.extras = extras
                // Consumes the cursor to its end while collecting ids.
                val faceCoverMap = getFaceCoverHashMap(cursor)
                // This second moveToFirst is required; without it, the loop below would start past
                // the last row and add nothing.
                if (cursor.moveToFirst()) {
                    do {
                        createColum(cursor, maxCursor, faceCoverMap)
                    } while (cursor.moveToNext())
                }
            }
            DefaultLogger.i("FaceCursorHelper", "resetCursor cost:" + (System.currentTimeMillis() - time))
        }

        /**
         * False when the faceCount column is missing or its value is 0 or less, so such clusters
         * are dropped.
         */
        fun shouldVisible(cursor: Cursor): Boolean {
            val faceCountIndex = cursor.getColumnIndex("faceCount")
            if (faceCountIndex == -1) return false
            return cursor.getInt(faceCountIndex) > 0
        }

        /**
         * Precondition: the cursor sits on a row, because the do-while reads before it moves. The
         * map keys are cloud _id values as text. Album attributes are merged into the entries
         * before the map is returned.
         */
        fun getFaceCoverHashMap(cursor: Cursor): HashMap<String, MediaInfo> {
            val mediaIdMap = HashMap<String, MediaInfo>()
            val attributesMap = HashMap<String, Long>()
            val groupIdList = mutableSetOf<String>()
            val serverIdList = mutableSetOf<String>()
            var serverId: String?
            var mediaId: String?
            do {
                // Media ids and server ids go into sets, so repeated faces of one photo add one
                // query argument.
                serverId = cursor.getString(cursor.getColumnIndex("serverId"))
                mediaId = cursor.getString(cursor.getColumnIndex("mediaId"))
                if (serverId != null) {
                    serverIdList.add(serverId)
                }
                if (mediaId != null) {
                    groupIdList.add(mediaId)
                }
            } while (cursor.moveToNext())
            // Argument order must match the selection: media ids fill the "_id IN" placeholders
            // first, then server ids. Sets drop duplicates, so each value is bound once. SQLite
            // binds at most 999 values a statement, so a query takes at most 499 ids of each kind.
            val groupIdChunks = groupIdList.chunked(499)
            val serverIdChunks = serverIdList.chunked(499)
            val localGroupIdList = mutableSetOf<String>()
            // One query per chunk index pairs the i-th chunk of each list. For example, 1200 media
            // ids and 300 server ids give three queries: 499 plus 300 arguments, then 499 plus
            // none, then 202 plus none.
            for (chunk in 0 until maxOf(groupIdChunks.size, serverIdChunks.size)) {
                val groupIds = groupIdChunks.getOrElse(chunk) { emptyList() }
                val serverIds = serverIdChunks.getOrElse(chunk) { emptyList() }
                // An empty side contributes no arguments, and its SQL becomes "1=0", so the
                // placeholder count still equals the argument count.
                val arg = (groupIds + serverIds).toTypedArray()
                val groupQuerySql: StringBuilder =
                    getStringBuilderForList(groupIds, "_id")
                val serverIdQuerySql: StringBuilder =
                    getStringBuilderForList(serverIds, "serverId")
                // Rows matched by either id land in the same map. A media row found by server id
                // is keyed by its own _id, which createColum later resolves by scanning for the
                // server id.
                SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    arrayOf(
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
                        "_id"
                    ),
                    "$groupQuerySql OR $serverIdQuerySql",
                    arg,
                    null
                ) {
                    // An empty or null result only logs; earlier chunks' entries stay in the map.
                    if (it != null && it.moveToFirst()) {
                        do {
                            var mediaId: Long = -1
                            val idCol = it.getColumnIndex("_id")
                            if (!it.isNull(idCol)) {
                                mediaId = it.getLong(idCol)
                            }
                            if (mediaId != -1L) {
                                // Projection positions 0 to 9 line up with the constructor's
                                // parameters in order. Null columns become "", which makes
                                // localFlag parse as -1 in createColum. The "attributes" column is
                                // not read here; it comes from the album query.
                                val mediaInfo = MediaInfo(
                                    mediaId,
                                    it.getString(0) ?: "",
                                    it.getString(1) ?: "",
                                    it.getString(2) ?: "",
                                    it.getString(3) ?: "",
                                    it.getString(4) ?: "",
                                    it.getString(5) ?: "",
                                    it.getString(6) ?: "",
                                    it.getString(7) ?: "",
                                    it.getString(8) ?: "",
                                    it.getString(9) ?: ""
                                )
                                // Only non-empty album ids are collected, so media without an
                                // album keeps attributes at -1.
                                val localGroupId = mediaInfo.localGroupId ?: ""
                                if (!TextUtils.isEmpty(localGroupId)) {
                                    localGroupIdList.add(localGroupId)
                                }
                                mediaIdMap[mediaId.toString()] = mediaInfo
                            }
                        } while (it.moveToNext())
                    } else {
                        DefaultLogger.i("FaceCursorHelper", "cursor is null or cursor is empty")
                    }
                }
            }
            // The album lookup is a single query over all collected album ids. With none, it
            // becomes "1=0" with no arguments and returns no rows.
            val albumQuerySql: StringBuilder =
                getStringBuilderForList(localGroupIdList.toList(), "_id")
            val args = localGroupIdList.toTypedArray()
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Album.URI,
                arrayOf(
                    "attributes",
                    "_id"
                ),
                albumQuerySql.toString(),
                args,
                null
            ) {
                // Album ids with empty text are skipped, since they can't match a media entry's
                // non-empty localGroupId.
                if (it != null && it.moveToFirst()) {
                    do {
                        val localGroupId = it.getString(it.getColumnIndex("_id"))
                        if (!TextUtils.isEmpty(localGroupId)) {
                            attributesMap[localGroupId] = it.getLong(it.getColumnIndex("attributes"))
                        }
                    } while (it.moveToNext())
                }
            }
            // Must run after both queries, so each MediaInfo has its final album attributes before
            // createColum checks for hidden albums.
            getAttributesForGroupId(attributesMap, mediaIdMap)
            return mediaIdMap
        }

        /**
         * Builds a placeholder clause for bound arguments. ["a", "b"] with "_id" gives "_id IN
         * (?,?)". An empty list gives "1=0", which matches nothing and keeps an OR with another
         * clause valid.
         */
        fun getStringBuilderForList(list: List<String>, column: String): StringBuilder {
            return if (list.isEmpty()){
                StringBuilder("1=0")
            }else{
                val stringBuilder = StringBuilder("$column IN (")
                val noticesJoined = list.joinToString(",") {
                    "?"
                }
                stringBuilder.append(noticesJoined).append(")")
            }
        }

        /**
         * Copies album attributes onto each media entry whose localGroupId has a match. Entries
         * with no match keep -1, which the hidden-album check ignores.
         */
        fun getAttributesForGroupId(attributesMap: HashMap<String, Long>,
                                    mediaIdMap: HashMap<String, MediaInfo>
        ) {
            for (mediaInfo in mediaIdMap.values) {
                val groupId = mediaInfo.localGroupId
                groupId ?: continue
                val attribute = attributesMap[groupId] ?: continue
                mediaInfo.attributes = attribute
            }
        }

        /**
         * Linear scan over the map values, returning the first entry whose serverId equals the
         * given one. Order follows the HashMap's iteration. Returns null for an empty map, or for
         * a null or empty serverId.
         */
        fun getMediaInfoForServerId(
            serverId: String?,
            mediaIdMap: HashMap<String, MediaInfo>?
        ): MediaInfo? {
            var result: MediaInfo? = null
            if (mediaIdMap.isNullOrEmpty()||serverId.isNullOrEmpty()){
                return result
            }
            // Entries can repeat under several keys after createColum caches aliases, so the first
            // match found is returned.
            for ((_, value) in mediaIdMap) {
                if (serverId == value.serverId) {
                    result = value
                    break
                }
            }
            return result
        }

        /**
         * Builds one output row, adds it to maxCursor, and returns it. Each skipped row returns an
         * empty array and adds nothing. It may write to the face tables and to mediaIdMap as side
         * effects.
         */
        fun createColum(
            cursor: Cursor,
            maxCursor: MatrixCursor,
            mediaIdMap: HashMap<String, MediaInfo>?
        ): Array<Any?> {
            if (mediaIdMap == null) {
                return emptyArray()
            }
            if (!shouldVisible(cursor)){
                return emptyArray()
            }
            // All 37 slots start null. Slots 0 to 29 are copied from the face cursor by name, and
            // slots 30 to 36 come from the media entry.
            val values = arrayOfNulls<Any>(FACE_CLOUD.size)
            val mediaId = cursor.getString(cursor.getColumnIndex("mediaId"))
            val serverId = cursor.getString(cursor.getColumnIndex("serverId"))
            val groupId = getGroupId(cursor)
            val faceId = getFaceId(cursor)
            val faceName = getFaceName(cursor)
            val clusterType = cursor.getString(cursor.getColumnIndex("clusterType"))
            // Copying by name means the source cursor's own column order doesn't matter here,
            // unlike in add2MatrixCursor.
            for (index in FACE_PROJECTION.indices) {
                values[index] = cursor.getString(cursor.getColumnIndex(FACE_PROJECTION[index]))
            }
            // The first lookup is by the face's media id. A miss happens when the stored media id
            // no longer matches a cloud row.
            var mediaInfo = mediaIdMap[mediaId]
            if (mediaInfo == null) {
                // Server ids that are empty or "0" are not searched. Only such faces that are pets
                // fall through to the path-based repair.
                if (!TextUtils.isEmpty(serverId) && TextUtils.equals("0", serverId).not()) {
                    val mediaInfoForServerId = getMediaInfoForServerId(serverId, mediaIdMap)
                    if (mediaInfoForServerId != null && mediaInfoForServerId.mediaId != -1L) {
                        // Caches the found media under the old media id, so later faces with the
                        // same stale id hit the map directly without another scan or database
                        // update.
                        mediaIdMap[mediaId] = mediaInfoForServerId
                        mediaInfo = mediaInfoForServerId
                        val values = ContentValues()
                        values.put("mediaId", mediaInfoForServerId.mediaId)
                        values.put("faceFlag", 1)
                        // Repoints every face row with this server id to the found media id and
                        // sets faceFlag to 1. The result is only logged.
                        val result = FaceDataManager.safeUpdateFace(values, "serverId = ?", arrayOf(serverId))
                        DefaultLogger.w("FaceCursorHelper", "updateFaces: update serverId is $serverId result is $result")
                    }
                }else if (TextUtils.equals("PET", clusterType)) {
                    // Pet faces may point to a stale media id; look it up again by file path
                    mediaInfo = resetPetMediaInfo(mediaId!!)
                }
            }
            // Reached when neither the id lookup, the server-id match nor the pet repair found
            // media; the face row is dropped.
            if (mediaInfo == null) {
                DefaultLogger.i("FaceCursorHelper", "media not exist for media: $mediaId")
                return emptyArray()
            }
            // An empty localFlag is passed as -1. isDeleted treats -1 as deleted whenever
            // serverStatus is not null, so entries whose flag was null in the cloud query are
            // treated as deleted.
            if (isDeleted(
                    mediaInfo.serverStatus,
                    if (TextUtils.isEmpty(mediaInfo.localFlag)) -1 else mediaInfo.localFlag!!.toInt()
                )
            ) {
                // A null faceId is passed as 0. The face is ignored without removing the row,
                // which is still added below unless its album is hidden.
                val selectionFace = arrayListOf<Long?>(faceId)
                NormalPeopleFaceMediaSet.ignoreFaces(
                    LongArray(selectionFace.size) { selectionFace[it] ?: 0L }, false
                )
                val clusterInfo = FaceClusterInfo().also {
                    it.clusterId = groupId?.toLong() ?: 0
                    it.clusterType = clusterType
                    it.faceName = faceName
                }
                // The callback writes the chosen cover's server id and face id into this row. Slot
                // 34 also shows the cover only if the callback runs before the media fields are
                // copied below.
                LocalFaceCoverManager.doChooseFaceCoverFromFace(clusterInfo,object :
                    LocalFaceCoverManager.Companion.FaceCoverCallback{
                    override fun onFaceCoverChosen(faceId: String?, coverUrl: String?) {
                        if (!TextUtils.isEmpty(faceId) && !TextUtils.isEmpty(coverUrl)) {
                            mediaInfo.serverId = coverUrl
                            // Writes slot 24 and slot 1, the face-side columns, not the media-side
                            // serverId at 34.
                            values[FACE_PROJECTION.indexOf("serverId")] = coverUrl
                            values[FACE_PROJECTION.indexOf("faceId")] =
                                faceId
                        }
                    }

                })
            }
            // Attributes of -1 mean no album was found, so the hidden and rubbish tests are
            // skipped.
            val albumAttributes = mediaInfo.attributes
            //如果相册是隐藏相册或者回收站则也进行隐藏
            if ((Album.isHiddenAlbum(albumAttributes) || Album.isRubbishAlbum(albumAttributes)) && albumAttributes != -1L) {
                DefaultLogger.i("FaceCursorHelper", "album is hidden")
                return emptyArray()
            }
            // Fills the media slots 30 to 36. A pet entry from resetPetMediaInfo may put nulls
            // here, because its fields aren't replaced with "".
            values[FACE_CLOUD.indexOf("thumbnailFile")] = mediaInfo.thumbnailFile
            values[FACE_CLOUD.indexOf("localFile")] = mediaInfo.localFile
            values[FACE_CLOUD.indexOf("sha1")] = mediaInfo.sha1
            values[FACE_CLOUD.indexOf("size")] = mediaInfo.size
            // lastIndexOf targets position 34; indexOf would overwrite the face-side serverId at
            // 24.
            values[FACE_CLOUD.lastIndexOf("serverId")] = mediaInfo.serverId
            values[FACE_CLOUD.indexOf("mimeType")] = mediaInfo.mimeType
            values[FACE_CLOUD.indexOf("exifOrientation")] = mediaInfo.exifOrientation
            maxCursor.addRow(values)
            return values
        }

        /**
         * Re-resolves a pet face's media by file path. It reads the feature record's mediaPath,
         * then finds a cloud row whose local or thumbnail file equals that path. Returns null when
         * either lookup finds nothing or a query throws.
         */
        fun resetPetMediaInfo(mediaId: String): MediaInfo? {
            // The media id is inserted into the SQL text directly, not bound, and only the first
            // feature row's path is used.
            val cursor = GalleryEntityManager.getInstance().rawQuery("SELECT mediaPath,faceId FROM FeatureEntity WHERE mediaId = $mediaId")
            return if (cursor != null && cursor.moveToFirst()) {
                val mediaPath = cursor.getString(0)
                IoUtils.close(cursor)
                var mediaInfo: MediaInfo? = null
                var mediaCursor: Cursor? = null
                try {
                    // The same path is bound twice, so either file column may match. The first
                    // matching row wins.
                    mediaCursor = GalleryDBHelper.getInstance().readableDatabase.query(
                        "SELECT _id,localFile,thumbnailFile,serverStatus, sha1,serverId,size,localFlag,mimeType,localGroupId,exifOrientation FROM cloud WHERE localFile = ? OR thumbnailFile=?",
                        arrayOf<Any?>(mediaPath, mediaPath)
                    )
                    // Both entity tables are updated from the old media id to the new one before
                    // building the result, so later reads of those tables find the new id.
                    if (mediaCursor.moveToFirst()) {
                        val id = mediaCursor.getLong(0)
                        DefaultLogger.w(
                            "FaceCursorHelper",
                            "resetPetMediaInfo: reset $mediaId to $id"
                        )
                        // Updates FeatureEntity rows still holding the old media id.
                        GalleryEntityManager.getInstance().update(
                            FeatureEntity::class.java,
                            ContentValues().apply { put("mediaId",id) },
                            "mediaId = ? ",
                            arrayOf(mediaId)
                        )
                        GalleryEntityManager.getInstance().update(
                            FaceInfo::class.java,
                            ContentValues().apply { put("mediaId",id) },
                            "mediaId = ? ",
                            arrayOf(mediaId)
                        )
                        // Constructor order differs from the SELECT order, so the positions are
                        // remapped: 2 is thumbnailFile, 1 is localFile, 6 is size and 3 is
                        // serverStatus. Attributes stay -1, and the entry is not added to
                        // mediaIdMap.
                        mediaInfo = MediaInfo(
                            id,
                            mediaCursor.getString(2),
                            mediaCursor.getString(1),
                            mediaCursor.getString(4),
                            mediaCursor.getString(6),
                            mediaCursor.getString(5),
                            mediaCursor.getString(3),
                            mediaCursor.getString(7),
                            mediaCursor.getString(9),
                            mediaCursor.getString(8),
                            mediaCursor.getString(10)
                        )

                    } else {
                        DefaultLogger.w(
                            "FaceCursorHelper",
                            "resetPetMediaInfo: cloud has no $mediaId path"
                        )
                    }
                } catch (e: Exception) {
                    // Any failure, including during the updates, is logged, and whatever mediaInfo
                    // holds is returned, usually null.
                    DefaultLogger.w("FaceCursorHelper", "resetPetMediaInfo: failed for $mediaId: $e")
                } finally {
                    IoUtils.close(mediaCursor)
                }
                mediaInfo
            } else {
                IoUtils.close(cursor)
                null
            }
        }

        /**
         * A null serverStatus means not deleted, whatever the flag.
         */
        fun isDeleted(serverStatus: String?, localFlag: Int): Boolean {
            serverStatus ?: return false
            // Any one match counts: flag -1, 2, 11 or 15, or status "deleted" or "purged".
            return localFlag == -1 ||
                    localFlag == 2 ||
                    localFlag == 11 ||
                    localFlag == 15 ||
                    serverStatus == "deleted" ||
                    serverStatus == "purged"
        }
    }
}
