/*
 * Starts face-cluster merge tasks, each gated by GalleryPreferences.Face flags, and judges whether
 * migration of old cloud people data is finished. When it is, the cloud is told to stop
 * calculating old people, and the outcome is reported. notifyCloudStopPeopleClassify first tries
 * that notification, then records the status.
 */
package com.miui.gallery.provider.facecover

import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.base.exception.GalleryMiCloudServerException
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.util.SyncLogger
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.logger.DefaultLogger

import java.io.IOException
import java.net.URISyntaxException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

import org.json.JSONException

class LocalFaceMergeManager {
    companion object {
        private val mergeTaskList = mutableListOf<BaseMergeTask>()

        init {
            registerTask(OldCloudPeopleMergeTask())
            registerTask(SimilarityMergeTask())
            registerTask(SameNameMergerTask())
        }

        fun registerTask(task: BaseMergeTask) {
            mergeTaskList.add(task)
        }

        @Throws(JSONException::class)
        fun runPeopleTask(task: BaseMergeTask) {
            task.run()
        }

        @Throws(JSONException::class)
        fun runMergeTask() {
            // The task runs before the flags are written. If doMerge throws JSONException,
            // hasOldPeople stays true and the next call retries. After success, calls do nothing
            // until hasOldPeople is set true again.
            if (GalleryPreferences.Face.hasOldPeople() && GalleryPreferences.Face.allOldPeopleSynced()) {
                runPeopleTask(OldCloudPeopleMergeTask())
                GalleryPreferences.Face.setPeopleMerged(true)
                GalleryPreferences.Face.setHasOldPeople(false)
            }
        }

        @Throws(JSONException::class)
        fun runSimilarityTask(needReport: Boolean) {
            DefaultLogger.w("LocalFaceMergeManager", "runSimilarityTask hasNewPeopleSynced: ${GalleryPreferences.Face.hasNewPeopleSynced()}")
            // The synced flag is cleared only after the task returns normally, so a throwing run
            // is retried on the next call.
            if (GalleryPreferences.Face.hasNewPeopleSynced()) {
                runPeopleTask(SimilarityMergeTask(needReport))
                GalleryPreferences.Face.setHasNewPeopleSynced(false)
            }
        }

        @Throws(JSONException::class)
        fun runSameNameMergeTask() {
            // This task has no preference gate, so it runs on every call, subject only to its own
            // isValid.
            runPeopleTask(SameNameMergerTask())
        }

        fun statisticsOldPeopleStatus() {
            // Status is reported on each call until the stop state is seen true. Then the synced
            // flag is set, and later calls skip reporting.
            if (!GalleryPreferences.Face.getOldPeopleSyncedFlag()) {
                val isMerged = checkMerged()
                val status = GalleryPreferences.Face.isOldPeopleHasStopCalculated()
                TrackReportUtil.trackStopCountingOldPeopleStatus(status, isMerged, GalleryPreferences.Face.allOldPeopleSynced())
                if (status) {
                    GalleryPreferences.Face.setOldPeopleSyncedFlag(true)
                }
                DefaultLogger.d("LocalFaceMergeManager", "statisticsOldPeopleStatus, isMerged: $isMerged status: $status allOldPeopleSynced() ${GalleryPreferences.Face.allOldPeopleSynced()}")
            }
        }

        /**
         * 检查旧人脸数据是否可以停止本地聚类
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            URISyntaxException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun notifyCloudStopPeopleClassify() {
            // The check runs first so the statistics see a stop state that this call may just have
            // saved.
            checkCloudStopPeopleClassify()
            statisticsOldPeopleStatus()
        }

        /**
         * 检查旧人脸数据是否可以停止本地聚类
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            URISyntaxException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun checkCloudStopPeopleClassify() {
            // Both guards return early. No notification happens before all old people are synced,
            // and none is repeated after the stop state is saved.
            if (!GalleryPreferences.Face.allOldPeopleSynced()) {
                SyncLogger.w("LocalFaceMergeManager", "notifyCloudStopPeopleClassify, but not allOldPeopleSynced")
                return
            }
            if (GalleryPreferences.Face.isOldPeopleHasStopCalculated()) {
                SyncLogger.w("LocalFaceMergeManager", "notifyCloudStopPeopleClassify: has stop calculate people, return")
                return
            }
            // The && short-circuits, so the cloud is contacted only when migration looks complete.
            // The stop state is saved only when the notification returns true, and its declared
            // exceptions propagate to the caller.
            if (checkMerged() && CloudUtils.notifyCloudStopCalculatePeople()) {
                GalleryPreferences.Face.setOldPeopleStopCalculateState(true)
                DefaultLogger.w("LocalFaceMergeManager", "Old People Stop Calculate State is true")
            }
        }

        /**
         * 检查是否迁移完成
         */
        fun checkMerged(): Boolean {
            // Empty old data returns true. Otherwise at least one opSource = 1 cluster must exist
            // and none may have bit 0 of localFlag set. For example, localFlag 2 passes while 3
            // fails, and no such clusters returns false.
            if (PeopleDBUtils.queryOldCloudPeopleData().isEmpty()) {
                return true // 旧人数据为空，迁移完毕
            }

            val mergedClusters = checkMergedCluster()
            return if (mergedClusters.isNotEmpty()) {
                // 任一聚类仍带有本地标记位 1 则未迁移完毕
                !mergedClusters.any {
                    (it.localFlag and 1) != 0
                }
            } else {
                false // 没有数据不能分析是否迁移完毕
            }
        }

        /**
         * 选取用于检查人脸迁移是否结束的聚类
         */
        fun checkMergedCluster(): List<FaceClusterInfo> {
            // Selects clusters whose opSource is 1, with the other query arguments left null.
            return PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
                    "opSource = 1",
                    null, null, null, null)
        }
    }
}
