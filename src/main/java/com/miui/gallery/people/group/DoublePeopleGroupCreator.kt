/*
 * Creates new two-person groups from media that show exactly two human faces and are not yet in
 * any group. getCreateGroupData maps each person cluster to the distinct media it appears in and
 * keeps clusters with at least 7 photos. onSaveResult compares every pair of those clusters, and a
 * pair sharing at least 7 photos becomes a GroupInfo from createGroup. Each shared photo becomes a
 * GroupImageInfo row. Images and groups are then inserted in two batches.
 */
package com.miui.gallery.people.group

import android.database.Cursor
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Locale

open class DoublePeopleGroupCreator : BasePeopleCreator() {
    companion object {
        const val TAG = "DoublePeopleGroupCreator"
    }

    override fun onSaveResult(list: List<Pair<String, String>>, existList: List<GroupInfo>) {
        // Selects media with exactly two faces that have key points, where pets are left out by
        // faceType.
        val cursor: Cursor? = GalleryEntityManager.getInstance()
            .rawQuery(
                "select mediaId from FaceInfo WHERE (keyPoint IS NOT NULL AND keyPoint != 'null' AND (faceType != 'PET' OR faceType IS NULL)) GROUP by mediaId having count(mediaId) = 2"
            )
        val availableMediaList = getMediaList(cursor)
        IoUtils.close(cursor)
        if (availableMediaList.isNullOrEmpty()) {
            return
        }
        val allExistImages =
            GalleryEntityManager.getInstance().query(GroupImageInfo::class.java, null, null)
        if (allExistImages.isNotEmpty()) {
            val allExistMediaIds = allExistImages.map {
                it.mMediaId.toString()
            }
            // Photos already linked to any group are dropped, so they are not added to a group
            // again by this pass.
            availableMediaList.removeAll(allExistMediaIds)
        }
        if (availableMediaList.isEmpty()) {
            DefaultLogger.w(TAG, "availableMediaList is empty")
            return
        }

        val groupMap = getCreateGroupData(availableMediaList)
        // A pair needs at least two qualifying people, so a map with a single key ends the run the
        // same way an empty one does.
        if (groupMap.isNullOrEmpty() || groupMap.size == 1) {
            DefaultLogger.w(TAG, "createGroupData is null or size is 1")
            return
        }
        // The same timestamp is passed to every createGroup call in this run.
        val currentTime = System.nanoTime()
        val saveGroup = arrayListOf<GroupInfo>()
        val saveImages = arrayListOf<GroupImageInfo>()
        val keys = groupMap.keys.toMutableList()
        // Visits each unordered pair of clusters once, so keys A, B and C give the pairs (A,B),
        // (A,C) and (B,C).
        for (i in 0 until keys.size) {
            val key1 = keys[i]
            val value1 = groupMap[key1] ?: continue
            if (value1.isEmpty()) continue
            for (j in i + 1 until keys.size) {
                val key2 = keys[j]
                val value2 = groupMap[key2] ?: continue
                if (value2.isEmpty()) continue
                // If A has photos 1..10 and B has photos 4..12, the 7 shared photos 4..10 reach
                // the threshold, and each one becomes an image of the new group.
                val intersect = value1.intersect(value2)
                // 两人共同出现的照片不少于7张才建组
                if (intersect.size >= 7) {
                    val doubleGroup = createGroup(key1, key2, currentTime)
                    saveGroup.add(doubleGroup)
                    intersect.forEach {
                        saveImages.add(GroupImageInfo().apply {
                            mMediaId = it.toInt()
                            mGroupServerId = doubleGroup.mGroupServerId
                            mGroupLocalId = doubleGroup.mLocalId
                            mCloudId = FaceDataManager.queryImageServerIdByMediaId(it.toLong())
                        })
                    }
                }
            }
        }
        // Images are written before groups, and each list goes in a single insert call.
        if (saveImages.isNotEmpty()) {
            DefaultLogger.i(TAG, "result images size: ${saveImages.size}")
            GalleryEntityManager.getInstance().insert(saveImages)
        }
        if (saveGroup.isNotEmpty()) {
            DefaultLogger.i(TAG, "result group size: ${saveGroup.size}")
            GalleryEntityManager.getInstance().insert(saveGroup)
        }
    }

    /**
     * Builds an unsaved GroupInfo with type 1 and local flag 1 that holds both people. Each
     * person's server id is looked up from its local id. The name comes from
     * PeopleGroupCreateManager.updateDoubleGroup, and the local id comes from
     * generateGroupId(currentTime).
     */
    fun createGroup(
        localId1: String,
        localId2: String,
        currentTime: Long
    ): GroupInfo {
        val name = PeopleGroupCreateManager.updateDoubleGroup(localId1, localId2)
        val peopleItems = arrayListOf<GroupInfo.PeopleItem>().apply {
            this.add(
                GroupInfo.PeopleItem(
                    localId = localId1,
                    serverId = FaceDataManager.queryGroupServerIdByLocalId(localId1)
                )
            )
            this.add(
                GroupInfo.PeopleItem(
                    localId = localId2,
                    serverId = FaceDataManager.queryGroupServerIdByLocalId(localId2)
                )
            )
        }
        val member = GroupInfo.PeopleMember(
            count = peopleItems.size,
            member = peopleItems
        )
        val newGroup = GroupInfo()
        newGroup.mLocalId = PeopleGroupCreateManager.generateGroupId(currentTime).toString()
        newGroup.mGroupType = 1
        newGroup.mPeoppleMember = member
        newGroup.mLocalFlag = 1
        newGroup.mName = name
        return newGroup
    }

    /**
     * Maps each cluster id to the media it appears in, limited to the given media. Only clusters
     * that have a server id, or a local flag above 0 other than 8, are counted. It returns null
     * when the query yields no cursor.
     */
    fun getCreateGroupData(mediaList: List<String>): MutableMap<String, MutableList<String>>? {
        val sql =
            "select mediaId, groupId FROM FaceInfo WHERE (keyPoint IS NOT NULL AND keyPoint != 'null' AND (faceType != 'PET' OR faceType IS NULL)) AND mediaId in (%s) AND groupId in (select clusterId From FaceClusterInfo where (serverClusterId is not null OR  (localFlag >0 AND localFlag !=8)))"
        // The ids are joined with commas into the IN clause, so [5, 9] becomes "mediaId in (5,9)".
        val queryString = String.format(
            Locale.US,
            sql,
            mediaList.joinToString(separator = ",")
        )
        val cursor: Cursor? = GalleryEntityManager.getInstance().rawQuery(queryString)
        if (cursor == null) {
            return null
        }
        cursor.use {
            val groupDataMap = mutableMapOf<String, MutableList<String>>()
            while (it.moveToNext()) {
                val mediaId = it.getString(0)
                val clusterId = it.getString(1)
                val list = groupDataMap[clusterId] ?: mutableListOf<String>().also {
                    groupDataMap[clusterId] = it
                }
                // Each media id is stored once per cluster, so the size of a list counts distinct
                // photos against the threshold of 7.
                if (!list.contains(mediaId)) {
                    list.add(mediaId!!)
                }
            }
            IoUtils.close(cursor)
            // 只保留照片数不少于7张的人物
            return groupDataMap.filterValues {
                it.size >= 7
            }.toMutableMap()
        }
    }
}
