/*
 * Turns a Bundle of pet recognition results into gallery face-cluster, face and feature rows and
 * reports the outcome in a result Bundle. writeData extracts the features and keeps only those
 * whose paths PetWriterHelper.checkFilePath returns. It groups them by groupId and builds one
 * cluster per group, choosing a cover face for each. writeResult then applies stock group changes
 * and writes everything in one transaction. Failure reasons, rejected paths and written paths go
 * back under string keys such as write_face_result and write_fail_reason.
 */
package com.miui.gallery.search.data

import android.os.Bundle

import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.FeatureEntity
import com.miui.gallery.assistant.utils.AlgoUtils
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.PeopleOperationRecordManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.dao.base.EntityTransaction
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.search.utils.PetClusterManagerWrapper
import com.miui.gallery.util.TrackReportUtil
import com.xiaomi.aicr.pet.PetFeature
import com.xiaomi.aicr.pet.PetStockUpdateInfo

class PetParcelFileDescDataWriter : IAlgoDataWriter<Bundle?>() {

    companion object {
        private const val TAG = "PetParcelFileDescDataWriter"
    }

    /**
     * Returns a Bundle on every path rather than throwing for bad input. Each early return sets
     * write_face_result to fail with a distinct write_fail_reason, so callers can tell a null
     * Bundle, no features, no usable paths and no new features apart.
     */
    override fun writeData(data: Bundle?): Bundle {
        val resultBundle = Bundle()

        if (data == null) {
            DefaultLogger.w(TAG, "bundle data is null")
            resultBundle.putString("write_face_result", "fail")
            resultBundle.putString("write_fail_reason", "reason_bundle_empty")
            return resultBundle
        }

        val featureList = PetClusterManagerWrapper.processDataToFeatures(data)
        DefaultLogger.w(TAG, "writeData: origin pet feature size is ${featureList.size}")
        if (featureList.isEmpty()) {
            resultBundle.putString("write_face_result", "fail")
            resultBundle.putString("write_fail_reason", "reason_paths_empty")
            return resultBundle
        }

        val validPaths = featureList.map { it.filePath }.toMutableList()
        // The returned map is keyed by file path and its values are the media records later passed
        // to buildFaceInfo. Only features whose path is a key go on to be written.
        val invalidFilePaths = PetWriterHelper.checkFilePath(validPaths)
        if (invalidFilePaths.isEmpty()) {
            DefaultLogger.w(TAG, "filePath is invalid!!")
            resultBundle.putString("write_face_result", "fail")
            resultBundle.putString("write_fail_reason", "reason_paths_invalid")
            // When the map is empty, every extracted path is reported back under invalid_paths.
            resultBundle.putStringArrayList("invalid_paths", ArrayList(validPaths))
            return resultBundle
        }

        // 移除有效的路径，剩下的即为无效路径
        validPaths.removeAll(invalidFilePaths.keys)
        // After removing the map's keys, whatever remains is reported under invalid_paths
        // alongside the normal result. For example, paths a, b and c with keys a and c report only
        // b.
        if (validPaths.isNotEmpty()) {
            resultBundle.putStringArrayList("invalid_paths", ArrayList(validPaths))
        }

        DefaultLogger.w(TAG, "ready to write pet data,pet size is ${featureList.size}")

        ensurePrintPetFeatures(featureList)

        // Keeps only the features whose path is in the map. If none remain, the method fails with
        // all_feature_exist before any clusters are built.
        val newFeatures = featureList.filter { invalidFilePaths.containsKey(it.filePath) }.toMutableList()
        if (newFeatures.isEmpty()) {
            DefaultLogger.w(TAG, "after filter all new feature is exist, return directly!!!")
            resultBundle.putString("write_face_result", "fail")
            resultBundle.putString("write_fail_reason", "all_feature_exist")
            return resultBundle
        }

        val petMap = newFeatures.groupBy { it.groupId }
        val faceClusterList: MutableList<FaceClusterInfo> = mutableListOf()
        val faceList: MutableList<FaceInfo> = mutableListOf()
        val featureEntityList: MutableList<FeatureEntity> = mutableListOf()
        // One nanoTime seed is shared by every generated id in this call, and one timestamp by
        // every built row.
        val currentId = System.nanoTime()
        val currentTime = System.currentTimeMillis()
        val existClusterMap = PetWriterHelper.queryExistPetFeatureGroupMap()
        petMap.forEach { (groupId, features) ->
            val isMatchedPetGroup = groupId!! > 1
            val petClusterId = AlgoUtils.generateId(currentId)
            val faceCluster = PetWriterHelper.buildFaceClusterInfo(
                isMatchedPetGroup, existClusterMap, groupId.toLong(), petClusterId, currentTime
            )
            val realClusterId = faceCluster.clusterId
            // Only clusters with a positive id are queued for writing, but their faces and
            // features are still collected below.
            if (realClusterId > 0) {
                faceClusterList.add(faceCluster)
                debugLog("COVER: ${faceCluster.clusterId} before cover id is ${faceCluster.coverFaceId}")
            }
            var bestFeatureId = 0L
            var bestFeatureScore = 0F
            // Records where this group's faces begin in the shared faceList, so the size check
            // after the loop counts only this group.
            val groupFaceStart = faceList.size
            features.forEach { feature ->
                val petMedia = invalidFilePaths[feature.filePath]
                if (petMedia != null && feature.petInfo != null) {
                    val petInfo = feature.petInfo!!
                    if (petInfo.feature != null && petInfo.faceRect != null) {
                        // Faces of group 1 always go to cluster 1. Other groups reuse the id of an
                        // existing cluster for the same groupId, or else take the freshly
                        // generated id.
                        val finalClusterId = if (groupId == 1) {
                            // groupId 为 1 时，簇 id 统一为 1
                            1L
                        } else {
                            existClusterMap[groupId.toLong()]?.clusterId ?: petClusterId
                        }
                        val face = PetWriterHelper.buildFaceInfo(finalClusterId, currentId, petInfo, petMedia)
                        faceList.add(face)
                        // A feature flagged best becomes the cover unless the cover was changed by
                        // hand. If several are flagged, the last one wins.
                        if (feature.bestFlag == 1 && !PeopleOperationRecordManager.isManualChangeCover(faceCluster.operationRecordFlag)) {
                            faceCluster.coverFaceId = face.faceId
                        }
                        val qualityScore = petInfo.qualityScore
                        // Keeps the highest-quality face as a fallback cover. For scores 0.4, 0.9
                        // and 0.7 it ends on the second face. If no score is above 0, the first
                        // face is kept by the else branch.
                        if (qualityScore > bestFeatureScore) {
                            // 同一簇里，挑选质量分最高的作为封面兜底
                            bestFeatureId = face.faceId
                            bestFeatureScore = qualityScore
                        } else if (bestFeatureId == 0L) {
                            bestFeatureId = face.faceId
                        }
                        val feat = PetWriterHelper.buildFeatureEntity(
                            finalClusterId, groupId.toLong(), petInfo, face, feature, petMedia, currentTime
                        )
                        featureEntityList.add(feat)
                    } else {
                        DefaultLogger.w(TAG, "${petMedia.mediaId} pet feature or faceRect is null")
                    }
                }
            }
            // The fallback applies only when the cluster still carries the newly generated id, the
            // cover is still unset or zero, and the cover was not changed by hand.
            if (faceCluster.coverFaceId <= 0 && faceCluster.clusterId == petClusterId && !PeopleOperationRecordManager.isManualChangeCover(faceCluster.operationRecordFlag)) {
                // 若该簇在数据库中不存在，但最优帧被过滤，封面可能出现为0的情况，为保证封面的完整性，不在人工修改封面情况下，重置封面为质量分最高的兜底
                DefaultLogger.w(TAG, "$petClusterId best cover may be filtered,select best quality score cover")
                faceCluster.coverFaceId = bestFeatureId
            }
            debugLog("COVER: $petClusterId selected cover is ${faceCluster.coverFaceId}")
            // An unmatched group that is not yet local and added at least four faces in this call
            // is marked local. For example, a start of 3 and a size of 7 gives 4, which sets the
            // flag.
            if (!isMatchedPetGroup && faceCluster.localFlag < 1 && faceList.size - groupFaceStart >= 4) {
                faceCluster.localFlag = 1
            }
        }

        if (featureList.isNullOrEmpty() && faceList.isNullOrEmpty() && faceClusterList.isNullOrEmpty()) {
            DefaultLogger.w(TAG, "petFeatures is empty, no need to write")
            resultBundle.putString("write_face_result", "success")
            return resultBundle
        }

        // Stock updates are read from the original Bundle and applied inside the same transaction
        // as the new rows.
        val stockBundle = PetClusterManagerWrapper.processStockDataToFeatures(data)
        if (writeResult(existClusterMap, stockBundle, faceClusterList, faceList, featureEntityList)) {
            val successPaths: ArrayList<String> = ArrayList()
            // The success list holds every path from the original feature list, including paths
            // that were filtered out above.
            successPaths.addAll(featureList.map { it.filePath })
            resultBundle.putStringArrayList("write_success_path_list", successPaths)
            resultBundle.putString("write_face_result", "success")
        } else {
            resultBundle.putString("write_face_result", "fail")
        }
        return resultBundle

    }

