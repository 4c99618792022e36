/*
 * Reconciles people records from FaceDataManager with the face cluster tables behind
 * GalleryContract, as an image task that asks for device idle and charging.
 * mergeCloudPeopleToLocal collects every person with more than one face and every cluster id with
 * more than one face entry, then calls isSameFace on each pair to build a person-to-cluster match
 * map. Named, matched people have their name, relation, contact JSON and remapped cover written
 * onto the existing cluster row by mergeSameClusterFace. Named people with no match get a new
 * cluster row plus one face row per face in addNewClusterFace. Both writers read the match map, so
 * they run only after matching is finished.
 */
package com.miui.gallery.assistant.process

import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.bean.PeopleFace
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.SafeDBUtil
import org.json.JSONObject

// 本地 people 与云端合并
class MergeCloudPeopleTask(type: Int) : BaseImageTask(type) {

    /**
     * Runs the whole merge synchronously and returns false whatever the merge finds; the data
     * argument is ignored.
     */
    override fun process(data: JSONObject?): Boolean {
        mergeCloudPeopleToLocal()
        return false
    }

    override fun onGetImageDownloadType(): DownloadType? {
        return DownloadType.MICRO
    }

    override fun getNetworkType(): Int {
        return 0
    }

    override fun requireDeviceIdle(): Boolean {
        return true
    }

    override fun requireCharging(): Boolean {
        return true
    }

    /**
     *  人脸合并
     */
    fun mergeCloudPeopleToLocal() {

        // 用来存放含有多个人脸的动态相册, key 是 faceClusterServerId
        val faceClusterPeopleFaceMap: MutableMap<String, List<PeopleFace>> = mutableMapOf()
        // Each returned value is a person server id; people with zero or one face are dropped, so
        // a single-face person is never matched or inserted.
        val allFaceCluster = FaceDataManager.queryAllPeople()
        allFaceCluster.forEach {
            val faces = FaceDataManager.queryPeopleFaceByServerId(it)
            if (faces.size > 1) {
                faceClusterPeopleFaceMap[it] = faces
            }
        }

        // 用来存放群组相册, key 是 clusterId
        val cloudPeopleFaceMap: MutableMap<String, List<String>> = mutableMapOf()
        // Clusters are keyed by cluster id and hold the face id strings of that group; groups with
        // one entry are skipped, as on the people side.
        FaceDataManager.queryAllClusterIds(GalleryApp.sGetAndroidContext())
            .forEach {
                val faceServerIdList =
                    FaceDataManager.getFaceInfoByGroupId(GalleryApp.sGetAndroidContext(), it)
                if (faceServerIdList.size > 1) {
                    cloudPeopleFaceMap[it] = faceServerIdList
                }
            }

        // 存放 相同 faceClusterServerId 的数据
        val sameClusterFaceMap: MutableMap<String, String> = mutableMapOf()
        // 记录同一个 faceClusterServerId 下的 合并后新的 coverServerId(key: old cover, value: new cover)
        val coverMap: MutableMap<String, String> = mutableMapOf()

        // Every person is tested against every cluster, and each test runs two queries; if several
        // clusters match one person, the last one in map order overwrites the earlier entry.
        faceClusterPeopleFaceMap.forEach { (k, v) ->
            cloudPeopleFaceMap.forEach { (clusterId, clusterFaceIds) ->
                if (isSameFace(v, clusterFaceIds, coverMap)) {
                    sameClusterFaceMap[k] = clusterId
                }
            }
        }

        // A named person is written by one of these two calls: matched ones update an existing
        // cluster row, unmatched ones insert a new one.
        mergeSameClusterFace(faceClusterPeopleFaceMap, cloudPeopleFaceMap, sameClusterFaceMap, coverMap)
        addNewClusterFace(faceClusterPeopleFaceMap, sameClusterFaceMap)
    }

