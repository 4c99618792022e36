/*
 * Contract for face-cluster work: merging two clusters, scoring similarity across clusters, and
 * building one cluster from sub-clusters, with nodes passed as typed objects.
 */
package com.xiaomi.aicr.face

import com.xiaomi.facecluster.FaceCluster.FaceClusterNode
import com.xiaomi.facecluster.FaceCluster.FaceSubClusterNode

interface FaceApi {
    /**
     * 合并两个聚类簇,并输出合并后聚类簇的节点信息,如果合并失败,返回值为null；
     *
     * @return 聚类信息,如果为null,则表明合并失败;
     */
    fun mergeTwoCluster(node1: FaceClusterNode, node2: FaceClusterNode): Array<FaceClusterNode?>?

    /**
     * 计算聚类簇之间的相似度
     */
    fun getClusterSimilarity(faceClusterNodeArr: Array<FaceClusterNode>): Float

    /**
     * 通过FaceSubClusterNode简单聚类
     */
    fun getFaceClusterNode(subClusterNodes: Array<FaceSubClusterNode>): FaceClusterNode
}