    /**
     * Returns true only if the transaction commits. Any exception is logged and returns false, and
     * the transaction is ended in every case.
     */
    fun writeResult(
        existClusterMap: Map<Long, FaceClusterInfo>, stockBundle: List<PetStockUpdateInfo>,
        faceClusterList: MutableList<FaceClusterInfo>, faceList: MutableList<FaceInfo>, petFeatures: MutableList<FeatureEntity>
    ): Boolean {
        // Existing PET clusters are queried only when there are clusters to write. Otherwise cover
        // updates and cluster inserts are skipped and only faces and features are inserted.
        val shouldUpdateClustList = if (faceClusterList.isEmpty()) null
        else PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter("clusterType = 'PET'", null, null, null, null)
        val value: GalleryEntityManager = GalleryEntityManager.getInstance()
        val tx: EntityTransaction = value.getTransaction()
        tx.begin()
        var statisticsCount = 0
        try {
            DefaultLogger.w(
                TAG, "writeResult: faceClusterList count：" + faceClusterList.size +
                    " face count: " + faceList.size + ", feature count: " + petFeatures.size
            )
            // 更新stock数据
            PetWriterHelper.updateGroupIdChangeItem(value, stockBundle, existClusterMap)
            // 保存本次新增的簇，用于统计簇数量
            val newClusters = mutableListOf<FaceClusterInfo>()
            // A written cluster whose id already exists only has its cover updated, and the rest
            // are inserted ignoring conflicts. For example, with 5 existing clusters and 2 new
            // ones the reported count is 7. No count is reported when nothing is new.
            if (shouldUpdateClustList != null) {
                ensureUpdateExistClusterCover(value, shouldUpdateClustList, faceClusterList)
                faceClusterList.forEach {
                    if (!shouldUpdateClustList.map { cluster -> cluster.clusterId }.contains(it.clusterId)) {
                        newClusters.add(it)
                    }
                }
                if (newClusters.isNotEmpty()) {
                    statisticsCount = shouldUpdateClustList.size + newClusters.size
                }
                AlgoUtils.insertWithIgnore(value, newClusters)
            }
            AlgoUtils.insertData(value, faceList)
            AlgoUtils.insertData(value, petFeatures)
            tx.commit()
            // The cluster count is reported only after a successful commit.
            if (statisticsCount > 0) {
                TrackReportUtil.trackClusterDBCount(statisticsCount, "403.144.0.1.46236")
            }
            DefaultLogger.w(TAG, "writeResult finish!!!")
        } catch (e: Exception) {
            DefaultLogger.w(TAG, "writeResult error:" + e.message)
            return false
        } finally {
            tx.end()
        }
        return true
    }

