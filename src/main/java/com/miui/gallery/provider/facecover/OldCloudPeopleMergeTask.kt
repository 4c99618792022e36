/*
 * Reconciles person records synced down from the cloud in the peopleFace table with the local face
 * clusters stored through GalleryEntityManager. doMerge runs a fixed sequence. It reads all local
 * clusters, then reads the cloud people whose serverId no local cluster carries yet. It merges
 * pairs whose similarity is high enough and marks local clusters that match hidden (visibilityType
 * 2) cloud people as ignored. Finally it turns every remaining cloud person into a new local
 * cluster inside one transaction. tryMerge removes matched entries from both lists it receives, so
 * later steps see only what is left, and it fills a similarity map that exchange later stores on
 * the new clusters. A companion AtomicBoolean shared by all instances keeps two merges from
 * running at the same time.
 */
package com.miui.gallery.provider.facecover

import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import androidx.collection.ArrayMap
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.bean.PeopleFace
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.search.guideword.utils.SearchResultUtils
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * 老数据合并
 */
class OldCloudPeopleMergeTask : BaseMergeTask() {
    /**
     * Returns true unconditionally, so this task adds no precondition of its own.
     */
    override fun isValid(): Boolean {
        return true
    }

    override fun doMerge() {
        // compareAndSet tests and claims the shared flag in one step. A caller that arrives while
        // a merge is running logs and returns without touching data.
        if (!isRunning.compareAndSet(false, true)) {
            DefaultLogger.w("OldCloudPeopleMergeTask", "doMerge is running, skip...")
            return
        }
        DefaultLogger.i("OldCloudPeopleMergeTask", "doMerge start...")

        //获取本地已有的所有人的信息
        val clusterInfos = fetchLocalPeopleData()
        // An empty local list is only logged. The two local merge steps below are skipped, but
        // cloud people can still be converted into new clusters.
        if (clusterInfos.isEmpty()) {
            DefaultLogger.w("OldCloudPeopleMergeTask", "doMerge: don't have local people")
        }

        //获取本地所有人物的ServerId
        val localClusterSeverIdList = arrayListOf<FaceClusterInfo>()
        clusterInfos.forEach {
            // Only clusters already tied to a server person are collected. Their ids are excluded
            // from the cloud query, so those people are not converted a second time.
            if (!it.serverClusterId.isNullOrEmpty()) {
                localClusterSeverIdList.add(it)
            }
        }
        val localIdList = localClusterSeverIdList.map { it.serverClusterId!! }

        //获取 远端的老人物
        val oldCloudPeopleList = fetchOldCloudPeopleData(localIdList)
        // With no unmatched cloud people there is nothing to merge, so the flag is released and
        // the cleanup at the end is skipped too.
        if (oldCloudPeopleList.isEmpty()) {
            DefaultLogger.w("OldCloudPeopleMergeTask", "doMerge: don't have old cloud people")
            stopRunning()
            return
        }

        // tryMerge fills this with candidate matches scoring from 0.5 up to 0.7, and
        // recordMergeFailPeople reads it back, keyed by the same PeopleFace instances.
        val similarityMap = ArrayMap<PeopleFace, JSONArray>()
        //合并人物和提有照片
        if (clusterInfos.isNotEmpty()) {
            // Order matters here. tryMerge removes merged entries from clusterInfos and
            // oldCloudPeopleList, so the ignore step and the conversion below work only on the
            // leftovers.
            tryMerge(clusterInfos, oldCloudPeopleList, similarityMap)
        }

        //合并忽略的人物
        if (clusterInfos.isNotEmpty()) {
            tryToMergeIgnorePeople(clusterInfos)
        }

        //把服务端同步下来的老的人物 但是又存在本地无法合并的人物进行合并
        recordMergeFailPeople(oldCloudPeopleList, similarityMap)
        CleanDirtPeopleHelper.clearDirtPeople()
        stopRunning()
    }

