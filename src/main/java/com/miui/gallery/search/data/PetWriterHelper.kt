/*
 * Matches pet-detection results to gallery media rows and turns them into pet face, feature and
 * cluster records. checkFilePath resolves file paths to rows of the cloud table. The build
 * functions then turn each PetInfo and its PetMedia into a FaceInfo, a FeatureEntity and a
 * FaceClusterInfo, in that order, because the feature copies the face's faceId. Clusters are
 * reused per originGroupId through a map that queryExistPetFeatureGroupMap returns and
 * buildFaceClusterInfo extends. updateGroupIdChangeItem reads the same map to move stored features
 * and faces to an existing cluster when the detector reports new group ids.
 */
package com.miui.gallery.search.data

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.FeatureEntity
import com.miui.gallery.assistant.utils.AlgoUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.tetras.pet.model.PetInfo
import com.xiaomi.aicr.pet.PetFeature
import com.xiaomi.aicr.pet.PetStockUpdateInfo
import java.util.concurrent.CopyOnWriteArrayList

class PetWriterHelper {


    /**
     * One matched media row. mediaPath holds the requested path, taken from whichever of localFile
     * or thumbnailFile matched it.
     */
    data class PetMedia(
        var mediaPath: String,
        var mediaId: Int,
        var mediaSha1: String?,
        var mediaWidth: Int,
        var mediaHeight: Int,
        var serverId: Long?,
        var localGroupId: Int,
        var localFlag: Int
    )

    companion object {

        /**
         * checkFilePath reads these columns by position 0 to 9, so reordering them shifts every
         * cursor index there; index 3 (mimeType) is not read.
         */
        @JvmField
        val PROJECTION = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "mimeType",
            "sha1",
            "exifImageWidth",
            "exifImageLength",
            "serverId",
            "localGroupId",
            "localFlag"
        )

        /**
         * 查询已存在的宠物标签（按 originGroupId 分组）
         */
        @JvmField
        val EXIST_PET_FEATURE_SQL =
            "SELECT fci.clusterId, fci.operationFlag, pfe.originGroupId,fci.coverFaceId,fci.localFlag FROM FaceClusterInfo AS fci JOIN FeatureEntity AS pfe ON fci.clusterId = pfe.groupId group by pfe.originGroupId"


