/*
 * Builds the queries and rows behind the gallery's cloud media picker: SQL selections, content
 * URIs and sort orders for album media, conversion of cursor rows into MediaProviderData, and
 * MatrixCursor rows for pinned collections. Every member sits in a companion object and keeps no
 * state of its own. Data comes from the gallery database through SafeDBUtil, from user settings in
 * GalleryPreferences and from caches such as AlbumCacheManager and ShareAlbumCacheManager.
 * getQueryMediaUri, getSelection, getSelectionArgs and getOrderSort combine into one album query,
 * and getSelection and getSelectionArgs must receive the same albumId so their placeholders and
 * arguments line up. The handle* methods each append one row to a caller-supplied MatrixCursor,
 * while icon names flow from media or tag types to drawable resources and then to PNG files in the
 * external cache.
 */
package com.miui.gallery.provider.mediastorepicker

import android.content.ContentUris
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.miui.gallery.R
import com.miui.gallery.adapter.AlbumDetailAdapter
import com.miui.gallery.adapter.SortBy
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.model.CustomOrderItem
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.share.ShareAlbumCacheManager
import com.miui.gallery.ui.album.common.AlbumConstants.MedidTypeScene
import com.miui.gallery.ui.featured.data.MoreData
import com.miui.gallery.ui.featured.type.ItemTypeSortManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.ScreenShotsAlbumHelper
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileOutputStream
import java.util.TreeSet

/**
 * Has no instance members; callers reach everything through the companion object without creating
 * an instance.
 */
class GalleryCloudMediaProviderHelper {
    companion object {
        // 媒体查询字段
        val CLOUD_PROJECTION = arrayOf(
            "_id",
            "dateTaken",
            "dateModified",
            "mimeType",
            "specialTypeFlagsNew",
            "size",
            "duration",
            "exifImageWidth",
            "exifImageLength",
            "exifOrientation",
            "thumbnailFile",
            "localFile",
            "serverType"
        )

        // 媒体查询到的字段 mediaCols
        val MEDIA_PROJECTION = arrayOf(
            "_id",
            "dateModified",
            "mimeType",
            "specialTypeFlagsNew",
            "size",
            "duration",
            "exifImageWidth",
            "exifImageLength",
            "exifOrientation",
            "thumbnailFile",
            "localFile",
            "alias_is_favorite",
            "burst_index",
            "burst_group_id"
        )

        /**
         * Lists sixteen drawable names, and each one has a matching case in
         * parseSpecialTypeCoverRes. parseSpecialTypeCoverResName and getIconResNameFromType
         * between them produce these same strings, so adding an icon means updating all four
         * places together.
         */
        val MoreResName = arrayOf(
            "icon_media_type_portrait",
            "icon_media_type_front",
            "icon_media_type_slow_motion",
            "icon_media_type_gif",
            "icon_media_type_motion",
            "icon_media_type_pano",
            "icon_media_type_fast_motion",
            "icon_media_type_burst",
            "icon_media_type_raw",
            "icon_media_type_doc",
            "icon_media_type_vlog",
            "icon_media_type_clone",
            "icon_media_type_hd",
            "icon_media_type_cinematic",
            "icon_id_card",
            "icon_bank_card",
        )

        /**
         * Returns MediaProviderData for the given cloud row ids, leaving out rows whose
         * localGroupId is -1000, rows rejected by the localFlag/serverStatus clause, and rows in
         * albums with bit 16 set in their attributes. The ids are joined into the SQL text as
         * their Long strings, so [3, 8] becomes "_id IN (3,8)". No sort order is passed, so rows
         * come back in whatever order the database returns them.
         */
        fun queryCloudInfoByMediaIds(mediaIdList: List<Long>): List<MediaProviderData> {
            val sql = StringBuilder().apply {
                append("_id")
                append(" IN (")
                append(TextUtils.join(",", mediaIdList))
                append(")")
                append(" AND ")
                append("(localGroupId!=-1000)")
                append(" AND ")
                // A row passes when localFlag is NULL, or is outside the listed set, or is 0 while
                // serverStatus is 'custom' or 'recovery'. So a row with localFlag 0 and any other
                // serverStatus is excluded, but the same row with serverStatus 'custom' is kept.
                append("(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))")
                // 排除带有屏蔽属性的相册
                append(" AND ")
                // In SQLite, & binds tighter than !=, so this tests a single bit of the album's
                // attributes mask: an album with attributes 18 (16+2) is excluded, while one with
                // attributes 2 is not.
                append("(localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 16 != 0)))")
            }

            // The lambda turns the cursor into the list that safeQuery hands back, and that list
            // is returned directly.
            return SafeDBUtil.safeQuery(
                GalleryDBHelper.getInstance().readableDatabase,
                "cloud",
                CLOUD_PROJECTION,
                sql.toString(),
                null, null
            ) { cursor ->
                mutableListOf<MediaProviderData>().apply {
                    // A null or empty cursor yields an empty list. Otherwise every row, starting
                    // from the first, is converted by initFromData, which reads columns by their
                    // position in CLOUD_PROJECTION.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            add(initFromData(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        }

        /**
         * Returns those of the given ids that have a favorites row with isFavorite above 0; ids
         * with no row, or with isFavorite 0, are absent. Duplicate input ids give one entry
         * because the result is a set, and the trailing !! turns a null from safeQuery into a
         * NullPointerException.
         */
        fun queryFavoriteInfoByMediaId(mediaIdList: List<Long>): HashSet<Long> {
            return SafeDBUtil.safeQuery(
                GalleryDBHelper.getInstance().readableDatabase, "favorites",
                arrayOf(
                    "cloud_id"
                ),
                "cloud_id" + " IN (" + TextUtils.join(
                    ",",
                    mediaIdList
                ) + ") AND " + "isFavorite" + " > 0",
                null, null
            ) { cursor ->
                hashSetOf<Long>().apply {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Column 0 is cloud_id, the only projected column.
                            add(cursor.getLong(0))
                        } while (cursor.moveToNext())
                    }
                }
            }!!
        }

        /**
         * 根据媒体id获取拍摄时间
         */
        fun getDateTaken(mediaIdList: List<Long>): Map<Long, Long> {
            // Maps each found id to its dateTaken, keeping cursor order through the linked map.
            // Ids with no cloud row are simply missing, so a lookup for them returns null. A null
            // or empty cursor gives an empty map, and !! throws if safeQuery itself returns null.
            return SafeDBUtil.safeQuery(
                GalleryDBHelper.getInstance().readableDatabase,
                "cloud",
                arrayOf(
                    "_id",
                    "dateTaken"
                ),
                "_id" + " IN(" + TextUtils.join(",", mediaIdList) + ")",
                null, null
            ) { cursor ->
                linkedMapOf<Long, Long>().apply {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val id = cursor.getLong(0)
                            val date = cursor.getLong(1)
                            put(id, date)
                        } while (cursor.moveToNext())
                    }
                }
            }!!
        }

