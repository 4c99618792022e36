/*
 * Keeps the local face and people tables consistent with the gallery's media and turns face rows
 * into cursor rows for people lists. The cleanup path runs in a fixed order on a background
 * thread. FaceInfo and MediaFeature rows are first dropped when their media id no longer matches a
 * usable Cloud row, then old cloud people are merged, then people visibility is recomputed.
 * Separate helpers run a schema migration step on a raw database and convert a FaceInfo cursor
 * into a MatrixCursor. Everything lives in the companion object, so callers use it without an
 * instance.
 */
package com.miui.gallery.cloud.peopleface

import android.database.Cursor
import android.database.MatrixCursor
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.bus.GalleryPersistEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.facecover.CleanDirtPeopleHelper
import com.miui.gallery.provider.facecover.LocalFaceCoverManager
import com.miui.gallery.provider.facecover.OldCloudPeopleMergeTask
import com.miui.gallery.search.utils.LocalFaceLoadHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.face.PeopleCursorHelper
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

class LocalPeopleFaceManager {
    companion object {
        private const val TAG = "LocalPeopleFaceManager"
        /**
         * Runs the reset only when shouldResetPeopleState reports that a full day has passed;
         * otherwise it only logs. The work runs on the IO dispatcher: it records the current time,
         * refilters visible people, re-chooses covers for all people and then posts a people
         * update event.
         */
        fun ensureRestPeopleState() {
            if (shouldResetPeopleState()) {
                CoroutineScope(Dispatchers.IO).launch {
                    DefaultLogger.w(TAG, "ensureRestPeopleState : ready to reset people state")
                    GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(System.currentTimeMillis())
                    PeopleVisibleHelper.filterVisiblePeople()
                    LocalFaceCoverManager.startChooseCoverForAllPeople()
                    GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent("", IGalleryEventContract.Module.PEOPLE)
                }.start()
            } else {
                DefaultLogger.i(TAG, "ensureRestPeopleState : too frequently")
            }
        }

        /**
         * Starts the cluster count report on the IO dispatcher only when
         * TrackReportUtil.shouldTrackNow allows it.
         */
        fun ensureTrackClusterCount() {
            if (TrackReportUtil.shouldTrackNow()) {
                CoroutineScope(Dispatchers.IO).launch { TrackReportUtil.trackClusterDBCountNormal() }.start()
            }
        }

        /**
         * Merges old cloud people into the current data, guarded by the shared isRunning flag on
         * OldCloudPeopleMergeTask.
         */
        fun exchangeOldPeople() {
            // Skips the whole exchange while a merge is already marked as running.
            // Marks the merge running before fetching, and it is cleared only after dirty people
            // are cleaned.
            if (!OldCloudPeopleMergeTask.isRunning.compareAndSet(false, true)) {
                DefaultLogger.w(TAG, "exchangeOldPeople: merge task is running")
                return
            }
            DefaultLogger.w(TAG, "exchangeOldPeople: ready to exchange old people")
            val newPeopleIdList = arrayListOf<String>()
            val oldCloudPeopleData = OldCloudPeopleMergeTask.fetchOldCloudPeopleData(newPeopleIdList)
            OldCloudPeopleMergeTask().recordMergeFailPeople(oldCloudPeopleData, ArrayMap())
            CleanDirtPeopleHelper.clearDirtPeople()
            OldCloudPeopleMergeTask.stopRunning()
        }

        /**
         * The steps run one after another on a new plain thread. clearFaceInfo also deletes
         * MediaFeature rows for the invalid FaceInfo ids it finds, so clearMediaFeature is left
         * with MediaFeature rows that have no FaceInfo counterpart. Visibility is filtered last,
         * after the merge has changed the people data.
         */
        fun aggregatePeopleData() {
            Thread {
                val startTime = System.currentTimeMillis()
                clearFaceInfo()
                clearMediaFeature()
                exchangeOldPeople()
                PeopleVisibleHelper.filterVisiblePeople()
                DefaultLogger.w(TAG, "cost time is ${System.currentTimeMillis() - startTime}")
            }.start()
        }

        /**
         * Collects the distinct media ids in FaceInfo, keeping first-seen order, and checks them
         * against Cloud in batches of at most 1000. For example, 2500 ids are checked as 1000,
         * 1000 and then 500; the last batch is sent when count reaches the total. Nothing runs if
         * the query returns null or no rows.
         */
        fun clearFaceInfo() {
            var sql = "SELECT mediaId from FaceInfo"
            var mediaIds = LinkedHashSet<Long>()
            GalleryEntityManager.getInstance().rawQuery(sql)?.use {
                if (it.moveToFirst()) {
                    do {
                        mediaIds.add(it.getLong(0))
                    } while (it.moveToNext())
                    val allMediaSize = mediaIds.size
                    if (allMediaSize <= 1000) {
                        filterFaceInfo(mediaIds)
                    } else {
                        var count = 0
                        var tmpMediaIds = LinkedHashSet<Long>()
                        for (mediaId in mediaIds) {
                            tmpMediaIds.add(mediaId)
                            count++
                            if (count % 1000 == 0 || count == allMediaSize) {
                                // A copy is passed because filterFaceInfo removes ids from the set
                                // it receives, and tmpMediaIds is cleared right after for the next
                                // batch.
                                filterFaceInfo(tmpMediaIds.toHashSet())
                                tmpMediaIds.clear()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Mutates the given set: the ids that still match a usable Cloud row are removed, and the
         * rest are deleted from both FaceInfo and MediaFeature. For example, input {1, 2, 3} with
         * only 2 available deletes the rows for media 1 and 3. The ids are joined straight into
         * the IN clause, which works because they are Longs.
         */
        fun filterFaceInfo(mediaIds: MutableSet<Long>) {
            var availableMedias = filterAvailableMedias(mediaIds)
            DefaultLogger.w(TAG, "clearFaceInfo: available media size is ${availableMedias.size}")
            mediaIds.removeAll(availableMedias.toHashSet())
            if (mediaIds.isNotEmpty()) {
                DefaultLogger.w(TAG, "clearFaceInfo: has invalid data size is ${mediaIds.size}")
                GalleryEntityManager.getInstance().delete(
                    FaceInfo::class.java,
                    String.format(Locale.US, "mediaId IN (%s)", TextUtils.join(",", mediaIds)),
                    arrayOf()
                )
                GalleryEntityManager.getInstance().delete(
                    MediaFeature::class.java,
                    String.format(Locale.US, "mediaId IN (%s)", TextUtils.join(",", mediaIds)),
                    arrayOf()
                )
            }
        }

        /**
         * Applies the same 1000-id batching as clearFaceInfo, but to the media ids found in
         * MediaFeature.
         */
        fun clearMediaFeature() {
            val sql = "SELECT mediaId from MediaFeature"
            var mediaIds = LinkedHashSet<Long>()
            GalleryEntityManager.getInstance().rawQuery(sql)?.use {
                if (it.moveToFirst()) {
                    do {
                        mediaIds.add(it.getLong(0))
                    } while (it.moveToNext())
                    val allMediaSize = mediaIds.size
                    DefaultLogger.w(TAG, "clearMediaFeature：has all media feature size is $allMediaSize")
                    if (allMediaSize <= 1000) {
                        filterMediaFeature(mediaIds)
                    } else {
                        var count = 0
                        var tmpMediaIds = LinkedHashSet<Long>()
                        for (mediaId in mediaIds) {
                            tmpMediaIds.add(mediaId)
                            count++
                            if (count % 1000 == 0 || count == allMediaSize) {
                                filterMediaFeature(tmpMediaIds.toHashSet())
                                tmpMediaIds.clear()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Like filterFaceInfo, it removes the available ids from the given set, but it deletes
         * only MediaFeature rows for the ids that remain.
         */
        fun filterMediaFeature(mediaIds: MutableSet<Long>) {
            var availableMedias = filterAvailableMedias(mediaIds)
            DefaultLogger.w(TAG, "clearMediaFeature: available media size is ${availableMedias.size}")
            mediaIds.removeAll(availableMedias.toHashSet())
            if (mediaIds.isNotEmpty()) {
                DefaultLogger.w(TAG, "clearMediaFeature：has invalid data size is ${mediaIds.size}")
                GalleryEntityManager.getInstance().delete(
                    MediaFeature::class.java,
                    String.format(Locale.US, "mediaId IN (%s)", TextUtils.join(",", mediaIds)),
                    arrayOf()
                )
            }
        }

        /**
         * Returns the subset of the given ids that match the selection on the Cloud provider. The
         * clear methods only call this with a non-empty collection, because they have already
         * checked that their query returned rows.
         */
        fun filterAvailableMedias(mediaIds: Collection<Long>): List<Long> {
            val columns = arrayOf("_id")
            // Keeps only ids of media that are still valid and not in excluded albums
            val selection = String.format(Locale.US, "_id IN (%s)", TextUtils.join(",", mediaIds)) +
                    " AND localGroupId != -1000" +
                    " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)" +
                    " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" +
                    " AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                    " AND localGroupId NOT IN ( SELECT _id FROM album " +
                    " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )"
            // The handler builds the list from column 0 (_id). A null or empty cursor gives an
            // empty list, so the caller then treats every id in the batch as invalid.
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, columns, selection, null, null) { cursor ->
                val result = arrayListOf<Long>()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                }
                result
            }
        }

        /**
         * The threshold is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
         */
        fun shouldResetPeopleState(): Boolean {
            return System.currentTimeMillis() - GalleryPreferences.Face.getLastResetStateTime() >= 24 * 60 * 60 * 1000
        }

        /**
         * Runs directly on the given database, outside the entity manager. It first finds each
         * groupId with at least four FaceInfo rows whose faceId is not -1, then copies
         * coverServerId into coverFaceId for clusters with that clusterId and localFlag 1, and
         * then remaps the flag values.
         */
        fun generateCoverFaceId(db: SupportSQLiteDatabase) {
            DefaultLogger.i(TAG, "generate coverMediaId for cluster")
            val groupIds = arrayListOf<String>()
            db.query("select groupId from FaceInfo where faceId != -1 GROUP by groupId HAVING count(groupId) >= 4")
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            groupIds.add(cursor.getString(0))
                        } while (cursor.moveToNext())
                    }
                }
            for (groupId in groupIds) {
                db.execSQL(
                    "update FaceClusterInfo set coverFaceId = coverServerId, localFlag = 1  " +
                            "where clusterId = ? AND localFlag = 1",
                    arrayOf<Any>(groupId)
                )
            }
            // The order of the next two statements matters: rows that start at faceFlag 3 are
            // moved to 4 and then to 8 by the next statement, so both 3 and 4 end at 8.
            db.execSQL("update FaceInfo set faceFlag = 4 where faceFlag = 3")
            db.execSQL("update FaceInfo set faceFlag = 8 where faceFlag = 4")
            // None of the target values here (4, 32, 64, 8) match a later statement's source
            // value, so each localFlag row changes at most once.
            db.execSQL("update FaceClusterInfo set localFlag = 4 where localFlag = 12")
            db.execSQL("update FaceClusterInfo set localFlag = 32 where localFlag = 13")
            db.execSQL("update FaceClusterInfo set localFlag = 64 where localFlag = 14")
            db.execSQL("update FaceClusterInfo set localFlag = 8 where localFlag = 3")
        }

        /**
         * Reads localResult forward from its current position with moveToNext. It keeps two lists
         * that share the same index, one of FaceInfo objects and one of cluster ids, where a null
         * serverClusterId becomes "0". It also builds a comma-separated list of media ids, so that
         * cover data for all rows is fetched with a single call.
         */
        @JvmStatic
        fun wrapLocalResult(localResult: Cursor): Cursor {
            val res = MatrixCursor(PeopleCursorHelper.PROJECTION)
            // 1. 收集FaceInfo和clusterId
            val faceInfoList = ArrayList<FaceInfo>()
            // 2. 拼接ids
            val mediaBuild = StringBuilder()
            val clusterIdList = ArrayList<String?>()
            while (localResult.moveToNext()) {
                val faceInfo = FaceInfo.fromCursor(localResult)
                val id = localResult.getColumnIndex("serverClusterId")
                var clusterId = if (localResult.isNull(id)) {
                    null
                } else {
                    localResult.getString(id)
                }
                if (clusterId == null) {
                    clusterId = "0"
                }
                clusterIdList.add(clusterId)
                mediaBuild.append(faceInfo.mediaId).append(",")
                faceInfoList.add(faceInfo)
            }
            if (mediaBuild.isNotEmpty()) {
                // Drops the trailing comma: media 5 and 9 give "5,9," and become "5,9".
                val mediaIds = mediaBuild.substring(0, mediaBuild.length - 1)
                val coverCompatBeanMap = LocalFaceLoadHelper.fetchFaceCoverPath(mediaIds)
                for (i in faceInfoList.indices) {
                    val faceInfo = faceInfoList[i]
                    val clusterId = clusterIdList[i] ?: ""
                    val row = toRow(faceInfo, coverCompatBeanMap, clusterId)
                    res.addRow(row)
                }
            } else {
                DefaultLogger.e(TAG, "mediaBuild is empty, skipping face cover path generation")
            }
            return res
        }

        /**
         * Builds one row in the column order of PeopleCursorHelper.PROJECTION. MatrixCursor.addRow
         * rejects a row whose length differs from the projection, so this array and the projection
         * must change together. Cover data is looked up by the media id as a string. When it is
         * missing, each cover field falls back to an empty string or 0. Width and height are
         * computed from the corner points: leftTopX 100 and rightBottomX 340 give a width of 240.
         */
        fun toRow(faceInfo: FaceInfo, features: Map<String, LocalFaceLoadHelper.FaceCoverCompatBean>, clusterId: String): Array<Any> {
            val mediaId = faceInfo.mediaId
            val feature = features[mediaId.toString()]
            return arrayOf(
                faceInfo.groupId,
                faceInfo.faceName ?: "",
                clusterId,
                mediaId,
                feature?.sha1 ?: "",
                feature?.microThumbnailFile ?: "",
                feature?.thumbnailPath ?: "",
                feature?.localFile ?: "",
                feature?.exifOrientation ?: 0,
                faceInfo.leftTopX,
                faceInfo.leftTopY,
                faceInfo.rightBottomX - faceInfo.leftTopX,
                faceInfo.rightBottomY - faceInfo.leftTopY,
                faceInfo.relationType,
                faceInfo.relationText ?: "",
                0,
                0,
                feature?.size ?: 0L
            )
        }
    }
}