    /**
     *
     * 获取本地的忽略 合并的人物
     */
    fun fetchOldIgnorePeopleData(): ArrayList<PeopleFace> {
        // Selects only hidden people (visibilityType 2), which is exactly the set that
        // fetchOldCloudPeopleData leaves out.
        val peopleFaceSql = "SELECT * FROM peopleFace WHERE type = 'PEOPLE' AND visibilityType = 2"
        val oldIgnorePeopleList = arrayListOf<PeopleFace>()
        val peopleFaceCursor = GalleryDBHelper.getInstance().readableDatabase.query(peopleFaceSql)
        // use closes the cursor even when building a PeopleFace throws.
        peopleFaceCursor.use {
            while (peopleFaceCursor.moveToNext()) {
                val peopleFace = PeopleFace(peopleFaceCursor)
                oldIgnorePeopleList.add(peopleFace)
            }
        }
        return oldIgnorePeopleList
    }

    fun fetchLocalPeopleData(): ArrayList<FaceClusterInfo> {
        val entityManager = GalleryEntityManager.getInstance()
        val clusterInfos = arrayListOf<FaceClusterInfo>()
        // A null selection and null arguments load every FaceClusterInfo row. The rows go into a
        // mutable list because tryMerge and tryToMergeIgnorePeople later remove from it.
        clusterInfos.addAll(entityManager.query(FaceClusterInfo::class.java, null, null))
        return clusterInfos
    }

    /**
     *
     * 对同步下来的云端相关的数据
     * 尝试和本地的相关的人物和人脸做相关的合并
     *
     * @param localClusterInfo 本地的人物
     * @param needConvertClusterInfo 老数据的远端同步下来的人物
     * @param similarityMap 相似性的对象
     */
    fun tryMerge(
        localClusterInfo: ArrayList<FaceClusterInfo>,
        needConvertClusterInfo: ArrayList<PeopleFace>,
        similarityMap: ArrayMap<PeopleFace, JSONArray>
    ) {
        //已经处理合并完毕的
        val mergeCluster = arrayListOf<PeopleFace>()
        //在合并的时候 后续的本地的人物中 进行去重
        val localMergedCluster = arrayListOf<FaceClusterInfo>()
        //ready 合并
        needConvertClusterInfo.forEach { peopleFace ->
            for (faceClusterInfo in localClusterInfo) {
                //当前本地人物已经处理合并完毕
                if (localMergedCluster.contains(faceClusterInfo)) {
                    // Each local cluster can absorb at most one cloud person; once merged, it is
                    // skipped for every later cloud person.
                    continue
                }

                val similarity =
                    PeopleMergeHelper.getSimilarityRatio(peopleFace, faceClusterInfo)
                DefaultLogger.w(
                    "OldCloudPeopleMergeTask",
                    "tryMerge:peopleName is ${peopleFace.peopleName}, cluster id is ${faceClusterInfo.clusterId}, ratio = $similarity"
                )

                // Worked thresholds: a ratio of 0.8 merges the pair, 0.6 is recorded as a
                // candidate, and 0.4 is dropped. A cloud person already merged with an earlier
                // cluster fails the second test here, so a later ratio of 0.5 or more for that
                // person goes to the recording branch. That person is removed from the list below,
                // so the record is never read.
                if (similarity >= 0.7f && !mergeCluster.contains(peopleFace)) {
                    val mergeResult = PeopleMergeHelper.mergePeople2(peopleFace, faceClusterInfo)
                    // Only a successful merge marks the pair as used. If mergePeople2 returns
                    // false, both sides stay available for other pairings.
                    if (mergeResult) {
                        if (!mergeCluster.contains(peopleFace)) {
                            mergeCluster.add(peopleFace)
                        }
                        if (!localMergedCluster.contains(faceClusterInfo)) {
                            localMergedCluster.add(faceClusterInfo)
                        }
                    }
                } else if (similarity >= 0.5) {
                    //这里记录相似度 之后保存到DB中
                    var jsonArray = similarityMap[peopleFace]
                    // Entries accumulate per cloud person, for example
                    // [{"clusterId":5,"similarity":0.6},{"clusterId":9,"similarity":0.55}], and
                    // are later stored as similarityJson.
                    if (jsonArray == null) {
                        jsonArray = JSONArray()
                        similarityMap[peopleFace] = jsonArray
                    }
                    val item = JSONObject()
                    item.put("clusterId", faceClusterInfo.clusterId)
                    item.put("similarity", similarity)
                    jsonArray.put(item)
                }

            }
        }

        DefaultLogger.w(
            "OldCloudPeopleMergeTask",
            "tryMerge: merged size is ${mergeCluster.size}, total old people size ${needConvertClusterInfo.size}"
        )
        //删除合并好的人物
        mergeCluster.forEach {
            // Removal happens after the loops, because removing from a list while forEach iterates
            // over it would throw ConcurrentModificationException.
            needConvertClusterInfo.remove(it)
        }
        localMergedCluster.forEach {
            localClusterInfo.remove(it)
        }
        DefaultLogger.w(
            "OldCloudPeopleMergeTask",
            "tryMerge: after remove merged people, ready exchange people size is ${needConvertClusterInfo.size}"
        )
    }

