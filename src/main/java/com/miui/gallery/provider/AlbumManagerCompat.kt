/*
 * Builds a cursor of face album covers. generateFaceAlbumCover fetches up to a requested number of
 * faces through the faces content uri and joins their media ids into a comma-separated string. It
 * then asks LocalFaceLoadHelper for cover details keyed by media id and turns each face into one
 * MatrixCursor row through toRow. The values toRow returns must stay in the same order as the six
 * column names given to the MatrixCursor.
 */
package com.miui.gallery.provider

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor

import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.search.utils.LocalFaceLoadHelper
import com.miui.gallery.util.UriUtil

class AlbumManagerCompat {
    companion object {
        /**
         * These columns are requested from the faces uri, and FaceInfo.fromCursor reads each row
         * of the resulting cursor.
         */
        @JvmField
        val FACE_PROJECTION = arrayOf(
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
            "syncFlag"
        )

        fun generateFaceAlbumCover(coverCount: Int): Cursor? {
            // The double-bang throws if the application context is not yet available.
            val context = GalleryApp.sGetAndroidContext()!!
            val people = queryPeopleItem(context, coverCount)
            if (people.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                // Three faces with media ids 12, 34 and 56 produce "12,34,56"; the index check
                // keeps a trailing comma off the last id.
                people.forEachIndexed { index, info ->
                    stringBuilder.append(info.mediaId)
                    if (index != people.size - 1) {
                        stringBuilder.append(",")
                    }
                }
                DefaultLogger.d("AlbumManagerCompat", "generateFaceAlbumCover: people size is ${people.size}")
                // The face count is passed as the capacity hint because exactly one row is added
                // per face.
                val fakeCursor = MatrixCursor(
                    arrayOf(
                        "coverId",
                        "coverPath",    //本地图片全路径
                        "coverSha1",
                        "coverSyncState",
                        "coverSize",
                        "faceRect"
                    ),
                    people.size
                )
                val pathMap = LocalFaceLoadHelper.fetchFaceCoverPath(stringBuilder.toString())
                DefaultLogger.d("AlbumManagerCompat", "generateFaceAlbumCover: faceCover path size is ${pathMap.size}")
                for (faceInfo in people) {
                    fakeCursor.addRow(faceInfo.toRow(pathMap))
                }
                return fakeCursor
            }
            // With no faces the method returns null rather than an empty cursor.
            return null
        }

        fun FaceInfo.toRow(coverPathMap: Map<String, LocalFaceLoadHelper.FaceCoverCompatBean>): Array<Any> {
            // The lookup key is the decimal string of mediaId, the same form used to build the id
            // list; on a miss the row gets an empty path and sha1 and a size of 0.
            val compatBean = coverPathMap[mediaId.toString()]
            return arrayOf(
                mediaId,    // coverId
                compatBean?.coverPath ?: "",
                compatBean?.sha1 ?: "",
                1,  // coverSyncState
                compatBean?.size ?: 0L,
                LocalFaceLoadHelper.faceRegionToString(FaceRegionRectF(leftTopX, leftTopY, rightBottomX, rightBottomY, 0))
            )
        }

        fun queryPeopleItem(context: Context, limit: Int): List<FaceInfo> {
            val list = arrayListOf<FaceInfo>()
            // appendLimit with offset 0 caps the result at the first limit rows; no selection,
            // arguments or sort order are supplied.
            val cursor = context.contentResolver.query(
                UriUtil.appendLimit(GalleryContract.FaceInfo.ALL_FACES_URI, limit, 0),
                FACE_PROJECTION,
                null,
                null,
                null,
                null
            )
            // A null cursor yields an empty list, which generateFaceAlbumCover turns into a null
            // result.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val info = FaceInfo.fromCursor(cursor)
                    list.add(info)
                }
                cursor.close()
            }
            return list
        }
    }
}
