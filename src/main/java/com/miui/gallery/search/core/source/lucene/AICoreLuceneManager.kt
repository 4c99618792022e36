/*
 * Copies stored vision feature vectors from the gallery database into a search index through
 * ClipManager, and removes vectors for media that are no longer available. indexMediaVisionSync
 * reads pending rows, skips all-zero vectors, and sends the rest as Bundles in batches of 31.
 * After each successful batch it sets index_flag to 3 so that NEED_INDEX_VISION_SELECTION skips
 * those rows on later runs. filterVisionInfo splits local ids into chunks of 1000 and checks each
 * chunk against the cloud table. Ids that are not found there are deleted from both the database
 * and the index, while clearLuceneInfo empties both stores completely.
 */
package com.miui.gallery.search.core.source.lucene

import android.content.ContentValues
import android.os.Bundle
import android.text.TextUtils
import com.google.common.collect.Lists
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.MediaVisionFeature
import com.miui.gallery.search.utils.SearchClipManager
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.xiaomi.aicr.clip.ClipManager
import java.util.Locale

class AICoreLuceneManager {
    companion object {
        private const val TAG = "AICoreLuceneManager"

        /**
         * Selects rows with flag 0 that updateVisionDbFlag has not yet marked with index_flag 3.
         */
        val NEED_INDEX_VISION_SELECTION = "flag = 0 AND index_flag != 3"

        fun indexMediaVisionSync(clipManager: ClipManager?, count: Int) {
            if (clipManager == null) {
                return
            }

            var total = System.currentTimeMillis()
            // The count is passed as a string in the final query argument, and the log below
            // compares it with the number of rows returned.
            val resultList = GalleryEntityManager.getInstance().query(MediaVisionFeature::class.java, NEED_INDEX_VISION_SELECTION, null, null, "$count")
            if (!BaseMiscUtil.isValid(resultList)) {
                "no more ocr need index".logw(TAG)
                return
            }
            "expected count is $count, result count is ${resultList.size}".logi(TAG)
            val indexFeatures = Lists.newArrayList<MediaVisionFeature>()
            val documents = ArrayList<Bundle>()
            var featureIndex = 0
            for (feature in resultList) {
                if (feature.flag == 1) {
                    continue
                }
                // Rows skipped here are never flagged, so the selection returns them again on
                // every run.
                if (!checkVisionValid(feature.visionFeature)) {
                    ("invalid vision, " + feature.visionFeature + " return").logw(TAG)
                    continue
                }
                documents.add(createImageVisionDocument(feature))
                indexFeatures.add(feature)
                // Index in batches of 31 documents
                if (featureIndex++ == 30) {
                    // A return value of 0 counts as success. On failure the rows keep their old
                    // index_flag and can be picked up again later, but this batch is still
                    // cleared.
                    if (clipManager.indexVision(documents) == 0) {
                        updateVisionDbFlag(indexFeatures)
                        ("index vision success, " + feature.mediaid).logw(TAG)
                    } else {
                        ("index vision error, " + feature.mediaid + " error").logw(TAG)
                    }
                    indexFeatures.clear()
                    documents.clear()
                    featureIndex = 0
                }
            }
            // Flushes whatever is left after the last full batch of 31, for example 10 documents
            // when 41 valid rows were read.
            if (clipManager.indexVision(documents) == 0) {
                updateVisionDbFlag(indexFeatures)
                indexFeatures.clear()
                "index vision success final".logw(TAG)
            } else {
                ("index vision error , size " + documents.size).logw(TAG)
            }
            indexFeatures.clear()
            documents.clear()
            // Called once after all batches, whether or not each batch succeeded.
            clipManager.indexVisionEnd()
            total = System.currentTimeMillis() - total
            "index time cost: $total".logi(TAG)
        }

        fun createImageVisionDocument(visionFeature: MediaVisionFeature): Bundle {
            val mediaBundle = Bundle()
            mediaBundle.putString("id", visionFeature.mediaid)
            mediaBundle.putString("frame", visionFeature.frame.toString())
            mediaBundle.putFloatArray("vectors", visionFeature.visionFeature)

            return mediaBundle
        }

        /**
         * Returns true at the first non-zero component, so an empty or all-zero vector counts as
         * invalid.
         */
        fun checkVisionValid(visionFeature: FloatArray): Boolean {
            visionFeature.forEach {
                if (it != 0.0f) {
                    return true
                }
            }
            return false
        }


        fun deleteMediaVision(idSelect: String) {
            var deleteCost = System.currentTimeMillis()
            SearchClipManager.getInstance().deleteMediaVision(idSelect)
            deleteCost = System.currentTimeMillis() - deleteCost

            "delete media vision success, $idSelect , cost: ${deleteCost}".logw(TAG)
        }

        /**
         * Joins the row ids with commas, so rows 5 and 9 give "_id in (5,9)". It then sets
         * index_flag to 3, the value that NEED_INDEX_VISION_SELECTION excludes.
         */
        fun updateVisionDbFlag(indexedResult: MutableList<MediaVisionFeature>) {
            val ids = StringBuilder()
            val updateSelection: String
            val updateArgs: Array<String>? = null
            for (i in indexedResult.indices) {
                ids.append(indexedResult[i].rowId)
                if (i != indexedResult.size - 1) {
                    ids.append(",")
                }
            }
            updateSelection = "_id in (" + ids + ")"
            val values = ContentValues()
            values.put("index_flag", 3)
            val updateResult = GalleryEntityManager.getInstance().update(MediaVisionFeature::class.java, values, updateSelection, updateArgs)
            "update db result : $updateResult, updateSelection: $updateSelection".logi(TAG)
        }

        fun searchVision(textVector: FloatArray, count: Int): List<Bundle> {
            return SearchClipManager.getInstance().queryMediaVision(textVector, count)
        }

        fun clearLuceneInfo() {
            // The new RuntimeException only adds the caller's stack trace to the log entry.
            DefaultLogger.w(TAG, "clearLuceneInfo", RuntimeException())
            GalleryEntityManager.getInstance().deleteAll(MediaVisionFeature::class.java)
            SearchClipManager.getInstance().deleteAll()
        }

        fun filterVisionInfo(allMedias: MutableSet<Long>) {
            DefaultLogger.i(TAG, "filterVisionInfo")
            val maxCount = 1000
            // Sets of up to 1000 ids are passed through directly, and filterVisionInfoBatch then
            // removes the available ids from the caller's own set.
            if (allMedias.size <= maxCount) {
                filterVisionInfoBatch(allMedias)
            } else {
                val batch = LinkedHashSet<Long>()
                var count = 0
                allMedias.forEach { localId ->
                    batch.add(localId)
                    count++
                    if (count % maxCount == 0 || count == allMedias.size) {
                        // Copies the batch because filterVisionInfoBatch modifies its argument and
                        // the batch is cleared and reused right after.
                        val tempSet = LinkedHashSet<Long>()
                        tempSet.addAll(batch)
                        filterVisionInfoBatch(tempSet)
                        batch.clear()
                    }
                }
            }
        }

        fun filterVisionInfoBatch(allMedias: MutableSet<Long>) {
            val availableMedias = filterAvailableMedias(allMedias)
            DefaultLogger.w(TAG, "clear VisionInfo: available media size is ${availableMedias.size} , midia is: ${allMedias.toTypedArray().contentToString()}")
            allMedias.removeAll(availableMedias.toSet())
            if (allMedias.isNotEmpty()) { // 剩下的都是需要删除的
                DefaultLogger.w(TAG, "clearFaceInfo: has invalid data size is ${allMedias.size}")
                // The same joined id list drives the database delete here and the index delete
                // through deleteMediaVision.
                GalleryEntityManager.getInstance().delete(MediaVisionFeature::class.java, "mediaId IN (%s)".format(Locale.US, TextUtils.join(",", allMedias)), arrayOf<String>())
                val idSelect = TextUtils.join(",", allMedias)
                deleteMediaVision(idSelect)
            }
        }

        /**
         * Keeps only ids from the cloud table that pass every listed filter: localGroupId,
         * localFlag with its serverStatus exception, serverStatus, and exclusion of albums whose
         * attributes contain bit 16 or 2048.
         */
        fun filterAvailableMedias(localIdSet: Collection<Long>): List<Long> {
            val context = GalleryApp.sGetAndroidContext()
            val uri = GalleryContract.Cloud.CLOUD_URI
            val projection = arrayOf("_id")

            val selection = "_id IN (%s)".format(Locale.US, TextUtils.join(",", localIdSet)) +
                    " AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )"
            return SafeDBUtil.safeQuery(context, uri, projection, selection, null, null) { cursor ->
                val addedList = ArrayList<Long>()
                // A null or empty cursor yields an empty list, so every id in the chunk is then
                // treated as unavailable and deleted.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        addedList.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                }
                return@safeQuery addedList
            }
        }
    }
}