    /**
     * Runs on the local clusters that tryMerge did not merge. Each cluster is compared with every
     * hidden cloud person, and the first ratio of 0.7 or more rewrites the cluster and ends its
     * search.
     */
    fun tryToMergeIgnorePeople(localClusterInfo: ArrayList<FaceClusterInfo>) {
        val oldIgnorePeopleList = fetchOldIgnorePeopleData()
        DefaultLogger.w("OldCloudPeopleMergeTask", "tryToMergeIgnorePeople: ignore people size is ${oldIgnorePeopleList.size}")
        if (oldIgnorePeopleList.isEmpty()) {
            return
        }
        val iterator = localClusterInfo.iterator()
        while (iterator.hasNext()) {
            val clusterInfo = iterator.next()
            for (oldIgnorePeopleData in oldIgnorePeopleList) {
                val similarity =
                    PeopleMergeHelper.getSimilarityRatio(oldIgnorePeopleData, clusterInfo)
                // The cluster takes localFlag 13 plus the cloud person's name and serverId. It is
                // written back immediately, outside any transaction.
                if (similarity >= 0.7f) {
                    //将该群组置为忽略
                    clusterInfo.localFlag = 13
                    //将本地的人物名字修改为服务端的
                    clusterInfo.faceName = oldIgnorePeopleData.peopleName
                    //修改为服务端的serverId 用于点击进入时判断跳转
                    clusterInfo.serverClusterId = oldIgnorePeopleData.serverId

                    val result = GalleryEntityManager.getInstance().update(clusterInfo)
                    DefaultLogger.w("OldCloudPeopleMergeTask", "tryToMergeIgnorePeople: ignore people is ${clusterInfo.clusterId}, update result is $result")

                    //合并忽略人物 后将 此人物 从列表中移除 避免再次合并
                    iterator.remove()
                    // The cluster was just removed from the caller's list through the iterator, so
                    // break stops it from being compared or rewritten a second time.
                    break
                }
            }
        }
    }

    /**
     * An empty list returns here without opening a transaction.
     */
    fun recordMergeFailPeople(
        peopleItemList: List<PeopleFace>,
        similarityMap: ArrayMap<PeopleFace, JSONArray>
    ) {
        Log.i("OldCloudPeopleMergeTask", "recordMergeFailPeople: people count is ${peopleItemList.size}")
        if (peopleItemList.isEmpty()) {
            Log.i("OldCloudPeopleMergeTask", "doMerge: end")
            return
        }
        val entityManager = GalleryEntityManager.getInstance()
        // All inserts made by exchangeToLocalFace share one transaction. If an exception occurs,
        // commit is skipped and the exception is logged, not rethrown; end always runs in finally.
        val transaction = entityManager.transaction
        try {
            transaction.begin()
            exchangeToLocalFace(peopleItemList, entityManager, similarityMap)
            transaction.commit()
            Log.i("OldCloudPeopleMergeTask", "doMerge: end")
        } catch (e: Exception) {
            Log.e("OldCloudPeopleMergeTask", "doMerge: exception", e)
        } finally {
            transaction.end()
        }
    }

