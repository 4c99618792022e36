/*
 * Chooses a cover face for each person or pet cluster and a cover image for each group, then
 * writes the choice back through the gallery content provider. For person clusters, each valid
 * face row is scored by summing getWeight() times getScore() over the registered strategies, and
 * the highest total wins. Pet clusters are ranked by FeatureEntity sub-scores and quality score
 * instead. Groups use IAA crop scores when supported, else the first cloud-backed image. The batch
 * path runs startChooseCoverForAllPeople, then compatSelectCover for clusters still without a
 * cover, then finishChoosePeopleCover. The two update methods align FaceInfo mediaId values with
 * cloud ids before covers are picked.
 */
package com.miui.gallery.provider.facecover

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.OperationApplicationException
import android.database.Cursor
import android.database.MatrixCursor
import android.os.RemoteException
import android.text.TextUtils
import androidx.sqlite.db.CursorSpec
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.FeatureEntity
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.bus.GalleryPersistEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.people.group.GroupImageInfo
import com.miui.gallery.people.group.GroupInfo
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.peoplecover.BaseStrategy
import com.miui.gallery.provider.peoplecover.HiddenMedia
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Instances hold no state; all members live in the companion object, so the strategy list and the
 * running weight sum are process-wide.
 */
class LocalFaceCoverManager {
    companion object {
        private const val TAG = "LocalFaceCoverManager"
        @JvmField
        val strategiesList: ArrayList<BaseStrategy> = ArrayList()
        @JvmField
        var maxCoverScore = 0
        init {
            // Each strategy gets the same number as its constructor argument and its registration
            // weight; face scoring reads strategy.getWeight(), while the second argument only
            // feeds maxCoverScore.
            registerCoverStrategy(CoverAngleStrategy(10), 10)
            registerCoverStrategy(CoverImageScoreStrategy(8), 8)
            registerCoverStrategy(CoverSmileStrategy(6), 6)
        }

        /**
         * Appends without checking for duplicates, so registering one strategy twice makes it
         * count twice in every face score and adds its weight twice to maxCoverScore.
         */
        fun registerCoverStrategy(strategy: BaseStrategy, weight: Int) {
            strategiesList.add(strategy)
            maxCoverScore += weight
        }

        /**
         * Returns faceId, groupId and mediaId for every face row whose faceFlag is NULL or not one
         * of the excluded values. A null cursor or zero rows yields an empty list, and the finally
         * block closes the cursor on every return path.
         */
        fun queryAllValidFaceList(): List<FaceInfo> {
            var cursor: Cursor? = null
            var faceList: MutableList<FaceInfo>? = null
            try {
                cursor = GalleryEntityManager.getInstance().rawQuery("SELECT faceId,groupId,mediaId "
                        + "FROM FaceInfo WHERE ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))", CursorSpec.FORWARD_ONLY)
                if (null == cursor) {
                    return emptyList()
                }
                if (!cursor.moveToFirst()) {
                    return emptyList()
                }
                faceList = ArrayList()
                do {
                    val faceInfo = FaceInfo()
                    // Column indexes 0, 1 and 2 follow the order of the SELECT list above, so
                    // reordering that list requires changing these reads.
                    faceInfo.faceId = cursor.getLong(0)
                    faceInfo.groupId = cursor.getLong(1)
                    faceInfo.mediaId = cursor.getLong(2)
                    faceList.add(faceInfo)
                } while (cursor.moveToNext())
                return faceList
            } finally {
                IoUtils.close(cursor)
            }
        }

        /**
         * 遍历所有People，为每一个Person选封面
         */
        fun startChooseCoverForAllPeople() {
            // The full list is kept because pet clusters receive it and filter it by groupId
            // themselves, which avoids a second query per pet.
            val allValidFaceList = queryAllValidFaceList()
            if (allValidFaceList.isEmpty()) {
                DefaultLogger.w(TAG, "startChooseCoverForAllPeople: no valid face info")
                return
            }
            // These ids become an inline SQL IN list; an initial capacity of 10 is only a starting
            // size.
            val validFaceIds = ArrayList<Long>(10)
            allValidFaceList.forEach {
                validFaceIds.add(it.faceId)
            }
            // The two fragments fill the two %s slots below. The first restricts to clusters that
            // have a serverClusterId or a localFlag above 0 other than 8. The second picks
            // clusters whose cover is missing (NULL, 0 or -1) or points to a face outside the
            // valid set. For example, with valid ids 5 and 7, a cluster whose coverFaceId is 9 is
            // reselected.
            val validClusterSelection = arrayOf(
                "(select clusterId From FaceClusterInfo where (serverClusterId is not null OR " + " (localFlag >0 AND localFlag !=8)))",
                """
                   localFlag != ? AND (
                   coverFaceId IS NULL OR
                   coverFaceId = 0 OR
                   coverFaceId = -1 OR
                   coverFaceId NOT IN (
                   ${TextUtils.join(",", validFaceIds)}
                   ))
                """)
            val selection = String.format(Locale.US, "clusterId IN %s AND (%s)", *validClusterSelection)
            // Binds the single ? in the second fragment, so clusters whose localFlag is -1 are
            // skipped.
            val selectionArgs = arrayOf("-1")
            var cursor: Cursor? = null
            try {
                cursor = GalleryEntityManager.getInstance().rawQueryWithArgs("SELECT _id, clusterId," +
                        " coverFaceId, clusterType, faceName" +
                        " FROM FaceClusterInfo WHERE $selection", selectionArgs)
                // When nothing needs a cover, clusters with empty covers are still handled by
                // compatSelectCover, but finishChoosePeopleCover is not called.
                if (null == cursor || 0 == cursor.count) {
                    DefaultLogger.d(TAG, "startChooseCoverForAllPeople: no people need, query count is ${cursor?.count}")
                    compatSelectCover()
                    return
                }
                val startTime = System.currentTimeMillis()
                // The fresh cursor sits before the first row, so moveToNext visits every row. The
                // reads use column 1 for clusterId, 3 for clusterType and 4 for faceName.
                while (cursor.moveToNext()) {
                    val groupId = cursor.getString(1)
                    // Pet clusters get a minimal FaceClusterInfo carrying only clusterId and
                    // faceName. A non-numeric clusterId makes toLong throw, which the catch below
                    // turns into a log and stops the loop.
                    if (TextUtils.equals("PET", cursor.getString(3))) {
                        doChooseFaceCoverForPet(FaceClusterInfo().apply {
                            clusterId = groupId.toLong()
                            faceName = cursor.getString(4)
                        }, allValidFaceList)
                    } else {
                        doChooseFaceCover(groupId)
                    }
                }
                // Runs after the loop so clusters whose cover is still empty get one from the
                // per-face scoring path before the strategies are told the pass is over.
                compatSelectCover()
                DefaultLogger.d(TAG, "finish choose cover for all people, cost time: %d", System.currentTimeMillis() - startTime)
                finishChoosePeopleCover()
            } catch (e: Exception) {
                DefaultLogger.e(TAG, "exception is $e")
            } finally {
                CloseUtil.closeQuietly(cursor)
            }
        }

        @Throws(OperationApplicationException::class, RemoteException::class)
        fun updateFaceMediaDiff() {
            // Reads every face that has a serverId and corrects its mediaId where the cloud lookup
            // maps its image server id to a different local id.
            val serverFaceList = GalleryEntityManager.getInstance().query(FaceInfo::class.java, "serverId IS NOT NULL", null)

            // 过滤多个Face对应同一个Image的情况
            val faceList = mutableListOf<FaceInfo>()
            val serverSets = mutableSetOf<Long>()
            // Set.add returns false for an mImageServerId already seen, so only the first face per
            // image survives. For example, faces A(100), B(100) and C(200) become A and C.
            serverFaceList.filter { serverSets.add(it.mImageServerId) }.forEach { faceList.add(it) }

            val serverIds = ArrayList<Long>(10)
            faceList.forEach { item ->
                serverIds.add(item.mImageServerId)
            }
            // Maps each image server id to its local id; ids the lookup does not return produce no
            // update here.
            val idsMap = FaceDataManager.queryCloudIdByServerId(serverIds)
            if (idsMap.isNotEmpty()) {
                val operations = ArrayList<ContentProviderOperation>()
                val needUpdateFacesInfo : HashMap<Long, String> = HashMap()
                // For every mapping, each deduplicated face with the same image server id is
                // compared, and an update is queued when the local id differs from the stored
                // mediaId or is null.
                idsMap.forEach { (serverId, localId) ->
                    faceList.forEach { item ->
                        if ((serverId == item.mImageServerId) && ((localId != item.mMediaId)
                                        || (localId == null))) {
                            // Only used for the log below; each entry reads as
                            // "oldMediaId,newMediaId", for example "12,34".
                            val items = "${item.mMediaId},$localId"
                            needUpdateFacesInfo[serverId] = items
                            // The update selects by the serverId column, so it rewrites every face
                            // row holding that value, including rows removed by the deduplication
                            // step above.
                            val tempOp =  ContentProviderOperation.newUpdate(GalleryContract.FaceInfo.FACE_INFO_URI)
                                .withValue("mediaId", localId)
                                .withSelection("serverId=?",
                                    arrayOf((item.mImageServerId.toString())))
                                .withYieldAllowed(true)
                                .build()
                            operations.add(tempOp)
                        }
                    }
                }
                if (operations.isNotEmpty()) {
                    DefaultLogger.fd(TAG, "updateFaceMediaDiff" + "  serverIds and mediaIds is:" +
                            GsonUtils.toJson(needUpdateFacesInfo))
                    // Operations go to the cloud provider authority in one batch;
                    // OperationApplicationException and RemoteException propagate to the caller,
                    // as declared.
                    val applyRet = GalleryApp.sGetAndroidContext().contentResolver.applyBatch("com.miui.gallery.cloud.provider", operations)
                    DefaultLogger.fd(TAG, "updateFaceMediaDiff  results size:${applyRet.size}")
                }
            }
        }

        /**
         * 更新有serverId, 但是mediaId为空的数据。
         */
        @Throws(OperationApplicationException::class, RemoteException::class)
        fun updateFaceMediaIdIfNeed() {
            // Only faces with a serverId but no usable mediaId (NULL or 0) are repaired; an empty
            // result returns before any provider call.
            val value = GalleryEntityManager.getInstance().query(FaceInfo::class.java, "serverId IS NOT NULL AND (mediaId IS NULL OR mediaId = 0)", null)
            if (!BaseMiscUtil.isValid(value)) {
                DefaultLogger.i(TAG, "has no invalid face media")
                return
            }
            val operations = ArrayList<ContentProviderOperation>()
            val noneNullFaceInfo = mutableListOf<FaceInfo>()
            // Null entries are dropped before their server ids are collected.
            value.forEach {
                if (it != null) {
                    noneNullFaceInfo.add(it)
                }
            }
            val serverIds = ArrayList<Long>(10)
            noneNullFaceInfo.forEach { item ->
                serverIds.add(item.mImageServerId)
            }
            val idsMap = FaceDataManager.queryCloudIdByServerId(serverIds)
            // Faces whose image server id has no local counterpart are deleted, matching the
            // serverId column against that id.
            serverIds.forEach { serverId ->
                if (! idsMap.containsKey(serverId)) {
                    val tempOp =  ContentProviderOperation.newDelete(GalleryContract.FaceInfo.FACE_INFO_URI)
                        .withSelection("serverId=?",
                            arrayOf((serverId.toString())))
                        .withYieldAllowed(true)
                        .build()
                    operations.add(tempOp)}
            }
            // Mapped ids with a positive local id get their mediaId set, while ids mapped to 0 or
            // below are left as they are. The batch then runs even when no operation was queued.
            idsMap.forEach { (serverId, localId) ->
                if ((localId > 0)) {
                    val tempOp =  ContentProviderOperation.newUpdate(GalleryContract.FaceInfo.FACE_INFO_URI)
                        .withValue("mediaId", localId)
                        .withSelection("serverId=?",
                            arrayOf((serverId.toString())))
                        .withYieldAllowed(true)
                        .build()
                    operations.add(tempOp)}
            }
            GalleryApp.sGetAndroidContext().contentResolver.applyBatch("com.miui.gallery.cloud.provider", operations)
        }

        /**
         * 给Coverfaceid为空的人选择封面
         */
        fun compatSelectCover() {
            // Covers every cluster whose coverFaceId is NULL, 0 or -1, independent of faceFlag
            // filtering. Each one is scored without a callback.
            val allMainFaceGroupInfo = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
                "coverFaceId IS NULL OR coverFaceId= 0 OR coverFaceId= -1")
            if (allMainFaceGroupInfo.isNotEmpty()) {
                DefaultLogger.d(TAG, "startChooseCoverForAllPeople: ready to reChoose cover for")
                allMainFaceGroupInfo.forEach {
                    doChooseFaceCoverFromFace(it)
                }
            }
        }