    /**
     *  合并已经存在的相册数据
     */
    fun mergeSameClusterFace(
        peopleMap: Map<String, List<PeopleFace>>,
        clusterMap: Map<String, List<String>>,
        matchMap: Map<String, String>,
        coverMap: Map<String, String>
    ) {

        // Key is the person server id and value the cluster id it matched.
        matchMap.forEach { (key, value) ->
            val faceCluster = FaceDataManager.queryPeopleByServerId(key)
            // People without a name are skipped, so their cluster row keeps its current values.
            if (TextUtils.isEmpty(faceCluster.peopleName)) {
                return@forEach
            }

            // Loads the first cluster row with this id only to confirm it exists; a missing row
            // skips the update.
            val clusterInfo =
                SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_ALL_URI,
                    arrayOf("*"),
                    "clusterId = ?",
                    arrayOf(value),
                    null,
                    {
                        if (it != null && it.moveToNext()) {
                            FaceClusterInfo.fromCursor(it)
                        } else {
                            null
                        }
                    }
                )
            if (clusterInfo == null) {
                return@forEach
            }

            Log.i("test4", "merget people ${faceCluster.peopleName}")
            val values = ContentValues()
            // Only fields that carry a value are put, so a zero relation type or empty contact
            // JSON never clears what the cluster row already has.
            if (faceCluster.relationType != 0) {
                values.put("relationType", faceCluster.relationType)
            }

            if (!TextUtils.isEmpty(faceCluster.peopleName)) {
                values.put("faceName", faceCluster.peopleName)
            }

            if (!TextUtils.isEmpty(faceCluster.peopleContactJson)) {
                values.put("peopleContactJsonInfo", faceCluster.peopleContactJson)
            }

            // The person's chosen cover is written only when coverMap holds a replacement stored
            // under that old cover id; otherwise coverServerId is not touched.
            if (!TextUtils.isEmpty(faceCluster.selectCoverId) && coverMap.containsKey(faceCluster.selectCoverId)) {
                values.put("coverServerId", coverMap[faceCluster.selectCoverId])
            }

            // Updates every row with this cluster id, on the write URI rather than the ALL URI
            // used for the lookup.
            SafeDBUtil.safeUpdate(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                values,
                "clusterId = ?",
                arrayOf(value)
            )
        }
    }

    /**
     *  新增动态相册数据
     */
    fun addNewClusterFace(peopleMap: Map<String, List<PeopleFace>>, matchMap: Map<String, String>) {
        peopleMap.forEach { (k, v) ->
            val faceCluster = FaceDataManager.queryPeopleByServerId(k)
            // Null or unnamed people are skipped here, and people already matched to a cluster are
            // skipped below.
            if (faceCluster == null || TextUtils.isEmpty(faceCluster.peopleName)) {
                return@forEach
            }

            val contains = matchMap.containsKey(k)
            if (!contains) {
                val values = ContentValues()

                // The new cluster reuses the person server id as its clusterId, and every field is
                // written even when empty or zero.
                values.put("clusterId", faceCluster.serverId)
                values.put("relationType", faceCluster.relationType)
                values.put("faceName", faceCluster.peopleName)
                values.put("peopleContactJsonInfo", faceCluster.peopleContactJson)
                values.put("coverServerId", faceCluster.selectCoverId)
                SafeDBUtil.safeInsert(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                    values
                )

                // Each face becomes a face row whose box is stored as corners: faceXScale 0.2 with
                // faceWScale 0.3 gives leftTopX 0.2 and rightBottomX 0.5, and likewise for Y with
                // the height.
                v.forEach {
                    val valuesFace1 = ContentValues()
                    valuesFace1.put("faceId", it.serverId)
                    valuesFace1.put("leftTopX", it.faceXScale)
                    valuesFace1.put("leftTopY", it.faceYScale)
                    valuesFace1.put("rightBottomX", (it.faceXScale + it.faceWScale))
                    valuesFace1.put("rightBottomY", (it.faceYScale + it.faceHScale))
                    // groupId comes from the face itself, not from the cluster row inserted above.
                    valuesFace1.put("groupId", it.groupId)
                    valuesFace1.put("version", 1)
                    SafeDBUtil.safeInsert(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.FaceInfo.FACE_INFO_URI,
                        valuesFace1
                    )
                }
            }
        }
    }

    /**
     *  判断 两个cluster 是否是同一个人
     */
    fun isSameFace(
        peopleFaces: List<PeopleFace>,
        faces: List<String>,
        coverMap: MutableMap<String, String>
    ): Boolean {
        // An empty side can never produce a ratio, so it counts as no match.
        if (peopleFaces.isEmpty() || faces.isEmpty()) {
            return false
        }

        // 所有 peopleFaces 的 faceServerId
        val allPeopleFaceServerId: MutableList<String> = mutableListOf()
        peopleFaces.forEach {
            allPeopleFaceServerId.add(it.serverId)
        }

        // 拼接后的 sql 所需要的字段
        val sqlAppend: StringBuilder = StringBuilder()
        // Builds a quoted, comma-separated list for an SQL IN clause, e.g. ids a and b give
        // "a","b" once the trailing comma is cut; peopleFaces is non-empty here, so there is
        // always a comma to cut.
        allPeopleFaceServerId.forEach {
            sqlAppend.append("\"$it\",")
        }

        // 当前 peopleFaces imageServerId
        // key :faceServerId , value: imageServerId
        val currentFaceImageMap: MutableMap<String, String> = FaceDataManager
            .getPeopleImageServerId(sqlAppend.substring(0, sqlAppend.length - 1))

        // Values are the image server ids of the faces; if none of the faces maps to an image,
        // nothing can be compared.
        val peopleImageId = currentFaceImageMap.values
        if (peopleImageId.isEmpty()) {
            return false
        }

        sqlAppend.clear()
        peopleImageId.forEach {
            sqlAppend.append("\"$it\",")
        }

        // The builder is reused for the image ids; the list is non-empty after the check above, so
        // there is always a trailing comma to trim.
        val imageServerId = sqlAppend.substring(0, sqlAppend.length - 1)// 当前人脸拥有的 imageServerId

        val peopleImageMap: MutableMap<String, String> = mutableMapOf() // key :imageServerId  value: imageId

        // 根据 imageServerId 查询该照片是否存在
        GalleryApp.sGetAndroidContext().contentResolver.query(
            GalleryContract.Cloud.CLOUD_URI, arrayOf("serverId, _id"),
            "serverId in ( $imageServerId )", null, null
        )?.use {
            // Maps each image server id found in the cloud table to its local _id; ids with no row
            // stay absent, and a null cursor leaves the map empty.
            while (it.moveToNext()) {
                peopleImageMap[it.getString(0)] = it.getString(1)
            }
        }


        // 从 peopleFaces 中清除不存在照片的人脸
        currentFaceImageMap.forEach { (key, value) ->// value 为 ImageServerId
            if (!peopleImageMap.keys.contains(value)) {
                // A face whose image has no cloud row is removed from the candidates, which also
                // shrinks the ratio's denominator; faces absent from currentFaceImageMap are never
                // removed and stay in the denominator without ever matching.
                allPeopleFaceServerId.remove(key)
            }
        }

        var sameFaceCount = 0

        peopleFaces.forEach { peopleFace ->
            if (allPeopleFaceServerId.contains(peopleFace.serverId)) {// 判断人脸是否可用
                faces.forEach {
                    // Compares the local _id of the face's image with each string in faces, so a
                    // match means the cluster lists that local image id; a repeated entry in faces
                    // is counted each time.
                    if (TextUtils.equals(peopleImageMap[currentFaceImageMap[peopleFace.serverId]], it)) {
                        sameFaceCount ++
                    }
                }
            }
        }
        // 本地人脸和云端数据占比
        val ration = 1.0F * sameFaceCount / allPeopleFaceServerId.size
        if(ration> 0.6){
            Log.i("test1", "peopleFace name: $sameFaceCount, peopleFaces: ${peopleFaces.size}, faces size: ${faces.size}, ration: $ration")
        }
        return ration > 0.6
    }
}