    fun exchangeToLocalFace(
        peopleItemList: List<PeopleFace>,
        entityManager: GalleryEntityManager,
        similarityMap: ArrayMap<PeopleFace, JSONArray>
    ) {
        // A single System.nanoTime value is taken and passed to generateId for every face and
        // cluster id created in this run.
        val currentTimeMillis = System.nanoTime()
        for (people in peopleItemList) {
            // People with no recorded candidates get null here, and exchange then stores no
            // similarityJson for them.
            val similarity = similarityMap[people]
            exchange(people, currentTimeMillis, entityManager, similarity?.toString())
        }
    }

    /**
     * Returns the first cluster whose serverClusterId matches, or null when none does.
     */
    fun queryLocalPeopleByServerId(serverId: String): FaceClusterInfo? {
        val result =
            GalleryEntityManager.getInstance()
                .query(FaceClusterInfo::class.java, "serverClusterId = ?", arrayOf(serverId))
        if (result.isEmpty()) {
            return null
        }
        return result[0]
    }

    /**
     * Follows one of two paths. If a local cluster already carries this serverId, its similarity
     * is updated and the missing faces are appended to it. Otherwise a new cluster id is
     * generated, every face row of the person becomes a new FaceInfo, and then the cluster itself
     * is inserted.
     */
    fun exchange(
        people: PeopleFace,
        currentTimeMillis: Long,
        entityManager: GalleryEntityManager,
        similarity: String?
    ) {
        //第一步 首先检测是否能合并
        val localPeople = queryLocalPeopleByServerId(people.serverId)
        //本地找到相关的 关联的人物那么 新填加照片即可
        if (localPeople != null) {
            ensureUpdateSimilarity(people, similarity)
            ensureExchangeFaceInfo(localPeople, people, entityManager, currentTimeMillis)
            return
        }
        val clusterId = generateId(currentTimeMillis)
        //这里从extended_faceImage表中读取正确的人脸信息
        val selection =
            "SELECT serverId, cloud_id, mimeType, size, exifOrientation, fileName, faceXScale,faceYScale,faceWScale,faceHScale,photo_server_id,faceCoverScore " + "FROM extended_faceImage where groupId = ?"
        val cloudFaceInfoCursor = GalleryDBHelper.getInstance()
            .readableDatabase
            .query(selection, arrayOf<Any?>(people.serverId))
        Log.i(
            "OldCloudPeopleMergeTask",
            "exchangeToLocalFace: face count is " + cloudFaceInfoCursor.count
        )
        //置信度最高的人脸作为封面, 如有云端选定的封面则优先使用
        var maxMatchValue = -1f
        // Cover choice example: for scores 0.3, 0.9 and 0.5 the second face is picked. If any
        // row's serverId equals people.selectCoverId, that face wins regardless of score. Starting
        // at -1 lets any score of 0 or more be picked.
        var selectedCoverFaceId = -1L
        var coverFaceId = -1L
        cloudFaceInfoCursor.use { while (cloudFaceInfoCursor.moveToNext()) {
            val faceId = generateId(currentTimeMillis)
            val faceCoverScore = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceCoverScore"))
            val mediaID =
                cloudFaceInfoCursor.getLong(cloudFaceInfoCursor.getColumnIndex("cloud_id"))
            if (faceCoverScore > maxMatchValue) {
                maxMatchValue = faceCoverScore
                coverFaceId = faceId
            }

            // mediaType is 0 for image MIME types and 1 for anything else.
            val mediaType =
                if (BaseFileMimeUtil.isImageFromMimeType(
                        cloudFaceInfoCursor.getString(
                            cloudFaceInfoCursor.getColumnIndex(
                                "mimeType"
                            )
                        )
                    )
                ) {
                    0
                } else {
                    1
                }
            //云端下发的原有人脸信息
            val oldSystemFrontFaceServerId =
                cloudFaceInfoCursor.getString(cloudFaceInfoCursor.getColumnIndex("serverId"))

            // 储存关联信息

            val faceInfo = FaceInfo()
            faceInfo.groupId = clusterId
            faceInfo.faceId = faceId
            faceInfo.mediaType = mediaType
            faceInfo.mediaId = mediaID
            //这里判断对应的关系是否相同
            if (TextUtils.equals(
                    oldSystemFrontFaceServerId,
                    people.selectCoverId
                )
            ) {
                selectedCoverFaceId = faceId
            }
            val imageServerId = FaceDataManager.queryImageServerIdByMediaId(faceInfo.mediaId)
            // The value returned by queryImageServerIdByMediaId is passed through toLong, so it
            // has to hold a number.
            faceInfo.mImageServerId = imageServerId.toLong()
            faceInfo.localFlag = 1
            faceInfo.faceName = people.peopleName
            // 应用服务端生成的置信度.
            faceInfo.mConfidence = faceCoverScore
            //(矩形框： 左上角X轴坐标与图片宽度的比例; 左上角Y轴坐标与图片高度的比例; 矩形宽度与图片宽度的比例; 矩形高度与图片高度的比例)
            val faceXScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceXScale"))
            val faceYScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceYScale"))
            val faceWScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceWScale"))
            val faceHScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceHScale"))
            // The table stores each face box as an origin plus a size, both as fractions. The
            // corners come from adding them; for example, x 0.2 and width 0.3 give a right edge of
            // 0.5.
            faceInfo.mLeftTopX = faceXScale
            faceInfo.mLeftTopY = faceYScale
            faceInfo.mRightBottomX = faceXScale + faceWScale
            faceInfo.mRightBottomY = faceYScale + faceHScale
            faceInfo.mOriginGroupId = clusterId.toString()
            entityManager.insert(faceInfo)
        } }

        // A cover chosen on the server overrides the face with the highest score.
        if (selectedCoverFaceId != -1L) {
            coverFaceId = selectedCoverFaceId
        }
        // If there are no face rows, coverFaceId stays -1 and the cluster is still inserted with
        // that value.
        val clusterInfo = FaceClusterInfo(
            clusterId,
            null,
            people.relationType,
            people.peopleName,
            people.peopleContactJson,
            people.relationText,
            coverFaceId,
            0,
            1,
            10,
            coverFaceId
        )
        clusterInfo.serverClusterId = people.serverId
        val extrasJsonObject = JSONObject()
        // extras keeps the cloud person's serverTag as a one-field JSON object.
        extrasJsonObject.put("serverTag", people.serverTag)
        //这个serverTag是交换前的服务端标记
        clusterInfo.extras = extrasJsonObject.toString()
        if (!similarity.isNullOrEmpty()) {
            clusterInfo.similarityJson = similarity
        }
        //这里服务端的数据为老的逻辑 modifyTime需要明确自己设置
        clusterInfo.modifyTime = System.currentTimeMillis()
        clusterInfo.opSource = 1
        entityManager.insert(clusterInfo)
    }