        /**
         * Picks a cover for one cluster from its valid face rows and reports through the optional
         * callback. An empty id or no faces gives (null, null), and a single face is used without
         * scoring. Pet clusters are handed to the pet routine; other clusters score each face with
         * the strategy list.
         */
        fun doChooseFaceCoverFromFace(clusterInfo: FaceClusterInfo,
                                      callback: FaceCoverCallback? = null) {
            val personId = clusterInfo.clusterId.toString()
            if (TextUtils.isEmpty(personId)) {
                setPeopleCoverListenIn(null, null, callback)
                return
            }
            val startTime = System.currentTimeMillis()
            val selectionArgs = arrayOf(personId)
            val selection = "groupId = ? AND (" + "(faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL)" + ")"
            // Uses the same faceFlag filter as queryAllValidFaceList, restricted to this cluster
            // by groupId.
            val peopleLines : MutableList<FaceInfo>? = GalleryEntityManager.getInstance().query(FaceInfo::class.java, selection, selectionArgs, null, null)
            if (peopleLines == null || peopleLines.isEmpty()) {
                setPeopleCoverListenIn(null, null, callback)
                return
            }
            // With one face there is nothing to compare, so it is written directly, whether the
            // cluster is a pet or a person.
            if (peopleLines.size == 1) {
                setPeopleCover(personId, peopleLines[0].faceId.toString(), callback)
                return
            }

            if (clusterInfo.isPetCluster) {
                doChooseFaceCoverForPet(clusterInfo, peopleLines, callback)
                return
            }

            // The best score starts at 0, so a face is only chosen if its total is at least 0.
            var curFaceCoverId = ""
            var curMaxFaceCoverScore  = 0f
            peopleLines.forEach { item ->
                if (item.faceId == -1L) {
                    return@forEach
                }
                // Wraps the entity in a one-row cursor so strategies read the same columns they
                // would get from a database cursor. The value order must match
                // BaseFaceStrategy.PROJECTION, and the angle is serialized to a string.
                val cursor = MatrixCursor(BaseFaceStrategy.PROJECTION)
                cursor.addRow(arrayOf(item.faceId,                             // FaceInfo._ID
                    item.groupId,               // FaceInfo.GROUP_ID
                    GsonUtils.toString(item.aangle),               // FaceInfo.ANGLE
                    item.smile,         // FaceInfo.SMILE
                    item.confidence,    // FaceInfo.CONFIDENCE
                    item.mediaId,        // FaceInfo.MEDIA_ID
                    item.leftTopX,      // FaceInfo.LEFT_TOP_X
                    item.leftTopY,      // FaceInfo.LEFT_TOP_Y
                    item.rightBottomX,  // FaceInfo.RIGHT_BOTTOM_X
                    item.rightBottomY)) // FaceInfo.RIGHT_BOTTOM_Y
                var curFaceScore = 0f
                if (cursor.moveToFirst()) {
                    strategiesList.forEach { strategy ->
                        curFaceScore += strategy.getWeight() * strategy.getScore(cursor)
                    }
                }
                // Uses >= so ties go to the later face. For example, totals 12.5, 20 and 20 pick
                // the third face.
                if (curFaceScore >= curMaxFaceCoverScore) {
                    curMaxFaceCoverScore = curFaceScore
                    curFaceCoverId = item.faceId.toString()
                }
            }
            // The id stays empty only when every face was skipped or scored below 0. In that case
            // the first row's faceId is written instead.
            if (!TextUtils.isEmpty(curFaceCoverId)) {
                DefaultLogger.d(TAG, "success choose cover for person: %s, curMediaId: %s, cost : %d", personId, curFaceCoverId,
                    System.currentTimeMillis() - startTime)
                setPeopleCover(personId, curFaceCoverId, callback)
            } else {
                DefaultLogger.d(TAG, "choose no cover for person: %s, cost : %d", personId, System.currentTimeMillis() - startTime)
                setPeopleCover(personId, peopleLines[0].faceId.toString(), callback)
            }
        }