    /**
     * Writes back only the existing clusters whose cover differs from the cover chosen in this
     * run.
     */
    fun ensureUpdateExistClusterCover(
        value: GalleryEntityManager,
        shouldUpdateClustList: List<FaceClusterInfo>,
        faceClusterList: MutableList<FaceClusterInfo>
    ) {
        val realUpdatedList: MutableList<FaceClusterInfo> = mutableListOf()
        shouldUpdateClustList.forEach {
            val updatedResult = getCoverUpdatedCluster(faceClusterList, it)
            if (updatedResult != null) {
                realUpdatedList.add(updatedResult)
            }
        }
        if (realUpdatedList.isNotEmpty()) {
            DefaultLogger.w(TAG, "shouldUpdateClustList size is ${realUpdatedList.size}")
            realUpdatedList.forEach { cluster ->
                debugLog("COVER: shouldUpdateClustList ready update ${cluster.clusterId} cover to ${cluster.coverFaceId}")
                value.update(cluster)
            }
        }
    }

    // 获取封面有更新的簇
    fun getCoverUpdatedCluster(faceClusterList: MutableList<FaceClusterInfo>, it: FaceClusterInfo): FaceClusterInfo? {
        // Copies the newly chosen cover onto the existing cluster object and returns that same
        // object at the first id match with a different cover. Returns null when no written
        // cluster matches or the covers are equal.
        faceClusterList.forEach { source ->
            if (source.clusterId == it.clusterId && source.coverFaceId != it.coverFaceId) {
                // 这里用新建簇对应的封面为基准更新已有簇
                it.coverFaceId = source.coverFaceId
                return it
            }
        }
        return null
    }

    fun ensurePrintPetFeatures(features: List<PetFeature>) {
        // Per-feature logging runs only when the debug print-log preference is on.
        if (BaseGalleryPreferences.Debug.isPrintLog()) {
            features.forEach {
                DefaultLogger.d(TAG, "pet info is groupId = ${it.groupId}, path = ${it.filePath}")
            }
        }
    }

    /**
     * Debug messages are emitted only when the same preference is on.
     */
    fun debugLog(message: String) {
        if (BaseGalleryPreferences.Debug.isPrintLog()) {
            DefaultLogger.d(TAG, message)
        }
    }
}