        /**
         * Builds one "?" placeholder per path. With two paths the list becomes "(?,?)" and is used
         * twice, once for thumbnailFile and once for localFile. The result maps each requested
         * path to its media row, and paths with no qualifying row are simply absent.
         */
        fun checkFilePath(pathList: List<String>): Map<String, PetMedia> {
            val selection = StringBuilder()
                .append("(")
                .also { builder ->
                    pathList.forEach { _ ->
                        builder.append("?,")
                    }
                    // Drops the trailing comma, so "(?,?," becomes "(?,?" before the closing
                    // parenthesis is added.
                    builder.deleteCharAt(builder.length - 1)
                    builder.append(")")
                }
                .toString()
            // 路径同时用于 thumbnailFile 和 localFile 两个 IN 条件
            var localFile = CopyOnWriteArrayList(pathList)
            var thumbnailFile = CopyOnWriteArrayList(pathList)
            // Doubles the arguments, for example [a, b] becomes [a, b, a, b], to fill the n
            // placeholders of each of the two IN lists in order.
            localFile.addAll(thumbnailFile)
            val selectionArgs = localFile.toTypedArray()
            // Besides the path match, a row must have localGroupId other than -1000, and its album
            // must not have attribute bit 16 or 2048 set. Its localFlag must be NULL or outside
            // the listed values, or equal 0 with serverStatus 'custom' or 'recovery', and its
            // serverStatus must be NULL or 'custom'. The map built in the lambda becomes this
            // function's result.
            val findedMediaMap = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                "(thumbnailFile in $selection OR localFile in $selection) AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                selectionArgs, null
            ) { cursor ->
                val findedMediaMap = mutableMapOf<String, PetMedia>()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        var localFileTmp = cursor.getString(1)
                        var thumbFileTmp = cursor.getString(2)
                        val mediaId = cursor.getInt(0)
                        val sha1 = cursor.getString(4)
                        val width = cursor.getInt(5)
                        val height = cursor.getInt(6)
                        // When both columns match requested paths, localFile wins and the row is
                        // keyed by it.
                        val path = when {
                            localFileTmp in pathList -> localFileTmp
                            thumbFileTmp in pathList -> thumbFileTmp
                            else -> null
                        }
                        if (path != null) {
                            val petMedia = PetMedia(
                                path,
                                mediaId,
                                sha1,
                                width,
                                height,
                                if (cursor.isNull(7)) null else cursor.getLong(7),
                                cursor.getInt(8),
                                cursor.getInt(9)
                            )
                            // If several rows resolve to the same path, the last one read replaces
                            // the earlier ones.
                            findedMediaMap[path] = petMedia
                        }
                    } while (cursor.moveToNext())
                }
                findedMediaMap
            }
            return findedMediaMap
        }

        /**
         *构建 faceInfo
         */
        fun buildFaceInfo(
            groupId: Long,
            faceSeed: Long,
            petInfo: PetInfo,
            petMedia: PetMedia
        ): FaceInfo {
            // The faceId generated from faceSeed is what buildFeatureEntity later copies, linking
            // the feature to this face.
            val faceInfo = FaceInfo().apply {
                this.groupId = groupId
                faceId = AlgoUtils.generateId(faceSeed)
                mediaId = petMedia.mediaId.toLong()
                faceType = "PET"
                // A media row without a serverId is stored with image server id 0.
                mImageServerId = petMedia.serverId ?: 0L
                val faceRect = petInfo.faceRect
                setFacePos(
                    faceRect.left,
                    faceRect.top,
                    faceRect.right,
                    faceRect.bottom
                )
            }
            return faceInfo
        }

        /**
         * 构建 FeatureEntity
         */
        fun buildFeatureEntity(
            clusterId: Long,
            originGroupId: Long,
            petInfo: PetInfo,
            faceInfo: FaceInfo,
            petFeature: PetFeature,
            petMedia: PetMedia,
            nowTime: Long
        ): FeatureEntity {

            // groupId receives the cluster id, while originGroupId keeps the detector's group. The
            // path comes from petFeature.filePath, not from petMedia.mediaPath, and extras always
            // starts as an empty JSON object.
            return FeatureEntity().apply {
                groupId = clusterId
                this.originGroupId = originGroupId
                feature = petInfo.feature
                qualityScore = petInfo.qualityScore
                faceId = faceInfo.faceId
                mediaPath = petFeature.filePath
                mediaId = petMedia.mediaId
                mediaSha1 = petMedia.mediaSha1
                modifyTime = nowTime
                petExtras = FeatureEntity.PetExtraInfo.coverPetInfoToExtraJson(petInfo)
                extras = "{}"
                featureType = "PET"
            }
        }

        /**
         *  构建clusterInfo
         */
        fun buildFaceClusterInfo(
            needCluster: Boolean,
            originIdToClusterMap: MutableMap<Long, FaceClusterInfo>,
            originGroupId: Long,
            clusterId: Long,
            nowTime: Long,

            ): FaceClusterInfo {
            // When needCluster is false, the object is returned with no fields set here. When it
            // is true, the first call for an originGroupId stores the given clusterId in the
            // shared map, and later calls for that origin reuse the stored one. For example,
            // origin 7 first seen with cluster 100 puts 100 in the map, so a later call for origin
            // 7 with cluster 200 still yields 100. Flags and coverFaceId come from the stored
            // entry or default to 0.
            val faceClusterInfo = FaceClusterInfo()
            if (needCluster) {
                // 该原始分组还没有聚类信息时，先用传入的 clusterId 补一条
                if (!originIdToClusterMap.containsKey(originGroupId)) {
                    originIdToClusterMap[originGroupId] = FaceClusterInfo().apply {
                        this.clusterId = clusterId
                    }
                }
                val srcFaceClusterInfo = originIdToClusterMap[originGroupId]
                faceClusterInfo.apply {
                    this.clusterId = srcFaceClusterInfo?.clusterId ?: clusterId
                    modifyTime = nowTime
                    clusterType = "PET"
                    operationRecordFlag = srcFaceClusterInfo?.operationRecordFlag ?: 0
                    coverFaceId = srcFaceClusterInfo?.coverFaceId ?: 0L
                    localFlag = srcFaceClusterInfo?.localFlag ?: 0
                }
            }
            return faceClusterInfo
        }

        /**
         * 查询已经存在的标签map<originId,faceClusterInfo>
         */
        fun queryExistPetFeatureGroupMap(): MutableMap<Long, FaceClusterInfo> {
            val groupIdMap = mutableMapOf<Long, FaceClusterInfo>()
            var cursor: Cursor? = null
            try {
                // GROUP BY gives one row per originGroupId, and the columns are read by position:
                // clusterId, operationFlag, originGroupId, coverFaceId, localFlag. On an exception
                // the error is logged and whatever was collected so far is returned. The cursor is
                // closed in every case.
                cursor = GalleryEntityManager.getInstance().rawQuery(EXIST_PET_FEATURE_SQL)
                if (cursor?.moveToFirst() == true) {
                    do {
                        var originGroupId = cursor.getLong(2)
                        val faceClusterInfo = FaceClusterInfo().apply {
                            clusterId = cursor.getLong(0)
                            operationRecordFlag = cursor.getInt(1)
                            coverFaceId = cursor.getLong(3)
                            localFlag = cursor.getInt(4)
                        }
                        groupIdMap[originGroupId] = faceClusterInfo
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                DefaultLogger.w("PetParcelFileDescDataWriter", "queryExistPetFeature error:${e.message}")
            } finally {
                IoUtils.close(cursor)
            }
            return groupIdMap
        }

        /**
         * 按原始分组更新 groupId 发生变化的特征和人脸
         */
        fun updateGroupIdChangeItem(
            manager: GalleryEntityManager,
            groupIdChangedList: List<PetStockUpdateInfo>,
            originId2ClusterId: Map<Long, FaceClusterInfo>
        ) {
            // An empty list returns at once, so no query or update runs.
            if (groupIdChangedList.isEmpty()) return
            DefaultLogger.w("PetParcelFileDescDataWriter", "update pet size is ${groupIdChangedList.size}")
            val groupId2PetStockUpdateInfo =
                mutableMapOf<Long, MutableList<PetStockUpdateInfo>>()
            // Each update's groupId is used as the origin id, and updates are bucketed under it so
            // that each origin needs one pair of updates.
            groupIdChangedList.forEach {
                val groupId = it.groupId.toLong()
                groupId2PetStockUpdateInfo.getOrPut(groupId) {
                    mutableListOf()
                }.add(it)
            }
            val nowTime = System.currentTimeMillis()
            // Origins missing from originId2ClusterId are skipped, so only origin groups that
            // already have a cluster are moved.
            groupId2PetStockUpdateInfo.forEach { (originId, petStockUpdateInfoList) ->
                if (!originId2ClusterId.containsKey(originId)) {
                    return@forEach
                }
                val clusterId = originId2ClusterId[originId]?.clusterId ?: return@forEach
                // featureID values are FeatureEntity _id values; they are joined directly into the
                // IN clause of the update below.
                val faceIdList = mutableListOf<Int>().also {
                    petStockUpdateInfoList.forEach { item ->
                        it.add(item.featureID)
                    }
                }

                // FaceInfo rows are keyed by faceId, not by the feature's _id, so the faceIds are
                // looked up from the feature rows first.
                val shouldUpdateFaceIdList = queryShouldUpdateFaceIdList(manager, faceIdList)
                var values = ContentValues().apply {
                    put("originGroupId", originId)
                    put("groupId", clusterId)
                    put("modifyTime", nowTime)
                }
                val updateCount = manager.updateByTableName(
                    "FeatureEntity",
                    values,
                    "_id IN (${TextUtils.join(",", faceIdList)})",
                    null
                )

                // FaceInfo rows receive clusterId for both groupId and originGroupId.
                values = ContentValues().apply {
                    put("groupId", clusterId)
                    put("originGroupId", clusterId)
                }
                val updateFaceCount = manager.updateByTableName(
                    "FaceInfo",
                    values,
                    "faceId IN (${TextUtils.join(",", shouldUpdateFaceIdList)})",
                    null,
                )
                // Logs both update counts with the number of feature ids for this origin.
                DefaultLogger.w(
                    "PetParcelFileDescDataWriter",
                    "faceCount is $updateFaceCount, feature count is$updateCount " +
                            "features update to $originId, value count is ${faceIdList.size}"
                )
            }
        }

        /**
         * 查询feature id 对应的faceId
         */
        fun queryShouldUpdateFaceIdList(
            instance: GalleryEntityManager,
            faceIdList: MutableList<Int>
        ): List<Long> {
            // Builds a literal IN list from the integer ids; for example, ids [3, 5] give "_id IN
            // (3,5)".
            val sql =
                "SELECT faceId FROM FeatureEntity WHERE _id IN (${
                    TextUtils.join(
                        ",",
                        faceIdList
                    )
                })"
            // A null cursor or no matching rows yields an empty list. The faceIds come back in
            // cursor order, with no duplicates removed.
            val cursor = instance.rawQuery(sql)
            return mutableListOf<Long>().also {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        it.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                }
                // The cursor is closed only after all rows have been copied into the list.
                IoUtils.close(cursor)
            }
        }
    }
}
