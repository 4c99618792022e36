/*
 * Repairs people data in which several FaceClusterInfo rows share one serverClusterId.
 * clearDirtPeople loads the suspect rows and passes them to doClear, which groups them by
 * serverClusterId and sends each repeat to readyToMergeAndClean. findDirtCluster then picks the
 * cluster with no clusterCenter as the dirty one. Its faces are moved to the other cluster and it
 * is deleted.
 */
package com.miui.gallery.provider.facecover

import android.content.ContentValues

import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger

class CleanDirtPeopleHelper {
    companion object {
        private const val TAG = "CleanDirtPeopleHelper"
        /**
         * The subquery yields one faceName per serverClusterId group with more than one row. The
         * outer query returns every row carrying any of those names, so rows of other
         * serverClusterIds can also appear, and doClear keys those separately.
         */
        private val SQL = """
            SELECT * FROM ${FaceClusterInfo::class.java.simpleName} WHERE faceName IN 
            (
                SELECT faceName FROM ${FaceClusterInfo::class.java.simpleName} GROUP BY serverClusterId HAVING COUNT(serverClusterId) > 1
            )
        """.trimIndent()

        fun clearDirtPeople() {
            DefaultLogger.d(TAG, "ready to clear")
            val cursor = GalleryEntityManager.getInstance().rawQuery(SQL)
            // A null cursor or one with no rows ends the cleanup with a log line, and a non-null
            // cursor is closed before returning.
            if (cursor == null || !cursor.moveToFirst()) {
                cursor?.close()
                return DefaultLogger.d(TAG, "no dirt data")
            }
            val dataList = mutableListOf<FaceClusterInfo>()
            // do-while is used because moveToFirst has already positioned the cursor on the first
            // row, which must not be skipped.
            do {
                val model = FaceClusterInfo.fromCursor(cursor)
                dataList.add(model)
            } while (cursor.moveToNext())
            cursor.close()
            DefaultLogger.w(TAG, "dirt data size is ${dataList.size}")
            doClear(dataList)
        }

        /**
         * The first row seen for each serverClusterId goes into the map, and every later row with
         * that id is paired against the map's row, which a merge replaces with the kept cluster.
         */
        fun doClear(dataList: List<FaceClusterInfo>) {
            val dataMap = mutableMapOf<String, FaceClusterInfo>()
            for (data in dataList) {
                if (!dataMap.containsKey(data.serverClusterId)) {
                    dataMap[data.serverClusterId] = data
                } else {
                    readyToMergeAndClean(dataMap, data)
                }
            }
        }

        /**
         * Nothing is written when both clusters have a center or neither does, because
         * findDirtCluster then returns two nulls and one of the elvis returns fires.
         */
        fun readyToMergeAndClean(dataMap: MutableMap<String, FaceClusterInfo>, data: FaceClusterInfo) {
            val existing = dataMap[data.serverClusterId] ?: return
            val pair = findDirtCluster(existing, data)
            // dirtCluster: 无数据的那个
            // normalCluster: 有数据的那个
            val dirtCluster = pair.first ?: return
            val normalCluster = pair.second ?: return
            // The face reassignment and the cluster delete share one transaction. end() runs in
            // finally even when update or delete throws, in which case commit is skipped.
            val transaction = GalleryEntityManager.getInstance().transaction
            transaction.begin()
            try {
                GalleryEntityManager.getInstance().update(FaceInfo::class.java, ContentValues().apply {
                    put("groupId", normalCluster.clusterId)
                }, "groupId = '${dirtCluster.clusterId}'", null)
                GalleryEntityManager.getInstance().delete(dirtCluster)
                transaction.commit()
            } finally {
                transaction.end()
            }
            DefaultLogger.w(TAG, "dirt is ${dirtCluster.faceName},${dirtCluster.clusterId} and normal is ${normalCluster.faceName},${normalCluster.clusterId}")
            // The map keeps the surviving cluster. A third row with the same serverClusterId is
            // therefore compared against the cluster now holding the faces, not against the
            // deleted one.
            dataMap[data.serverClusterId] = normalCluster
        }

        /**
         * Returns (dirty, normal) by clusterCenter nullness. For example, model1 with a null
         * center and model2 with one gives (model1, model2); the reverse gives (model2, model1).
         */
        fun findDirtCluster(model1: FaceClusterInfo, model2: FaceClusterInfo): Pair<FaceClusterInfo?, FaceClusterInfo?> {
            if (model1.clusterCenter == null) {
                if (model2.clusterCenter != null) {
                    return Pair(model1, model2)
                }
            } else {
                if (model2.clusterCenter == null) {
                    return Pair(model2, model1)
                }
            }
            return Pair(null, null)
        }
    }
}
