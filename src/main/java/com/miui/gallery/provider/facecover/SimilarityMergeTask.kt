/*
 * Compares face clusters that have a server cluster id with those that lack one, then merges or
 * links them by similarity. doMerge uses the shared companion flag to skip overlapping runs. It
 * loads a library and an algorithm, queries eligible clusters, splits them with filterClusters,
 * fills a cloud-by-local similarity matrix, logs it with printResult and hands it to tryMerge. In
 * one transaction, tryMerge merges pairs at or above 0.8 through mergeToCloud and records pairs
 * from 0.6 up in both clusters' similarity JSON. An optional main-looper timeout clears the flag,
 * and both loops poll the flag to stop early.
 */
package com.miui.gallery.provider.facecover

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.miui.gallery.assistant.algorithm.AlgorithmFactroy
import com.miui.gallery.assistant.algorithm.AnalyticFaceAlgorithm
import com.miui.gallery.assistant.library.LibraryManager
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * When timeoutSwitch is true, doMerge posts a five-minute timeout that clears the running flag.
 */
class SimilarityMergeTask(var timeoutSwitch: Boolean = false) : BaseMergeTask() {
    companion object {
        private const val TAG = "SimilarityMergeTask"

        @JvmField
        val isRunning = AtomicBoolean(false)

        fun isRunning(): Boolean = isRunning.get()

        fun startRunning() {
            isRunning.set(true)
        }

        fun stopRunning() {
            isRunning.set(false)
        }
    }

    override fun doMerge() {
        // This return happens before the try block, so it skips the finally and leaves the flag
        // owned by the run that is already active.
        if (SimilarityMergeTask.Companion.isRunning()) {
            DefaultLogger.w(TAG, "doMerge is running, skip...")
            return
        }
        SimilarityMergeTask.Companion.startRunning()

        DefaultLogger.i(TAG, "doMerge start...")
        
        // 设置 5 分钟超时机制
        val handler = Handler(Looper.getMainLooper())
        // The runnable only clears the flag and does not interrupt this thread, which notices at
        // its next isRunning check in doMerge or tryMerge.
        val timeoutRunnable = Runnable {
            if (SimilarityMergeTask.Companion.isRunning()) {
                DefaultLogger.w(TAG, "doMerge timeout after 5 minutes, stop running...")
                SimilarityMergeTask.Companion.stopRunning()
            }
        }
        try {
            if (timeoutSwitch) {
                // 300000 ms is five minutes, posted to the main looper so it can fire while this
                // thread is still computing.
                handler.postDelayed(timeoutRunnable, 300000L)
            }

            // Returning here is still inside try, so the finally block removes the timeout and
            // clears the flag.
            if (!LibraryManager.getInstance().loadLibrary(20251002L)) {
                DefaultLogger.e(TAG, "load library failed")
                return
            }
            Log.d(TAG, "doMerge: start load algorithm")
            val algorithm = AlgorithmFactroy.getAlgorithmByFlag(64) as AnalyticFaceAlgorithm?
            if (algorithm == null) {
                return
            }
            // Keeps clusters whose center is neither SQL NULL nor the literal text 'null', whose
            // cover face id is non-zero and whose group has more than one FaceInfo row.
            val allClusters = GalleryEntityManager.getInstance().query(
                FaceClusterInfo::class.java,
                "clusterCenter IS NOT NULL AND clusterCenter != 'null' AND coverFaceId != 0 AND clusterId in (select groupId from FaceInfo group by groupId HAVING count(groupId) > 1)",
                null as Array<String>?
            )

            val (cloudClusters, localClusters) = filterClusters(allClusters)
            if (cloudClusters.isEmpty() || localClusters.isEmpty()) {
                DefaultLogger.w(TAG, "doMerge: need not to merge")
                return
            }

            // ratios[i][j] is the similarity of cloud cluster i to local cluster j. Pairs skipped
            // for a null center stay 0, which is below both thresholds in tryMerge.
            val ratios = Array(cloudClusters.size) { FloatArray(localClusters.size) }

            DefaultLogger.w(TAG, "cloudClusters size is " + cloudClusters.size + ",localClusters size is " + localClusters.size)
            // The number of comparisons is the product of the two list sizes, so 3 cloud and 4
            // local clusters give 12 similarity calls.
            for (i in cloudClusters.indices) {
                // 检查是否超时
                if (!SimilarityMergeTask.Companion.isRunning()) {
                    DefaultLogger.w(TAG, "doMerge interrupted by timeout")
                    return
                }
                for (j in localClusters.indices) {
                    // 检查是否超时
                    if (!SimilarityMergeTask.Companion.isRunning()) {
                        DefaultLogger.w(TAG, "doMerge interrupted by timeout")
                        return
                    }
                    val cloudFaceCluster = cloudClusters[i]
                    val localFaceCluster = localClusters[j]
                    if (cloudFaceCluster.clusterCenter == null || localFaceCluster.clusterCenter == null) continue
                    // Each center string is turned into a cluster node, and the two-node array is
                    // scored as one pair.
                    val ratio = algorithm.getClusterSimilarity(
                        arrayOf(
                            algorithm.getFaceClusterNode(cloudFaceCluster.clusterCenter),
                            algorithm.getFaceClusterNode(localFaceCluster.clusterCenter)
                        )
                    )
                    ratios[i][j] = ratio
                    DefaultLogger.w(TAG, cloudFaceCluster.clusterId.toString() + " and " + localFaceCluster.clusterId.toString() + " similarity value is " + ratio)
                }
            }
            printResult(cloudClusters, localClusters, ratios)
            tryMerge(cloudClusters, localClusters, ratios)
            DefaultLogger.w(TAG, "doMerge: end")
        } finally {
            // 清理超时任务
            if (timeoutSwitch) {
                handler.removeCallbacks(timeoutRunnable)
            }
            // Clearing the flag last lets the next doMerge call run, even after an early return or
            // an exception.
            SimilarityMergeTask.Companion.stopRunning()
        }
    }