        /**
         * Chooses a pet cover from the faces in facesList whose groupId matches the cluster id.
         * When none match, the method only logs and returns, and the callback is not called.
         */
        fun doChooseFaceCoverForPet(clusterInfo: FaceClusterInfo,
                                    facesList: List<FaceInfo>, callback: FaceCoverCallback? = null) {
            val personId = clusterInfo.clusterId.toString()
            val faceForPet = arrayListOf<FaceInfo>()
            facesList.forEach {
                if (TextUtils.equals(clusterInfo.clusterId.toString(), it.groupId.toString())) {
                    faceForPet.add(it)
                }
            }
            if (faceForPet.isEmpty()) {
                DefaultLogger.w(TAG, "doChooseFaceCoverForPet: ${clusterInfo.clusterId} has no valid face list")
                return
            }
            // The IN list is never empty here because faceForPet was checked above. Column order
            // (faceId, qualityScore, petExtras) is what getBestCoverFaceId reads.
            val cursor = GalleryEntityManager.getInstance()
                .rawQuery("SELECT faceId," +
                        "qualityScore,petExtras" +
                        " FROM " + "FeatureEntity" + " WHERE faceId IN (${TextUtils.join(",", faceForPet.map { it.faceId })})")
            if (cursor != null && cursor.moveToFirst()) {
                // getBestCoverFaceId needs the cursor already on its first row, which moveToFirst
                // just ensured.
                val coverFaceId = getBestCoverFaceId(cursor)
                // The collection event and the pinned-item update only run when the cluster row
                // was actually updated.
                if (setPeopleCover(personId, coverFaceId.toString(), callback)) {
                    GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                        personId,
                        IGalleryEventContract.Module.PEOPLE
                    )
                    // The chosen id came from FeatureEntity rows limited to faceForPet ids, so the
                    // filter finds that face and [0] returns its mediaId.
                    PinnedOperationManager.getInstance().update(12, personId, faceForPet.filter { coverFaceId == it.faceId }[0].mediaId,
                        clusterInfo.faceName, null)
                }
            } else {
                // Without feature rows there is nothing to rank, so the first matching face
                // becomes the cover.
                setPeopleCover(personId, faceForPet[0].faceId.toString(), callback)
                DefaultLogger.w(TAG, "doChooseFaceCoverForPet: $personId has non feature list!!!")
            }
            IoUtils.close(cursor)
        }

        /**
         * Reads rows from the current position (column 0 faceId, 1 qualityScore, 2 petExtras) and
         * sorts them into three tiers. Tier 1 has size, IQA, pose and occlude scores all above 0.
         * Tier 2 has only a positive size score. Tier 3 has missing extras or a size score of 0 or
         * less. The highest qualityScore in the first non-empty tier wins, and null scores count
         * as 0. For example, B (quality 0.5, all four positive) beats A (quality 0.9, size only).
         * The cursor is closed before returning.
         */
        fun getBestCoverFaceId(cursor: Cursor): Long {
            val scoreGroup1 = mutableListOf<FeatureEntity>()
            val scoreGroup2 = mutableListOf<FeatureEntity>()
            val scoreGroup3 = mutableListOf<FeatureEntity>()
            do {
                val faceId = cursor.getLong(0)
                val faceScore = cursor.getFloat(1)
                val extraInfo = cursor.getString(2).run { FeatureEntity.PetExtraInfo.formatString(this) }
                val info = FeatureEntity().also { entity ->
                    entity.faceId = faceId
                    entity.qualityScore = faceScore
                }
                when {
                    extraInfo == null -> scoreGroup3.add(info)

                    extraInfo.getSizeScore().formatFloat() > 0f
                            && extraInfo.getIqaScore().formatFloat() > 0
                            && extraInfo.getPoseScore().formatFloat() > 0f
                            && extraInfo.getOccludeScore().formatFloat() > 0f ->
                        scoreGroup1.add(info)

                    extraInfo.getSizeScore().formatFloat() > 0f -> scoreGroup2.add(info)
                    else -> scoreGroup3.add(info)
                }
            } while (cursor.moveToNext())
            IoUtils.close(cursor)
            return when {
                // maxBy returns null only for an empty list, and each branch is reached only when
                // its tier has rows. At least one row was read, so the else tier is non-empty
                // whenever the first two are empty.
                scoreGroup1.isNotEmpty() -> scoreGroup1.maxBy { it.qualityScore.formatFloat() }!!
                scoreGroup2.isNotEmpty() -> scoreGroup2.maxBy { it.qualityScore.formatFloat() }!!
                else -> scoreGroup3.maxBy { it.qualityScore.formatFloat() }!!
            }.faceId
        }

        /**
         * Treats a missing score as 0f, so absent sub-scores fail the > 0 tier tests and absent
         * quality scores rank lowest.
         */
        fun Float?.formatFloat() = when {
            this == null -> 0f
            else -> this
        }

        /**
         * 单个人的封面选择逻辑
         */
        fun doChooseFaceCover(personId : String): Float {
            if (TextUtils.isEmpty(personId)) {
                return 0f
            }
            val startTime = System.currentTimeMillis()
            // Captured and updated inside the query lambda, whose last expression becomes this
            // method's return value.
            var curMaxFaceCoverScore: Float  = 0f
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI,
                arrayOf("*"), "groupId = ? AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))", arrayOf(personId), null) {
                cursor -> if (cursor == null || cursor.count == 0) {
                    0f
                } else {
                    var curFaceCoverId = ""
                    if (cursor.moveToFirst()) {
                        do {
                            var curFaceScore = 0f
                            strategiesList.forEach { strategy ->
                                curFaceScore += strategy.getWeight() * strategy.getScore(cursor)
                            }
                            // Same tie rule as the per-face path: with >= the later of two equal
                            // totals wins.
                            if (curFaceScore >= curMaxFaceCoverScore) {
                                curMaxFaceCoverScore = curFaceScore
                                // The column is looked up by name each time; if the projection has
                                // no faceId column, getColumnIndex gives -1 and the read fails.
                                curFaceCoverId = cursor.getString(cursor.getColumnIndex("faceId"))
                            }
                        } while (cursor.moveToNext())
                    }
                    if (!curFaceCoverId.isNullOrEmpty()) {
                        DefaultLogger.d(TAG, "success choose cover for person: %s, faceId: %s, cost : %d", personId, curFaceCoverId,
                            System.currentTimeMillis() - startTime)
                        setPeopleCover(personId, curFaceCoverId)
                    } else {
                        DefaultLogger.d(TAG, "choose no cover for person: %s, cost : %d", personId, System.currentTimeMillis() - startTime)
                    }
                    // Returned even when no face reached the threshold, in which case it is still
                    // 0f.
                    curMaxFaceCoverScore
                }
            }
        }

        @Synchronized
        fun setPeopleCover(peopleId: String, coverFaceId: String, callback: FaceCoverCallback? = null) : Boolean {
            val values = ContentValues()
            values.put("coverFaceId", coverFaceId)
            val ret = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values,
                "clusterId = $peopleId", null)
            if (ret > 0) {
                setPeopleCoverListenIn(peopleId, coverFaceId, callback)
            } else {
                setPeopleCoverListenIn(null, null, callback)
            }
            return ret > 0
        }

        /** Notifies the callback with the chosen cover, or with nulls when none was set. */
        fun setPeopleCoverListenIn(peopleId: String?, coverFaceId: String?,
                                   callback: FaceCoverCallback?) {
            if (callback == null) {
                return
            }

            // Both ids must be non-null for a real result; if either is null, the callback gets
            // (null, null).
            if (peopleId != null && coverFaceId != null) {
                callback.onFaceCoverChosen(peopleId, coverFaceId)
            } else {
                callback.onFaceCoverChosen(null, null)
            }
        }

        /**
         * Calls onFinish on each strategy in registration order. In this file it runs only after a
         * full batch pass that found clusters to process.
         */
        fun finishChoosePeopleCover() {
            strategiesList.forEach {
                it.onFinish()
            }
        }

        /**
         * Sets a cover for one cluster without scoring. It prefers faces on media that is not
         * hidden and falls back to hidden media that is neither deleted nor purged. Pet clusters
         * are passed to the pet routine. Among the remaining faces, the first cloud-backed one is
         * taken, otherwise the first face. A clusterId of 0 is ignored.
         */
        fun chooseDefaultCover(clusterId: Long) {
            if (clusterId == 0L) {
                return
            }

            val faceGroupInfos = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter("clusterId =\"" + clusterId + "\"",
                null, null, null, null)
            if (!BaseMiscUtil.isValid(faceGroupInfos)) {
                return
            }
            // Only the first cluster row matching the id is used for the type, serverClusterId and
            // name.
            val groupInfo = faceGroupInfos[0]

            val facesList = GalleryEntityManager.getInstance().query(FaceInfo::class.java, "groupId =" + clusterId + " AND (" + "(faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL)" + ")", null)

            if (BaseMiscUtil.isValid(facesList)) {
                val mediaIdList = ArrayList<Long>(10)
                facesList.forEach { item ->
                    mediaIdList.add(item.mediaId)
                }

                // Finds which of this cluster's media rows are hidden, along with their server
                // status, for the filtering below.
                val selection = "_id in (" + TextUtils.join(",", mediaIdList) + ") AND alias_hidden = 1"
                val mHiddenImagesIds = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI_ALL,
                    arrayOf("_id", "serverStatus"),
                    selection, null, null) { datas ->
                    if (datas != null && datas.moveToFirst()) {
                        val hiddenMediaList = mutableListOf<HiddenMedia>()
                        do {
                            hiddenMediaList.add(HiddenMedia(datas.getLong(0), datas.getString(1)))
                        } while (datas.moveToNext())
                        return@safeQuery hiddenMediaList
                    }
                    return@safeQuery emptyList<HiddenMedia>()
                }

                // Drops faces on hidden media. For example, faces on media 1 and 2 with 2 hidden
                // leave only the face on 1.
                var validFacesList = facesList.filter { curFace ->
                    val hiddenList = mHiddenImagesIds.map { it.mediaId }
                    hiddenList.contains(curFace.mediaId).not()
                }
                // The fallback applies only when every face sits on hidden media. It then keeps
                // faces whose hidden media has a serverStatus other than deleted or purged.
                if (!BaseMiscUtil.isValid(validFacesList) && mHiddenImagesIds.isNotEmpty()) {
                    validFacesList = facesList.filter { curFace ->
                        mHiddenImagesIds.any { it.mediaId == curFace.mediaId && it.serverStatus != "deleted" && it.serverStatus != "purged"}
                    }
                }

                if (!BaseMiscUtil.isValid(validFacesList)) {
                    return
                }

                if (TextUtils.equals("PET", groupInfo.clusterType)) {
                    DefaultLogger.w(TAG, "chooseDefaultCover: ready to set cover for pet")
                    doChooseFaceCoverForPet(groupInfo, validFacesList)
                    return
                }

                // A face counts as cloud-backed when mImageServerId is non-zero, and the first one
                // wins. serverId stays 0 when only local faces remain.
                val cloudFacesList = validFacesList.filter { it.mImageServerId != 0L }
                val faceInfo = if (BaseMiscUtil.isValid(cloudFacesList)) cloudFacesList[0].faceId else validFacesList[0].faceId
                val mediaId = if (BaseMiscUtil.isValid(cloudFacesList)) cloudFacesList[0].mediaId else validFacesList[0].mediaId
                val serverId = if (BaseMiscUtil.isValid(cloudFacesList)) cloudFacesList[0].mImageServerId else 0L

                // coverServerId is written only for a cloud-backed choice, and localFlag 128 only
                // when the cluster also has a serverClusterId.
                if (faceInfo != 0L) {
                    val values = ContentValues()
                    values.put("coverFaceId", faceInfo)
                    if (serverId != 0L) {
                        values.put("coverServerId", serverId)
                        if (!TextUtils.isEmpty(groupInfo.serverClusterId)) {
                            values.put("localFlag", 128)
                        }
                    }
                    // On success, the collection event and the pinned-item update use the chosen
                    // face's mediaId; a failed update is only logged.
                    SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values, "clusterId = $clusterId", null).also {
                        if (it > 0) {
                            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                                clusterId.toString(),
                                IGalleryEventContract.Module.PEOPLE
                            )
                            PinnedOperationManager.getInstance().update(12, clusterId.toString(), mediaId, groupInfo.faceName, null)
                        } else {
                            DefaultLogger.i(TAG, "update people cover failed: $clusterId")
                        }
                    }
                }
            }
        }

        /**
         * Picks a cover image for one group and writes it to the group row. It returns
         * (coverMediaId, serverId) on success, or (null, null) for a null or 0 id, no usable
         * images, or a failed update.
         */
        fun chooseDefaultCoverForGroup(groupId: Long?) : Pair<Long?, Long?> {// first mediaId,second serverId
            if (groupId == null) {
                return Pair(null, null)
            }
            if (groupId == 0L) {
                return Pair(null, null)
            }

            // Loads the group's images, excluding rows whose localFlag is 4 or 8.
            val valueList = GalleryEntityManager.getInstance().query(GroupImageInfo::class.java,
                "localGroupId =" + groupId + " AND (localFlag != 4 AND localFlag != 8 )", null)

            if (BaseMiscUtil.isValid(valueList)) {
                val mediaIdList = ArrayList<Int>(10)
                valueList.forEach { item ->
                    mediaIdList.add(item.mMediaId)
                }

                val selection = "_id in (" + TextUtils.join(",", mediaIdList) + ") AND alias_hidden = 1"
                val mHiddenImagesIds = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI_ALL,
                    arrayOf("_id", "serverStatus"),
                    selection, null, null) { datas ->
                    if (datas != null && datas.moveToFirst()) {
                        val hiddenMediaList = mutableListOf<HiddenMedia>()
                        do {
                            hiddenMediaList.add(HiddenMedia(datas.getLong(0), datas.getString(1)))
                        } while (datas.moveToNext())
                        return@safeQuery hiddenMediaList
                    }
                    return@safeQuery emptyList<HiddenMedia>()
                }

                // The hidden-media filter and its fallback work the same way as in
                // chooseDefaultCover, matching on mMediaId.
                var validImagesList = valueList.filter { curImage ->
                    val hiddenList = mHiddenImagesIds.map { it.mediaId }
                    hiddenList.contains(curImage.mMediaId.toLong()).not()
                }
                if (!BaseMiscUtil.isValid(validImagesList)
                    && mHiddenImagesIds.isNotEmpty()) {
                    validImagesList = valueList.filter {
                            curImage ->
                        mHiddenImagesIds.any {
                            it.mediaId == curImage.mMediaId.toLong()
                                    && it.serverStatus != "deleted"
                                    && it.serverStatus != "purged"
                        }
                    }
                    DefaultLogger.w(TAG, "chooseDefaultCover:will use hidden image for group $groupId coverImageId")
                }
                if (!BaseMiscUtil.isValid(validImagesList)) {
                    DefaultLogger.w(TAG, "chooseDefaultCover: no valid faces for group $groupId")
                    return Pair(null, null)
                }

                var coverImageId = -1
                // When IAA crop is supported, the media id with the highest mIaaScore wins, and
                // only keys above 0 are accepted. On this path serverId stays null.
                if (AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) {
                    val mediaIds = ArrayList<Long>(10)
                    validImagesList.forEach { item ->
                        mediaIds.add(item.mMediaId.toLong())
                    }

                    val iaaResult = PreferUtil.getImageIaaCropByIds(mediaIds, true, false)
                    if (iaaResult != null && iaaResult.isNotEmpty()) {
                        val iaaMaxKey = iaaResult.maxBy { it.value.mIaaScore }!!.key
                        if (iaaMaxKey != null && iaaMaxKey > 0) {
                            coverImageId = iaaMaxKey.toInt()
                        }
                    }
                }

                var serverId : Long? = null

                // This step runs only if the IAA step produced nothing. The first image with a
                // non-empty mCloudId is preferred. Its mCloudId is parsed as the server id, and a
                // non-numeric value throws NumberFormatException.
                if (coverImageId <= -1) {
                    val cloudValidImageList = validImagesList.filter { !TextUtils.isEmpty(it.mCloudId) }

                    coverImageId = if (BaseMiscUtil.isValid(cloudValidImageList)) cloudValidImageList[0].mMediaId else validImagesList[0].mMediaId

                    serverId = if (BaseMiscUtil.isValid(cloudValidImageList)) {
                        if (cloudValidImageList[0].mCloudId == null) {
                            null
                        } else {
                            java.lang.Long.valueOf(cloudValidImageList[0].mCloudId!!)
                        }
                    } else {
                        null
                    }
                }

                // A cover id of 0 or less skips the update, so the method returns (null, null).
                if (coverImageId > 0) {

                    val values = ContentValues()
                    values.put("coverMediaId", coverImageId)
                    // serverId can be null here (IAA path or no cloud image), in which case
                    // coverServerId is written as null.
                    values.put("coverServerId", serverId)

                    if (!values.containsKey("clientModifyTime")) {
                        values.put("clientModifyTime", System.currentTimeMillis())
                    }

                    val ret = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, values, "localId = $groupId", null)

                    if (ret > 0) {

                        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                            groupId.toString(),
                            IGalleryEventContract.Module.GROUP
                        )

                        // The group name is looked up only for the pinned-item update. If no row
                        // is found, that update is skipped, but the pair is still returned.
                        val groupInfo = GalleryEntityManager.getInstance().query(GroupInfo::class.java, "localId = \"" + groupId + "\"", null)
                        if (BaseMiscUtil.isValid(groupInfo)) {
                            val group = groupInfo[0]
                            PinnedOperationManager.getInstance().update(13, groupId.toString(), coverImageId.toLong(),
                                group.mName, null)
                        }
                        return Pair(coverImageId.toLong(), serverId)
                    } else {
                        DefaultLogger.i(TAG, "update group cover failed: $groupId")
                    }
                }
            }
            return Pair(null, null)
        }

        /**
         * For people clusters (clusterType NULL or PEOPLE) that have a non-zero coverServerId,
         * sets coverFaceId to the first face in the cluster whose serverId equals that value.
         * Clusters with no such face are left unchanged.
         */
        fun setCloudCoverForAllPeople() {
            val clusterList = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter("(" +
                    "clusterType" + " IS NULL OR " + "clusterType" + " = 'PEOPLE')")
            if (!BaseMiscUtil.isValid(clusterList)) {
                return
            }
            for (curCluster in clusterList) {
                if (curCluster.coverServerId == 0L || curCluster.isPetCluster) {
                    continue
                }
                val faceLines = GalleryEntityManager.getInstance().query(FaceInfo::class.java,
                    "groupId =\"${curCluster.clusterId}" +
                            "\" AND serverId =\"${curCluster.coverServerId}\"", null
                )
                if (BaseMiscUtil.isValid(faceLines)) {
                    val values = ContentValues()
                    values.put("coverFaceId", faceLines[0].faceId)
                    SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(),
                        GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                        values,
                        "clusterId =\"${curCluster.clusterId}\"", null)
                }
            }
        }

        /**
         * Receives the people id and face id of a cover that was written, or (null, null) when no
         * cover was set.
         */
        interface FaceCoverCallback {
            fun onFaceCoverChosen(peopleId: String?, coverFaceId: String?)
        }
    }
}
