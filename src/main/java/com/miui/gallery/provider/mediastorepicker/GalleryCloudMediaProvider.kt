/*
 * Serves the gallery's local and cloud library to the Android system photo picker as a
 * CloudMediaProvider. Collection info reports a sync generation built from the highest row ids of
 * three tables. Media and deleted-media queries turn database rows into MatrixCursor rows whose
 * column order follows the projections in the companion object, and the page token carries a
 * numeric row offset. Category, media-set and album queries build ids by joining parts with ';',
 * and onQueryMediaInMediaSet splits those ids to find the member media. Opening a file or preview
 * takes a local path from the database; when there is none, it starts a download and blocks for up
 * to ten seconds on the downloader callback.
 */
package com.miui.gallery.provider.mediastorepicker

import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Point
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.provider.CloudMediaProvider
import android.provider.CloudMediaProviderCapabilities
import android.provider.CloudMediaProviderContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import androidx.sqlite.db.SupportSQLiteQueryBuilder

import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.util.ReflectUtil
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl
import com.miui.gallery.model.dto.Album
import com.miui.gallery.people.group.GroupInfo
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.album.config.QueryFlagsBuilder
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.sdk.download.DownloadOptions
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.sdk.download.ImageDownloader
import com.miui.gallery.sdk.download.assist.DownloadFailReason
import com.miui.gallery.sdk.download.assist.DownloadItem
import com.miui.gallery.sdk.download.assist.DownloadedItem
import com.miui.gallery.sdk.download.listener.DownloadListener
import com.miui.gallery.share.ShareAlbumCacheManager
import com.miui.gallery.ui.album.common.AlbumConstants
import com.miui.gallery.ui.album.common.AlbumConstants.MedidTypeScene.MediaType
import com.miui.gallery.ui.album.main.utils.splitgroup.AlbumSplitGroupHelper
import com.miui.gallery.ui.featured.type.ItemTypeSortManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.deleterecorder.DeleteRecord
import com.miui.gallery.util.logger.DefaultLogger

import java.io.File
import java.util.TreeSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Each query builds a fresh cursor from singletons at call time, so forceUpdate is the only state
 * the provider instance itself holds.
 */
class GalleryCloudMediaProvider : CloudMediaProvider() {

    @Volatile
    private var forceUpdate = false

    /**
     * No setup happens here, because every method fetches its database, preferences and helpers
     * from singletons when it runs.
     */
    override fun onCreate() = true


    /**
     * The generation sums three maxima, so a new row in the cloud table, in DeleteRecord or in
     * FileHandleRecord raises it and tells the picker to sync again; for example cloud 500, delete
     * record 20 and file handle 3 give 523.
     */
    override fun onGetMediaCollectionInfo(extras: Bundle): Bundle {

        // Reads the highest positive _id of the cloud table by ordering descending with limit 1;
        // with no row the lambda returns 0, so the sum below still works.
        val cloudMax = SafeDBUtil.safeQueryLimit(
            GalleryDBHelper.getInstance().readableDatabase,
            "cloud",
            arrayOf("_id"),
            "_id > 0",
            null,
            "_id DESC",
            "1",
            {
                if (it.moveToFirst()) {
                    it.getLong(0)
                } else {
                    0L
                }
            }
        )
        // Uses the same descending, limit-1 read through the entity manager; a null or empty list
        // counts as 0 in the sum.
        val deleteRecordMax =
            GalleryEntityManager.getInstance().query(DeleteRecord::class.java, "_id > 0", null, "_id DESC", "1")
        val fileHandleMax =
            GalleryEntityManager.getInstance().query(FileHandleRecord::class.java, "_id > 0", null, "_id DESC", "1")
        DefaultLogger.i(
            TAG, "onGetMediaCollectionInfo -> cloudMax[$cloudMax] deleteRecordMax[${if (deleteRecordMax.isNullOrEmpty()) 0L else deleteRecordMax[0].rowId}] fileHandleMax[${if (fileHandleMax.isNullOrEmpty()) 0L else fileHandleMax[0].rowId}]"
        )
        val maxFlag =
            cloudMax + (if (deleteRecordMax.isNullOrEmpty()) 0L else deleteRecordMax[0].rowId) + if (fileHandleMax.isNullOrEmpty()) 0L else fileHandleMax[0].rowId
        DefaultLogger.i(TAG, "onGetMediaCollectionInfo: generation = $maxFlag")
        val bundle = Bundle()
        // The collection id comes from the stored UUID, which getCursorExtras and refreshCMP also
        // use, so the picker sees one collection across all calls.
        bundle.putString("media_collection_id", GalleryPreferences.UUID.get())
        bundle.putLong("last_media_sync_generation", maxFlag)
        val account = AccountHelper.getXiaomiAccount(StaticContext.sGetAndroidContext())
        // A missing account leaves account_name null, and the configuration intent is always null.
        bundle.putString("account_name", account?.name)
        bundle.putParcelable("account_configuration_intent", null)
        return bundle
    }

