/*
 * Decides how closely a cloud person (PeopleFace) matches a local face cluster (FaceClusterInfo),
 * and folds the cloud person's faces into that cluster. getSimilarityRatio maps each cloud face to
 * its photo's server id and finds those photos in the cloud table. It pairs each photo with the
 * cluster's face on the same media and counts the pairs that faceRectIntersects accepts.
 * mergePeople2 works inside one entity transaction: it inserts a FaceInfo for each cloud face row,
 * picks a cover face, copies name and relation data onto the cluster and points the PeopleFace at
 * the cluster's group. generateId supplies the new face ids, and RectF.area backs the overlap
 * test.
 */
package com.miui.gallery.provider.facecover

import android.graphics.RectF
import android.text.TextUtils
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.bean.PeopleFace
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.logger.DefaultLogger

class PeopleMergeHelper {
    companion object {
        private const val TAG = "PeopleMergeHelper"

        /**
         * Returns 0 when either side has no faces, when no photo server ids come back, or when no
         * pair overlaps. Otherwise it returns the larger of two shares: matching pairs over old
         * faces and matching pairs over local faces. For example, 3 matches with 10 old faces and
         * 4 local faces gives max(0.3, 0.75) = 0.75. total is only logged and does not affect the
         * result.
         */
        fun getSimilarityRatio(
            oldPeople: PeopleFace,
            localPeople: FaceClusterInfo,
        ): Float {
            val applicationContext = GalleryApp.sGetAndroidContext()
            var oldFaceList = FaceDataManager.queryPeopleFaceByServerId(oldPeople.serverId)
            var localFaceList = FaceDataManager.getFaceInfoListGroupId(
                applicationContext, localPeople.clusterId.toString()
            )
            if (oldFaceList.isEmpty()) {
                DefaultLogger.d(
                    TAG,
                    "getSimilarityRatio: don't have old people face ,${oldPeople.serverId}"
                )
                return 0f
            }
            if (localFaceList.isEmpty()) {
                DefaultLogger.d(
                    TAG,
                    "getSimilarityRatio: don't have local people face , ${localPeople.clusterId} "
                )
                return 0f
            }
            // Builds a comma-separated list of quoted server ids for an SQL IN clause, and
            // substring drops the trailing comma. This step relies on the non-empty check above.
            var sb = StringBuilder()
            oldFaceList.forEach {
                sb.append("\"" + it.serverId + "\",")
            }
            // The map is keyed by face server id and holds photo server ids as values, which is
            // how getOldPeopleFace reads it.
            val serverIdPhotoMap = FaceDataManager.getPeopleImageServerId(sb.substring(0, sb.length - 1))
            if (serverIdPhotoMap.isEmpty() || serverIdPhotoMap.values.isNullOrEmpty()) {
                return 0f
            }
            val serverIdList = serverIdPhotoMap.values
            sb.clear()
            serverIdList.forEach { sb.append("\"" + it + "\",") }
            val serverIds = sb.substring(0, sb.length - 1)
            // Column 0 is the photo's serverId and column 1 its local _id, because the projection
            // is given as that single string in that order.
            val cursor = applicationContext.contentResolver.query(
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf("serverId, _id"),
                "serverId in ( $serverIds )",
                null,
                null
            )
            var total = 0
            var similarCount = 0
            cursor?.use {
                while (it.moveToNext()) {
                    val oldServerId = it.getString(0)
                    val localId = it.getString(1)
                    // Only photos that also carry a face of the local cluster count toward total.
                    // When a photo holds several faces, only the first match found in each list is
                    // compared.
                    val localFace = getLocalFace(localId, localFaceList)
                    if (localFace != null) {
                        val oldPeopleFace: PeopleFace? =
                            getOldPeopleFace(oldServerId, oldFaceList, serverIdPhotoMap)
                        total++
                        if (faceRectIntersects(localFace, oldPeopleFace)) {
                            similarCount++
                        }
                    }
                }
            }
            DefaultLogger.d(
                TAG,
                "getSimilarityRatio: ${oldPeople.serverId} and ${localPeople.clusterId} samePic is ${total}, similarCount is ${similarCount}"
            )
            if (similarCount > 0) {
                return Math.max(similarCount.toFloat() / oldFaceList.size.toFloat(), similarCount.toFloat() / localFaceList.size.toFloat())
            }
            return 0f
        }

        /**
         * Returns false for a null old face, for disjoint rectangles or for a zero-area rectangle.
         * Example: local (0,0,1,1) and old x=0.5, y=0, w=1, h=1 overlap in an area of 0.5, and 0.5
         * < 0.7 gives false. The local rectangle is built from corners, while the old one is built
         * from origin plus width and height.
         */
        fun faceRectIntersects(
            localFace: FaceInfo,
            oldPeopleFace: PeopleFace?,
        ): Boolean {
            if (oldPeopleFace == null) {
                return false
            }
            val localRectF = RectF(
                localFace.leftTopX,
                localFace.leftTopY,
                localFace.mRightBottomX,
                localFace.mRightBottomY
            )
            val oldRectF = RectF(
                oldPeopleFace.faceXScale.toFloat(),
                oldPeopleFace.faceYScale.toFloat(),
                (oldPeopleFace.faceXScale + oldPeopleFace.faceWScale).toFloat(),
                (oldPeopleFace.faceYScale + oldPeopleFace.faceHScale).toFloat()
            )
            if (!RectF.intersects(localRectF, oldRectF)) {
                return false
            }
            // intersects has already confirmed a non-empty overlap, so this rectangle has positive
            // width and height.
            val intersection = RectF(
                Math.max(localRectF.left, oldRectF.left),
                Math.max(localRectF.top, oldRectF.top),
                Math.min(localRectF.right, oldRectF.right),
                Math.min(localRectF.bottom, oldRectF.bottom)
            )
            val localFaceArea = localRectF.area()
            val oldFaceArea = oldRectF.area()
            // This guard prevents a division by zero in the ratio below.
            if (localFaceArea == 0f || oldFaceArea == 0f) {
                return false
            }
            // Same face when the overlap covers at least 70% of either rectangle
            return Math.max(intersection.area() / localFaceArea, intersection.area() / oldFaceArea) >= 0.7f
        }

        /**
         * Linear search that returns the first old face whose photo server id, looked up through
         * the map, equals the cloud row's serverId, or null if none matches.
         */
        fun getOldPeopleFace(
            oldServerId: String,
            oldFaceList: List<PeopleFace>,
            serverIdPhotoMap: Map<String, String>,
        ): PeopleFace? {
            oldFaceList.forEach {
                if (TextUtils.equals(oldServerId, serverIdPhotoMap[it.serverId])) {
                    return it
                }
            }
            return null
        }

        /**
         * Returns the first local face whose mediaId, as text, equals the cloud row's _id, or null
         * if none matches.
         */
        fun getLocalFace(localId: String, localFaceList: List<FaceInfo>): FaceInfo? {
            localFaceList.forEach {
                if (TextUtils.equals(it.mediaId.toString(), localId)) {
                    return it
                }
            }
            return null
        }


        /**
         * Returns true after commit and false on any exception, and end() runs on both paths.
         * peopleFaceEntity is the caller's clusterInfo object, so the setters below change it in
         * place. peopleFace is also changed in place (groupId and visibilityType).
         */
        fun mergePeople2(peopleFace: PeopleFace, clusterInfo: FaceClusterInfo): Boolean {
            val startTime = System.nanoTime()
            var tempGroup: String? = null
            val entityManager = GalleryEntityManager.getInstance()
            val entityTransaction = entityManager.transaction
            var peopleFaceEntity = clusterInfo
            var coverId: Long = 0
            var maxScore = 0f
            var maxCoverFaceId: Long = 0
            var isTempGroup = false
            entityTransaction.begin()
            return try {
                // When visibilityType is 5 and a groupId is present, the FaceInfo rows under that
                // old groupId are deleted further down.
                isTempGroup = peopleFace.visibilityType == 5
                tempGroup = peopleFace.groupId
                val mGroupId = peopleFaceEntity.clusterId
                val readableDatabase = GalleryDBHelper.getInstance().getReadableDatabase()
                val serverId = peopleFace.serverId
                // Reads the cloud person's faces, which are stored under groupId equal to the
                // person's serverId.
                val cursor =
                    readableDatabase.query("SELECT serverId, cloud_id, mimeType, size, exifOrientation, fileName, faceXScale,faceYScale,faceWScale,faceHScale,photo_server_id,faceCoverScore FROM extended_faceImage where groupId = ?", arrayOf<Any?>(serverId))
                // These are the cluster's existing faces, used to skip inserting an entity that
                // FaceInfo's equals treats as already present.
                val faceInfoList = GalleryEntityManager.getInstance().query(
                    FaceInfo::class.java, "groupId = \"" + peopleFaceEntity.clusterId + "\"", null
                )
                cursor.use {
                    while (cursor.moveToNext()) {
                        // Each row gets a fresh id, so the same cloud face gets a different faceId
                        // on every merge run.
                        val uniqueLongFaceId = generateId(startTime)
                        val faceCoverScore =
                            cursor.getFloat(cursor.getColumnIndex("faceCoverScore"))
                        val mimeType = cursor.getString(cursor.getColumnIndex("mimeType"))
                        val serverId = cursor.getString(cursor.getColumnIndex("serverId"))
                        val mediaType = if (BaseFileMimeUtil.isImageFromMimeType(mimeType)) 0 else 1
                        val faceEntity = FaceInfo()
                        faceEntity.setGroupId(mGroupId)
                        faceEntity.setFaceId(uniqueLongFaceId)
                        faceEntity.setMediaType(mediaType)
                        faceEntity.setMediaId(cursor.getLong(cursor.getColumnIndex("cloud_id")))
                        faceEntity.setFaceName(peopleFace.peopleName)
                        faceEntity.mConfidence = faceCoverScore
                        // The strict comparison keeps the first face on ties. If no score exceeds
                        // 0, maxCoverFaceId stays 0.
                        if (faceCoverScore > maxScore) {
                            maxScore = faceCoverScore
                            maxCoverFaceId = uniqueLongFaceId
                        }
                        // A face matching the user-selected cover id takes priority over the
                        // highest-scoring face, as the check below shows.
                        if (TextUtils.equals(serverId, peopleFace.selectCoverId)) {
                            coverId = uniqueLongFaceId
                        }
                        val faceXScale = cursor.getFloat(cursor.getColumnIndex("faceXScale"))
                        val faceYScale = cursor.getFloat(cursor.getColumnIndex("faceYScale"))
                        val faceWScale = cursor.getFloat(cursor.getColumnIndex("faceWScale"))
                        val faceHScale = cursor.getFloat(cursor.getColumnIndex("faceHScale"))
                        faceEntity.mLeftTopX = faceXScale
                        faceEntity.mLeftTopY = faceYScale
                        // Cloud rows store origin plus width and height, and the face entity
                        // stores opposite corners.
                        faceEntity.mRightBottomX = faceXScale + faceWScale
                        faceEntity.mRightBottomY = faceYScale + faceHScale
                        faceEntity.mOriginGroupId = peopleFace.groupId
                        // Inserts when the cluster has no faces yet or when this entity is not
                        // among them.
                        if (!BaseMiscUtil.isValid(faceInfoList) || !faceInfoList.contains(faceEntity)) {
                            entityManager.insert(faceEntity)
                        }
                    }
                }
                if (coverId != 0L) {
                    peopleFaceEntity.setCoverFaceId(coverId)
                } else {
                    peopleFaceEntity.setCoverFaceId(maxCoverFaceId)
                }
                peopleFaceEntity.setFaceName(peopleFace.peopleName)
                peopleFaceEntity.setRelationType(peopleFace.relationType)
                peopleFaceEntity.setRelationText(peopleFace.relationText)
                peopleFaceEntity.setPeopleContactJsonInfo(peopleFace.peopleContactJson)
                // With syncFlag 0, the cloud serverId is taken. With another flag and an existing
                // serverClusterId, that id is kept and syncFlag becomes 2. Otherwise the cloud
                // serverId is taken.
                if (peopleFaceEntity.syncFlag == 0) {
                    peopleFaceEntity.setServerClusterId(peopleFace.serverId)
                } else if (!TextUtils.isEmpty(peopleFaceEntity.serverClusterId)) {
                    peopleFaceEntity.setSyncFlag(2)
                } else {
                    peopleFaceEntity.setServerClusterId(peopleFace.serverId)
                }
                peopleFaceEntity.modifyTime = System.currentTimeMillis()
                // This delete must run before groupId is reassigned below, since it uses the old
                // group id.
                if (isTempGroup && !TextUtils.isEmpty(tempGroup)) {
                    entityManager.delete(
                        FaceInfo::class.java, "groupId = ?", arrayOf(peopleFace.groupId)
                    )
                }
                peopleFace.groupId = mGroupId.toString()
                peopleFace.visibilityType = 6
                // The cluster row is updated inside the same transaction and becomes durable only
                // with the commit that follows.
                entityManager.update(peopleFaceEntity)
                entityTransaction.commit()
                DefaultLogger.w(TAG, "mergePeople: old people ${peopleFace.peopleName} has merged to ${peopleFaceEntity.clusterId}")
                true
            } catch (e: Exception) {
                Log.e(TAG, "mergerPeople: exception", e)
                false
            } finally {
                entityTransaction.end()
            }
        }

        // Millisecond timestamp scaled up, plus elapsed nanoseconds to keep ids apart within one run
        fun generateId(startTime: Long): Long {
            var recordId = System.currentTimeMillis()
            val faceId = System.nanoTime()
            // Example: with currentTimeMillis 1000 and 2,500,123 ns elapsed since startTime, the
            // id is 1000 * 1000000 + 500123 = 1000500123.
            recordId = recordId * 1000000 + (faceId - startTime) % 1000000
            return recordId
        }
    }
}

/**
 * Width times height, with no absolute value. This is positive for the ordered rectangles built
 * above.
 */
fun RectF.area(): Float {
    return (this.right - this.left) * (this.bottom - this.top)
}
