/*
 * Finds sets of three face clusters that appear together in at least 7 photos, and saves each such
 * set as a new people group along with the photos it shares. `onSaveResult` gathers photos with
 * exactly three qualifying faces and drops the photos already recorded as `GroupImageInfo`. It
 * then asks `getCreateGroupData` for the photos of each cluster, and checks every triple of
 * clusters for a large enough intersection. `createGroup` builds the `GroupInfo` for each
 * qualifying triple, and both groups and image links are inserted in batches at the end.
 */
package com.miui.gallery.people.group

import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Locale

open class TriplePeopleGroupCreator : BasePeopleCreator() {
    companion object {
        private const val TAG = "TriplePeopleGroupCreator"
    }

    /**
     * Returns cluster id to its distinct media ids, or null when the query returns no cursor. It
     * counts only faces with key points that are not of type PET, belonging to clusters that have
     * a server id or a `localFlag` above 0 other than 8.
     */
    private fun getCreateGroupData(mediaIdList: List<String>): Map<String, MutableList<String>>? {
        var sql = "select mediaId, groupId FROM FaceInfo WHERE (keyPoint IS NOT NULL AND keyPoint != 'null' AND (faceType != 'PET' OR faceType IS NULL)) AND mediaId in (%s) AND groupId in (select clusterId From FaceClusterInfo where (serverClusterId is not null OR  (localFlag >0 AND localFlag !=8)))"
        // The ids are joined unquoted into the IN clause, so ["5","9"] becomes `mediaId in (5,9)`.
        sql = String.format(Locale.US, sql, mediaIdList.joinToString(","))
        GalleryEntityManager.getInstance().rawQuery(sql)?.use { cursor ->
            val mediaIdGroupMap = LinkedHashMap<String, MutableList<String>>()
            while (cursor.moveToNext()) {
                val mediaId = cursor.getString(0)
                val groupId = cursor.getString(1)
                // A photo can hold several faces of the same cluster, each returned as its own
                // row, so each media id is added only once per cluster.
                mediaIdGroupMap.getOrPut(groupId) { mutableListOf() }.apply {
                    if (!contains(mediaId)) {
                        add(mediaId)
                    }
                }
            }
            IoUtils.close(cursor)

            // A cluster with fewer than 7 photos can never share 7 with two others, so it is
            // dropped before the triple search.
            return mediaIdGroupMap.filter { it.value.size >= 7 }.toMutableMap()
        }
        return null
    }

    /**
     * Builds an unsaved group from three cluster local ids. The name comes from
     * `PeopleGroupCreateManager.updateThirdGroup`, and each member pairs a local id with the
     * server id returned by `FaceDataManager`.
     */
    fun createGroup(
        localGroupId1: String,
        localGroupId2: String,
        localGroupId3: String,
        nanoTime: Long
    ): GroupInfo {
        val info = GroupInfo()
        val updateThirdGroup = PeopleGroupCreateManager.updateThirdGroup(
            localGroupId1,
            localGroupId2,
            localGroupId3
        )
        val contactIdList = mutableListOf<GroupInfo.PeopleItem>()
        val person1Id = FaceDataManager.queryGroupServerIdByLocalId(localGroupId1)
        contactIdList.add(GroupInfo.PeopleItem(localGroupId1, person1Id))
        val person2Id = FaceDataManager.queryGroupServerIdByLocalId(localGroupId2)
        contactIdList.add(GroupInfo.PeopleItem(localGroupId2, person2Id))
        val person3Id = FaceDataManager.queryGroupServerIdByLocalId(localGroupId3)
        contactIdList.add(GroupInfo.PeopleItem(localGroupId3, person3Id))

        // Count and list size agree, at 3.
        val member = GroupInfo.PeopleMember(
            contactIdList.size,
            contactIdList
        )

        // The local id is derived from the timestamp passed in by the caller.
        info.mLocalId = PeopleGroupCreateManager.generateGroupId(nanoTime).toString()
        info.mGroupType = 2
        info.mPeoppleMember = member
        info.mLocalFlag = 1
        info.mName = updateThirdGroup
        return info
    }