    fun ensureExchangeFaceInfo(
        localClusterInfo: FaceClusterInfo,
        serverPeople: PeopleFace,
        entityManage: GalleryEntityManager,
        currentTimeMillis: Long
    ) {
        //这里从extended_faceImage表中读取正确的人脸信息
        val selection =
            ("SELECT serverId, cloud_id, mimeType, size, exifOrientation, fileName, faceXScale,faceYScale,faceWScale,faceHScale,photo_server_id,faceCoverScore "
                    + "FROM extended_faceImage where groupId = ?")
        val cloudFaceInfoCursor = GalleryDBHelper.getInstance().readableDatabase.query(selection, arrayOf<Any?>(serverPeople.serverId))
        // use closes the cursor on each early return below as well as at the normal end.
        cloudFaceInfoCursor.use { _ ->
        //这里如果能够查询到 那么说明是有需要拓展的引用
        val localFaceList =
            entityManage.query(
                FaceInfo::class.java,
                "groupId = " + localClusterInfo.clusterId,
                null
            )
        // Holds the media ids already in the local cluster; cloud rows for these media are skipped
        // as duplicates.
        val availableMedias = ArrayList<Long>()
        localFaceList.forEach {
            availableMedias.add(it.mediaId)
        }

        //只有两端合并 或者 纯本地的人物 填加到这里来执行下面的逻辑
        if (localClusterInfo.localFlag == 1 ||
            (localClusterInfo.localFlag == 2 &&
                    availableMedias.isEmpty())
        ) {

        } else {
            // Only a cluster with localFlag 1, or with localFlag 2 and no faces at all, receives
            // cloud faces. Any other cluster returns here unchanged.
            return
        }

        var coverFaceId = -1L

        // Keyed by media id and kept in cursor order. A media id that appears twice keeps only its
        // last row.
        val faceInfoCursorMap = LinkedHashMap<Long, FaceInfo>()
        while (cloudFaceInfoCursor.moveToNext()) {
            val mediaID =
                cloudFaceInfoCursor.getLong(cloudFaceInfoCursor.getColumnIndex("cloud_id"))
            // 本地存在的照片 过滤
            if (availableMedias.contains(mediaID)) {
                continue
            }
            val faceId = generateId(currentTimeMillis)
            val faceCoverScore = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceCoverScore"))

            val mediaType =
                if (BaseFileMimeUtil.isImageFromMimeType(
                        cloudFaceInfoCursor.getString(
                            cloudFaceInfoCursor.getColumnIndex(
                                "mimeType"
                            )
                        )
                    )
                ) {
                    0
                } else {
                    1
                }

            // 储存关联信息

            val faceInfo = FaceInfo()
            faceInfo.groupId = localClusterInfo.clusterId
            faceInfo.faceId = faceId
            faceInfo.mediaType = mediaType
            faceInfo.mediaId = mediaID
            val imageServerId = FaceDataManager.queryImageServerIdByMediaId(faceInfo.mediaId)
            faceInfo.mImageServerId = imageServerId.toLong()
            faceInfo.localFlag = 1
            faceInfo.faceName = serverPeople.peopleName
            // 应用服务端生成的置信度.
            faceInfo.mConfidence = faceCoverScore
            //(矩形框： 左上角X轴坐标与图片宽度的比例; 左上角Y轴坐标与图片高度的比例; 矩形宽度与图片宽度的比例; 矩形高度与图片高度的比例)
            val faceXScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceXScale"))
            val faceYScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceYScale"))
            val faceWScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceWScale"))
            val faceHScale = cloudFaceInfoCursor.getFloat(cloudFaceInfoCursor.getColumnIndex("faceHScale"))
            faceInfo.mLeftTopX = faceXScale
            faceInfo.mLeftTopY = faceYScale
            faceInfo.mRightBottomX = faceXScale + faceWScale
            faceInfo.mRightBottomY = faceYScale + faceHScale
            faceInfo.mOriginGroupId = faceInfo.groupId.toString()
            faceInfoCursorMap[mediaID] = faceInfo

        }

        if (faceInfoCursorMap.isEmpty())
            return

        // The candidate ids are passed to SearchResultUtils.filterAvailableMedias as strings and
        // converted back to numbers. Ids it leaves out are not inserted.
        val filterAvailableMedias = SearchResultUtils.filterAvailableMedias(faceInfoCursorMap.keys.map { it.toString() }).map {
            it.toLong()
        }

        if (filterAvailableMedias.isEmpty())
            return
        filterAvailableMedias.forEach { mediaId ->
            val faceInfo = faceInfoCursorMap[mediaId] ?: return@forEach
            // The first inserted face becomes the cover candidate. It is applied only when the
            // cluster's cover id is 0.
            if (coverFaceId == -1L) {
                coverFaceId = faceInfo.faceId
            }
            entityManage.insert(faceInfo)
        }

        var needUpdate = false
        //封面否则是老版本的云端照片 那么需要用云端的封面
        if (localClusterInfo.coverFaceId == 0L) {
            localClusterInfo.coverFaceId = coverFaceId
            needUpdate = true
        }
        if (!TextUtils.isEmpty(localClusterInfo.serverClusterId)) {
            // A cluster tied to a server person whose flag is neither 32 nor 8 is moved to flag
            // 128. A single update then writes both this change and any cover change.
            if (localClusterInfo.localFlag != 32 && localClusterInfo.localFlag != 8) {
                //这里说明是要刷新的人物 进行对比
                localClusterInfo.localFlag = 128
                needUpdate = true
            }
        }
        if (needUpdate) {
            entityManage.update(localClusterInfo)
        }
        }
    }