    /**
     * Returns the ids of cloud rows that match the localFlag and serverStatus filter as deleted
     * media. All matching rows come back in one cursor with no paging, and the requested
     * generation is only echoed through the honored-args extras.
     */
    override fun onQueryDeletedMedia(extras: Bundle): Cursor {
        val matrixCursor = MatrixCursor(arrayOf(ID))
        val startTime = System.currentTimeMillis()
        DefaultLogger.i(TAG, "onQueryDeletedMedia begin")
        // The value is LONG_DEFAULT (-1) when the caller sent no generation, which keeps
        // SYNC_GENERATION out of the honored args.
        val generation = extras.getLong("android.provider.extra.SYNC_GENERATION", LONG_DEFAULT)
        val selection =
            "(localFlag IN (11, -1, 2) OR (localFlag=0 AND (serverStatus<>'custom' AND serverStatus <> 'recovery')))"
        SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            "cloud",
            arrayOf("_id"),
            selection,
            null,
            null,
            {
                // A null cursor produces an empty result instead of an exception.
                if (it == null) return@safeQuery
                if (it.moveToFirst()) {
                    do {
                        matrixCursor.addRow(arrayOf(it.getInt(0)))
                    } while (it.moveToNext())
                }
            }
        )
        // INT_DEFAULT keeps the page size out of the honored args, and no page token is returned,
        // so the picker treats this result as a single page.
        matrixCursor.extras = getCursorExtras(generation, null, INT_DEFAULT, null)
        val endTime = System.currentTimeMillis()
        Log.w(
            TAG, "onQueryDeletedMedia end cost=" + (endTime - startTime) + ", resultSize=" + matrixCursor.count
        )
        return matrixCursor
    }

    /**
     * Returns one page of media, optionally limited to one album. The page token is the row offset
     * of the next page, burst shots collapse to one row per group, and the query without an album
     * also appends shared-album items marked is_share.
     */
    override fun onQueryMedia(extras: Bundle): Cursor {
        val generation = extras.getLong("android.provider.extra.SYNC_GENERATION", -1)
        val albumId = extras.getString("android.provider.extra.ALBUM_ID", null)
        val pageSize = extras.getInt(EXTRA_PAGE_SIZE, -1)
        val pageToken = extras.getString("android.provider.extra.PAGE_TOKEN", null)
        val matrixCursor = MatrixCursor(ALL_PROJECTION)
        val startTime = System.currentTimeMillis()
        DefaultLogger.i(
            TAG,
            "begin onQueryMedia generation = " + generation + " albumId = " + albumId + " pageToken = " + pageToken + "  startTime = " + startTime + "  thread name =  " + Thread.currentThread().name + " "
        )
        var resultPageToken: String? = null
        // An absent or empty token means offset 0. The token is always parsed with toInt, so it
        // must be a decimal row offset like the ones produced below.
        val token = if (pageToken.isNullOrEmpty()) "0" else pageToken
        val uri = GalleryCloudMediaProviderHelper.getQueryMediaUri(albumId?.toLong())
        // An album id picks that album's sort order through the helper; with no album, or when the
        // helper yields null, ascending alias_sort_time is used.
        val order = (albumId?.let { GalleryCloudMediaProviderHelper.getOrderSort(it.toLong()) }
            ?: "alias_sort_time ASC")
        DefaultLogger.i(TAG, " order =  $order")
        // The limit and offset are appended to the uri, so the provider behind it does the paging.
        // The lambda reads columns by position, which must match the order of MEDIA_PROJECTION;
        // columns 12 and 13 are the burst flag and the burst group id.
        val queryInfoList = SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            UriUtil.appendLimit(uri, pageSize, token.toInt()),
            GalleryCloudMediaProviderHelper.MEDIA_PROJECTION,
            GalleryCloudMediaProviderHelper.getSelection(albumId),
            GalleryCloudMediaProviderHelper.getSelectionArgs(albumId),
            order
        ) { cursor ->
            mutableListOf<MediaProviderData>().also { result ->
                val burstMediaMap = mutableMapOf<Long, TreeSet<MediaProviderData>>()
                // Holds the output slots reserved for burst groups in first-seen order.
                // mutableMapOf keeps insertion order, so after the loop the i-th slot lines up
                // with the i-th map entry.
                val burstMediaPosition = mutableListOf<Int>()
                cursor?.use {
                    // index is the output position the next row will take; it counts each normal
                    // row and one slot for each new burst group.
                    var index = 0
                    // every row read, burst members included; drives the next page token
                    var count = 0
                    DefaultLogger.i(TAG, "onQueryMedia  it's query result size = " + cursor.count)
                    while (cursor.moveToNext()) {
                        val burstFlags = cursor.getInt(12)
                        val burstGroupId = cursor.getLong(13)
                        // A row counts as normal unless both the burst flag and the group id are
                        // positive, so a flag of 0 with a group id is still a normal row.
                        if (burstFlags <= 0 || burstGroupId <= 0) {
                            index++
                            result.add(
                                MediaProviderData(
                                    cursor.getLong(0),
                                    cursor.getLong(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getInt(4),
                                    cursor.getInt(5),
                                    cursor.getInt(6),
                                    cursor.getInt(7),
                                    cursor.getInt(8),
                                    cursor.getString(9),
                                    cursor.getString(10),
                                    cursor.getInt(11)
                                )
                            )
                        } else {
                            // The first member of a group reserves the slot. Later members only
                            // join the group's TreeSet, which orders them by MediaProviderData's
                            // own comparison, so the member shown need not be the first one read.
                            if (!burstMediaMap.containsKey(burstGroupId)) {
                                burstMediaPosition.add(index++)
                                val burstMedia = TreeSet<MediaProviderData>()
                                burstMedia.add(
                                    MediaProviderData(
                                        cursor.getLong(0),
                                        cursor.getLong(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getInt(4),
                                        cursor.getInt(5),
                                        cursor.getInt(6),
                                        cursor.getInt(7),
                                        cursor.getInt(8),
                                        cursor.getString(9),
                                        cursor.getString(10),
                                        cursor.getInt(11),
                                        burstFlags
                                    )
                                )
                                DefaultLogger.i(
                                    TAG,
                                    "burstSet  containsKey  $burstGroupId  burstIndex = " + burstFlags + "  size = " + burstMedia.size
                                )
                                burstMediaMap.put(burstGroupId, burstMedia)
                            } else {
                                val burstMedia = burstMediaMap[burstGroupId]
                                burstMedia?.add(
                                    MediaProviderData(
                                        cursor.getLong(0),
                                        cursor.getLong(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getInt(4),
                                        cursor.getInt(5),
                                        cursor.getInt(6),
                                        cursor.getInt(7),
                                        cursor.getInt(8),
                                        cursor.getString(9),
                                        cursor.getString(10),
                                        cursor.getInt(11),
                                        burstFlags
                                    )
                                )
                                DefaultLogger.i(
                                    TAG,
                                    "burstSet  containsKey  $burstGroupId  burstIndex = " + burstFlags + "  size = " + burstMedia?.size
                                )
                            }
                        }
                        count++
                    }
                    if (count > 0) {
                        // A full page means more rows may follow, so the next token is the old
                        // offset plus the rows read. For example, token 200 with 100 rows at page
                        // size 100 gives 300, while a short page leaves the token null and ends
                        // paging.
                        if (count >= pageSize) {
                            resultPageToken = if (pageToken != null && pageToken.isNotEmpty()) {
                                (pageToken.toInt() + count).toString()
                            } else {
                                count.toString()
                            }
                        }
                    }
                }
                // each burst group is shown by its first member at the group's position
                for (i in 0 until burstMediaPosition.size) {
                    // Inserting in ascending slot order restores the reserved positions. For the
                    // rows A, burst B1, C, burst B2 of the same group, D, the loop leaves [A, C,
                    // D] with slot 1 reserved, and inserting the group's first member gives [A, B,
                    // C, D].
                    val pos = burstMediaPosition[i]
                    burstMediaMap.entries.elementAt(i).value.firstOrNull()?.let {
                        result.add(pos, it)
                    }
                }
            }
        }
        // Only the query without an album merges in shared-album media. They come from the same
        // uri with the same limit and offset, filtered by localGroupId against the cached share
        // album ids.
        if (albumId == null) {
            val shareMediaUri = GalleryCloudMediaProviderHelper.getQueryMediaUri(null)
            // Joins the ids into a quoted IN list; for example, ids 4 and 9 give localGroupId IN
            // ('4','9').
            val selectionShare: String = String.format(
                "%s IN ('%s')",
                "localGroupId",
                TextUtils.join("','", ShareAlbumCacheManager.getInstance().realShareAlbumIdList)
            )
            val shareMediaList = SafeDBUtil.safeQuery(
                context,
                UriUtil.appendLimit(shareMediaUri, pageSize, token.toInt()),
                GalleryCloudMediaProviderHelper.MEDIA_PROJECTION,
                selectionShare,
                null,
                "alias_sort_time ASC"
            ) { cursor ->
                mutableListOf<MediaProviderData>().also { result ->
                    cursor?.use {
                        while (cursor.moveToNext()) {
                            result.add(GalleryCloudMediaProviderHelper.initFromData(cursor))
                        }
                    }
                }

            }
            // The shared list sets the next token only when the main page did not, and then from
            // its own size; for example, offset 0 with 100 shared rows at page size 100 gives 100.
            if (resultPageToken == null && shareMediaList.isNotEmpty() && shareMediaList.size >= pageSize) {
                resultPageToken = (token.toInt() + shareMediaList.size).toString()
            }
            // Items already on the main page are skipped by media id, so each shared item appears
            // once, and only the newly added items get isShare 1.
            val queryMediaIds = queryInfoList.map { data -> data.mediaId }
            shareMediaList.forEach {
                if (!queryMediaIds.contains(it.mediaId)) {
                    DefaultLogger.i(TAG, "shareMediaid  = " + it.mediaId)
                    it.isShare = 1
                    queryInfoList.add(it)
                }
            }
        }
        // Capture dates for all rows are looked up in one call; items missing from the map keep
        // the dateTaken read from their own row.
        val mediaIds = queryInfoList.map { data -> data.mediaId }.toMutableList()
        val dateTakenMap = GalleryCloudMediaProviderHelper.getDateTaken(mediaIds)
        queryInfoList.forEach {
            if (dateTakenMap.containsKey(it.mediaId)) {
                it.dateTaken = dateTakenMap[it.mediaId]
            }
            // Values fill ALL_PROJECTION by position. dateModified goes into sync_generation,
            // duration is multiplied by 1000 for duration_millis, and columns with no data are
            // null.
            matrixCursor.addRow(
                arrayOf(
                    it.mediaId,
                    it.dateTaken,
                    it.dateModified,
                    it.mimeType,
                    null,
                    it.size,
                    null,
                    (it.duration * 1000).toLong(),
                    it.isFavorite,
                    null,
                    null,
                    null,
                    null,
                    null,
                    it.isShare
                )
            )
        }

        // The honored args list the generation, album, page size and token only where the caller
        // gave them or this method produced them.
        matrixCursor.extras = getCursorExtras(generation, albumId, pageSize, resultPageToken)

        val endTime = System.currentTimeMillis()
        DefaultLogger.w(
            TAG, "onQueryMedia it's return result size = " + matrixCursor.count + " resultPageToken = " + resultPageToken + "  costTime = " + (endTime - startTime)
        )
        return matrixCursor

    }

    /**
     * Builds the extras bundle the picker reads back: the collection id, the next page token when
     * there is one, and HONORED_ARGS naming each request argument that was applied. A negative
     * generation or page size, or a null or empty album id, counts as not applied.
     */
    private fun getCursorExtras(generation: Long, albumId: String?, intExtra: Int, resultPageToken: String?): Bundle {
        val extras = Bundle()
        val honoredArgs = ArrayList<String?>()
        if (generation > -1) {
            honoredArgs.add("android.provider.extra.SYNC_GENERATION")
        }
        if (albumId != null && albumId.isNotEmpty()) {
            honoredArgs.add("android.provider.extra.ALBUM_ID")
        }
        if (intExtra > -1) {
            honoredArgs.add(EXTRA_PAGE_SIZE)
        }
        if (resultPageToken != null) {
            honoredArgs.add("android.provider.extra.PAGE_TOKEN")
        }
        extras.putString(
            "android.provider.extra.MEDIA_COLLECTION_ID",
            GalleryPreferences.UUID.get()
        )
        if (resultPageToken != null) {
            extras.putString("android.provider.extra.PAGE_TOKEN", resultPageToken)
        }
        extras.putStringArrayList("android.content.extra.HONORED_ARGS", honoredArgs)
        return extras
    }

    /**
     * Opens the full-size file read-only. It prefers localFile, then thumbnailFile, and downloads
     * the original when both are empty.
     */
    override fun onOpenMedia(mediaId: String, extras: Bundle?, signal: CancellationSignal?): ParcelFileDescriptor {
        DefaultLogger.i(TAG, "onOpenMedia mediaId $mediaId")
        try {
            // Id 0 gets a descriptor on an empty path. Any exception from parsing or opening is
            // logged, and the lookup below runs instead.
            if (mediaId.toLong() == 0L) {
                return ParcelFileDescriptor.open(
                    File(""),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "  onOpenMedia mediaId = 0  error = ${e.message}")
        }
        val selection: String
        var db: String = "cloud"
        // Ids above Int.MAX_VALUE are matched on serverId, for example 3000000000. Ids that
        // ShareMediaManager recognises are mapped back to their _id in shareImage, and any other
        // id is a cloud table _id.
        if (mediaId.toLong() > Int.MAX_VALUE) {
            selection = "serverId = $mediaId"
        } else if (ShareMediaManager.isOtherShareMediaId(mediaId.toLong())) {
            selection = "_id = " + ShareMediaManager.getOriginalMediaId(
                mediaId.toLong()
            )
            db = "shareImage"
        } else {
            selection = "_id = $mediaId"
        }
        // Yields localFile, else thumbnailFile, or an empty string when no row matches.
        var filePath = SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            db,
            arrayOf("localFile", "thumbnailFile"),
            selection,
            null,
            null
        ) {
            it.use {
                if (it.moveToFirst()) {
                    var originDownloadPath = it.getString(0)
                    if (TextUtils.isEmpty(originDownloadPath)) {
                        originDownloadPath = it.getString(1)
                    }
                    originDownloadPath
                } else ""
            }
        }
        // The download asks for ORIGIN quality and needs WLAN. The listener writes filePath from
        // the downloader's thread and then counts down the latch, so this thread can read the
        // value after await returns.
        if (filePath.isNullOrEmpty()) {
            DefaultLogger.i(TAG, "onOpenMedia filePath = $filePath")
            val latch = CountDownLatch(1)
            val downLoadType = DownloadType.ORIGIN
            val builder = DownloadItem.Builder()
            val downItem = builder.setUri(CloudUriAdapter.getDownloadUri(mediaId.toLong()))
                .setType(downLoadType).build()
            val downOption = DownloadOptions.Builder().setRequireWLAN(true).build()

            ImageDownloader.getInstance().load(
                downItem.uri, downItem.type, downOption, object : DownloadListener {

                override fun onDownloadSuccess(uri: Uri?, type: DownloadType?, item: DownloadedItem?) {
                    super.onDownloadSuccess(uri, type, item)
                    DefaultLogger.i(TAG, "onOpenMedia load success  mediaId = $mediaId")
                    filePath = item?.filePath
                    latch.countDown()
                }

                override fun onDownloadFail(uri: Uri?, type: DownloadType?, reason: DownloadFailReason?) {
                    super.onDownloadFail(uri, type, reason)
                    val reasonStr = reason?.toString() ?: "unknown"
                    DefaultLogger.i(TAG, "onOpenMedia load fail mediaId = $mediaId  reason = $reasonStr")
                    latch.countDown()
                }

            })
            try {
                // Waits at most 10 seconds. On timeout or failure filePath stays empty, and a
                // callback that arrives later no longer changes the result.
                latch.await(10, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                DefaultLogger.e(TAG, "onOpenMedia Download wait interrupted", e)
            }
        }
        // Every failure path ends with an empty path, so the failure surfaces from
        // ParcelFileDescriptor.open below.
        if (filePath.isNullOrEmpty()) {
            DefaultLogger.i(TAG, "onOpenMedia Failed to download file or filePath is null")
            filePath = ""
        }
        DefaultLogger.i(TAG, "onOpenMedia: mediaId = $mediaId filePath = $filePath")
        return ParcelFileDescriptor.open(
            filePath?.let { File(it) },
            ParcelFileDescriptor.MODE_READ_ONLY
        )
    }

    /**
     * Opens a preview as an AssetFileDescriptor of unknown length and picks the file by size
     * class. Full previews use localFile or thumbnailFile, while thumbnail requests can also fall
     * back to microthumbfile.
     */
    override fun onOpenPreview(
        mediaId: String, size: Point, extras: Bundle?, cancellationSignal: CancellationSignal?
    ): AssetFileDescriptor {
        // The request is full size unless the MEDIASTORE_THUMB extra is true; with null extras it
        // is treated as a thumbnail.
        val isFull = if (extras != null) {
            !extras.getBoolean(EXTRA_MEDIASTORE_THUMB)
        } else {
            false
        }
        DefaultLogger.i(TAG, "onOpenPreview: mediaId = $mediaId size = $size isFull = $isFull")
        // Ids listed in MoreResName are not numeric media ids. onQueryMediaSets writes resource
        // names as covers for more sets, and these names are answered from getBitmapCatchFile
        // before the toLong calls below.
        if (GalleryCloudMediaProviderHelper.MoreResName.contains(mediaId)) {
            DefaultLogger.i(TAG, "onOpenPreview: mediaId = $mediaId set more icon")
            return AssetFileDescriptor(
                ParcelFileDescriptor.open(
                    GalleryCloudMediaProviderHelper.getBitmapCatchFile(mediaId), ParcelFileDescriptor.MODE_READ_ONLY
                ), 0, AssetFileDescriptor.UNKNOWN_LENGTH
            )
        }
        try {
            if (mediaId.toLong() == 0L) {
                return AssetFileDescriptor(
                    ParcelFileDescriptor.open(
                        File(""), ParcelFileDescriptor.MODE_READ_ONLY
                    ), 0, AssetFileDescriptor.UNKNOWN_LENGTH
                )
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "  onOpenPreview mediaId = 0   error = ${e.message}")
        }
        val selection: String
        var db: String = "cloud"
        // Uses the same three-way routing as onOpenMedia: serverId for ids above Int.MAX_VALUE,
        // shareImage for shared ids and the cloud _id otherwise.
        if (mediaId.toLong() > Int.MAX_VALUE) {
            selection = "serverId = $mediaId"
        } else if (ShareMediaManager.isOtherShareMediaId(mediaId.toLong())) {
            selection = "_id = " + ShareMediaManager.getOriginalMediaId(
                mediaId.toLong()
            )
            db = "shareImage"
        } else {
            selection = "_id = $mediaId"
        }
        var needLoadOriginal = false
        var filePath = SafeDBUtil.safeQuery(
            GalleryDBHelper.getInstance().readableDatabase,
            db,
            arrayOf(
                "localFile", "thumbnailFile",
                "microthumbfile", "mimeType"
            ),
            selection,
            null,
            null
        ) {
            it.use {
                if (it.moveToFirst()) {
                    var originDownloadPath = it.getString(0)
                    if (TextUtils.isEmpty(originDownloadPath)) {
                        originDownloadPath = it.getString(1)
                        // For a full preview of a GIF with no local file, the thumbnail path is
                        // dropped and needLoadOriginal is set. For example, an empty localFile, a
                        // set thumbnailFile and mimeType image/gif give a null path and an ORIGIN
                        // download.
                        if (isFull) {
                            if (originDownloadPath != null) {
                                if ("image/gif" == it.getString(3)) {
                                    needLoadOriginal = true
                                    originDownloadPath = null
                                }
                            }
                        }
                    }
                    // Thumbnail requests fall back to microthumbfile when neither larger file is
                    // present.
                    if (!isFull) {
                        if (TextUtils.isEmpty(originDownloadPath)) {
                            originDownloadPath = it.getString(2)
                        }
                    }
                    originDownloadPath
                } else ""
            }
        }
        if (filePath.isNullOrEmpty()) {
            val downItem: DownloadItem
            val downOption: DownloadOptions
            val latch = CountDownLatch(1)
            // The download quality follows the request: ORIGIN for the GIF case, THUMBNAIL for
            // other full previews and MICRO for thumbnail requests, always WLAN-only.
            val downLoadType = when {
                needLoadOriginal -> DownloadType.ORIGIN
                isFull -> DownloadType.THUMBNAIL
                else -> DownloadType.MICRO
            }
            downItem = DownloadItem.Builder().setUri(CloudUriAdapter.getDownloadUri(mediaId.toLong()))
                .setType(downLoadType).build()
            downOption = DownloadOptions.Builder().setRequireWLAN(true).build()
            ImageDownloader.getInstance().load(downItem.uri, downItem.type, downOption,
                object : DownloadListener {
                    override fun onDownloadSuccess(uri: Uri?, type: DownloadType?, item: DownloadedItem?) {
                        super.onDownloadSuccess(uri, type, item)
                        DefaultLogger.i(TAG, "onOpenPreview load success  mediaId = $mediaId")
                        filePath = item?.filePath
                        latch.countDown()
                    }

                    override fun onDownloadFail(uri: Uri?, type: DownloadType?, reason: DownloadFailReason?) {
                        super.onDownloadFail(uri, type, reason)
                        DefaultLogger.i(
                            TAG, "onOpenPreview load fail mediaId = $mediaId" + "  reason: ${reason?.toString()}"
                        )
                        latch.countDown()
                    }
                })
            try {
                // Uses the same 10-second bound as onOpenMedia; a download that has not finished
                // by then leaves the empty path.
                latch.await(10, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                DefaultLogger.e(TAG, "onOpenPreview Download wait interrupted  mediaId = $mediaId", e)
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = ""
        }
        return AssetFileDescriptor(
            ParcelFileDescriptor.open(
                filePath?.let { File(it) },
                ParcelFileDescriptor.MODE_READ_ONLY
            ), 0, AssetFileDescriptor.UNKNOWN_LENGTH
        )
    }

    // onQuerySearchSuggestions, onGetCapabilities, onQueryMediaCategories, onQueryMediaSets and
    // onQueryMediaInMediaSet are CloudMediaProvider members of a later SDK than this build's (35): here they are
    // the provider's own methods.
    fun onQuerySearchSuggestions(
        prefixText: String, extras: Bundle, signal: CancellationSignal?
    ): Cursor {
        // Always returns an empty cursor with the suggestion columns, which matches
        // onGetCapabilities reporting search as disabled.
        DefaultLogger.i(TAG, "onQuerySearchSuggestions: $prefixText ")
        return MatrixCursor(SUGGEST_PROJECTION)
    }

    /**
     * All four setters run inside runCatching. If one throws, for example a reflective call that
     * finds no matching method, the setters after it are skipped and the builder is still built
     * with whatever was already set.
     */
    fun onGetCapabilities(): CloudMediaProviderCapabilities {
        DefaultLogger.i(TAG, "onGetCapabilities: ")
        val builder =
            CloudMediaProviderCapabilities.Builder()
        runCatching {
            builder.setSearchEnabled(false).setMediaCategoriesEnabled(true)
            ReflectUtil.callObjectMethod(
                builder, "setAlbumsAsCategoryEnabled", arrayOf(Boolean::class.javaPrimitiveType), true
            )
            ReflectUtil.callObjectMethod(builder, "setStickyCategoryEnabled", arrayOf(Boolean::class.javaPrimitiveType), true)
        }
        return builder.build()
    }

    /**
     * Adds one row per supported item type, in the user's custom order; other item types add
     * nothing. The ids are the CATEGORY_ID constants that onQueryMediaSets later receives, and the
     * four cover columns are always 0.
     */
    fun onQueryMediaCategories(
        parentCategoryId: String?, extras: Bundle, signal: CancellationSignal?
    ): Cursor {
        DefaultLogger.i(
            TAG, "onQueryMediaCategories parentCategoryId = " + parentCategoryId
        )
        val matrixCursor = MatrixCursor(ALL_CATEGORY_PROJECTION)
        val customOrderList = ItemTypeSortManager.getCustomOrderList(false)
        DefaultLogger.i(TAG, " customOrderList = $customOrderList ")
        customOrderList.forEach {
            when (it.itemType) {
                MultiItemType.STICKY -> {
                    matrixCursor.addRow(
                        arrayOf(
                            CATEGORY_ID_STICKY,
                            ResourceUtils.getString(R.string.gallery_common),
                            "com.android.providers.media.MEDIA_CATEGORY_TYPE_STICKY",
                            0,
                            0,
                            0,
                            0
                        )
                    )
                }
                MultiItemType.PHOTO_ALBUM -> {
                    matrixCursor.addRow(
                        arrayOf(
                            CATEGORY_ID_ALBUMS,
                            ResourceUtils.getString(R.string.album_page_label),
                            "com.android.providers.media.MEDIA_CATEGORY_TYPE_ALBUMS",
                            0,
                            0,
                            0,
                            0
                        )
                    )
                }
                MultiItemType.PEOPLE_AND_PETS -> {
                    matrixCursor.addRow(
                        arrayOf(
                            CATEGORY_ID_PEOPLE_AND_PET,
                            ResourceUtils.getString(R.string.album_faces_name),
                            "com.android.providers.media.MEDIA_CATEGORY_TYPE_PEOPLE_AND_PETS",
                            0,
                            0,
                            0,
                            0
                        )
                    )
                }
                MultiItemType.JOURNEY -> {
                    matrixCursor.addRow(
                        arrayOf(
                            CATEGORY_ID_JOURNEY,
                            ResourceUtils.getString(R.string.journey),
                            "com.android.providers.media.MEDIA_CATEGORY_TYPE_CITY",
                            0,
                            0,
                            0,
                            0
                        )
                    )
                }
                MultiItemType.MORE -> {
                    matrixCursor.addRow(
                        arrayOf(
                            CATEGORY_ID_MORE,
                            ResourceUtils.getString(R.string.more),
                            "com.android.providers.media.MEDIA_CATEGORY_TYPE_MORE",
                            0,
                            0,
                            0,
                            0
                        )
                    )
                }
                else -> Unit
            }
        }
        return matrixCursor
    }

    /**
     * Lists the sets of one category. Each id joins the category and its keys with ';' so that
     * onQueryMediaInMediaSet can split it again. The album category returns an empty cursor here,
     * and sticky sets come from setStickyResult.
     */
    fun onQueryMediaSets(
        mediaCategoryId: String,
        extras: Bundle,
        signal: CancellationSignal?
    ): Cursor {
        DefaultLogger.i(
            TAG, "onQueryMediaSets  mediaCategoryId = " + mediaCategoryId + " "
        )
        val matrixCursor = MatrixCursor(ALL_MEDIA_SET_PROJECTION)
        when (mediaCategoryId) {
            CATEGORY_ID_PEOPLE_AND_PET -> {
                // People sets are empty when getType returns 1 or when isHideOrShowMode is false
                // for this item type.
                if (GalleryCloudMediaProviderHelper.getType(extras) == 1 || !GalleryCloudMediaProviderHelper.isHideOrShowMode(
                        MultiItemType.PEOPLE_AND_PETS
                    )
                ) {
                    return matrixCursor
                }


                // Group albums are read from the GroupInfo table, and use closes the cursor
                // afterwards.
                val context = GalleryEntityManager.getInstance().query(
                    SupportSQLiteQueryBuilder.builder(GroupInfo::class.java.simpleName).create()
                )
                context.use {
                    val peopleGroupList = PeopleDataFactory.buildGroupAlbumFromCursor(it, false)
                    if (!peopleGroupList.isNullOrEmpty()) {
                        peopleGroupList.forEach { peopleGroup ->
                            "$IS_ALBUM;$IS_GROUP;${peopleGroup.mAlbumGroupId}".also { peopleType ->
                                DefaultLogger.i(
                                    TAG,
                                    "onQueryMediaSets peopleGroup name = ${peopleGroup.mAlbumName} peopleType = $peopleType   count =${peopleGroup.itemCount} "
                                )
                                // Group ids take the form 1;1001;groupId. Because IS_ALBUM and
                                // CATEGORY_ID_PEOPLE_AND_PET are both "1", the first part sends
                                // the id back to the people branch of onQueryMediaInMediaSet.
                                matrixCursor.addRow(
                                    arrayOf(
                                        peopleType,
                                        peopleGroup.mAlbumName,
                                        peopleGroup.itemCount,
                                        peopleGroup.mCoverMediaId
                                    )
                                )
                            }

                        }

                    }
                }

                // Single people follow as 1;1002;groupId with a media count of 0; Int.MAX_VALUE is
                // passed unchanged as the query's argument.
                FaceDataManager.queryPeopleFeatureData(Int.MAX_VALUE).forEach {

                    "$IS_ALBUM;$IS_PEOPLE;${it.groupId}".also { peopleType ->
                        DefaultLogger.i(
                            TAG,
                            "onQueryMediaSets people  name =" +
                                    " ${it.albumName} peopleId =" +
                                    " $peopleType   "
                        )
                        matrixCursor.addRow(
                            arrayOf(
                                peopleType,
                                it.albumName,
                                0,
                                it.albumCoverId
                            )
                        )
                    }

                }

            }
            CATEGORY_ID_JOURNEY -> {
                if (!GalleryCloudMediaProviderHelper.isHideOrShowMode(MultiItemType.JOURNEY)) return matrixCursor
                // Journey ids are 2;localCollectionId, with the location as the name plus the
                // member count and the cover media id.
                GalleryCloudMediaProviderHelper.queryAllJourneyCollections(GalleryCloudMediaProviderHelper.getType(extras)).forEach {
                    val journeyId = "${CATEGORY_ID_JOURNEY};${it.localCollectionId}"
                    DefaultLogger.i(
                        TAG, "onQueryMediaSets journeyId = $journeyId  location = ${it.location}"
                    )
                    matrixCursor.addRow(
                        arrayOf(
                            journeyId,
                            it.location,
                            it.journeyMemberMediaCount,
                            it.coverMediaId
                        )
                    )
                }
            }
            CATEGORY_ID_MORE -> {
                if (!GalleryCloudMediaProviderHelper.isHideOrShowMode(MultiItemType.MORE)) return matrixCursor
                // A more entry is either a media-type group, with id 3;media;gotoLink, or a tag
                // album, with id 3;tags;intentActionURI;mediaIds. Entries with neither bean are
                // skipped, and the cover column holds a resource name instead of a media id.
                FeatureMoreUtil.getMoreDataListMediaPicker(GalleryCloudMediaProviderHelper.getType(extras)).forEach {
                    when {
                        it.mediaGroupTypeViewBean != null -> {
                            val coverResName = GalleryCloudMediaProviderHelper.parseSpecialTypeCoverResName(
                                it.mediaGroupTypeViewBean.mediaType
                            )
                            val moreId = "$CATEGORY_ID_MORE;$MORE_TYPE_MEDIA;${it.mediaGroupTypeViewBean.gotoLink}"
                            DefaultLogger.i(
                                TAG,
                                "onQueryMediaSets moreMedia moreId = $moreId  name = ${it.mediaGroupTypeViewBean.title} "
                            )
                            matrixCursor.addRow(
                                arrayOf(
                                    moreId,
                                    it.mediaGroupTypeViewBean.title,
                                    it.mediaGroupTypeViewBean.mediaNum,
                                    coverResName
                                )
                            )
                        }
                        it.tagsAlbumItemViewBean != null -> {
                            val moreId = "$CATEGORY_ID_MORE;$MORE_TYPE_TAGS;${it.tagsAlbumItemViewBean.intentActionURI};${it.tagsAlbumItemViewBean.mediaIds}"
                            val coverResName = GalleryCloudMediaProviderHelper.getIconResNameFromType(it.type)
                            DefaultLogger.i(
                                TAG,
                                "onQueryMediaSets moreTag moreId = $moreId  name = ${it.tagsAlbumItemViewBean.title} "
                            )
                            matrixCursor.addRow(
                                arrayOf(
                                    moreId,
                                    it.tagsAlbumItemViewBean.title,
                                    it.tagsAlbumItemViewBean.mediaCount,
                                    coverResName
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }

            }
            CATEGORY_ID_STICKY -> {
                // Sticky sets use the media-set projection and IS_MEDIASETS, unlike onQuerySticky.
                return setStickyResult(extras, IS_MEDIASETS, matrixCursor)
            }
            // Adds no rows for the album category, because onQueryAlbums serves albums.
            CATEGORY_ID_ALBUMS -> {
            }
        }
        return matrixCursor
    }

    /**
     * Fills the given cursor from the pinned data of the requested type and hands each item to the
     * helper for its pinned type code. isStickyCategory is true only when onQuerySticky is the
     * caller, which tells the helpers which caller and projection they are filling.
     */
    private fun setStickyResult(extras: Bundle, albumId: String, matrixCursor: MatrixCursor): MatrixCursor {
        val isStickyCategory = albumId == IS_STICKY
        val type = GalleryCloudMediaProviderHelper.getType(extras)
        DefaultLogger.i(TAG, "onQuerySticky: type=$type")
        val pinnedData =
            PinnedOperationManager.getInstance().fetchPinnedData(type)
        // Nothing is added when the pinned data is null or fails BaseMiscUtil.isValid, and type
        // codes not listed below are skipped.
        if (BaseMiscUtil.isValid(pinnedData)) {
            DefaultLogger.i(
                TAG, "onQuerySticky: fetchPinnedData size = " + pinnedData?.size
            )
            pinnedData?.forEach { item ->
                when (item.type) {
                    1, 2, 3, 4, 5, 8, 16, 17 -> {
                        GalleryCloudMediaProviderHelper.handleCommonCollection(item, isStickyCategory, matrixCursor)
                    }
                    9 -> {
                        GalleryCloudMediaProviderHelper.handleJourney(item, isStickyCategory, matrixCursor)
                    }
                    12 -> {
                        GalleryCloudMediaProviderHelper.handlePeopleSingle(item, isStickyCategory, matrixCursor)
                    }
                    13 -> {
                        GalleryCloudMediaProviderHelper.handlePeopleGroup(item, isStickyCategory, matrixCursor)
                    }
                    15 -> {
                        GalleryCloudMediaProviderHelper.handleMore(item, isStickyCategory, matrixCursor)
                    }
                    else -> {
                    }
                }
            }

        }
        return matrixCursor
    }

    /**
     * Returns the same pinned items as the sticky media sets, but with IS_STICKY and the
     * STICKY_PROJECTION columns, whose last column is is_album instead of album_group.
     */
    fun onQuerySticky(extras: Bundle): Cursor {
        val matrixCursor = MatrixCursor(STICKY_PROJECTION)
        return setStickyResult(extras, IS_STICKY, matrixCursor)
    }

    /**
     * Builds the album list from a main query and an other-albums query, both filtered by the
     * media type from getType. The results are combined, split into groups and emitted with an
     * album_group of MY_ALBUMS or MORE_ALBUMS. Asking for the virtual other-albums id lists the
     * other albums themselves instead.
     */
    override fun onQueryAlbums(extras: Bundle): Cursor {
        val matrixCursor = MatrixCursor(ALBUM_PROJECTION)
        // Returns no albums when isHideOrShowMode is false for the album item type.
        if (!GalleryCloudMediaProviderHelper.isHideOrShowMode(MultiItemType.PHOTO_ALBUM)) return matrixCursor
        val albumId = extras.getString("android.provider.extra.ALBUM_ID", null)
        DefaultLogger.i(TAG, "onQueryAlbums  albumId= $albumId ")
        val queryBuilder: QueryFlagsBuilder
        val otherQueryBuilder: QueryFlagsBuilder
        var scene = AlbumConstants.QueryScene.SCENE_DEFAULT_PICKER
        val type = GalleryCloudMediaProviderHelper.getType(extras)
        // Type 0 limits both queries to images, 1 limits them to videos, and any other value adds
        // no media-type filter. The other-albums query always drops screenshot and recorder albums
        // and empty albums.
        when (type) {
            0 -> {
                queryBuilder = QueryFlagsBuilder(scene).onlyImageMediaType()
                otherQueryBuilder =
                    QueryFlagsBuilder(AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST)
                        .excludeRealScreenshotsAndRecorders().excludeEmptyAlbum().onlyImageMediaType()
            }
            1 -> {
                queryBuilder = QueryFlagsBuilder(scene).onlyVideoMediaType()
                otherQueryBuilder =
                    QueryFlagsBuilder(AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST)
                        .excludeRealScreenshotsAndRecorders().excludeEmptyAlbum().onlyVideoMediaType()
            }
            2 -> {
                queryBuilder = QueryFlagsBuilder(scene)
                scene = AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST
                otherQueryBuilder =
                    QueryFlagsBuilder(scene).excludeRealScreenshotsAndRecorders().excludeEmptyAlbum()
            }
            else -> {
                queryBuilder = QueryFlagsBuilder(scene)
                scene = AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST
                otherQueryBuilder =
                    QueryFlagsBuilder(scene).excludeRealScreenshotsAndRecorders().excludeEmptyAlbum()
            }
        }
        val albumModel = CommonAlbumModelImpl(GalleryApp.sGetAndroidContext())
        // blockingFirst waits on this thread for the first emission of each query.
        val queryAlbums = albumModel.queryAlbums(queryBuilder.build()).blockingFirst()
        val queryOtherAlbums = albumModel.queryAlbums(otherQueryBuilder.build()).blockingFirst()
        if (BaseMiscUtil.isValid(queryOtherAlbums.result)) {
            // 2147483641 is the id of the virtual "other albums" entry
            if (!TextUtils.isEmpty(albumId) && albumId?.toInt() == 2147483641) {
                // Each other album is emitted under MORE_ALBUMS, and the method returns before the
                // grouping below.
                queryOtherAlbums.result.forEach {
                    val album = arrayOf(
                        it.albumId,
                        it.dateTaken,
                        it.displayedAlbumName,
                        it.coverId,
                        it.photoCount,
                        "com.miui.gallery.cloud.provider",
                        MORE_ALBUMS
                    )
                    DefaultLogger.i(
                        TAG, "onQueryAlbums: other  ${album.joinToString()}   "
                    )
                    matrixCursor.addRow(album)
                }
                return matrixCursor
            } else {
                // Otherwise one virtual entry is appended to the main list, using the first other
                // album's cover and the fixed sort info stored for the virtual id.
                val lastDataAlbum = queryOtherAlbums.result[0]
                queryAlbums.result.add(Album().apply {
                    coverId = lastDataAlbum.coverId
                    albumName = ResourceUtils.getString(R.string.other_album)
                    this.albumId = 2147483641L
                    sortInfo = GalleryPreferences.Album.getFixedAlbumSortInfo(2147483641L)
                })
            }
        }

        val splitGroupHelper = AlbumSplitGroupHelper.getSplitGroupMode()
        val splitResult = splitGroupHelper.splitGroup(
            queryAlbums.result, true, null
        ).blockingFirst()
        // Groups are flattened in their map's order. Albums with no photos are dropped, except the
        // virtual entry, whose photo count is not set here.
        val newSplitList = mutableListOf<Album>().apply {
            splitResult.groups.values.forEach {
                addAll(it.filter { album ->
                    if (album.photoCount > 0 || album.albumId == 2147483641L) {
                        true
                    } else {
                        false
                    }
                })

            }
        }
        newSplitList.forEach {
            // The album with id 2147483647 is listed only when type is 1.
            if (type != 1 && it.albumId == 2147483647L) return@forEach
            // Albums in the user group go under MY_ALBUMS, and every other group type, including
            // GROUP_THIRD, goes under MORE_ALBUMS.
            val groupType = splitGroupHelper.getGroupType(it)
            val album = arrayOf(
                it.albumId,
                it.dateTaken,
                it.displayedAlbumName,
                it.coverId,
                it.photoCount,
                "com.miui.gallery.cloud.provider",
                if (groupType == GROUP_USER) {
                    MY_ALBUMS
                } else {
                    MORE_ALBUMS
                }
            )
            DefaultLogger.i(TAG, "onQueryAlbums: ${album.joinToString()}   ")
            matrixCursor.addRow(
                album
            )
        }
        return matrixCursor
    }

    /**
     * Turns a media-set id from onQueryMediaSets back into its media rows. Ids that are empty,
     * contain no ';' or have too few parts give an empty cursor. People and journey ids go through
     * setResult, and more ids are resolved by their link and written here.
     */
    fun onQueryMediaInMediaSet(mediaSetId: String, extras: Bundle, signal: CancellationSignal?): Cursor {

        val startTime = System.currentTimeMillis()
        DefaultLogger.i(
            TAG, "onQueryMediaInMediaSet: $mediaSetId  startTime = $startTime  ${Thread.currentThread().name} "
        )
        val matrixCursor = MatrixCursor(ALL_PROJECTION)
        if (mediaSetId.isEmpty()) return matrixCursor
        if (mediaSetId.contains(";")) {
            mediaSetId.split(";").also {
                // An id needs at least a category and one key; the people and more branches also
                // need a third part.
                if (it.size < 2) return matrixCursor
                when (it[0]) {
                    CATEGORY_ID_PEOPLE_AND_PET -> {
                        if (it.size < 3) return matrixCursor
                        val peopleType = it[1]
                        val peopleId = it[2]
                        // A people type other than IS_GROUP or IS_PEOPLE adds no rows.
                        when (peopleType) {
                            IS_GROUP -> {
                                val media = mutableListOf<Long>()
                                PeopleDBUtils.queryGroupCollection(peopleId).forEach {
                                    media.add(it.getMMediaId())
                                }
                                setResult(media, matrixCursor)
                            }
                            IS_PEOPLE -> {
                                val media = mutableListOf<Long>()
                                PeopleDBUtils.queryPeopleCollection(peopleId).forEach {
                                    media.add(it.getMMediaId())
                                }
                                setResult(media, matrixCursor)
                            }
                        }

                    }
                    CATEGORY_ID_JOURNEY -> {
                        val collectionId = it[1]
                        // Only the normal members of the journey are listed, and a null or empty
                        // result leaves the cursor empty.
                        val journey = JourneyMemberDBUtils.queryAllNormalMemberByCollectionId(collectionId)
                        if (!journey.isNullOrEmpty()) {
                            val media = mutableListOf<Long>()
                            journey.forEach {
                                media.add(it.mMediaId)
                            }
                            setResult(media, matrixCursor)
                        }
                    }
                    CATEGORY_ID_MORE -> {
                        val moreType = it[1]
                        if (it.size < 3) return matrixCursor
                        val intentURI = it[2]
                        if (TextUtils.isEmpty(intentURI)) return matrixCursor
                        // Only tag ids carry a fourth part, which is passed as moreTagsMediaType;
                        // media-type ids pass an empty string.
                        var moreTagsMediaType = ""
                        if (moreType == MORE_TYPE_TAGS && it.size > 3) {
                            moreTagsMediaType = it[3]
                        }
                        val queryMoreData =
                            GalleryCloudMediaProviderHelper.queryMoreInfoByUri(intentURI, moreType, moreTagsMediaType)
                        val mediaIds = mutableListOf<Long>().apply {
                            queryMoreData.forEach {
                                add(it.mediaId)
                            }
                        }
                        val dateTakenMap = GalleryCloudMediaProviderHelper.getDateTaken(mediaIds)
                        queryMoreData.forEach { data ->
                            DefaultLogger.i(
                                TAG, "onQueryMediaInMediaSet moreData mediaId = ${data.mediaId}"
                            )
                            // Unlike onQueryMedia, date_taken falls back to 0 when the lookup has
                            // no entry for the id.
                            matrixCursor.addRow(
                                arrayOf(
                                    data.mediaId,
                                    if (dateTakenMap.containsKey(data.mediaId)) {
                                        dateTakenMap[data.mediaId]
                                    } else {
                                        0L
                                    },
                                    data.dateModified,
                                    data.mimeType,
                                    data.specialTypeFlagsNew,
                                    data.size,
                                    null,
                                    data.duration,
                                    data.isFavorite,
                                    data.exifImageWidth,
                                    data.exifImageLength,
                                    data.exifOrientation,
                                    null,
                                    null,
                                    null,
                                )
                            )
                        }

                    }
                }

            }

        }
        val endTime = System.currentTimeMillis()
        DefaultLogger.i(
            TAG, "onQueryMediaInMediaSet: $mediaSetId  endTime = ${endTime - startTime} "
        )
        return matrixCursor

    }

    /**
     * Writes one ALL_PROJECTION row for each item the cloud info query returns, in the order it
     * returns them. is_favorite is 1 when the id is in the favourite lookup and 0 otherwise, and
     * is_share stays null; ids with no cloud info add no row.
     */
    private fun setResult(media: MutableList<Long>, matrixCursor: MatrixCursor) {
        val getFavoriteData = GalleryCloudMediaProviderHelper.queryFavoriteInfoByMediaId(media)
        GalleryCloudMediaProviderHelper.queryCloudInfoByMediaIds(media).forEach {
            val isFavorite = if (getFavoriteData.contains(it.mediaId)) {
                1
            } else {
                0
            }
            matrixCursor.addRow(
                arrayOf(
                    it.mediaId,
                    it.dateTaken,
                    it.dateModified,
                    it.mimeType,
                    it.specialTypeFlagsNew,
                    it.size,
                    null,
                    it.duration,
                    isFavorite,
                    it.exifImageWidth,
                    it.exifImageLength,
                    it.exifOrientation,
                    null,
                    null,
                    null,
                )
            )
            DefaultLogger.i(TAG, " setResult   mediaId = ${it.mediaId}")
        }
    }

    /**
     * Handles four custom methods. Any path that returns no bundle of its own falls through to
     * super.call, including a face rect with no match, a triggered scan and a started download.
     */
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        when (method) {
            GET_FACE_RECT -> {
                // An empty cluster id returns null instead of the superclass result.
                if (StringUtils.isEmpty(arg)) return null

                DefaultLogger.i(TAG, "$GET_FACE_RECT:$arg")
                // Reads the cover face box of cluster arg by joining FaceClusterInfo to FaceInfo;
                // with no matching row the method falls through to super.call.
                GalleryEntityManager.getInstance()
                    .rawQueryWithArgs(
                        "SELECT leftTopX,leftTopY,rightBottomX,rightBottomY FROM FaceClusterInfo JOIN FaceInfo ON FaceInfo.faceId = FaceClusterInfo.coverFaceId WHERE FaceClusterInfo.clusterId = ?",
                        arrayOf(arg)
                    )
                    .use {
                        if (it.moveToFirst()) {
                            val leftTopX = it.getFloat(0)
                            val leftTopY = it.getFloat(1)
                            val rightBottomX = it.getFloat(2)
                            val rightBottomY = it.getFloat(3)
                            val rect =
                                RectF(leftTopX, leftTopY, rightBottomX, rightBottomY)
                            val bundleRect = Bundle()
                            // The result is a RectF of the four corner values under the key
                            // "rect".
                            bundleRect.putParcelable(PEOPLE_RECT, rect)
                            DefaultLogger.i(
                                TAG,
                                "get_face_rect peopleId = " +
                                        "$arg" +
                                        "   leftTopX = " +
                                        "$leftTopX" +
                                        "  leftTopY = " +
                                        "$leftTopY" +
                                        "  rightBottomX = " +
                                        "$rightBottomX" +
                                        "  rightBottomY = " +
                                        "$rightBottomY"
                            )
                            return bundleRect
                        }
                    }
            }
            TRIGGER_SCAN -> {
                DefaultLogger.i(TAG, "trigger_scan")
                // Starts a scan; nothing is returned here, so the caller gets the result of
                // super.call.
                ScannerEngine.getInstance().triggerScan()
            }
            GET_CTA_STATUS -> {
                val cta = BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed()
                DefaultLogger.i(TAG, "cta status = $cta")
                val bundle = Bundle()
                bundle.putBoolean("cta", cta)
                return bundle
            }
            GET_CLOUD_URL -> {
                // Reports the download state of a cloud item through the Messenger stored in
                // extras under "callback". An existing localFile sends success at once; otherwise
                // an ORIGIN, WLAN-only download starts and the call returns without waiting for
                // it.
                kotlin.run {
                    if (StringUtils.isEmpty(arg)) return super.call(authority, method, arg, extras)
                    DefaultLogger.i(TAG, "$GET_CLOUD_URL:$arg")
                    // getParcelable with a class argument needs API 33 or later. Without a
                    // messenger, notifyDownloadMsg drops every message.
                    val messenger = extras?.getParcelable("callback", Messenger::class.java)
                    val cursor = GalleryDBHelper.getInstance().readableDatabase.query(
                        "SELECT localFile FROM cloud WHERE _id = ?", arrayOf(arg)
                    )
                    cursor.use {
                        if (it.moveToFirst()) {
                            val localFile = it.getString(0)
                            if (!TextUtils.isEmpty(localFile)) {
                                DefaultLogger.i(TAG, "$GET_CLOUD_URL  localFile is exist")
                                notifyDownloadMsg(messenger, Message.obtain().apply {
                                    what = DOWNLOAD_SUCCESS
                                })
                                return super.call(authority, method, arg, extras)
                            }
                        }
                    }
                    val downLoadType = DownloadType.ORIGIN
                    val downItem =
                        DownloadItem.Builder().setUri(CloudUriAdapter.getDownloadUri(arg!!.toLong())).setType(downLoadType).build()
                    val downOption = DownloadOptions.Builder().setRequireWLAN(true).build()
                    ImageDownloader.getInstance().load(downItem.uri, downItem.type,
                        downOption, object : DownloadListener {
                            override fun onDownloadSuccess(
                                uri: Uri?, type: DownloadType?, item: DownloadedItem?
                            ) {
                                super.onDownloadSuccess(uri, type, item)
                                DefaultLogger.i(TAG, "$GET_CLOUD_URL onDownloadSuccess mediaId = $arg ")
                                val message = Message.obtain()
                                message.what = DOWNLOAD_SUCCESS
                                notifyDownloadMsg(messenger, message)
                            }

                            override fun onDownloadFail(
                                uri: Uri?, type: DownloadType?, reason: DownloadFailReason?
                            ) {
                                super.onDownloadFail(uri, type, reason)
                                DefaultLogger.i(
                                    TAG, "$GET_CLOUD_URL onDownloadFail mediaId = $arg  reason = ${reason?.toString()}"
                                )
                                val message = Message.obtain()
                                message.what = DOWNLOAD_FAILED
                                notifyDownloadMsg(messenger, message)
                            }
                        }, { _, _, current, total ->
                            Message.obtain().also {
                                it.what = DOWNLOAD_PROGRESS
                                // Progress is sent as a whole percentage; for example, 512 of 2048
                                // bytes gives 25.
                                it.arg1 = ((current.toDouble() / total) * 100).toInt()
                                notifyDownloadMsg(messenger, it)
                            }
                        })
                }
            }
        }
        return super.call(authority, method, arg, extras)
    }

    /**
     * A null messenger does nothing, and runCatching swallows a failed send, such as a
     * RemoteException when the receiving process has gone.
     */
    private fun notifyDownloadMsg(messenger: Messenger?, message: Message) {
        messenger?.let { mMessenger ->
            kotlin.runCatching {
                mMessenger.send(message)
            }
        }

    }

    /**
     * Sets forceUpdate and tells MediaStore that this cloud provider's media changed. The provider
     * is named by its authority and the stored UUID, which is also reported as
     * media_collection_id.
     */
    private fun refreshCMP() {
        forceUpdate = true
        MediaStore.notifyCloudMediaChangedEvent(
            requireContext().contentResolver,
            "com.miui.gallery.micloudprovider",
            GalleryPreferences.UUID.get()
        )
    }

    companion object {
        const val TAG = "GalleryCloudMediaProvider"
        const val TRIGGER_SCAN = "trigger_scan"
        const val GET_CTA_STATUS = "get_cta_status"
        private const val GET_FACE_RECT = "get_face_rect"
        private const val GET_CLOUD_URL = "getCloudUrl"
        private const val PEOPLE_RECT = "rect"
        /**
         * IS_ALBUM, IS_GROUP and IS_PEOPLE are parts of people media-set ids, while IS_MEDIASETS
         * and IS_STICKY tell setStickyResult which caller it is serving.
         */
        const val IS_ALBUM = "1"
        const val IS_MEDIASETS = "2"
        const val IS_STICKY = "3"
        const val IS_GROUP = "1001"
        const val IS_PEOPLE = "1002"
        /**
         * -1 marks an absent extra, which getCursorExtras then leaves out of the honored args.
         */
        private const val INT_DEFAULT = -1
        private const val MAX_COUNT = 1000


        private const val MEDIA_COVER_ID = "media_cover_id"
        private const val MEDIA_COVER_ID_ONE = "media_cover_id1"
        private const val MEDIA_COVER_ID_TWO = "media_cover_id2"
        private const val MEDIA_COVER_ID_THREE = "media_cover_id3"
        private const val MEDIA_COVER_ID_FOUR = "media_cover_id4"
        private const val ID = "id"
        private const val LONG_DEFAULT = -1L
        private const val MEDIA_COUNT = "media_count"

        private const val DISPLAY_NAME = "display_name"

        private const val MEDIA_CATEGORY_TYPE = "media_category_type"


        /**
         * These are the album_group values written into onQueryAlbums rows.
         */
        private const val MY_ALBUMS = "MY_ALBUMS"
        private const val MORE_ALBUMS = "MORE_ALBUMS"


        /**
         * GROUP_USER is compared with the result of getGroupType to choose MY_ALBUMS.
         */
        private const val GROUP_USER = "group_user"
        private const val GROUP_THIRD = "group_third"

        /**
         * The column order must match the arrays passed to addRow in onQueryAlbums.
         */
        private val ALBUM_PROJECTION = arrayOf(
            "id",
            "date_taken_millis",
            "display_name",
            "album_media_cover_id",
            "album_media_count",
            "authority",
            "album_group"
        )

        /**
         * Projection for onQuerySticky; the pinned-item helpers fill its columns.
         */
        private val STICKY_PROJECTION = arrayOf(

            "id",
            "date_taken_millis",
            "display_name",
            "album_media_cover_id",
            "album_media_count",
            "authority",
            "is_album"
        )

        /**
         * The column order must match every row array in onQueryMedia, onQueryMediaInMediaSet and
         * setResult, each of which fills it by position with 15 values.
         */
        private val ALL_PROJECTION = arrayOf(
            "id",
            "date_taken_millis",
            "sync_generation",
            "mime_type",
            "standard_mime_type_extension",
            "size_bytes",
            "media_store_uri",
            "duration_millis",
            "is_favorite",
            "width",
            "height",
            "orientation",
            "owner_package_name",
            "_user_id",
            "is_share",
        )

        private val SCENE_ALBUM_TAB_PAGE = arrayOf(
            MediaType.PORTRAIT, MediaType.PHOTO_FRONT, MediaType.PHOTO_MOTION, MediaType.PHOTO_BURST, MediaType.PHOTO_HD
        )


        /**
         * onQueryMediaCategories returns these ids, and every media-set id starts with one, so
         * each must stay distinct and must not contain ';'.
         */
        const val CATEGORY_ID_PEOPLE_AND_PET = "1"
        const val CATEGORY_ID_JOURNEY = "2"
        const val CATEGORY_ID_MORE = "3"
        const val CATEGORY_ID_STICKY = "4"
        const val CATEGORY_ID_ALBUMS = "5"


        private const val ALBUM_GROUP = "album_group"


        /**
         * Message.what codes sent to the GET_CLOUD_URL messenger; progress messages carry the
         * percentage in arg1.
         */
        private const val DOWNLOAD_FAILED = 0
        private const val DOWNLOAD_PROGRESS = 1
        private const val DOWNLOAD_SUCCESS = 2

        /**
         * The second part of a more media-set id, passed with the link to queryMoreInfoByUri.
         */
        const val MORE_TYPE_MEDIA = "media"
        const val MORE_TYPE_TAGS = "tags"

        private const val EXTRA_PROVIDER_CAPABILITIES = "android.provider.extra.PROVIDER_CAPABILITIES"
        /**
         * When this extra is true, onOpenPreview serves a thumbnail-class file.
         */
        private const val EXTRA_MEDIASTORE_THUMB = "android.provider.extra.MEDIASTORE_THUMB"
        private const val METHOD_GET_CAPABILITIES = "android:getCapabilities"
        /**
         * onQueryMedia reads the page size from this extra and names it in the honored args when
         * it is not negative.
         */
        private const val EXTRA_PAGE_SIZE = "android.provider.extra.PAGE_SIZE"

        private val SUGGEST_PROJECTION = arrayOf("media_set_id", "display_text", "type", MEDIA_COVER_ID)

        /**
         * Category rows fill the four cover id columns with 0.
         */
        private val ALL_CATEGORY_PROJECTION = arrayOf(
            ID, DISPLAY_NAME, MEDIA_CATEGORY_TYPE, MEDIA_COVER_ID_ONE, MEDIA_COVER_ID_TWO, MEDIA_COVER_ID_THREE, MEDIA_COVER_ID_FOUR
        )

        /**
         * Media-set rows hold an id, a name, a count and a cover that is a media id or, for more
         * sets, a resource name.
         */
        private val ALL_MEDIA_SET_PROJECTION = arrayOf(
            ID, DISPLAY_NAME, MEDIA_COUNT, MEDIA_COVER_ID
        )

    }

}
