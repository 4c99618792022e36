/*
 * Serializes nodes to JSON, hands them to one lazily created cluster ability, and parses the JSON
 * it returns back into nodes; every member goes through that shared ability.
 */
package com.xiaomi.aicr.face

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.xiaomi.facecluster.FaceCluster.FaceClusterNode
import com.xiaomi.facecluster.FaceCluster.FaceSubClusterNode
import com.xiaomi.taiyi.api.facecluster.FaceClusterAbility
import com.xiaomi.taiyi.sdk.base.utils.JsonUtil
import com.xiaomi.taiyi.sdk.core.AISettings
import com.xiaomi.taiyi.sdk.core.track.TrackSettings

import java.lang.reflect.Type

class TaiyiFace(val context: Context) : FaceApi {
    /**
     * Built and configured on first access, so callers never see it before initSettings has run.
     */
    val ability: FaceClusterAbility by lazy {
        FaceClusterAbility(context).apply {
            val aiSettings = AISettings(null, false, false, TrackSettings(1, 1, 25), 5, null)
            initSettings(aiSettings)
        }
    }

    /**
     * Yields 1 when the ability reports support and -1 otherwise; reading it starts the lazy
     * setup.
     */
    val isSupportFace: Int
        get() = if (ability.isSupport) 1 else -1

    /**
     * A null reply becomes an empty string before parsing, and a null parse result becomes a null
     * return; otherwise the merged node comes back in a one-element array.
     */
    override fun mergeTwoCluster(node1: FaceClusterNode, node2: FaceClusterNode): Array<FaceClusterNode?>? {
        val nodes = arrayOf(node1, node2)
        val mergeTwoClusterByJson = ability.mergeTwoClusterByJson(JsonUtil.toJson(nodes))
        val mergeTwoClusterResultType: Type = object : TypeToken<FaceClusterNode>() {}.type
        val mergeNode = JsonUtil.fromJson<FaceClusterNode?>(
            mergeTwoClusterByJson.orEmpty(),
            mergeTwoClusterResultType
        )
        return if (null != mergeNode) arrayOf(mergeNode) else null
    }

    override fun getClusterSimilarity(faceClusterNodeArr: Array<FaceClusterNode>): Float {
        val json = JsonUtil.toJson(faceClusterNodeArr)
        return ability.getClusterSimilarityByJson(json)
    }

    /**
     * Unlike mergeTwoCluster, this has no null case: the !! throws if parsing yields null.
     */
    override fun getFaceClusterNode(subClusterNodes: Array<FaceSubClusterNode>): FaceClusterNode {
        val mergeTwoClusterByJson = ability.mergeTwoClusterByJson(JsonUtil.toJson(subClusterNodes))
        val clusterNodeType: Type = object : TypeToken<FaceClusterNode>() {}.type
        return JsonUtil.fromJson<FaceClusterNode>(mergeTwoClusterByJson.orEmpty(), clusterNodeType)!!
    }
}