        /**
         * 查询更多数据
         */
        fun queryMoreInfoByUri(
            uriStr: String,
            type: String,
            moreId: String?
        ): List<MediaProviderData> {
            // 查询
            val uri = Uri.parse(uriStr)
            var selection: String?
            var selectionArgs: Array<String?>?
            if (type == "media") {
                selection = uri.getQueryParameter("querySelection")
                selectionArgs = null
            } else {
                selection = "_id IN ? "
                // moreId takes precedence over the uri's media_ids parameter, and whichever is
                // chosen fills the single placeholder as one string value.
                selectionArgs = arrayOf(moreId ?: uri.getQueryParameter("media_ids"))
            }
            // Uses the same owner album-detail URI that getQueryMediaUri returns for ordinary
            // albums, with headers requested and processing items removed; rows arrive sorted
            // newest dateModified first.
            val queryMediaUri = GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA.buildUpon()
                .appendQueryParameter(
                    "generate_headers",
                    "true"
                )
                .appendQueryParameter("remove_processing_items", "true")
                .build()

            return SafeDBUtil.safeQuery(
                StaticContext.sGetAndroidContext(),
                queryMediaUri,
                MEDIA_PROJECTION,
                selection,
                selectionArgs,
                "dateModified" + " DESC"
            ) { cursor ->
                mutableListOf<MediaProviderData>().apply {
                    // Burst shots are collected per burst_group_id in the order groups are first
                    // seen. One element of each group is appended only after the whole cursor is
                    // read, so burst covers land after all standalone items whatever their dates.
                    // For example, rows A (normal), B (group 7), C (normal), D (group 7) give [A,
                    // C, one of B/D].
                    val localBurstPhotoMap = linkedMapOf<Long, TreeSet<MediaProviderData>>()
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Columns 12 and 13 are burst_index and burst_group_id in
                            // MEDIA_PROJECTION. Every field below is also read by position, so
                            // that array's order cannot change without updating these reads.
                            val burstIndex = cursor.getInt(12)
                            val burstGroupId = cursor.getLong(13)
                            //处理连拍项
                            if (burstIndex > 0 && burstGroupId > 0) {
                                if (!localBurstPhotoMap.containsKey(burstGroupId)) {
                                    // TreeSet orders elements by MediaProviderData's natural
                                    // ordering, so that type must be Comparable, and an element
                                    // that compares equal to one already in the set is dropped.
                                    val photoList = TreeSet<MediaProviderData>()
                                    photoList.add(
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
                                    localBurstPhotoMap.put(burstGroupId, photoList)
                                } else {
                                    // The key is known to be present in this branch; the safe call
                                    // only satisfies the nullable return type of get.
                                    var photoList = localBurstPhotoMap.get(burstGroupId)
                                    photoList?.add(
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
                                }
                            } else {//普通照片
                                // Standalone items go straight into the result in cursor order,
                                // newest dateModified first.
                                add(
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
                            }
                        } while (cursor.moveToNext())
                    }
                    //只取第一张封面
                    localBurstPhotoMap.forEach {
                        // first() takes the lowest element under the TreeSet's ordering, which is
                        // not necessarily the first row read. A group is never empty, because each
                        // one is created with an element.
                        add(it.value.first())
                    }
                }
            }!!
        }

        /**
         * Builds MediaProviderData from a row laid out like CLOUD_PROJECTION. Positions 0 to 10
         * fill the first eleven fields, the next two are fixed at 0, and position 12 supplies the
         * last, so column 11 is never read. Any reordering of CLOUD_PROJECTION must be mirrored
         * here.
         */
        fun initFromData(cursor: Cursor): MediaProviderData {
            return MediaProviderData(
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
                0,
                0,
                cursor.getLong(12)
            )
        }

        /**
         * 根据资源名称获取资源 再转化为文件
         */
        fun getBitmapCatchFile(resId: String): File {
            // The file is named after the resource itself and lives in the app's external cache
            // directory. Each icon is therefore rendered once, and later calls return the existing
            // file without drawing again.
            val iconFile = File(StaticContext.sGetAndroidContext().externalCacheDir, resId)

            // The empty file is created before drawing. If drawableToBitmap returns null, compress
            // is skipped and the file stays empty. Exceptions are printed, and the File is
            // returned in every case.
            if (!iconFile.exists()) try {
                iconFile.createNewFile()
                val bitmap = drawableToBitmap(resId)
                // PNG is lossless, so the quality value of 100 has no effect on the output; use
                // closes the stream even when compress throws.
                FileOutputStream(iconFile).use { fos ->
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
            return iconFile
        }

        /**
         * 根据资源名称获取bitmap
         */
        fun drawableToBitmap(resName: String?): Bitmap? {
            // parseSpecialTypeCoverRes returns 0 for null or unlisted names, so only the names it
            // lists can be turned into a drawable here.
            val parsedSpecialType = parseSpecialTypeCoverRes(resName)
            val drawable =
                ContextCompat.getDrawable(StaticContext.sGetAndroidContext(), parsedSpecialType)
                    ?: return null
            // A BitmapDrawable's backing bitmap is returned directly, so callers should not
            // recycle or modify it.
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            // Any other drawable, such as a vector, is rasterised into an ARGB_8888 bitmap at its
            // intrinsic size.
            val bitmap = Bitmap.createBitmap(
                drawable!!.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The bounds must cover the whole canvas before draw; otherwise the drawable would
            // paint into its default bounds and leave the bitmap blank.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * Translates an icon name into its drawable resource id. Null, and any name not listed,
         * give 0, which is not a valid resource id.
         */
        fun parseSpecialTypeCoverRes(resName: String?): Int {
            if (resName == null) {
                return 0
            }
            val resValue: Int
            when (resName) {
                "icon_media_type_portrait" -> {
                    resValue = R.drawable.icon_media_type_portrait
                }

                "icon_media_type_front" -> {
                    resValue = R.drawable.icon_media_type_front
                }

                "icon_media_type_slow_motion" -> {
                    resValue = R.drawable.icon_media_type_slow_motion
                }

                "icon_media_type_gif" -> {
                    resValue = R.drawable.icon_media_type_gif
                }

                "icon_media_type_motion" -> {
                    resValue = R.drawable.icon_media_type_motion
                }

                "icon_media_type_pano" -> {
                    resValue = R.drawable.icon_media_type_pano
                }

                "icon_media_type_fast_motion" -> {
                    resValue = R.drawable.icon_media_type_fast_motion
                }

                "icon_media_type_burst" -> {
                    resValue = R.drawable.icon_media_type_burst
                }

                "icon_media_type_raw" -> {
                    resValue = R.drawable.icon_media_type_raw
                }

                "icon_media_type_doc" -> {
                    resValue = R.drawable.icon_media_type_doc
                }

                "icon_media_type_vlog" -> {
                    resValue = R.drawable.icon_media_type_vlog;
                }

                "icon_media_type_clone" -> {
                    resValue = R.drawable.icon_media_type_clone
                }

                "icon_media_type_hd" -> {
                    resValue = R.drawable.icon_media_type_hd
                }

                "icon_media_type_cinematic" -> {
                    resValue = R.drawable.icon_media_type_cinematic
                }

                "icon_id_card" -> {
                    resValue = R.drawable.icon_id_card
                }

                "icon_bank_card" -> {
                    resValue = R.drawable.icon_bank_card
                }

                else -> {
                    resValue = 0
                }
            }

            return resValue
        }

        /**
         * 获取运营图名称
         */
        fun parseSpecialTypeCoverResName(type: MedidTypeScene.MediaType?): String {
            // Maps a media type to the icon name used in non-sticky more-media rows. Each of the
            // fourteen names returned here is accepted by parseSpecialTypeCoverRes, while null and
            // unlisted types give an empty string.
            val resName: String
            when (type) {
                MedidTypeScene.MediaType.PORTRAIT -> {
                    resName = "icon_media_type_portrait"
                }

                MedidTypeScene.MediaType.PHOTO_FRONT -> {
                    resName = "icon_media_type_front"
                }

                MedidTypeScene.MediaType.SLOW_MOTION -> {
                    resName = "icon_media_type_slow_motion"

                }

                MedidTypeScene.MediaType.GIF -> {
                    resName = "icon_media_type_gif"
                }

                MedidTypeScene.MediaType.PHOTO_MOTION -> {
                    resName = "icon_media_type_motion"
                }

                MedidTypeScene.MediaType.PHOTO_PANO -> {
                    resName = "icon_media_type_pano"
                }

                MedidTypeScene.MediaType.VIDEO_FAST_MOTION -> {
                    resName = "icon_media_type_fast_motion"
                }

                MedidTypeScene.MediaType.PHOTO_BURST -> {
                    resName = "icon_media_type_burst"
                }

                MedidTypeScene.MediaType.PHOTO_RAW -> {
                    resName = "icon_media_type_raw"
                }

                MedidTypeScene.MediaType.PHOTO_DOC -> {
                    resName = "icon_media_type_doc"
                }

                // VIDEO_LIVE_VV shares no wording with its icon; it maps to the vlog name.
                MedidTypeScene.MediaType.VIDEO_LIVE_VV -> {
                    resName = "icon_media_type_vlog"
                }

                MedidTypeScene.MediaType.CLONE -> {
                    resName = "icon_media_type_clone"
                }

                MedidTypeScene.MediaType.PHOTO_HD -> {
                    resName = "icon_media_type_hd"
                }

                MedidTypeScene.MediaType.VIDEO_CINEMATIC -> {
                    resName = "icon_media_type_cinematic"
                }

                else -> {
                    resName = ""
                }
            }

            return resName
        }

        /**
         * 获取图标名称
         */
        fun getIconResNameFromType(type: String?): String {
            // Maps a tag type to an icon name: both document types share the doc icon, id_card and
            // bank_card get their own, and null or anything else gives an empty string.
            // handleMoreTags uses the result as the last value of non-sticky tag rows.
            return when (type) {
                "photo_doc", "photo_ai_doc" -> "icon_media_type_doc"
                "id_card" -> "icon_id_card"
                "bank_card" -> "icon_bank_card"
                else -> ""
            }
        }

        /**
         * Picks the media URI for an album. Null or the all-photos album uses the all-photos
         * picker URI, and another user's shared album appends its id to the other-album URI with
         * media_group_by=7. Every other album uses the owner album-detail URI with processing
         * items removed. All three ask for generated headers, and the all-photos check runs first.
         */
        fun getQueryMediaUri(albumId: Long?): Uri {
            return if (albumId == null || Album.isAllPhotosAlbum(albumId)) {
                AlbumDetailAdapter.ALL_PHOTOS_PICKER_URI.buildUpon()
                    .appendQueryParameter("generate_headers", "true").build()
            } else if (ShareAlbumHelper.isOtherShareAlbumId(albumId)) {
                ContentUris.withAppendedId(
                    GalleryContract.Media.URI_OTHER_ALBUM_MEDIA,
                    albumId
                ).buildUpon()
                    .appendQueryParameter("generate_headers", "true")
                    .appendQueryParameter(
                        "media_group_by",
                        "7"
                    ).build()
            } else {
                GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA.buildUpon()
                    .appendQueryParameter(
                        "generate_headers",
                        "true"
                    ).appendQueryParameter(
                        "remove_processing_items",
                        "true"
                    ).build()
            }
        }

        /**
         * Builds the WHERE clause for an album's media, with placeholders that getSelectionArgs
         * fills for the same albumId. A non-null albumId must be decimal text within Int range,
         * because toInt() throws NumberFormatException otherwise.
         */
        fun getSelection(albumId: String?): String {
            val buffer = StringBuilder()
            if (albumId == null) {
                // The null case returns before any clause below is added, so it gets no
                // shared-album exclusion, no local-only clause and no localFlag filter from this
                // method. Local-only mode only decides which prebuilt selection is returned.
                return if (GalleryPreferences.LocalMode.isOnlyShowLocalPhoto()) AlbumDetailAdapter.ALL_PHOTOS_SELECTION_LOCAL_MEDIA else AlbumDetailAdapter.getAllPhotosSelection()
            } else if (albumId.toInt() == Int.MAX_VALUE) {
                // Four placeholders, which getSelectionArgs fills with 2, 0, 0 and -1000:
                // serverType 2, alias_hidden 0, alias_rubbish 0, and any localGroupId except
                // -1000.
                buffer.append("serverType").append(" = ?")
                    .append(" AND ")
                    .append("alias_hidden").append(" = ?")
                    .append(" AND ")
                    .append("alias_rubbish").append(" = ?")
                    .append(" AND ").append("localGroupId").append(" != ?")
            } else if (albumId.toInt() == 2147483642) {
                // The placeholder order here is favorite, hidden, localGroupId, rubbish, which is
                // why getSelectionArgs returns 1, 0, -1000, 0 for this id. The two methods must be
                // edited together.
                buffer.append("alias_is_favorite").append(" = ?")
                    .append(" AND ")
                    .append("alias_hidden").append(" = ?")
                    .append(" AND ").append("localGroupId").append(" != ?")
                    .append(" AND ").append("alias_rubbish").append(" = ? ")
            } else if (albumId.toInt() == 2147483644) {
                // 其他相册查询条件
                buffer.append("sha1").append(" NOT NULL AND ")
                    .append("alias_hidden").append(" = ?")
                    .append(" AND ")
                    .append("alias_rubbish").append(" = ?")
                    .append(" AND ").append("localGroupId").append(" != ?")
            } else if (ShareAlbumHelper.isOtherShareAlbumId(albumId.toLong())) {
                // 共享其他相册不追加相册条件
            } else if (albumId.toInt() == 2147483645) {
                // A single placeholder, bound to one parenthesised list string that
                // getSelectionArgs builds.
                buffer.append("localGroupId").append(" IN ?")
            } else {
                // Any other id becomes an equality test on localGroupId, bound to the id itself.
                buffer.append("localGroupId").append(" = ? ")
            }
            // 不展示共享相册
            if (!AlbumDataHelper.isCustomQueryAlbum(albumId.toLong())) {
                if (!ShareAlbumCacheManager.getInstance()
                        .isEmpty && albumId.toInt() != 2147383644 && !ShareAlbumCacheManager.getInstance()
                        .getRealShareAlbumIdList().contains(albumId)
                ) {
                    // The separator is added only when a clause already precedes it. For another
                    // user's shared album the buffer is still empty at this point, so this clause
                    // starts the selection.
                    if (!TextUtils.isEmpty(buffer.toString())) {
                        buffer.append(" AND ")
                    }
                    buffer.append(
                        ("localGroupId" + String.format(
                            " NOT IN (%s)",
                            TextUtils.join(
                                ",",
                                ShareAlbumCacheManager.getInstance().realShareAlbumIdList
                            )
                        ))
                    )
                }
            }

            // In local-only mode the local-media alias clause is ANDed on for every non-null album
            // id.
            if (GalleryPreferences.LocalMode.isOnlyShowLocalPhoto()) {
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer.append(" AND ")
                }
                buffer.append(InternalContract.Cloud.ALIAS_LOCAL_MEDIA)
            }

            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append(" AND ")
            }
            // This clause is always appended last for non-null ids, so the result is never empty.
            // For example, album "12" with no share albums and local mode off gives "localGroupId
            // = ?  AND (localFlag != 19)".
            buffer.append("(localFlag != 19)")

            return buffer.toString()
        }


        /**
         * Returns the values for getSelection's placeholders for the same albumId, in the same
         * order. A null albumId gives null, because the prebuilt all-photos selections take no
         * arguments. toInt() throws here too for non-numeric or out-of-range text.
         */
        fun getSelectionArgs(albumId: String?): Array<String>? {
            if (albumId == null) {
                return null
            }

            if (albumId.toInt() == Int.MAX_VALUE) {
                // The order follows the matching getSelection branch: serverType, hidden, rubbish,
                // then the localGroupId to exclude.
                return arrayOf("2", "0", "0", "-1000")
            } else if (albumId.toInt() == 2147483642) {
                return arrayOf("1", "0", "-1000", "0")
            } else if (albumId.toInt() == 2147483644) {
                return arrayOf("0", "0", "-1000")
            } else if (albumId.toInt() == 2147483645) {
                // The three cached screenshot-related album ids are formatted into one string such
                // as "(10,11,12)". That whole string becomes the single value bound to
                // "localGroupId IN ?".
                return arrayOf(
                    String.format(
                        "(%s,%s,%s)",
                        AlbumCacheManager.getInstance().screenshotsAlbumId,
                        AlbumCacheManager.getInstance().screenshotsOrRecorderAlbumId,
                        AlbumCacheManager.getInstance().screenRecordersAlbumId
                    )
                )
            } else {
                // Any other id is bound to the single localGroupId placeholder unchanged.
                return arrayOf(albumId)
            }
        }

        /**
         * 是否是隐藏或显示模式
         */
        fun isHideOrShowMode(type: MultiItemType): Boolean {
            // Finds the custom-order entries whose item type is the very same object as type
            // (reference identity through ===) and returns the first one's displayStatus; a null
            // displayStatus makes !! throw. With no valid order list, or no matching entry, the
            // result defaults to true.
            val list = ItemTypeSortManager.getCustomOrderList(false)
            if (BaseMiscUtil.isValid(list)) {

                val typeOrderList = ArrayList<CustomOrderItem>()
                for (customOrderItem in list) {
                    if (customOrderItem.getItemType() === type) {
                        typeOrderList.add(customOrderItem)
                    }
                }

                if (BaseMiscUtil.isValid(typeOrderList)) {
                    return typeOrderList[0].displayStatus!!
                }
            }
            return true
        }

        /**
         * 查询所有旅程图集，并按媒体类型过滤其中的媒体
         */
        fun queryAllJourneyCollections(mediaType: Int): List<JourneyCollectionViewBean> {
            // Builds view beans for every normal journey that still has media of the requested
            // kind: 0 keeps non-video media, 1 keeps video, and any other value keeps everything.
            // The method returns an empty list early when there are no journeys or no media info.
            // Journeys with no members, or whose members all drop out, are omitted.
            val instance = JourneyCollectionRepositoryImpl()
            val queryJourneyList = JourneyDBUtils.queryAllNormal()
            if (queryJourneyList.isEmpty()) return listOf()
            //查旅程包含的所有成员
            val memberIdList = queryJourneyList.map { it.mLocalCollectionId!! }
            val journeyId2JourneyMemberListMap = JourneyMemberDBUtils.queryAllNormal(memberIdList.toList())
            // Media ids from all journeys are gathered so that media info is fetched with one
            // repository call rather than one call per journey.
            val mediaIds =
                journeyId2JourneyMemberListMap.values.flatMap { memberList -> memberList.map { it.mMediaId } }
            //查旅程图集中所有媒体
            val id2JourneyMediaInfoMap = instance.queryNormalMediaInfoByIdList(mediaIds)
            if (id2JourneyMediaInfoMap.isEmpty()) {
                return listOf()
            }
            return queryJourneyList
                .asSequence()
                .filter {
                    val memberList = journeyId2JourneyMemberListMap[it.mLocalCollectionId]
                    !memberList.isNullOrEmpty()
                }
                .map { collection ->
                    val memberList = journeyId2JourneyMemberListMap[collection.mLocalCollectionId]!!
                    // Members whose media is missing from the info map are dropped first, so the
                    // !! lookups in the type filter below always find an entry.
                    collection to memberList.filter { id2JourneyMediaInfoMap[it.mMediaId] != null }
                        .filter { member ->
                            when (mediaType) {
                                // 仅图片
                                0 -> {
                                    id2JourneyMediaInfoMap[member.mMediaId]!!.isVideo.not()
                                }

                                // 仅视频
                                1 -> {
                                    id2JourneyMediaInfoMap[member.mMediaId]!!.isVideo
                                }

                                else -> {
                                    true
                                }
                            }

                        }
                }
                .filter { it.second.isNotEmpty() }
                .map { pair -> pair.first to pair.second.mapNotNull { id2JourneyMediaInfoMap[it.mMediaId] } }
                .filter { it.second.isNotEmpty() }
                .map { pair ->
                    val collection = pair.first
                    val mediaInfoList = pair.second

                    // mediaInfoList keeps member order, so the cover is the first surviving
                    // member's media and the count is how many members survived the filters. For
                    // example, a journey of 5 members with 2 videos and mediaType 0 reports 3 with
                    // a photo cover.
                    JourneyCollectionViewBean(
                        collection.mLocalCollectionId!!,
                        collection.mServerCollectionId,
                        collection.mName!!,
                        collection.mStartTime,
                        collection.mEndTime,
                        mediaInfoList[0].mediaId,
                        mediaInfoList[0].betterFile,
                        mediaInfoList.size
                    )
                }.toList()
        }


        /**
         * Turns an album's stored sort preference into an ORDER BY fragment. Values 0 to 7 pair up
         * as modify date, create date, name and size, where even values sort ascending and odd
         * values descending; for example, 3 gives "alias_create_time DESC ". Any other value,
         * including -1 when nothing is stored, sorts ascending, by create time for camera and
         * screenshot albums and by modify time otherwise.
         */
        fun getOrderSort(albumId: Long): String {
            var isOrderAsc = false;
            //记录单排序类型 默认根据修改日期 倒序
            var oderBy: SortBy = SortBy.UPDATE_DATE

            var albumOrderBy = GalleryPreferences.Album.getAlbumDetailSort(albumId, -1);
            when (albumOrderBy) {
                0 -> {
                    oderBy = SortBy.UPDATE_DATE
                    isOrderAsc = true
                }

                1 -> {
                    oderBy = SortBy.UPDATE_DATE
                }

                2 -> {
                    oderBy = SortBy.CREATE_DATE
                    isOrderAsc = true
                }

                3 -> {
                    oderBy = SortBy.CREATE_DATE
                }

                4 -> {
                    oderBy = SortBy.NAME
                    isOrderAsc = true
                }

                5 -> {
                    oderBy = SortBy.NAME
                }

                6 -> {
                    oderBy = SortBy.SIZE
                    isOrderAsc = true
                }

                7 -> {
                    oderBy = SortBy.SIZE
                }

                else -> {
                    //未设置排序时，相机和截屏相册按创建时间，其余按修改时间，均为正序
                    val mIsScreenshotsAlbum: Boolean = ScreenShotsAlbumHelper.isScreenshotsEntityAlbumById(
                        albumId
                    )
                    // The camera check works on the system album's server id, so the local id is
                    // translated first; the screenshot check uses the local id directly.
                    val serverId: Long = AlbumDataHelper.getSystemAlbumServerIdByLocalId(albumId)
                    val mIsCameraAlbum: Boolean = Album.isCameraAlbum(serverId)
                    oderBy = if (mIsCameraAlbum || mIsScreenshotsAlbum) {
                        isOrderAsc = true
                        SortBy.CREATE_DATE
                    } else {
                        isOrderAsc = true
                        SortBy.UPDATE_DATE
                    }
                }
            }

            // The spaces around ASC and DESC let the fragment be joined to other SQL text without
            // adding separators.
            var orderDes = " DESC "
            if (isOrderAsc) {
                orderDes = " ASC "
            }
            // SortBy values map to column names: NAME to title, SIZE to size, CREATE_DATE to
            // alias_create_time and UPDATE_DATE to dateModified.
            return when (oderBy) {
                SortBy.NAME -> {
                    "title" + orderDes
                }

                SortBy.SIZE -> {
                    "size" + orderDes
                }


                SortBy.CREATE_DATE -> {
                    "alias_create_time" + orderDes
                }

                SortBy.UPDATE_DATE -> {
                    "dateModified" + orderDes
                }

                else -> {
                    "alias_sort_time" + orderDes
                }
            }
        }

        /**
         * 根据请求的MIME类型获取选择类型：0 仅图片，1 仅视频，2 图片和视频
         */
        fun getType(extras: Bundle): Int {
            var type = 2
            val mimeTypeList = extras.getStringArray(
                "android.intent.extra.MIME_TYPES"
            )
            var containsAllImage = false
            var containsAllVideo = false
            var bufferList: String? = null
            if (mimeTypeList != null) {
                bufferList = mimeTypeList.joinToString()
            }
            if (bufferList != null) {
                containsAllImage = bufferList.contains("*/*") || bufferList.contains(
                    "image/"
                )
                containsAllVideo = bufferList.contains("*/*") || bufferList.contains(
                    "video/"
                )
                if (containsAllImage) {
                    if (containsAllVideo) {
                        type = 2
                    } else {
                        type = 0
                    }
                } else {
                    type = 1
                }
            }
            return type
        }

        /**
         * Adds a row for a pinned album only in the sticky case, as seven values: id, pin time,
         * name, cover id, count, the provider authority string and "1". Non-sticky calls add
         * nothing. MatrixCursor.addRow throws IllegalArgumentException when the value count
         * differs from the cursor's column count, so result must have seven columns.
         */
        fun handleCommonCollection(
            data: PinnedCollections,
            isSticky: Boolean,
            result: MatrixCursor
        ) {
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky: album albumid=" + data.localCollectionId + ", albumName=" + data.displayName
                )
                result.addRow(
                    arrayOf<Any?>(
                        data.localCollectionId,
                        data.pinTime,
                        data.displayName,
                        data.coverId,
                        data.photoCount,
                        "com.miui.gallery.cloud.provider",
                        "1"
                    )
                )
            }
        }

        /**
         * 处理旅程
         */
        fun handleJourney(
            data: PinnedCollections,
            isSticky: Boolean,
            result: MatrixCursor
        ) {
            // Journey ids are "2;" followed by the local collection id, for example "2;15". People
            // rows start with "1;" and more rows with "3;".
            val journeyId = "2" + ";" + data.localCollectionId
            // Sticky rows have seven values ending in "2", where pinned albums use "1". Non-sticky
            // rows have four values in a different order (id, name, count, cover), so the caller's
            // cursor needs four columns in that case.
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isSticky : journeyId=" + journeyId + ", location=" + data.displayName
                )
                result.addRow(
                    arrayOf<Any?>(
                        journeyId,
                        data.pinTime,
                        data.displayName,
                        data.coverId,
                        data.photoCount,
                        "com.miui.gallery.cloud.provider",
                        "2"
                    )
                )
            } else {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isMediaSets : journeyId=" + journeyId + ", location=" + data.displayName
                )
                result.addRow(
                    arrayOf<Any?>(
                        journeyId,
                        data.displayName,
                        data.photoCount,
                        data.coverId
                    )
                )
            }
        }

        /**
         * 处理关系人单人
         */
        fun handlePeopleSingle(
            data: PinnedCollections,
            isSticky: Boolean,
            result: MatrixCursor
        ) {
            // People ids have three segments: "1", then 1002 for a single person or 1001 in
            // handlePeopleGroup, then the local collection id, for example "1;1002;15".
            val peopleType: String =
                "1" + ";" + "1002" + ";" + data.localCollectionId
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isSticky: people name=" + data.displayName + ", peopleType=" + peopleType + ", count=" + data.photoCount
                )
                result.addRow(
                    arrayOf<Any?>(
                        peopleType,
                        data.pinTime,
                        data.displayName,
                        data.coverId,
                        data.photoCount,
                        "com.miui.gallery.cloud.provider",
                        "2"
                    )
                )
            } else {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isMediaSets: people name=" + data.displayName + ", peopleType=" + peopleType + ", count=" + data.photoCount
                )
                result.addRow(
                    arrayOf<Any?>(
                        peopleType,
                        data.displayName,
                        data.photoCount,
                        data.coverId
                    )
                )
            }
        }

        /**
         * 处理关系人组
         */
        fun handlePeopleGroup(
            data: PinnedCollections,
            isSticky: Boolean,
            result: MatrixCursor
        ) {
            // Uses the same row layouts as handlePeopleSingle; only the middle id segment, 1001,
            // and the log text differ.
            val peopleType: String =
                "1" + ";" + "1001" + ";" + data.localCollectionId
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isSticky: peopleGroup name=" + data.displayName + ", peopleType=" + peopleType + ", count=" + data.photoCount
                )
                result.addRow(
                    arrayOf<Any?>(
                        peopleType,
                        data.pinTime,
                        data.displayName,
                        data.coverId,
                        data.photoCount,
                        "com.miui.gallery.cloud.provider",
                        "2"
                    )
                )
            } else {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isMediaSets: peopleGroup name=" + data.displayName + ", peopleType=" + peopleType + ", count=" + data.photoCount
                )
                result.addRow(
                    arrayOf<Any?>(
                        peopleType,
                        data.displayName,
                        data.photoCount,
                        data.coverId
                    )
                )
            }
        }

        /**
         * 处理更多
         */
        fun handleMore(
            data: PinnedCollections,
            isSticky: Boolean,
            result: MatrixCursor
        ) {
            // MoreData is looked up by the pinned item's name; when none is found, the item is
            // logged and no row is added. A found MoreData is routed by which bean it carries,
            // with the media-group bean checked first; if it carries neither bean, nothing is
            // added.
            var moreData = FeatureMoreUtil.getPickerMoreData(data.name)
            if (moreData == null){
                DefaultLogger.w(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky: more data is null for name=" + data.name
                )
                return
            }
            if (moreData!!.mediaGroupTypeViewBean != null) {
                handleMoreMedia(moreData, data, isSticky, result)
            }else if (moreData!!.tagsAlbumItemViewBean != null){
                handleMoreTags(moreData, data, isSticky, result)
            }
        }

        fun handleMoreMedia(
            moreData: MoreData,
            pinnedCollections: PinnedCollections,
            isSticky: Boolean,
            matrixCursor: MatrixCursor
        ) {
            // The id is "3;media;" followed by the bean's gotoLink exactly as it is.
            val moreId: String = "3;media" + ";" + moreData.mediaGroupTypeViewBean.gotoLink
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isSticky: moreMedia moreId=" + moreId + ", title=" + moreData.mediaGroupTypeViewBean.title
                )
                // Title and count come from the media-group bean, while pin time and cover id come
                // from the pinned entry.
                matrixCursor.addRow(
                    arrayOf<Any?>(
                        moreId,
                        pinnedCollections.pinTime,
                        moreData.mediaGroupTypeViewBean.title,
                        pinnedCollections.coverId,
                        moreData.mediaGroupTypeViewBean.mediaNum,
                        "com.miui.gallery.cloud.provider",
                        "2"
                    )
                )
            } else {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isMediaSets: moreMedia moreId=" + moreId + ", title=" + moreData.mediaGroupTypeViewBean.title
                )
                // The last value is an icon resource name from parseSpecialTypeCoverResName rather
                // than a cover id, and getBitmapCatchFile can turn such a name into a cached PNG.
                // Media types with no icon give an empty string.
                matrixCursor.addRow(
                    arrayOf<Any?>(
                        moreId,
                        moreData.mediaGroupTypeViewBean.title,
                        moreData.mediaGroupTypeViewBean.mediaNum,
                        parseSpecialTypeCoverResName(moreData.mediaGroupTypeViewBean.mediaType)
                    )
                )
            }
        }

        fun handleMoreTags(
            moreData: MoreData,
            pinnedCollections: PinnedCollections,
            isSticky: Boolean,
            matrixCursor: MatrixCursor
        ) {
            // Tag ids join four segments: "3", "tags", the intent action URI and the media ids,
            // each as its string form. Any separators inside mediaIds stay within the last
            // segment.
            val moreId: String = "3;tags" + ";" + moreData.tagsAlbumItemViewBean.intentActionURI + ";"+ moreData.tagsAlbumItemViewBean.mediaIds
            if (isSticky) {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isSticky: moreTag moreId=" + moreId + ", title=" + moreData.tagsAlbumItemViewBean.title
                )
                matrixCursor.addRow(
                    arrayOf<Any?>(
                        moreId,
                        pinnedCollections.pinTime,
                        moreData.tagsAlbumItemViewBean.title,
                        pinnedCollections.coverId,
                        moreData.tagsAlbumItemViewBean.mediaCount,
                        "com.miui.gallery.cloud.provider",
                        "2"
                    )
                )
            } else {
                DefaultLogger.i(
                    "GalleryCloudMediaProvider",
                    "onQuerySticky isMediaSets: moreMedia moreId=" + moreId + ", title=" + moreData.tagsAlbumItemViewBean.title
                )
                // As in handleMoreMedia, the fourth value is an icon name, here chosen from the
                // MoreData type by getIconResNameFromType, so only document, ID card and bank card
                // types get one.
                matrixCursor.addRow(
                    arrayOf<Any?>(
                        moreId,
                        moreData.tagsAlbumItemViewBean.title,
                        moreData.tagsAlbumItemViewBean.mediaCount,
                        getIconResNameFromType(moreData.type)
                    )
                )
            }
        }


    }
}
