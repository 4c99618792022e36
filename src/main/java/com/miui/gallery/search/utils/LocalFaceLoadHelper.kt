/*
 * Reads face cover image data from the gallery media provider and draws face crops into image
 * views for search suggestions. Both query methods go through SafeDBUtil.safeQuery and choose the
 * thumbnail file first and the local file second as the image path. The face region helpers turn a
 * FaceRegionRectF into a five-token, space-separated string and parse it back, so a region can be
 * kept as text. The companion object holds no fields, so its methods need no set-up and can be
 * called in any order.
 */
package com.miui.gallery.search.utils

import android.text.TextUtils
import android.widget.ImageView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.search.core.suggestion.FaceRegionSuggestionExtras
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.ui.album.main.viewbean.ai.FaceItemAlbumViewBean
import com.miui.gallery.util.SafeDBUtil
import java.io.File

class LocalFaceLoadHelper {

    companion object {
        /**
         * Returns Pair(serverId, path) for the media row with the given _id: serverId falls back
         * to "0" when the column is null, and path is the thumbnail file, else the local file,
         * else an empty string. When no row matches, both values are empty strings.
         */
        fun fetchPathAndIdByMediaId(mediaId: Long): Pair<String, String> {
            val cursor = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI_ALL,
                arrayOf(
                    "_id"
                ) + FaceItemAlbumViewBean.PROJECTION,
                "_id=" + mediaId, null, null
            ) { cursor ->
                var result = Pair("", "")
                if (cursor != null && cursor.moveToFirst()) {
                    val serverId =
                        cursor.getString(cursor.getColumnIndex("serverId")) ?: "0"
                    var path = cursor.getString(cursor.getColumnIndex("thumbnailFile"))
                    val localFile = cursor.getString(cursor.getColumnIndex("localFile"))
                    // An empty thumbnail path falls back to the local file; e.g. thumbnailFile ""
                    // and localFile "/x.jpg" give "/x.jpg", and both empty give null, which
                    // becomes "" below.
                    if (TextUtils.isEmpty(path)) {
                        path = if (!TextUtils.isEmpty(localFile)) {
                            localFile
                        } else {
                            null
                        }
                    }
                    result = Pair(serverId, path ?: "")
                }
                return@safeQuery result
            }
            // The value safeQuery returns is cast to the pair built in the block above.
            return cursor as Pair<String, String>
        }

