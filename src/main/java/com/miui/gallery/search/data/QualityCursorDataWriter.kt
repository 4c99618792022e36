/*
 * Turns a cursor of quality-analysis rows into MediaFeature records and saves them against gallery
 * media. writeData walks the cursor, skips rows with no path or cluster feature, builds one
 * MediaFeature per row keyed by path, and flushes every 50 kept rows through saveToMediaFeatureDb.
 * That method matches the paths to cloud media rows through SQL_PATH_PROJECTION, copies the media
 * id, sha1 and date onto each matched feature, upserts it with updateFeatureToDb, and then
 * notifies MediaFeatureCacheManager. pathCollection and featureMap are shared by the loop and the
 * flush, and are cleared after each batch. The returned bundle carries, under qualityStartId, the
 * largest row id seen at a flush.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.assistant.jni.score.QualityScore
import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.max

class QualityCursorDataWriter : IAlgoDataWriter<Cursor>() {
    companion object {
        /**
         * This is one projection string, not one entry per column, so realPath comes out as column
         * 0, followed by _id, sha1 and mixedDateTime. realPath is the origin file when its
         * validity alias is true, otherwise the thumbnail when that is valid, otherwise the micro
         * thumbnail, so a feature path can match whichever file the media row currently points to.
         */
        @JvmField
        val SQL_PATH_PROJECTION = arrayOf((" CASE WHEN " + InternalContract.Cloud.ALIAS_ORIGIN_FILE_VALID
                + " THEN localFile WHEN "
                + InternalContract.Cloud.ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile"
                + " ELSE microthumbfile END AS realPath, "
                + "_id, sha1, mixedDateTime"))
    }

    override fun writeData(cursor: Cursor): Bundle {
        if (cursor == null) {
            return Bundle.EMPTY
        }

        // Stays -1 unless at least one batch is flushed, so an empty cursor or a cursor of only
        // skipped rows returns -1.
        var endRowId = -1
        val pathCollection = ArrayList<String>()
        val featureMap = HashMap<String, MediaFeature>()

        // Every listed column must exist, because getColumnIndexOrThrow throws on a missing one.
        if (cursor.moveToFirst()) {
            val idColumn = cursor.getColumnIndexOrThrow("id")
            val pathColumn = cursor.getColumnIndexOrThrow("file_path")
            val versionColumn = cursor.getColumnIndexOrThrow("version")
            val scoreColumn = cursor.getColumnIndexOrThrow("score")
            val expoColumn = cursor.getColumnIndexOrThrow("iqaExpo")
            val saluColumn = cursor.getColumnIndexOrThrow("iqaSatu")
            val balaColumn = cursor.getColumnIndexOrThrow("iqaBala")
            val hazeColumn = cursor.getColumnIndexOrThrow("iqaHaze")
            val noisColumn = cursor.getColumnIndexOrThrow("iqaNois")
            val blurColumn = cursor.getColumnIndexOrThrow("iqaBlur")
            val compColumn = cursor.getColumnIndexOrThrow("iqaComP")
            val nimaColumn = cursor.getColumnIndexOrThrow("iqaNima")
            val blurTypeColumn = cursor.getColumnIndexOrThrow("iqaBlueType")
            val clusterColumn = cursor.getColumnIndexOrThrow("clusterFeature")
            val resultFlagColumn = cursor.getColumnIndexOrThrow("resultFlag")
            val clusterGroupIdColumn = cursor.getColumnIndexOrThrow("clusterGroupId")
            val mediaCalculationColumn = cursor.getColumnIndexOrThrow("mediaCalculationType")

            // Holds the id of the latest row read, skipped rows included, so the final flush
            // records the id of the last row.
            var id = -1
            do {
                id = cursor.getInt(idColumn)
                val path: String = cursor.getString(pathColumn) ?: ""
                val clusterFeature = cursor.getString(clusterColumn)

                // continue inside a do-while still runs moveToNext, so a row with an empty path or
                // cluster feature is passed over without ending the loop and does not count toward
                // the batch.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(clusterFeature)) {
                    continue
                }
                pathCollection.add(path)

                // The nine values go to QualityScore in this fixed order, from iqaExpo first to
                // iqaBlueType last. Reordering them changes which value sits at each index.
                val scoreArray = doubleArrayOf(
                    cursor.getDouble(expoColumn), cursor.getDouble(saluColumn), cursor.getDouble(
                        balaColumn
                    ), cursor.getDouble(hazeColumn),
                    cursor.getDouble(noisColumn), cursor.getDouble(blurColumn), cursor.getDouble(
                        compColumn
                    ), cursor.getDouble(nimaColumn),
                    cursor.getDouble(
                        blurTypeColumn
                    )
                )
                val qualityScore = QualityScore(scoreArray)
                val feature = MediaFeature()
                feature.setVersion(cursor.getInt(versionColumn))
                feature.setQualityScore(qualityScore)
                feature.score = cursor.getDouble(scoreColumn)
                // The cluster text is parsed as a JSON float array, so "[0.1,0.2]" becomes a
                // two-element array.
                feature.clusterFeature = GsonUtils.fromJson(clusterFeature, Array<Float>::class.java)
                feature.clusterGroupId = cursor.getLong(clusterGroupIdColumn)
                feature.featureFlag = cursor.getInt(resultFlagColumn)
                feature.mediaCalculationType = cursor.getInt(mediaCalculationColumn)
                DefaultLogger.d("QualityCursorDataWriter", "clusterGroupId:${feature.clusterGroupId},path:$path")
                // Keyed by path, so a later row with the same path replaces the earlier feature.
                // pathCollection still holds both entries, and both count toward the batch of 50.
                featureMap[path] = feature

                // With 120 kept rows, batches of 50 and 50 are written here and the remaining 20
                // after the loop.
                if (pathCollection.size >= 50) {
                    saveToMediaFeatureDb(pathCollection, featureMap)
                    endRowId = max(endRowId, id)
                    pathCollection.clear()
                    featureMap.clear()
                }
            } while (cursor.moveToNext())

            // Writes the rows left from the last partial batch. If the final rows were all
            // skipped, the list is empty and endRowId keeps its value from the previous flush.
            if (BaseMiscUtil.isValid(pathCollection)) {
                saveToMediaFeatureDb(pathCollection, featureMap)
                endRowId = max(endRowId, id)
                pathCollection.clear()
                featureMap.clear()
            }
            cursor.close()
        }

        return Bundle().apply {
            putInt("qualityStartId", endRowId)
        }
    }

    /**
     * Only paths that match a media row passing the filter get saved; features for other paths are
     * dropped with the batch.
     */
    fun saveToMediaFeatureDb(
        pathCollection: ArrayList<String>,
        featureMap: HashMap<String, MediaFeature>
    ) {
        // Excludes localGroupId -1000 and the listed localFlag values, except localFlag 0 rows
        // with custom or recovery status, and requires serverStatus to be null or custom.
        // QualityDataFetcher.coverToResult repeats the same filter.
        val selection = "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)" +
                " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" +
                " AND ( serverStatus IS NULL OR serverStatus = 'custom') "
        // Adds one ? placeholder per path, bound to pathCollection in the same order, so three
        // paths give realPath in (?,?,?).
        SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
            SQL_PATH_PROJECTION,
            "realPath in (" + pathCollection.joinToString(",") {
                "?"
            } + ") AND " + selection, pathCollection.toTypedArray(), null, object : SafeDBUtil.QueryHandler<Void> {
                override fun handle(cursor: Cursor?): Void? {
                    if (cursor == null) {
                        return null
                    }
                    if (!cursor.moveToFirst()) {
                        // No media row matches the requested paths.
                        pathCollection.clear()
                        featureMap.clear()
                        return null
                    }
                    val mediaIdList = arrayListOf<String>()
                    do {
                        // Column 0 is realPath from SQL_PATH_PROJECTION. A media row whose
                        // realPath has no feature in the map is ignored.
                        val path = cursor.getString(0)
                        featureMap[path]?.run {
                            mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                            setSha1(cursor.getString(cursor.getColumnIndexOrThrow("sha1")))
                            setMediaDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("mixedDateTime")))
                            mediaIdList.add(mediaId.toString())
                            // Each matched feature is saved as soon as its media fields are set,
                            // before the cache is notified once for the whole batch.
                            updateFeatureToDb(this)
                        }
                    } while (cursor.moveToNext())
                    // The cache is told only about media ids that were matched and passed to
                    // updateFeatureToDb in this batch.
                    if (BaseMiscUtil.isValid(mediaIdList)) {
                        DefaultLogger.i("QualityCursorDataWriter", "onImageFeaturesChanged " + mediaIdList.size)
                        MediaFeatureCacheManager.getInstance().onImageFeaturesChanged(mediaIdList.map { it.toLong() })
                    }
                    return null
                }
            })
    }

    /**
     * Upserts by mediaId. If any MediaFeature row has this mediaId the entity is updated,
     * otherwise it is inserted. Returns true when the update changed at least one row or the
     * insert did not return -1. For mediaId 42 the where clause is mediaId=42.
     */
    fun updateFeatureToDb(mediaFeature: MediaFeature): Boolean {
        val entityManager = GalleryEntityManager.getInstance()
        val where = String.format(
            "%s=%s",
            "mediaId",
            mediaFeature.mediaId
        )
        val queryFeatures = entityManager.query(MediaFeature::class.java, where, null)
        if (BaseMiscUtil.isValid(queryFeatures)) {
            DefaultLogger.d(
                "QualityCursorDataWriter",
                "update image %d feature,flag:%d",
                mediaFeature.mediaId,
                mediaFeature.featureFlag
            )
            return entityManager.update(mediaFeature) > 0
        }
        DefaultLogger.d(
            "QualityCursorDataWriter",
            "insert image %d feature,flag:%d",
            mediaFeature.mediaId,
            mediaFeature.featureFlag
        )
        return -1L != entityManager.insert(mediaFeature)
    }
}