    override fun isValid(): Boolean {
        return true
    }

    fun tryMerge(
        cloudClusters: List<FaceClusterInfo>,
        localClusters: List<FaceClusterInfo>,
        ratios: Array<FloatArray>
    ) {
        val entityManager = GalleryEntityManager.getInstance()
        val transaction = entityManager.transaction
        transaction.begin()

        // 记录已合并的 localCluster
        val mergedLocalClusters = mutableListOf<FaceClusterInfo>()
        try {
            for (i in cloudClusters.indices) {
                // 检查是否超时
                if (!SimilarityMergeTask.Companion.isRunning()) {
                    DefaultLogger.w(TAG, "tryMerge interrupted by timeout")
                    // This returns before commit is reached, so none of the updates made in this
                    // run are committed.
                    transaction.end()
                    return
                }

                val cloudCluster = cloudClusters[i]
                for (j in localClusters.indices) {
                    // 检查是否超时
                    if (!SimilarityMergeTask.Companion.isRunning()) {
                        DefaultLogger.w(TAG, "tryMerge interrupted by timeout")
                        transaction.end()
                        return
                    }

                    val localCluster = localClusters[j]
                    // 跳过已合并的 localCluster
                    if (localCluster in mergedLocalClusters) continue
                    val ratio = ratios[i][j]
                    DefaultLogger.w(TAG, "SimilarityMergeTask tryMerge::::cloudCluster id is " + cloudCluster.clusterId + ", localCluster id is " + localCluster.clusterId + ", ratio = " + ratio)
                    // For example, 0.85 merges the clusters, 0.7 only records a link, and 0.5 does
                    // nothing.
                    if (ratio >= 0.8f) {
                        mergeToCloud(localCluster, cloudCluster, entityManager)
                        mergedLocalClusters.add(localCluster)
                    } else if (ratio >= 0.6f) {
                            // Both clusters store the other's id and the ratio, so the link can be
                            // found from either side.
                            cloudCluster.similarityJson = updateSimilarityJson(ratio, localCluster.clusterId, cloudCluster.similarityJson)
                            cloudCluster.modifyTime = System.currentTimeMillis()
                            cloudCluster.localFlag = 128
                            localCluster.similarityJson = updateSimilarityJson(ratio, cloudCluster.clusterId, localCluster.similarityJson)
                            localCluster.modifyTime = System.currentTimeMillis()
                            entityManager.update(cloudCluster)
                            entityManager.update(localCluster)
                    }
                }
            }
            // Commit happens only after every pair has been handled; an exception skips it, is
            // logged and is not rethrown.
            transaction.commit()
        } catch (e: Exception) {
            Log.e(TAG, "tryMerge: exception", e)
        } finally {
            transaction.end()
        }
    }

