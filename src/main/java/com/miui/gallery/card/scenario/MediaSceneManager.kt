/*
 * Keeps, in memory, which media ids belong to each scene tag node; the nodes form a parent/child
 * tree held by SceneTagCSVManager. Setup has a fixed order: initBySceneTag walks the
 * cloud-configured tag structure to set each node's threshold, level and links, then init reads
 * scene rows from the database. For each accepted row, putMedias adds the media id to its node and
 * to all of that node's ancestors. Callers then read the filled nodes, or drop an id from every
 * node with setMediasInvalid.
 */
package com.miui.gallery.card.scenario

import android.text.TextUtils
import com.google.common.collect.Lists
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.assistant.model.MediaScene
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.cloudcontrol.strategies.SceneTagStructureStrategy
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.search.utils.algodata.AlgoDataManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw

/**
 * @description 场景标签节点的内存缓存，节点之间有层级关系，记录每个节点及其子节点包含的媒体id
 */
class MediaSceneManager {

    /**
     * Reads and writes the companion's static isNeedFeedback, so every instance sees the same
     * value.
     */
    var feedbackStatus : Boolean
    get() {
        return isNeedFeedback
    } set(value){
        isNeedFeedback = value
    }

    /**
     * Construction fills the index at once, so the first access to INSTANCE pays the cost of init
     * when this check passes.
     */
    init {
        if (!AlgoDataManager.getInstance().isAlgoSupportReadScene()) {
            val startTime = System.currentTimeMillis()
            init()
            val cost = System.currentTimeMillis() - startTime
            " init cost: $cost".logi(TAG_MEDIA_SCENE)
        }
    }

    /**
     * Keeps nodes that are searchable and hold at least one media id, counting ids added from
     * descendants; a null node list from SceneTagCSVManager gives an empty list.
     */
    fun getAllVisibleSceneIgnoreEmptyMedia(): List<SceneTagNode> {
        val allNodes = SceneTagCSVManager.getInstance().allSceneTagNode
        return if (allNodes == null) {
            DefaultLogger.d(TAG_MEDIA_SCENE, "allSceneTagNode is null")
            emptyList()
        } else {
            DefaultLogger.d(TAG_MEDIA_SCENE, "allSceneTagNode is initialized")
            allNodes.filter { it.searchable }
                .filter { it.getChildMedias().isNotEmpty() }
                .toList()
        }
    }

    /**
     * Calling init again adds to the existing media sets without clearing them; because they are
     * sets, ids already present are not duplicated.
     */
    fun forceInit() {
        if (!AlgoDataManager.getInstance().isAlgoSupportReadScene()) {
            init()
        }
    }

