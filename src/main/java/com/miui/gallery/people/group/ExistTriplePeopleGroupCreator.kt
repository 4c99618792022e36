/*
 * Adds photos to three-person groups that already exist, in the same way the two-person variant
 * does but with three members. Media with exactly three non-pet faces are kept when their cluster
 * has no server id or an all-digit one, and each media's face flag is recorded. Media already in
 * any group are removed. For each three-member group, the photos that show all three members are
 * inserted as GroupImageInfo rows under that group's ids, and all rows are written in one batch at
 * the end.
 */
package com.miui.gallery.people.group

import android.database.Cursor
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.util.HashMap

class ExistTriplePeopleGroupCreator : TriplePeopleGroupCreator() {
    companion object {
        const val TAG = "ExistTriplePeopleGroupCreator"
    }

    override fun onSaveResult(list: List<Pair<String, String>>, existList: List<GroupInfo>) {
        if (existList.isNullOrEmpty()) {
            DefaultLogger.w(TAG, "existList is null or empty")
            return
        }
        // The count of 3 keeps media with exactly three non-pet faces. The serverClusterId and
        // faceFlag read come from one of that media's rows, so the filter below checks only that
        // row.
        val cursor =
            GalleryEntityManager.getInstance().rawQuery(
                """
    SELECT fi.mediaId, fci.serverClusterId,fi.faceFlag
    FROM FaceInfo fi
    JOIN FaceClusterInfo fci ON fi.groupId = fci.clusterId
    WHERE (faceType != 'PET' OR faceType IS NULL)
 GROUP by mediaId having count(mediaId) = 3"""
            )
        val imageList = arrayListOf<String>()
        val localFlagMap = HashMap<String, Int>()
        while (cursor != null && cursor.moveToNext()) {
            val serverClusterId = cursor.getString(1)
            // An empty or null server id passes, as does an all-digit one such as "17", while
            // "x17" is skipped.
            if (serverClusterId.isNullOrEmpty() || BasePeopleCreator.serverClusterIdIsIntegerNumber(serverClusterId)) {
                val mediaId = cursor.getString(0)
                val localFlag = cursor.getInt(2)
                imageList.add(mediaId!!)
                // The face flag is stored per media id, so it can later be turned into each
                // image's local flag.
                localFlagMap[mediaId] = localFlag
            }
        }
        IoUtils.close(cursor)

        if (imageList.isEmpty()) {
            return
        }
        // Existing group images are loaded only after at least one candidate is found.
        val allGroupImages =
            GalleryEntityManager.getInstance().query(GroupImageInfo::class.java, null, null)
        val existImageIds: List<String>? = if (allGroupImages.isNotEmpty()) {
            allGroupImages.map {
                it.mMediaId.toString()
            }
        } else {
            null
        }

        // With no grouped images yet, every candidate remains available.
        val availableMediaList = if (existImageIds.isNullOrEmpty()) {
            imageList
        } else {
            val tempList = imageList.toMutableList()
            tempList.removeAll(existImageIds)
            tempList
        }

        if (availableMediaList.isEmpty()) {
            DefaultLogger.w(TAG, "availableMediaList is empty")
            return
        }
        val saveImageList = arrayListOf<GroupImageInfo>()
        existList.forEach { group ->
            val people: List<GroupInfo.PeopleItem>? = group.mPeoppleMember?.member
            // Only groups with exactly three members are extended, and the three members' localIds
            // become the groupId filters.
            if (people?.size == 3) {
                val serverId1: String? = people[0].localId
                val serverId2: String? = people[1].localId
                val serverId3: String? = people[2].localId
                if (!serverId1.isNullOrEmpty() && !serverId2.isNullOrEmpty() && !serverId3.isNullOrEmpty()) {
                    val cursor1: Cursor? =
                        GalleryEntityManager.getInstance().rawQuery(getFormatSql(availableMediaList, serverId1))
                    val mediaList1 = getMediaList(cursor1)
                    IoUtils.close(cursor1)
                    // Any member with no candidate photos rules out a three-way overlap, so the
                    // lookup for this group stops and the next group is tried.
                    if (mediaList1.isNullOrEmpty()) {
                        return@forEach
                    }
                    val cursor2: Cursor? =
                        GalleryEntityManager.getInstance().rawQuery(getFormatSql(availableMediaList, serverId2))
                    val mediaList2 = getMediaList(cursor2)
                    IoUtils.close(cursor2)
                    if (mediaList2.isNullOrEmpty()) {
                        return@forEach
                    }
                    val cursor3: Cursor? =
                        GalleryEntityManager.getInstance().rawQuery(getFormatSql(availableMediaList, serverId3))
                    val mediaList3 = getMediaList(cursor3)
                    IoUtils.close(cursor3)
                    if (mediaList3.isNullOrEmpty()) {
                        return@forEach
                    }
                    // The three-way intersection keeps photos that show every member. For example,
                    // [2,4,6], [4,6,7] and [1,4,6] give 4 and 6.
                    mediaList1.intersect(mediaList2).intersect(mediaList3)
                        .forEach {
                            val images = GroupImageInfo()
                            images.mMediaId = it.toInt()
                            images.mCloudId = FaceDataManager.queryImageServerIdByMediaId(it.toLong())
                            images.mGroupLocalId = group.mLocalId
                            images.mGroupServerId = group.mGroupServerId
                            // Face flags 4 and 8 are carried over, and any other value or a
                            // missing entry becomes 1.
                            images.mLocalFlag = getImageLocalFlag(
                                localFlagMap[images.mMediaId.toString()]
                            )
                            saveImageList.add(images)
                        }
                }
            }

        }
        if (saveImageList.isNotEmpty()) {
            DefaultLogger.i(TAG, "save images ,size: ${saveImageList.size}")
            GalleryEntityManager.getInstance().insert(saveImageList)
        }
    }

    /**
     * Builds the per-member query by inlining the media ids into an IN list and the id unquoted
     * into the groupId match.
     */
    private fun getFormatSql(mediaList: List<String>, id: String) = """
                SELECT mediaId FROM FaceInfo WHERE (keyPoint IS NOT NULL AND keyPoint != 'null' AND (faceType != 'PET' OR faceType IS NULL)) AND mediaId in (${mediaList.joinToString(
        separator = ","
    )}) AND groupId = $id
            """.trimIndent()

}