    /**
     * Writes similarityJson onto the cluster row whose clusterId equals people.groupId. A null
     * similarity leaves the row alone.
     */
    fun ensureUpdateSimilarity(people: PeopleFace, similarity: String?) {
        if (similarity == null) {
            return
        }
        val values = ContentValues().also {
            it.put("similarityJson", similarity)
        }
        GalleryEntityManager.getInstance()
            .update(
                FaceClusterInfo::class.java,
                values,
                "clusterId = ?",
                arrayOf(people.groupId)
            )
    }

    /**
     * Delegates to PeopleMergeHelper.generateId with the seed passed in.
     */
    fun generateId(currentTimeMillis: Long): Long {
        return PeopleMergeHelper.generateId(currentTimeMillis)
    }

    companion object {
        /**
         * The flag lives in the companion, so one flag is shared by every instance. doMerge claims
         * it and stopRunning releases it.
         */
        @JvmField
        val isRunning = AtomicBoolean(false)

        fun isRunning(): Boolean {
            return isRunning.get()
        }

        /**
         * Sets the flag without the compare step, so later doMerge calls skip until stopRunning
         * runs.
         */
        fun startRunning() {
            isRunning.set(true)
        }

        fun stopRunning() {
            isRunning.set(false)
        }

        /**
         *
         * 获取云端同步下来的老人物
         * 可见状态为2的人物 不进行处理
         */
        fun fetchOldCloudPeopleData(localClusterSeverIdList: List<String>): ArrayList<PeopleFace> {
            // One "?" placeholder is built per server id, so ["a","b"] gives "serverId NOT IN
            // (?,?)", and the ids are bound as arguments. Unnamed people and hidden people are
            // excluded.
            val sql =
                "SELECT * FROM peopleFace WHERE type = 'PEOPLE' " + "AND peopleName IS NOT NULL AND serverId NOT IN (" + TextUtils.join(
                    ",",
                    localClusterSeverIdList.map { "?" }
                ) + ") AND visibilityType != 2"
            val peopleFaceCursor = GalleryDBHelper.getInstance().readableDatabase.query(
                sql,
                localClusterSeverIdList.toTypedArray<Any?>()
            )
            val oldCloudPeopleList = arrayListOf<PeopleFace>()
            peopleFaceCursor?.use {
                while (peopleFaceCursor.moveToNext()) {
                    val peopleFace = PeopleFace(peopleFaceCursor)
                    // 可见状态为5的人物按1处理
                    if (peopleFace.visibilityType == 5) {
                        peopleFace.visibilityType = 1
                    }
                    oldCloudPeopleList.add(peopleFace)
                }
            }
            return oldCloudPeopleList
        }
    }
}