    fun init() {
        "init start".logd(TAG_MEDIA_SCENE)
        val startTime = System.currentTimeMillis()
        // Must run before the query loop, because it sets each node's threshold and parent link,
        // which the loop and putMedias rely on.
        initBySceneTag(CloudControlStrategyHelper.getSceneTagsStructureStrategy().sceneTags, 1)

        val algorithmConfig = CloudControlStrategyHelper.getAlgorithmConfig()
        val entityManager = GalleryEntityManager.getInstance()

        val proj = arrayOf("mediaId", "sceneTag", "confidence")
        val commonThreshold = algorithmConfig.sceneTagCommonThreshould
        // SQL keeps only rows above the common threshold, and the loop below also checks the
        // node's own threshold, so a row must pass both; with common 0.5 and node 0.7, a
        // confidence of 0.6 is read but skipped.
        val selection = "sceneTag < 10000 AND sceneTag >= 0 AND (result_flag is NULL or result_flag != -1) AND " +
                "(mediaType = 0)  AND (confidence > " + commonThreshold + ")"
        // Rows come in descending confidence, so each node's LinkedHashSet keeps its ids in order
        // of their highest-confidence row.
        val cursor = entityManager.rawQuery(MediaScene::class.java,
            proj, selection, null, null, null, "confidence DESC", null)

        // Covers tree setup plus the query and is reported as elapse_time; duration below also
        // includes the row loop.
        val syncTime = System.currentTimeMillis() - startTime

        "initBySceneTag and cursor query result  cost $syncTime".logi(TAG_MEDIA_SCENE)

        var rowCount = 0
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val mediaId = cursor.getInt(0)
                val parentSceneTagId = cursor.getInt(1)
                val confidence = cursor.getFloat(2)

                // The numeric scene tag is first mapped to a knowledge id; rows whose tag has no
                // node are skipped.
                val parentNode = SceneTagCSVManager.getInstance().getTargetSceneTagNode(
                    SceneTagCSVManager.getInstance().getTargetKnowledgeId(parentSceneTagId))
                if (parentNode != null && confidence > parentNode.threshold) {
                    putMedias(parentNode, mediaId)
                }
            }
            rowCount = cursor.count
            cursor.close()
        }

        val duration = System.currentTimeMillis() - startTime

        "cursor count $rowCount , cost time $duration ".logi(TAG_MEDIA_SCENE)

        TrackController.trackStats(
            mapOf(
                "tip" to "403.0.0.0.29420",
                "elapse_time" to syncTime,
                "duration" to duration,
                "count" to rowCount
            )
        )
    }

    /** 将媒体id加入到sceneNode的mediaList，同时递归加入到其父节点 */
    fun putMedias(sceneNode: SceneTagNode?, mediaId: Int) {
        // Walks up parentNodeKnowledgeId, adding the id at each level until the node is null or
        // the parent id is empty, so an id in a leaf also appears in every ancestor.
        sceneNode ?: return
        sceneNode.putChildMedias(mediaId)
        if (!TextUtils.isEmpty(sceneNode.parentNodeKnowledgeId)) {
            putMedias(
                SceneTagCSVManager.getInstance().getTargetSceneTagNode(sceneNode.parentNodeKnowledgeId),
                mediaId
            )
        }
    }

    /**
     * Removes the id from every node, not only from one tag's chain; nodes with no set are left as
     * they are.
     */
    fun setMediasInvalid(mediaId: Int) {
        SceneTagCSVManager.getInstance().allSceneTagNode?.forEach {
            it.removeMedia(mediaId)
        }
    }

    fun initBySceneTag(sceneTags: List<SceneTagStructureStrategy.SceneTag>?, curTagLevel: Int) {
        // A null or empty list ends the recursion.
        if( sceneTags == null || sceneTags.isEmpty())
            return
        sceneTags.forEach { tag ->
            val sceneNode =  SceneTagCSVManager.getInstance().getTargetSceneTagNode(tag.kgId)

            if (sceneNode != null){
                // Gives the node an empty child list so the contains check below can add to it.
                if(null == sceneNode.childNodeKnowledgeIds ) sceneNode.childNodeKnowledgeIds = Lists.newArrayList<String>()
                // A node reached more than once keeps the threshold and level of the last visit.
                sceneNode.threshold = tag.threshold
                sceneNode.tagLevel = curTagLevel
                tag.subTags?.forEach{
                    // A sub tag with the node's own kgId is skipped, so a node never lists itself
                    // as its own child or parent.
                    if (it.kgId != tag.kgId){
                        if (sceneNode.childNodeKnowledgeIds != null && !sceneNode.childNodeKnowledgeIds!!.contains(it.kgId)){
                            sceneNode.childNodeKnowledgeIds!!.add(it.kgId)
                        }
                        val targetNode = SceneTagCSVManager.getInstance().getTargetSceneTagNode(it.kgId)
                        if (null != targetNode) targetNode.parentNodeKnowledgeId = sceneNode.knowledgeId
                    } else "warning, skip same kgID: ${tag.kgId}".logw(TAG_MEDIA_SCENE)
                }
                // Sub tags go one level deeper; top-level tags are level 1.
                initBySceneTag(tag.subTags, curTagLevel+1)
            } else "sceneNode is null , kgId ${tag.kgId}".logi(TAG_MEDIA_SCENE)
        }
    }

    companion object{
        private const val TAG_MEDIA_SCENE = "MediaSceneManager"

        /**
         * A static field shared by all instances and exposed to Java as a plain field.
         */
        @JvmField
        var isNeedFeedback : Boolean = false

        val TAG_HIGH_PRIORITY = arrayOf(
            "/m/01_v7j",
            "/m/011bm38q",
            "/mi/0",
            "/mi/200",
            "/g/1q2xhct7k",
            "/m/01sdgj",
        )

        /**
         * Created once, under a lock, on first access, which also runs the constructor's init.
         */
        @JvmStatic
        val INSTANCE: MediaSceneManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSceneManager()
        }

    }


}