        /**
         * Loads cover data for several media at once; mediaIds goes into the SQL IN clause as it
         * is, so it must already be a comma-separated id list such as "3,7". Returns a map keyed
         * by each row's _id as text, or an empty map when the query yields no map.
         */
        fun fetchFaceCoverPath(mediaIds: String): Map<String, FaceCoverCompatBean> {
            val result = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI_ALL,
                arrayOf(
                    "_id",
                    "sha1",
                    "size",
                    "microthumbfile",
                    "exifOrientation"
                ) + FaceItemAlbumViewBean.PROJECTION,
                "_id IN (" + mediaIds + ")", null, null
            ) { cursor ->
                val result = mutableMapOf<String, FaceCoverCompatBean>()
                // A null cursor gives an empty map.
                if (cursor == null) return@safeQuery result

                while (cursor.moveToNext()) {
                    // A null _id becomes -1, so several such rows would share the key "-1" and
                    // only the last one would remain in the map.
                    val mediaId = cursor.getColumnIndex("_id").takeUnless {
                        cursor.isNull(it)
                    }?.let {
                        cursor.getLong(it) as? Long
                    } ?: -1L

                    var coverPath = ""
                    val thumbnailPath = cursor.getString(cursor.getColumnIndex("thumbnailFile"))
                    val localPath = cursor.getString(cursor.getColumnIndex("localFile"))
                    // The cover path prefers the thumbnail file, then the local file, and stays
                    // empty when neither is set.
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        coverPath = thumbnailPath
                    } else if (!TextUtils.isEmpty(localPath)) {
                        coverPath = localPath
                    }

                    val sha1 = cursor.getString(cursor.getColumnIndex("sha1"))
                    // Null size, micro thumbnail and orientation columns default to 0, "" and 0,
                    // so the bean never holds nulls for them.
                    val size = cursor.getColumnIndex("size").takeUnless {
                        cursor.isNull(it)
                    }?.let {
                        cursor.getLong(it) as? Long
                    } ?: 0L
                    val microThumbPath =
                        cursor.getColumnIndex("microthumbfile").takeUnless {
                            cursor.isNull(it)
                        }?.let {
                            cursor.getString(it)
                        } ?: ""
                    val exifOrientation = cursor.getColumnIndex("exifOrientation")
                        .takeUnless {
                            cursor.isNull(it)
                        }?.let {
                            cursor.getInt(it)
                        } ?: 0

                    // sha1 must be non-null on every row, since !! throws on null; coverSyncState
                    // is always 0 here, and null thumbnail or local paths are stored as empty
                    // strings.
                    result[mediaId.toString()] = FaceCoverCompatBean(
                        mediaId,
                        sha1!!,
                        coverPath,
                        0,
                        size,
                        thumbnailPath ?: "",
                        microThumbPath,
                        localPath ?: "",
                        exifOrientation
                    )
                }
                return@safeQuery result
            } as? Map<String, FaceCoverCompatBean>
            return result ?: emptyMap()
        }

        /**
         * Draws the face crop only when the suggestion carries FaceRegionSuggestionExtras and its
         * icon path names an existing file; otherwise nothing is bound and false is returned.
         */
        fun loadFace(iconView: ImageView, suggestion: Suggestion): Boolean {
            val faceRegion = suggestion.suggestionExtras

            if (faceRegion is FaceRegionSuggestionExtras) {
                val file = File(suggestion.suggestionIcon)
                if (file.exists()) {
                    // The request is circle-cropped and shows the default face drawable while
                    // loading, on error and for a null source.
                    PeopleDisplayHelper.bindImage(
                        iconView,
                        suggestion.suggestionIcon,
                        null,
                        GlideOptions.peopleFaceOf(faceRegion.regionRectF, 0)
                            .circleCrop().placeholder(R.drawable.people_face_default)
                            .error(R.drawable.people_face_default)
                            .fallback(R.drawable.people_face_default), DownloadType.MICRO
                    )
                    return true
                }
            }

            return false
        }

        /**
         * Writes left, top, right, bottom and orientation separated by single spaces, e.g. "0.1
         * 0.2 0.5 0.6 90", and returns "" for null; parseToFaceRegion reads this format back.
         */
        fun faceRegionToString(faceRegion: FaceRegionRectF?): String {
            if (faceRegion == null) return ""

            return "${faceRegion.left} " +
                    "${faceRegion.top} " +
                    "${faceRegion.right} " +
                    "${faceRegion.bottom} " +
                    "${faceRegion.orientation}"
        }

        /**
         * Reverses faceRegionToString: returns null for null input, for any token count other than
         * five, or when a token fails to parse, because the catch turns every exception into null.
         */
        fun parseToFaceRegion(faceRegionStr: String?): FaceRegionRectF? {
            try {
                if (faceRegionStr == null) return null
                val split = faceRegionStr.split(" ")
                // Double spaces or a trailing space add empty tokens, so such strings fail this
                // count or the number parsing and give null.
                if (split.isEmpty() || split.size != 5) {
                    return null
                }
                // The first four tokens must parse as floats and the fifth as an int, so "90.0" in
                // the last place throws and gives null.
                return FaceRegionRectF(
                    split[0].toFloat(),
                    split[1].toFloat(),
                    split[2].toFloat(),
                    split[3].toFloat(),
                    split[4].toInt()
                )
            } catch (e: Exception) {
                return null
            }
        }

    }

    /**
     * Cover data for one media row as built by fetchFaceCoverPath; being a data class, it compares
     * and hashes by all nine fields.
     */
    data class FaceCoverCompatBean(
        val mediaId: Long,
        val sha1: String,
        val coverPath: String,
        val coverSyncState: Int,
        val size: Long,
        val thumbnailPath: String,
        val microThumbnailFile: String,
        val localFile: String,
        val exifOrientation: Int
    )
}