    //actually create group and insert into db
    override fun onSaveResult(list: List<Pair<String, String>>, existList: List<GroupInfo>) {
        // Keeps only photos with exactly three qualifying faces, using the same face filter as
        // `getCreateGroupData`.
        var sql =
            "select mediaId from FaceInfo WHERE (keyPoint IS NOT NULL AND keyPoint != 'null' AND (faceType != 'PET' OR faceType IS NULL)) GROUP by mediaId having count(mediaId) = 3"
        var cursor = GalleryEntityManager.getInstance().rawQuery(sql)
        var availableMediaList = getMediaList(cursor)
        IoUtils.close(cursor)
        if(availableMediaList.isNullOrEmpty()){
            return
        }

        //获取已经处理过的图片列表, 然后从中剔除
        val processedImages = GalleryEntityManager.getInstance().query(
            GroupImageInfo::class.java,
            null,
            null)
        // A null selection returns every stored `GroupImageInfo`. Their integer media ids are
        // turned into strings so they match the query results.
        if (processedImages.isNotEmpty()) {
            availableMediaList.removeAll(processedImages.map { it.mMediaId.toString() })
        }
        if(availableMediaList.isNullOrEmpty()){
            DefaultLogger.w(TAG, "availableMediaList is empty")
            return
        }
        val mediaIdGroupMap = getCreateGroupData(availableMediaList)
        // At least three clusters are needed to form a single triple.
        if (mediaIdGroupMap.isNullOrEmpty() || mediaIdGroupMap.size < 3) {
            DefaultLogger.w(TAG, "createGroupData is null or size is less than 3")
            return
        }
        // A single timestamp is taken per run and passed to every `createGroup` call.
        val nanoTime = System.nanoTime()

        // 筛选三者之间至少有 7 张相同图片的组合
        // 0 <= i < N
        // j in [i+1, N)
        // k in [j+1, N)
        val groupInfos = mutableListOf<GroupInfo>()
        val groupImages = mutableListOf<GroupImageInfo>()
        val groupIds = mediaIdGroupMap.keys.toMutableList()
        // Indices keep i < j < k, so each unordered triple is checked once. With N clusters that
        // is N·(N−1)·(N−2)/6 checks; for example, N = 5 gives 10.
        for (i in 0 until groupIds.size) {
            val groupId1 = groupIds[i]
            val groupImages1 = mediaIdGroupMap[groupId1]
            if (groupImages1.isNullOrEmpty()) {
                continue
            }
            for (j in i + 1 until groupIds.size) {
                val groupId2 = groupIds[j]
                val groupImages2 = mediaIdGroupMap[groupId2]
                if (groupImages2.isNullOrEmpty()) {
                    continue
                }
                for (k in j + 1 until groupIds.size) {
                    val groupId3 = groupIds[k]
                    val groupImages3 = mediaIdGroupMap[groupId3]
                    if (groupImages3.isNullOrEmpty()) {
                        continue
                    }
                    // 有3张脸的图片
                    val sameImages = groupImages1.intersect(groupImages2).intersect(groupImages3)
                    if (sameImages.size >= 7) {
                        val info = createGroup(groupId1, groupId2, groupId3, nanoTime)
                        groupInfos.add(info)
                        sameImages.forEach { imageId ->
                            GroupImageInfo().apply {
                                // `toInt()` throws NumberFormatException if a media id is not
                                // numeric.
                                mMediaId = imageId.toInt()
                                mGroupServerId = info.mGroupServerId
                                // Each shared photo is linked to the new group through its local
                                // id.
                                mGroupLocalId = info.mLocalId
                                mCloudId =
                                    FaceDataManager.queryImageServerIdByMediaId(imageId.toLong())
                            }.also { groupImages.add(it) }
                        }
                    }
                }
            }
        }

        // Writes happen only after the loop, in batches. A run where no triple qualifies writes
        // nothing.
        if (groupImages.isNotEmpty()) {
            DefaultLogger.i(TAG, "result images size: ${groupImages.size}")
            GalleryEntityManager.getInstance().insert(groupImages)
        }
        if (groupInfos.isNotEmpty()) {
            DefaultLogger.i(TAG, "result group size: ${groupInfos.size}")
            GalleryEntityManager.getInstance().insert(groupInfos)
        }
    }
}
