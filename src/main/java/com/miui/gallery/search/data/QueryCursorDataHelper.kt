/*
 * Routes search and face queries to cursor sources and builds in-memory cursors that join face or
 * people-collection rows with media rows from the cloud table. fetchData takes the URI's last path
 * segment, gets a cached or newly built IAlgoCursorDataFetcher from buildFetcher and hands it the
 * query. The face paths run in two steps: first collect media ids (from people collections by
 * group id, or from a raw face-cluster query), then query the cloud table for those ids. The
 * resulting rows are merged into a MatrixCursor whose columns come from FACE_CLOUD_GROUP or
 * FACE_CLOUD_GROUP_FOR_ME_EDITOR.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.card.ui.mediaCollection.PeopleMediaCollection
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryContract.Cloud
import com.miui.gallery.provider.GalleryContract.Favorites
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.face.FaceCursorHelper.Companion.FACE_CLOUD_GROUP
import com.miui.gallery.util.face.FaceCursorHelper.Companion.FACE_CLOUD_GROUP_FOR_ME_EDITOR
import com.miui.gallery.util.logger.DefaultLogger

object QueryCursorDataHelper {

    /**
     * Cache of fetchers keyed by URI last path segment, filled lazily by buildFetcher so that each
     * known type gets one shared instance for the life of the process.
     */
    val mFetchMap: HashMap<String, IAlgoCursorDataFetcher> = HashMap()

    fun fetchData(
        context: Context?,
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        // With no context nothing can be queried, so the caller gets a null cursor rather than an
        // exception.
        if (context == null) {
            return null
        }
        // The last path segment selects the fetcher; for example a URI ending in "/address"
        // resolves to AddressCursorFetcher.
        val typePath = uri.lastPathSegment
        if (TextUtils.isEmpty(typePath)) {
            return null
        }

        DefaultLogger.i("QueryCursorDataHelper", "typePath: $typePath")

        val fetcher = typePath?.let { buildFetcher(it) }
        if (fetcher == null) {
            DefaultLogger.e("QueryCursorDataHelper", "fetcher is null, type is $typePath")
            return null
        }

        // The casts only change the declared element nullability, so null entries in projection or
        // selectionArgs are passed to the fetcher unchanged.
        return fetcher.fetchData(context, uri, projection as Array<String>?, selection, selectionArgs as Array<String>?, sortOrder)
    }

    fun buildFetcher(type: String): IAlgoCursorDataFetcher? {
        DefaultLogger.w("QueryCursorDataHelper", "request uri is $type")

        // A cache hit returns the instance created on an earlier call, so any state a fetcher
        // keeps is shared across requests of the same type.
        val originFetcher = mFetchMap[type]
        if (originFetcher != null) {
            return originFetcher
        }

        // Five type strings are recognised; any other string yields null, which fetchData logs and
        // turns into a null cursor.
        val newFetcher = when (type) {
            "query_datetime" -> DateTimeCursorFetcher()
            "address" -> AddressCursorFetcher()
            "people_pet_path" -> PeoplePetInfoCursorFetcher()
            "pet_feature" -> PetFeatureCursorFetcher()
            "face_cluster" -> FaceClusterCursorFetcher()
            else -> null
        }
        // Unknown types are not stored, so each request for them runs the when again and returns
        // null again.
        if (newFetcher != null) {
            mFetchMap[type] = newFetcher
        }
        return newFetcher
    }

    fun queryFaceInfoList(): Cursor? {
        // Builds the all-faces URI with limit arguments 1000 and 0 and keeps only faces whose
        // faceName is non-null and not empty.
        val uri = UriUtil.appendLimit(GalleryContract.FaceInfo.ALL_FACES_URI, 1000, 0)
        // The result block returns the cursor itself, so the caller receives it positioned before
        // the first row.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, null, "faceName IS NOT NULL AND faceName != ''", null, null) { cursor -> cursor }
    }

    fun queryMediaInfoInCloudByGroupId(selectionArgs: Array<String>?): Cursor? {
        // Null or empty args return null before any SQL is built, which also ensures the
        // placeholder list below has at least one entry.
        if (selectionArgs.isNullOrEmpty()) {
            return null
        }
        val groupIdsSb = StringBuilder("groupId IN (")
        // Adds one "?" per argument, so three group ids give "groupId IN (?,?,?," at this point.
        for (i in selectionArgs.indices) {
            groupIdsSb.append("?,")
        }
        if (groupIdsSb.isNotEmpty()) {
            // Drops the trailing comma left by the loop, turning "groupId IN (?,?,?," into
            // "groupId IN (?,?,?" before the closing parenthesis is appended.
            groupIdsSb.setLength(groupIdsSb.length - 1)
        }
        groupIdsSb.append(")")
        val collections = PeopleDBUtils.queryPeopleCollectionBySelection(groupIdsSb.toString(), selectionArgs as Array<String?>)
        // Media ids from the matched collections select the cloud rows; the collections themselves
        // are passed on so that initFaceInfoList can attach each row's group id.
        return queryFromCloudDb(collections.map { c -> c.mMediaId }, collections)
    }

    /**
     * 查询封面信息，用于美图
     */
    fun queryTopClusterMediaInfo(): Cursor? {
        val faceInfos = mutableListOf<FaceCloudMediaInfo>()
        // The SQL comes from FaceManager; the column indices below are looked up by name, so the
        // query must return every listed column.
        val cursor = GalleryEntityManager.getInstance().rawQuery(FaceManager.buildFaceClusterInfoQueryForMiEditor())
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val groupIdIndex = cursor.getColumnIndex("groupId")
                val facIdIndex = cursor.getColumnIndex("faceId")
                val mediaIdIndex = cursor.getColumnIndex("mediaId")
                val leftTopXIndex = cursor.getColumnIndex("leftTopX")
                val leftTopYIndex = cursor.getColumnIndex("leftTopY")
                val rightBottomXIndex = cursor.getColumnIndex("rightBottomX")
                val rightBottomYIndex = cursor.getColumnIndex("rightBottomY")
                val angleIndex = cursor.getColumnIndex("angle")
                val faceNumIndex = cursor.getColumnIndex("faceCount")
                val serverIdIndex = cursor.getColumnIndex("serverId")
                // File, hash, mime and time fields are left empty here because they are filled
                // from the cloud table in queryFromCloudDbByFaceInfoForMeEditor.
                faceInfos.add(
                    FaceCloudMediaInfo(
                        groupId = cursor.getLong(groupIdIndex),
                        faceId = cursor.getString(facIdIndex),
                        mediaId = cursor.getLong(mediaIdIndex),
                        leftTopX = cursor.getFloat(leftTopXIndex),
                        leftTopY = cursor.getFloat(leftTopYIndex),
                        rightBottomX = cursor.getFloat(rightBottomXIndex),
                        rightBottomY = cursor.getFloat(rightBottomYIndex),
                        angle = cursor.getString(angleIndex),
                        faceNum = cursor.getString(faceNumIndex),
                        serverId = cursor.getString(serverIdIndex),
                        microThumbnailFile = null,
                        thumbnailFile = null,
                        localFile = null,
                        sha1 = null,
                        mimeType = null,
                        mixedTime = 0L,
                        duration = 0
                    )
                )
            } while (cursor.moveToNext())
        }
        // The raw cursor is closed once it has been copied into faceInfos, before the cloud query
        // runs.
        IoUtils.close(cursor)
        return queryFromCloudDbByFaceInfoForMeEditor(faceInfos.map { c -> c.mediaId }, faceInfos)
    }

    /**
     * The result uses FACE_CLOUD_GROUP columns; a null cursor gives an empty cursor with those
     * columns instead of null.
     */
    fun initFaceInfoList(cursor: Cursor?, collections: List<PeopleMediaCollection>): MatrixCursor {
        val matrixCursor = MatrixCursor(FACE_CLOUD_GROUP)
        if (cursor == null) {
            return matrixCursor
        }
        val cloudInfoMap = linkedMapOf<Long, CloudMediaInfo>()
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, so the order must match cloudProjection in
                // queryFromCloudDb: _id, serverId, localFile, thumbnailFile, microthumbfile,
                // mimeType, sha1, mixedDateTime, duration.
                val id = cursor.getLong(0)
                val serverId = cursor.getString(1)
                val localFile = cursor.getString(2)
                val thumbnailFile = cursor.getString(3)
                val microthumbfile = cursor.getString(4)
                val mimeType = cursor.getString(5)
                val sha1 = cursor.getString(6)
                val mixedDateTime = cursor.getLong(7)
                val duration = cursor.getLong(8)
                // Keyed by media id, so a repeated id keeps only its last row.
                cloudInfoMap[id] = CloudMediaInfo(
                    id,
                    serverId,
                    microthumbfile,
                    thumbnailFile,
                    localFile,
                    sha1,
                    mimeType,
                    mixedDateTime,
                    duration
                )
            } while (cursor.moveToNext())
        }
        // Output rows follow the order of collections, not of the cloud cursor; a collection entry
        // with no matching cloud row adds nothing, and two entries with the same media id each add
        // a row.
        for (item in collections) {
            cloudInfoMap.forEach {
                if (item.mMediaId == it.key) {
                    // Only _id, thumbnailFile, localFile, localGroupId and microthumbfile are
                    // filled; every other FACE_CLOUD_GROUP column stays null. Each looked-up name
                    // must be in FACE_CLOUD_GROUP, since indexOf returns -1 for a missing name and
                    // set(-1, ...) throws.
                    matrixCursor.addRow(arrayOfNulls<Any>(FACE_CLOUD_GROUP.size).apply {
                        val id = FACE_CLOUD_GROUP.indexOf("_id")
                        set(id, item.mMediaId)
                        val thumbnailIndex = FACE_CLOUD_GROUP.indexOf("thumbnailFile")
                        set(thumbnailIndex, it.value.thumbnailFile)
                        val localFileIndex = FACE_CLOUD_GROUP.indexOf("localFile")
                        set(localFileIndex, it.value.localFile)
                        val localGroupIdIndex = FACE_CLOUD_GROUP.indexOf("localGroupId")
                        set(localGroupIdIndex, item.mGroupId)
                        val microThumbIndex = FACE_CLOUD_GROUP.indexOf("microthumbfile")
                        set(microThumbIndex, it.value.microThumbnailFile)
                    })
                    // This returns only from the lambda for the current map entry, so the scan
                    // goes on with the next entry; because keys are unique, at most one entry
                    // matches.
                    return@forEach
                }
            }
        }
        return matrixCursor
    }

    fun queryFromCloudDb(
        mediaIds: List<Long>,
        collections: List<PeopleMediaCollection>
    ): Cursor? {
        SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            Favorites.URI,
            arrayOf("cloud_id"),
            "cloud_id IN (${TextUtils.join(",", mediaIds)}) AND isFavorite > 0 GROUP BY  _id",
            null,
            null
        ) { cursor ->
            val favorites = hashSetOf<Long>()
            if (cursor.moveToFirst()) {
                do {
                    favorites.add(cursor.getLong(0))
                } while (cursor.moveToNext())
            }
            favorites
        }

        val cloudUrl = Cloud.CLOUD_URI
        val cloudProjection = arrayOf(
            "_id",
            "serverId",
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "mimeType",
            "sha1",
            "mixedDateTime",
            "duration"
        )
        // Media ids are joined straight into the SQL, for example [5, 9] becomes "_id IN (5,9)".
        // The rest keeps rows whose localGroupId is not -1000, whose localFlag is null, outside
        // the listed set, or is 0 with serverStatus 'custom' or 'recovery', and whose album does
        // not have bit 16 set in attributes.
        var selection = "_id IN (${TextUtils.join(",", mediaIds)}) AND (localGroupId!=-1000) AND (localFlag " +
                "IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 " +
                "AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND (localGroupId NOT IN (SELECT _id FROM " +
                "album WHERE (attributes & 16 != 0)))"
        // The query result is turned into a MatrixCursor inside the result block, so the caller
        // gets the merged cursor built by initFaceInfoList.
        return SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            cloudUrl,
            cloudProjection,
            selection,
            null,
            null
        ) { cursor: Cursor? ->
            initFaceInfoList(
                cursor,
                collections
            )
        }
    }

    fun queryFromCloudDbByFaceInfoForMeEditor(
        mediaIds: List<Long>,
        faceInfos: List<FaceCloudMediaInfo>
    ): Cursor? {
        SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            Favorites.URI,
            arrayOf("cloud_id"),
            "cloud_id IN (${TextUtils.join(",", mediaIds)}) AND isFavorite > 0 GROUP BY  _id",
            null,
            null
        ) { cursor ->
            val favorites = hashSetOf<Long>()
            if (cursor.moveToFirst()) {
                do {
                    favorites.add(cursor.getLong(0))
                } while (cursor.moveToNext())
            }
            favorites
        }

        val cloudUrl = Cloud.CLOUD_URI
        // Same projection as queryFromCloudDb plus realSize at index 9, which
        // initFaceInfoListForMeEditor reads by position.
        val cloudProjection = arrayOf(
            "_id",
            "serverId",
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "mimeType",
            "sha1",
            "mixedDateTime",
            "duration",
            "realSize"
        )
        // Same filter as queryFromCloudDb, applied to the media ids of the cluster faces.
        var selection = "_id IN (${TextUtils.join(",", mediaIds)}) AND (localGroupId!=-1000) AND (localFlag " +
                "IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 " +
                "AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND (localGroupId NOT IN (SELECT _id FROM " +
                "album WHERE (attributes & 16 != 0)))"
        return SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            cloudUrl,
            cloudProjection,
            selection,
            null,
            null
        ) { cursor: Cursor? ->
            initFaceInfoListForMeEditor(
                cursor,
                faceInfos
            )
        }
    }

    /**
     * Unlike initFaceInfoList, rows here follow the order of the cloud cursor, and each cloud row
     * is matched against the face list as soon as it is read.
     */
    fun initFaceInfoListForMeEditor(
        cursor: Cursor?,
        faceInfos: List<FaceCloudMediaInfo>
    ): MatrixCursor {
        val matrixCursor = MatrixCursor(FACE_CLOUD_GROUP_FOR_ME_EDITOR)
        if (cursor == null) {
            return matrixCursor
        }
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getLong(0)
                val serverId = cursor.getString(1)
                val localFile = cursor.getString(2)
                val thumbnailFile = cursor.getString(3)
                val microthumbfile = cursor.getString(4)
                val mimeType = cursor.getString(5)
                val sha1 = cursor.getString(6)
                val mixedDateTime = cursor.getLong(7)
                val duration = cursor.getLong(8)
                // A null realSize is stored as an empty string.
                val realSize = cursor.getString(9) ?: ""
                initMeEditorFaceInfo(
                    matrixCursor,
                    faceInfos,
                    CloudMediaInfo(
                        id,
                        serverId,
                        microthumbfile,
                        thumbnailFile,
                        localFile,
                        sha1,
                        mimeType,
                        mixedDateTime,
                        duration,
                        realSize
                    )
                )
            } while (cursor.moveToNext())
        }
        return matrixCursor
    }

    /**
     * Adds one row for every face whose mediaId equals the cloud row id, with no early exit; a
     * photo holding three listed faces therefore yields three rows that share the same file paths.
     */
    fun initMeEditorFaceInfo(
        matrixCursor: MatrixCursor,
        faceInfos: List<FaceCloudMediaInfo>,
        cloudMediaInfo: CloudMediaInfo
    ) {
        for (item in faceInfos) {
            if (item.mediaId == cloudMediaInfo.id) {
                // Face geometry, angle and ids come from the face entry, while file paths and
                // realSize come from the cloud row. Every name looked up must exist in
                // FACE_CLOUD_GROUP_FOR_ME_EDITOR, since indexOf returns -1 for a missing name and
                // set(-1, ...) throws.
                matrixCursor.addRow(arrayOfNulls<Any>(FACE_CLOUD_GROUP_FOR_ME_EDITOR.size).apply {
                    val groupIdIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("groupId")
                    set(groupIdIndex, item.groupId)

                    val faceIdIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("faceId")
                    set(faceIdIndex, item.faceId)

                    val leftTopXIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("leftTopX")
                    set(leftTopXIndex, item.leftTopX)

                    val leftTopYIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("leftTopY")
                    set(leftTopYIndex, item.leftTopY)

                    val rightBottomXIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("rightBottomX")
                    set(rightBottomXIndex, item.rightBottomX)

                    val rightBottomYIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("rightBottomY")
                    set(rightBottomYIndex, item.rightBottomY)

                    val angleIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("angle")
                    set(angleIndex, item.angle)

                    val idIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("_id")
                    set(idIndex, item.mediaId)

                    val thumbnailFileIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("thumbnailFile")
                    set(thumbnailFileIndex, cloudMediaInfo.thumbnailFile)

                    val localFileIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("localFile")
                    set(localFileIndex, cloudMediaInfo.localFile)

                    val microthumbfileIndex =
                        FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("microthumbfile")
                    set(microthumbfileIndex, cloudMediaInfo.microThumbnailFile)

                    val realSizeIndex = FACE_CLOUD_GROUP_FOR_ME_EDITOR.indexOf("realSize")
                    set(realSizeIndex, cloudMediaInfo.realSize)
                })
            }
        }
    }

    /**
     * One face row from the cluster query; only the face fields are read here, and the media-file
     * fields are set to null or 0 when the object is built.
     */
    data class FaceCloudMediaInfo(
        val groupId: Long,
        val faceId: String?,
        val mediaId: Long,
        val leftTopX: Float?,
        val leftTopY: Float?,
        val rightBottomX: Float?,
        val rightBottomY: Float?,
        val angle: String?,
        val faceNum: String?,
        val serverId: String?,
        val microThumbnailFile: String?,
        val thumbnailFile: String?,
        val localFile: String?,
        val sha1: String?,
        val mimeType: String?,
        val mixedTime: Long,
        val duration: Long
    )
    /**
     * One row of the cloud table projection; realSize defaults to an empty string, which is what
     * queryFromCloudDb's path gets because it never passes that field.
     */
    data class CloudMediaInfo(
        val id: Long,
        val serverId: String?,
        val microThumbnailFile: String?,
        val thumbnailFile: String?,
        val localFile: String?,
        val sha1: String?,
        val mimeType: String?,
        val mixedTime: Long,
        val duration: Long,
        val realSize: String? = ""
    )
}