    @Throws(JSONException::class)
    fun updateSimilarityJson(ratio: Float, clusterId: Long, oldJson: String?): String {
        if (oldJson == null || oldJson.isEmpty()) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.put("clusterId", clusterId)
            jsonObject.put("similarity", ratio)
            jsonArray.put(jsonObject)
            return jsonArray.toString()
        }

        val jsonArray = JSONArray(oldJson)
        var findIndex = -1
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            // Ids are compared as text; optString turns a stored number such as 5 into "5", so it
            // matches clusterId.toString().
            if (TextUtils.equals(clusterId.toString(), jsonObject.optString("clusterId"))) {
                findIndex = i
                break
            }
        }
        if (findIndex >= 0) {
            jsonArray.remove(findIndex)
        }
        val jsonObject = JSONObject()
        jsonObject.put("clusterId", clusterId)
        jsonObject.put("similarity", ratio)
        jsonArray.put(jsonObject)
        return jsonArray.toString()
    }

    fun mergeToCloud(
        localFaceCluster: FaceClusterInfo,
        cloudFaceCluster: FaceClusterInfo,
        entityManager: GalleryEntityManager
    ) {
        DefaultLogger.w(TAG, localFaceCluster.clusterId.toString() + " merge to cloud " + cloudFaceCluster.clusterId)
        // FaceDataManager supplies the combined center for the two ids; an empty result keeps the
        // cloud cluster's current center.
        val mergeResult = FaceDataManager.getMergeClusterCenter(
            localFaceCluster.clusterId.toString(),
            cloudFaceCluster.clusterId.toString()
        )
        if (mergeResult.isNotEmpty()) {
            cloudFaceCluster.clusterCenter = mergeResult
        }
        cloudFaceCluster.modifyTime = System.currentTimeMillis()
        cloudFaceCluster.localFlag = 128
        localFaceCluster.localFlag = 8
        entityManager.update(cloudFaceCluster)
        // The local row is deleted, and its faces are then moved into the cloud cluster's group by
        // id.
        entityManager.delete(localFaceCluster)
        FaceDataManager.moveFaceChildrenToAnotherGroup(
            localFaceCluster.clusterId.toString(),
            cloudFaceCluster.clusterId.toString()
        )
    }

    /**
     * A non-empty serverClusterId makes a cluster cloud; a null or empty one makes it local. Input
     * order is kept in each list, and the matrix indices in doMerge and tryMerge follow that
     * order.
     */
    fun filterClusters(allClusters: List<FaceClusterInfo>): Pair<List<FaceClusterInfo>, List<FaceClusterInfo>> {
        val cloudClusters = mutableListOf<FaceClusterInfo>()
        val localClusters = mutableListOf<FaceClusterInfo>()
        for (faceCluster in allClusters) {
            if (faceCluster.serverClusterId != null && !faceCluster.serverClusterId.isEmpty()) {
                cloudClusters.add(faceCluster)
            } else {
                localClusters.add(faceCluster)
            }
        }
        return Pair(cloudClusters, localClusters)
    }

    /**
     * Logs one line per cloud cluster with its ratios against each local cluster joined by commas,
     * for example "0.9,0.4" when there are two local clusters.
     */
    fun printResult(
        cloudClusters: List<FaceClusterInfo>,
        localClusters: List<FaceClusterInfo>,
        ratios: Array<FloatArray>
    ) {
        val result = mutableListOf<String>()
        for (i in cloudClusters.indices) {
            val ratiosString = mutableListOf<String>()
            for (j in localClusters.indices) {
                ratiosString.add(ratios[i][j].toString())
            }
            result.add(TextUtils.join(",", ratiosString))
        }
        for (line in result) {
            Log.i(TAG, line)
        }
    }
}
