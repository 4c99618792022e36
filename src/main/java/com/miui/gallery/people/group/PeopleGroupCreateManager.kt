/*
 * Keeps people groups of two or three face clusters up to date. It runs the registered creators,
 * picks a cover image for each group, regenerates default names, and rewrites membership and names
 * when people are renamed, merged or removed. Cover choice takes one of two paths. If the AI core
 * supports the IAA crop algorithm, the cover is the member image with the highest IAA score.
 * Otherwise stored covers are checked and broken ones are handed to LocalFaceCoverManager. Name
 * and membership edits are collected as ContentProviderOperation lists, applied in one batch by
 * executeBatchOperations, and then announced per group by notifyGroupUpdates. All state is the
 * companion's creator and strategy lists, filled once at class load.
 */
package com.miui.gallery.people.group

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.bus.GalleryPersistEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.PeopleOperationRecordManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater
import com.miui.gallery.gallerywidget.common.WidgetAlbumType
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.facecover.CoverImageScoreStrategy
import com.miui.gallery.provider.facecover.LocalFaceCoverManager
import com.miui.gallery.provider.peoplecover.BaseStrategy
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger

/**
 * Every member sits in the companion object, so callers use the class name and never need an
 * instance.
 */
class PeopleGroupCreateManager {

    companion object {
        private const val TAG = "PeopleGroupCreator"

        /**
         * createGroup walks this list in insertion order: existing double, existing triple, new
         * double, then new triple.
         */
        private val creatorList = ArrayList<IGroupCreator>()
        private val coverStrategies = ArrayList<BaseStrategy>()

        /**
         * Runs once, when the companion is first loaded, so both lists are filled before any
         * method can read them.
         */
        init {
            creatorList.apply {
                add(ExistDoublePeopleGroupCreator())
                add(ExistTriplePeopleGroupCreator())
                add(DoublePeopleGroupCreator())
                add(TriplePeopleGroupCreator())
            }

            coverStrategies.apply {
                add(
                    CoverImageScoreStrategy(8)
                )
            }
        }

        /**
         * Runs the raw SQL and maps each row with GroupInfo.fromCursor. A null cursor gives an
         * empty list. If a row throws, the rows read so far are kept, the stack trace is printed,
         * and the cursor is still closed.
         */
        fun getExistGroups(querySql: String): List<GroupInfo> {
            val cursor: Cursor? = GalleryEntityManager.getInstance().rawQuery(querySql)

            val groups = mutableListOf<GroupInfo>()
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            val groupInfo = GroupInfo.fromCursor(cursor)
                            groups.add(groupInfo)
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor.close()
                }
            }
            return groups
        }

        /**
         * First cover path. It loads groups that have image rows and drops covers whose face is
         * gone, marking their image rows. It then maps each group to a cover it holds and checks
         * which covers still exist in the Cloud table. Every group whose stored cover fails one of
         * these checks gets a default cover from LocalFaceCoverManager.
         */
        private fun chooseGroupCover() {
            val existGroups =
                getExistGroups("select * from GroupInfo where localId in (select localGroupId from GroupImageInfo GROUP by localGroupId having count(localGroupId) > 0)")
            val sortedGroups = existGroups.filter {
                // A null cover and the string "0" are both treated as no cover set.
                it.mGroupCoverMediaId != null && it.mGroupCoverMediaId != "0"
            }
            var coverMediaIds =
                sortedGroups.mapNotNull { it.mGroupCoverMediaId }

            val faceInfoList = GalleryEntityManager.getInstance()
                .query(
                    FaceInfo::class.java,
                    "mediaId IN (${TextUtils.join(",", coverMediaIds)})",
                    null
                )
            //封面mediaId对应的faceId==-1的表示人物已被删除，清除封面
            val validCoverIds = faceInfoList.filter {
                // A cover media with no FaceInfo row never reaches validCoverIds, so it is treated
                // like one with faceId -1. Example: covers [10, 20], with FaceInfo for 10 (faceId
                // 5) and 20 (faceId -1), give valid [10] and deleteCoverList [20].
                it != null && it.faceId != -1L
            }.map { it.mediaId.toString() }
            val deleteCoverList = coverMediaIds.filter {
                !validCoverIds.contains(it)
            }

            if (deleteCoverList.isNotEmpty()) {
                val values = ContentValues()
                // The selection matches on mediaId alone, so localFlag 4 is set on that media's
                // image rows in every group, not only the group using it as cover.
                values.put("localFlag", 4)
                SafeDBUtil.safeUpdate(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                    values,
                    "mediaId in (${TextUtils.join(",", deleteCoverList)})",
                    null
                )

                // Dropped covers leave the list so the two queries below only look at covers that
                // survived the face check.
                coverMediaIds = coverMediaIds.filter {
                    !deleteCoverList.contains(it)
                }
            }

            // Maps localGroupId to a mediaId found among the surviving covers. Values are kept as
            // strings so they compare directly with mGroupCoverMediaId.
            val groupCurrentCover = HashMap<String, String>()
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                arrayOf(
                    "localGroupId",
                    "mediaId"
                ),
                "mediaId IN (${TextUtils.join(",", coverMediaIds)})",
                null,
                null
            ) { it ->
                try {
                    if (it != null && it.moveToFirst()) {
                        do {
                            val localGroupId = it.getString(0)
                            val mediaId = it.getString(1)
                            // Inside Kotlin's do-while, continue jumps to the condition, so
                            // moveToNext still runs and the earlier entry stays. Example: group
                            // "7" has rows for media 10 and then 20. If group 7's cover is 20, the
                            // second row replaces 10. If its cover is 30, an error is logged and
                            // 10 stays.
                            if (groupCurrentCover.containsKey(localGroupId)) {
                                //同一分组重复出现时，仅当该mediaId是此分组记录的封面才覆盖
                                val sameCoverList =
                                    existGroups.filter { info ->
                                        info.mGroupCoverMediaId.toString() == mediaId
                                    }
                                if (!sameCoverList.map { groupInfo -> groupInfo.mLocalId }
                                        .contains(localGroupId)) {
                                    DefaultLogger.e(
                                        TAG,
                                        "group true $localGroupId has dirty data"
                                    )
                                    continue
                                }
                            }
                            groupCurrentCover[localGroupId] = mediaId
                        } while (it.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    it?.close()
                }
            }

            // Despite its name, this collects the cover ids that still have a row in the Cloud
            // table. A cover missing from this list is the one treated as gone below.
            val allDeleteCover = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf(
                    "_id"
                ),
                "_id IN (" + TextUtils.join(",", coverMediaIds) + ")",
                null,
                null
            ) {
                val list = ArrayList<String>()
                try {
                    // count is checked before moveToFirst, so an empty result skips the loop and
                    // returns an empty list.
                    if (it != null && it.count > 0) {
                        it.moveToFirst()
                        do {
                            list.add(it.getString(0))
                        } while (it.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    it?.close()
                }
                return@safeQuery list
            } as List<String>?

            val updateList = mutableListOf<String>()
            // A group ends up in updateList in any of four cases. It has no cover. Its cover has
            // no Cloud row. No group maps to its cover. Or the first map entry holding that cover
            // belongs to another group. Example: group "4" with cover 10, where the map holds {"9"
            // -> 10}, is queued.
            existGroups.forEach { group ->
                if (group.mGroupCoverMediaId != null && group.mGroupCoverMediaId != "0") {
                    // Covers that do have a Cloud row go on to the ownership checks that follow.
                    if (!allDeleteCover!!.contains(group.mGroupCoverMediaId)) {
                        updateList.add(group.mLocalId.toString())
                    } else if (!groupCurrentCover.containsValue(group.mGroupCoverMediaId)) {
                        updateList.add(group.mLocalId.toString())
                    } else {
                        // 只看第一条以该封面为mediaId的记录
                        for ((localGroupId, mediaId) in groupCurrentCover) {
                            // The first matching entry comes from HashMap iteration order, which
                            // is not insertion order. The loop stops at that entry whether or not
                            // the group is queued.
                            if (mediaId == group.mGroupCoverMediaId) {
                                if (localGroupId.isNullOrEmpty() || localGroupId != group.mLocalId) {
                                    updateList.add(group.mLocalId.toString())
                                }
                                break
                            }
                        }
                    }
                } else {
                    updateList.add(group.mLocalId.toString())
                }
            }

            updateList.forEach {
                // Each queued localId is turned into a Long and gets its default cover chosen one
                // group at a time. Groups that are not queued keep their stored cover.
                LocalFaceCoverManager.chooseDefaultCoverForGroup(it.toLong())
            }
        }

        /**
         * Second cover path. Groups marked as manually changed in their operation record are
         * skipped. It returns early when no group qualifies or no usable image rows exist. For the
         * rest, it compares the cover each group holds now with its best IAA image, and
         * processGroupChangeCover writes any difference.
         */
        private fun chooseGroupCoverByIaaCrop() {
            val existGroups =
                getExistGroups("select * from GroupInfo where localId in (select localGroupId from GroupImageInfo GROUP by localGroupId having count(localGroupId) > 0)")
            val itemNotManuallyUpdateCover = existGroups.filter {
                !PeopleOperationRecordManager.isManualChangeCover(it.mOperationRecordFlag)
            }

            if (itemNotManuallyUpdateCover.isEmpty()) {
                DefaultLogger.d(TAG, "chooseGroupCoverByIaaCrop: groupInfoList is empty")
                return
            }
            // Image lists come only from the groups not changed by hand, so a manual cover is
            // never replaced here.
            val groupImageInfo = getGroupImageInfo(itemNotManuallyUpdateCover)

            if (groupImageInfo.isEmpty()) {
                DefaultLogger.d(TAG, "chooseGroupCoverByIaaCrop: groupImageInfos is empty")
                return
            }

            val sortedGroups = itemNotManuallyUpdateCover.filter {
                it.mGroupCoverMediaId != null && it.mGroupCoverMediaId != "0"
            }
            var coverMediaIds =
                sortedGroups.mapNotNull { it.mGroupCoverMediaId }
            DefaultLogger.d(TAG, "chooseGroupCoverByIaaCrop: mediaIdList: ${coverMediaIds.joinToString(",")}")
            // Builds the same group-to-held-cover map as chooseGroupCover, but with Long values so
            // it can be compared with the IAA picks.
            val groupCurrentCover = getCurrentGroupCover(itemNotManuallyUpdateCover, coverMediaIds)

            groupCurrentCover.forEach {
                DefaultLogger.d(TAG, "chooseGroupCoverByIaaCrop groupCurrentCover: ${it.key} ${it.value}")
            }

            val groupCoverByImageIaa = getGroupCoverByImageIaa(itemNotManuallyUpdateCover, groupImageInfo)
            processGroupChangeCover(itemNotManuallyUpdateCover, groupCoverByImageIaa, groupCurrentCover)
        }

        /**
         * Writes a new cover only for groups that have an IAA pick. The write happens when the
         * stored cover is null or "0", the group is missing from the held-cover map, or the held
         * cover differs from the pick. Example: stored 10, held 10, pick 42 gives a write of 42.
         * If the pick is 10, nothing is written.
         */
        private fun processGroupChangeCover(itemNotManuallyUpdateCover: List<GroupInfo>,
                groupCoverByImageIaa: Map<String, Long>,
                groupCurrentCover: Map<String, Long>) {
            itemNotManuallyUpdateCover.forEach {
                val groupId = it.mLocalId
                if (!groupId.isNullOrEmpty() && groupCoverByImageIaa.containsKey(groupId)) {
                    if (it.mGroupCoverMediaId == null || it.mGroupCoverMediaId == "0" ||
                        (!groupCurrentCover.containsKey(groupId) || groupCurrentCover[groupId] != groupCoverByImageIaa[groupId])) {
                        DefaultLogger.i(TAG, "processGroupChangeCover updateGroupCover groupId: $groupId, oldCover: ${it.mGroupCoverMediaId}, " +
                                "newCover: ${groupCoverByImageIaa[groupId].toString()}")
                        // The !! holds because the enclosing check already confirmed that
                        // groupCoverByImageIaa has this key.
                        updateGroupCoverById(groupId, groupCoverByImageIaa[groupId]!!)
                    }
                }
            }
        }

        /**
         * Groups the mediaIds of each listed group, skipping image rows whose localFlag is 4 or 8.
         * That includes rows flagged 4 by chooseGroupCover. An empty input returns without
         * querying.
         */
        private fun getGroupImageInfo(list: List<GroupInfo>): Map<String, List<Long>> {
            if (list.isEmpty()) {
                return emptyMap()
            }
            val groupLocalIds = list.map { it.mLocalId.toString() }

            val selection = "(localFlag != 4 AND localFlag != 8 ) AND localGroupId IN (" +
                    TextUtils.join(",", groupLocalIds) + ")"
            DefaultLogger.i(TAG, "getGroupImageInfo: selection: $selection")

            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                arrayOf(
                    "localGroupId",
                    "mediaId"
                ),
                selection,
                null,
                null
            ) { it ->
                val groupImageInfos = HashMap<String, MutableList<Long>>()
                try {
                    DefaultLogger.i(TAG, "getGroupImageInfo: cursor.count: ${it?.count}")
                    if (it != null && it.moveToFirst()) {
                        do {
                            val localGroupId = it.getString(0)
                            val mediaId = it.getLong(1)
                            // Appends to the group's list, or starts a new one the first time that
                            // localGroupId is seen.
                            if (groupImageInfos.containsKey(localGroupId)) {
                                groupImageInfos[localGroupId]?.add(mediaId)
                            } else {
                                groupImageInfos[localGroupId] = mutableListOf(mediaId)
                            }
                        } while (it.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    it?.close()
                }
                return@safeQuery groupImageInfos
            } as Map<String, List<Long>>
        }

        /**
         * Empty groups or an empty cover list return an empty map without querying. If the cursor
         * handling throws, the map stays empty, so every group counts as having no held cover and
         * gets its IAA pick written.
         */
        private fun getCurrentGroupCover(groupInfoList: List<GroupInfo>,
                coverMediaIds: List<String>): Map<String, Long> {
            if (groupInfoList.isEmpty() || coverMediaIds.isEmpty()) {
                return emptyMap()
            }

            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                arrayOf(
                    "localGroupId",
                    "mediaId"
                ),
                "mediaId IN (${TextUtils.join(",", coverMediaIds)})",
                null,
                null
            ) { it ->
                var groupCurrentCover = HashMap<String, Long>()
                try {
                    // processGroupCoverFromCursor closes the cursor itself and has no catch, so
                    // its exceptions reach the catch here.
                    groupCurrentCover = processGroupCoverFromCursor(it, groupInfoList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return@safeQuery groupCurrentCover
            } as Map<String, Long>
        }

        /**
         * Applies the same dirty-data rule as the loop in chooseGroupCover. The first row for a
         * group is kept. A later row replaces it only when this mediaId equals that group's
         * recorded cover; otherwise an error is logged and the row is skipped. The cursor is
         * closed in finally.
         */
        private fun processGroupCoverFromCursor(it: Cursor?,
                groupInfoList: List<GroupInfo?>): HashMap<String, Long> {
            val groupCurrentCover = HashMap<String, Long>()
            if (groupInfoList.isNotEmpty() && it != null) {
                try {
                    if (it.moveToFirst()) {
                        do {
                            val localGroupId = it.getString(0)
                            val mediaId = it.getLong(1)
                            if (groupCurrentCover.containsKey(localGroupId)) {
                                // TextUtils.equals compares the string cover with the Long mediaId
                                // turned into text, so 10 matches "10".
                                val sameCoverList = groupInfoList.filter { info ->
                                    TextUtils.equals(info?.mGroupCoverMediaId, mediaId.toString())
                                }
                                if (!sameCoverList.map { groupInfo -> groupInfo?.mLocalId }
                                        .contains(localGroupId)) {
                                    DefaultLogger.e(
                                        TAG, "group true $localGroupId has dirty data")
                                    continue
                                }
                            }
                            groupCurrentCover[localGroupId] = mediaId
                        } while (it.moveToNext())
                    }
                } finally {
                    it.close()
                }
            }
            return groupCurrentCover
        }

        /**
         * Picks one media id per group. Groups with no valid images get no entry. If PreferUtil
         * returns no crops, the pick is the first valid id. Otherwise it is the crop key with the
         * highest mIaaScore. A best key of zero or less leaves the group out, so
         * processGroupChangeCover leaves it unchanged.
         */
        private fun getGroupCoverByImageIaa(groupInfoList: List<GroupInfo>?,
                groupImageInfos: Map<String, List<Long>>?): Map<String, Long> {
            val groupCurrentCover = HashMap<String, Long>()
            if (groupInfoList.isNullOrEmpty() || groupImageInfos.isNullOrEmpty()) {
                DefaultLogger.i(TAG, "getGroupCoverByImageIaa groupInfoList is empty")
                return emptyMap()
            }

            val groupLocalIds = groupInfoList.filter {
                // Null or empty localIds are dropped by the filter, so the mapNotNull that follows
                // only unwraps the String type.
                it.mLocalId?.isNotEmpty() ?: return@filter false
            }.mapNotNull { it.mLocalId }
            for (groupLocalId in groupLocalIds) {
                DefaultLogger.i(TAG, "getGroupCoverByImageIaa groupLocalId: $groupLocalId")
                // A group with no image rows gives a null list here, and filterValidImage turns
                // that into an empty list.
                val mediaIds = groupImageInfos[groupLocalId]

                val filtered = filterValidImage(mediaIds)
                if (filtered.isNotEmpty()) {
                    val crops = PreferUtil.getImageIaaCropByIds(filtered, false, true)
                    if (crops.isNullOrEmpty()) {
                        // The fallback is the first id in the order the Cloud query returned, not
                        // the order of the image rows.
                        groupCurrentCover[groupLocalId] = filtered[0]
                        continue
                    }
                    //取iaa最高分
                    val topIaa = crops.maxByOrNull { it.value.mIaaScore }?.key
                    // The crop map's keys are used as media ids, so the key with the best score
                    // becomes the cover.
                    if (topIaa != null && topIaa > 0) {
                        groupCurrentCover[groupLocalId] = topIaa
                    }
                }
            }
            return groupCurrentCover
        }

        /**
         * Keeps the ids whose Cloud row passes the localFlag rule. Rows pass when localFlag is
         * null, or not one of 11, 0, -1, 2, 15, or 0 with serverStatus 'custom' or 'recovery'. Ids
         * with no Cloud row drop out, and null or empty input returns without querying.
         */
        private fun filterValidImage(mediaIds: List<Long>?): List<Long> {
            if (mediaIds.isNullOrEmpty()) {
                return emptyList()
            }

            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf(
                    "_id"
                ),
                "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND _id IN (" +
                        TextUtils.join(",", mediaIds) + ")",
                null,
                null
            ) { cursor ->
                val validMediaIds = ArrayList<Long>()
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            validMediaIds.add(cursor.getLong(0))
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }
                return@safeQuery validMediaIds
            } as List<Long>
        }

        /**
         * Writes only coverMediaId on the GroupInfo row with this localId. It returns true when at
         * least one row changed, and processGroupChangeCover does not read the result.
         */
        private fun updateGroupCoverById(
            groupId: String,
            mediaId: Long
        ): Boolean {
            val groupUpdateValue = ContentValues().apply {
                put("coverMediaId", mediaId)
            }
            return GalleryEntityManager.getInstance()
                .update(
                    GroupInfo::class.java,
                    groupUpdateValue,
                    "localId = \"$groupId\"",
                    null
                ) > 0
        }

        /**
         * Puts wall-clock milliseconds in the high digits and the nanoseconds elapsed since
         * startTime, modulo one million, in the low six. Example: millis 1000 with 2,345,678 ns
         * elapsed gives nanosPart 345,678 and id 1,000,345,678. Two ids made in the same
         * millisecond differ only if their elapsed nanos differ modulo one million.
         */
        fun generateGroupId(startTime: Long): Long {
            val currentMillis = System.currentTimeMillis()
            val nanosPart = (System.nanoTime() - startTime) % 1_000_000
            return currentMillis * 1_000_000 + nanosPart
        }

        /**
         * Returns "" for a null or empty id or when no cluster matches. When several rows match,
         * the faceName of the first row is used.
         */
        fun queryClusterNameById(clusterId: String?): String {
            if (TextUtils.isEmpty(clusterId)) {
                return ""
            }
            val list =
                PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
                    "clusterId =\"" + clusterId + "\"",
                    null,
                    null,
                    null,
                    null
                )
            if (BaseMiscUtil.isValid(list)) {
                return list[0].faceName
            }
            return ""
        }

        /**
         * Creators run first so the cover and name steps see the groups they just wrote. Cover
         * selection is synchronous. updateGroupName is only submitted to a pool, so this returns
         * before names are written.
         */
        fun createGroup() {
            for (creator in creatorList) {
                creator.create()
            }
            if (AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) {
                chooseGroupCoverByIaaCrop()
            } else {
                chooseGroupCover()
            }
            updateGroupName()
        }

        /**
         * Runs on the people operation pool. It renames groups that have members and still carry
         * an empty or default-looking name. Only groups whose regenerated name differs are written
         * in one batch and then notified.
         */
        private fun updateGroupName() {
            ThreadManager.getPeopleOperationPool().submit {
                val groupInfos = queryGroupsWithPeople() ?: return@submit
                val (defaultPrefix1, defaultPrefix2) = getResourceStrings()

                val updatedGroups = ArrayList<GroupInfo>()
                val batchList = ArrayList<ContentProviderOperation>()
                for (group in groupInfos) {
                    var operation: ContentProviderOperation? = null
                    // createUpdateOperation returns null when the name would not change. Such a
                    // group is neither written nor added to updatedGroups, so it gets no event.
                    if (shouldUpdateDefaultName(group, defaultPrefix1, defaultPrefix2)) {
                        operation = createUpdateOperation(group)
                        operation?.let {
                            updatedGroups.add(group)
                        }
                    }
                    operation?.let { batchList.add(it) }
                }

                // 批量执行数据库操作
                executeBatchOperations(batchList)

                // 批量处理事件通知
                notifyGroupUpdates(updatedGroups)
            }
        }

        /**
         * Rows with localFlag 8 are left out here, as in every group query in this file.
         */
        private fun queryGroupsWithPeople(): List<GroupInfo>? {
            return GalleryEntityManager.getInstance().query(
                GroupInfo::class.java,
                "peopleIdJson IS NOT NULL AND peopleIdJson != '' AND localFlag != 8", null
            )
        }

        /**
         * Formats other_group_name with an empty member name and counts 1 and 2. This gives the
         * text that surrounds the name in a generated name, which shouldUpdateDefaultName then
         * searches for. Quantity 3 picks the plural form used for both strings.
         */
        private fun getResourceStrings(): Pair<String, String> {
            val context = GalleryApp.sGetAndroidContext()
            return context.resources.getQuantityString(R.plurals.other_group_name, 3, "", 1) to
                    context.resources.getQuantityString(R.plurals.other_group_name, 3, "", 2)
        }

        /**
         * True when the name is null or empty. It is also true when operation-record field 2 is
         * not marked and the name contains either default fragment. Field 2 is the flag checked
         * before every automatic name write in this file.
         */
        private fun shouldUpdateDefaultName(group: GroupInfo, defaultPrefix1: String, defaultPrefix2: String): Boolean {
            return group.mName.isNullOrEmpty() ||
                    (!PeopleOperationRecordManager.isFieldOperated(group.mOperationRecordFlag, 2) &&
                            (group.mName?.contains(defaultPrefix2) == true || group.mName?.contains(defaultPrefix1) == true))
        }

        private fun createUpdateOperation(group: GroupInfo): ContentProviderOperation? {
            val newName = createGroupName(group)
            // Leaving out an unchanged name avoids a useless write and a needless event.
            if (TextUtils.equals(newName, group.mName)) return null
            return ContentProviderOperation.newUpdate(GalleryContract.GroupInfo.GROUPS_URI)
                .withValue("groupName", newName)
                .withSelection("_id=?", arrayOf(group.id))
                .withYieldAllowed(true)
                .build()
        }

        /**
         * Both names present gives two_group_name with both names. Both empty gives "". With one
         * name, the result is other_group_name at quantity 2 with that name and count 1. Example:
         * "Ann" and "" give the "Ann plus 1 other" form.
         */
        fun updateDoubleGroup(firstMemberId: String, secondMemberId: String) : String {
            val firstMemberName: String = queryClusterNameById(firstMemberId)
            val secondMemberName = queryClusterNameById(secondMemberId)
            val isFirstMemberEmpty = TextUtils.isEmpty(firstMemberName)
            val isSecondMemberEmpty = TextUtils.isEmpty(secondMemberName)
            return if (!isFirstMemberEmpty && !isSecondMemberEmpty) {
                // 两个成员都有名字，拼接名字
                GalleryApp.sGetAndroidContext().getString(
                    R.string.two_group_name,
                    firstMemberName,
                    secondMemberName
                )
            } else if (isFirstMemberEmpty && isSecondMemberEmpty) {
                // 两个成员名字都为空，返回空字符串
                ""
            } else {
                // 只有一个成员有名字，设置群名称为该名字 + 其他1人
                val memberId = if (isFirstMemberEmpty) secondMemberName else firstMemberName
                // Despite its name, memberId holds the present member's name, not an id.
                GalleryApp.sGetAndroidContext().resources.getQuantityString(
                    R.plurals.other_group_name,
                    2,
                    memberId,
                    1
                )
            }
        }

        // 策略：三个名字都非空时全部拼接；若有两个名字，设置为 A, B + (1)；若只有一个名字，设置群名称为“A + 其他(2)”；若三个都为空，返回空字符串。
        fun updateThirdGroup(firstMemberId: String, secondMemberId: String, thirdMemberId: String): String {
            val firstMemberName: String = queryClusterNameById(firstMemberId)
            val secondMemberName = queryClusterNameById(secondMemberId)
            val thirdMemberName = queryClusterNameById(thirdMemberId)
            val isFirstMemberEmpty = TextUtils.isEmpty(firstMemberName)
            val isSecondMemberEmpty = TextUtils.isEmpty(secondMemberName)
            val isThirdMemberEmpty = TextUtils.isEmpty(thirdMemberName)
            // Exactly one branch below assigns groupName, so it is always set before the return.
            var groupName: String

            // The checks run in order: all empty, all three named, then the pairs (1,2), (1,3) and
            // (2,3). So the final else always has exactly one name. Example: "", "Bo", "Cy" reach
            // the (2,3) pair and give other_two_group_name with Bo, Cy and 1.
            if (isFirstMemberEmpty && isSecondMemberEmpty && isThirdMemberEmpty) {
                // 三个成员名字都为空，返回空字符串
                groupName = ""
            } else if (!isFirstMemberEmpty && !isSecondMemberEmpty && !isThirdMemberEmpty) {
                // 三个成员都有名字，拼接名字
                groupName = GalleryApp.sGetAndroidContext().getString(
                    R.string.other_three_group_name,
                    firstMemberName, secondMemberName, thirdMemberName
                )
            } else if (!isFirstMemberEmpty && !isSecondMemberEmpty) {
                // 两个成员有名字，设置为 A, B + (1)
                groupName = GalleryApp.sGetAndroidContext().getString(
                    R.string.other_two_group_name,
                    firstMemberName, secondMemberName, 1
                )
            } else if (!isFirstMemberEmpty && !isThirdMemberEmpty) {
                // 两个成员有名字，设置为 A, B + (1)
                groupName = GalleryApp.sGetAndroidContext().getString(
                    R.string.other_two_group_name,
                    firstMemberName, thirdMemberName, 1
                )
            } else if (!isSecondMemberEmpty && !isThirdMemberEmpty) {
                // 两个成员有名字，设置为 A, B + (1)
                groupName = GalleryApp.sGetAndroidContext().getString(
                    R.string.other_two_group_name,
                    secondMemberName, thirdMemberName, 1
                )
            } else {
                // 只有一个成员有名字，设置群名称为该名字 + 其他(2)
                var memberId = ""
                // The single present name is chosen in member order, first to third.
                if (!isFirstMemberEmpty) {
                    memberId = firstMemberName
                } else if (!isSecondMemberEmpty) {
                    memberId = secondMemberName
                } else {
                    memberId = thirdMemberName
                }
                // Count 2 here stands for the two unnamed members. updateDoubleGroup passes 1 for
                // its single unnamed member.
                groupName = GalleryApp.sGetAndroidContext().resources.getQuantityString(
                    R.plurals.other_group_name,
                    2,
                    memberId,
                    2
                )
            }

            return groupName
        }

        /**
         * 创建人物分组名称
         *
         * @param groupInfo 人物分组信息
         * @return 人物分组名称
         */
        fun createGroupName(groupInfo: GroupInfo): String {
            // Null member info or fewer than two members gives an empty name.
            val member = groupInfo.mPeoppleMember?.member ?: return ""
            if (member.size < 2) {
                return ""
            }

            val count = groupInfo.mPeoppleMember?.count
            // Only a count of exactly 3 takes the three-member path. Any other count, including
            // null, names the group from its first two members.
            return if (count == 3) {
                updateThirdGroup(member[0].localId.orEmpty(), member[1].localId.orEmpty(), member[2].localId.orEmpty())
            } else {
                updateDoubleGroup(member[0].localId.orEmpty(), member[1].localId.orEmpty())
            }
        }

        /**
         * 修改人物分组名称
         *
         * @param faceClusterId 人物 ID
         */
        fun modifyGroupName(faceClusterId: String?) {
            // Null or empty ids, or a null query result, end here without any write or event.
            val groupList = queryGroupsContainingCluster(faceClusterId) ?: return
            // Groups whose operation record marks field 2 keep their current name.
            val filteredGroups = groupList.filter { group ->
                !PeopleOperationRecordManager.isFieldOperated(
                    group.mOperationRecordFlag,
                    2
                )
            }
            if (filteredGroups.isEmpty()) return

            // Unlike updateGroupName, every remaining group is written even if its name is
            // unchanged, and its clientModifyTime is set to now.
            val batchList = filteredGroups.map { group -> createGroupModifyOperation(group) }
            executeBatchOperations(batchList)

            val updateGroupIdList = mutableListOf<String>()
            filteredGroups.forEach { group ->
                group.mLocalId?.let { updateGroupIdList.add(it) }
            }
            if (updateGroupIdList.isNotEmpty()) {
                // The widget refresh is posted to the work handler after the batch has run on the
                // calling thread.
                ThreadManager.getWorkHandler().post {
                    MamlWidgetUpdater.refreshCollectionWidgetByAlbum(
                        WidgetAlbumType.PEOPLE_GROUP,
                        updateGroupIdList,
                        "people_group_rename"
                    )
                }
            }
            notifyGroupUpdates(filteredGroups)
        }

        /**
         * The LIKE pattern includes the closing quote, so id "1" matches "localId":"1" but not
         * "localId":"12". Rows with localFlag 8 are left out.
         */
        private fun queryGroupsContainingCluster(faceClusterId: String?): List<GroupInfo>? {
            if (faceClusterId.isNullOrEmpty()) return null
            val selection =
                "peopleIdJson IS NOT NULL AND " + "peopleIdJson LIKE '%\"localId\":\"$faceClusterId\"%'" +
                        " AND localFlag != 8"
            return GalleryEntityManager.getInstance().query(
                GroupInfo::class.java,
                selection,
                null
            )
        }

        private fun createGroupModifyOperation(group: GroupInfo): ContentProviderOperation {
            val builder = ContentProviderOperation.newUpdate(GalleryContract.GroupInfo.GROUPS_URI)
            // Groups that FaceDataManager reports as server groups also get localFlag 128 in the
            // same update.
            if (FaceDataManager.groupIsServer(group)) {
                builder.withValue(
                    "localFlag", 128
                )
            }
            return builder.withValue(
                "groupName", createGroupName(group)
            ).withValue(
                "clientModifyTime", System.currentTimeMillis()
            ).withSelection(
                "_id=?", arrayOf(group.id)
            ).withYieldAllowed(true).build()
        }

        /**
         * Handles two clusters becoming one in two passes. The first pass covers groups holding
         * the target but not the removed cluster. The second covers groups holding both. Both
         * passes add to one operation list, which is applied once before every changed group is
         * notified. A null target or removed cluster becomes "" for ids and null for names.
         */
        fun mergePeopleUpdateGroupName(target: FaceClusterInfo?, removed: FaceClusterInfo?) {
            val batchList = ArrayList<ContentProviderOperation>()
            val targetId = target?.let { it.clusterId.toString() } ?: ""
            val targetServerClusterId = target?.serverClusterId ?: ""
            val targetName = target?.faceName
            val removeClusterId = removed?.let { it.clusterId.toString() } ?: ""
            val removeServerClusterId = removed?.serverClusterId ?: ""
            val removeName = removed?.faceName
            val updatedGroups = ArrayList<GroupInfo>()

            handleNonMergedGroups(
                targetName, removeName, targetId, removeClusterId,
                targetServerClusterId, removeServerClusterId, batchList, updatedGroups
            )
            // target?.faceName and removed?.faceName are the same values as targetName and
            // removeName.
            handleMergedGroups(
                target?.faceName, removed?.faceName,
                targetId, removeClusterId, batchList, updatedGroups
            )

            executeBatchOperations(batchList)
            notifyGroupUpdates(updatedGroups)
        }

        /**
         * Drops the member whose localId is removeClusterId and sets the count to 2. It changes
         * the group object in memory and returns one update built from it.
         */
        private fun handleThreePeopleGroup(
            group: GroupInfo,
            removeClusterId: String
        ): List<ContentProviderOperation> {
            val members = group.mPeoppleMember?.member ?: return emptyList()
            val remainMembers = members.filter { it.localId != removeClusterId }
            group.mPeoppleMember = group.mPeoppleMember?.copy(
                count = 2,
                member = remainMembers
            )
            return listOf(createGroupUpdateOperation(group))
        }

        /**
         * Touches only groups that hold the target and not the removed cluster. Nothing changes
         * when the target has a name and the removed cluster has none. Otherwise the target member
         * takes the removed cluster's ids. If an identical group already exists, the images are
         * folded into it instead of writing this group.
         */
        private fun handleNonMergedGroups(
            targetName: String?,
            removeName: String?,
            targetId: String,
            removeId: String,
            targetServerId: String,
            removeServerId: String,
            batchList: MutableList<ContentProviderOperation>,
            updatedGroups: MutableList<GroupInfo>
        ) {
            val selection = buildSelection(targetId, removeId, false)
            val groups = queryGroups(selection) ?: return

            for (group in groups) {
                val memberInfo = group.mPeoppleMember ?: continue

                // The guard is the reverse of handleMergedGroups' rule, where a named target and
                // unnamed removed cluster keep the target.
                if (targetName.isNullOrEmpty() || (!removeName.isNullOrEmpty())) {
                    updateMemberInfo(memberInfo, targetId, removeId, removeServerId)
                    // The duplicate check compares the edited in-memory membership with groups
                    // already stored with removeId. This group's stored row still holds the
                    // target, so it cannot match itself.
                    val mergePerson = checkDuplicateGroup(group, removeId)
                    if (!mergePerson.isNullOrEmpty()) {
                        // Puts the target ids back so the in-memory group matches its stored row
                        // before its images move and it is removed.
                        updateMemberInfo(memberInfo, removeId, targetId, targetServerId)
                        val isNeedUpdate = mergeGroupImageInfo(group, mergePerson)
                        if (isNeedUpdate) {
                            FaceDataManager.removeGroupIfNeed(group, true, true)
                        }
                        continue
                    }

                    // The operation is built from the already edited membership, so the new
                    // peopleIdJson and name include removeId.
                    batchList += createMergeUpdateOperation(group)
                    updatedGroups += group
                }
            }
        }

        /**
         * Moves this group's image rows to mergePerson's group, except media that group already
         * holds. Example: the duplicate holds media 1 and 2 and this group holds 2 and 3, so only
         * the row for 3 moves. It returns true when at least one row moved.
         */
        private fun mergeGroupImageInfo(
            group: GroupInfo,
            mergePerson: String
        ): Boolean {
            val localGroupId = PeopleDBUtils.queryGroupCollection(mergePerson)
            if (localGroupId.isEmpty()) {
                return false
            }
            val mediaIds = localGroupId.map {
                it.mMediaId
            }
            if (mediaIds.isEmpty()) {
                return false
            }
            DefaultLogger.d(TAG, "mediaList:$mediaIds")

            val updateValues = ContentValues().apply {
                put("localGroupId", mergePerson)
            }

            // The source group's localId is bound as the ? argument, and the duplicate's media ids
            // go into the NOT IN list.
            val selection = "localGroupId=? AND mediaId " +
                    "NOT IN (" + TextUtils.join(",", mediaIds) + ")"
            return GalleryEntityManager.getInstance().update(
                GroupImageInfo::class.java,
                updateValues,
                selection,
                arrayOf(group.mLocalId)
            ) != 0
        }

        /**
         * Handles groups that hold both clusters. Three-member groups drop one of the two and are
         * written and notified. Any other group is handed straight to
         * FaceDataManager.removeGroupIfNeed.
         */
        private fun handleMergedGroups(
            targetName: String?,
            removeName: String?,
            targetId: String,
            removeId: String,
            batchList: MutableList<ContentProviderOperation>,
            updatedGroups: MutableList<GroupInfo>
        ) {
            val selection = buildSelection(targetId, removeId, true)
            val groups = queryGroups(selection) ?: return

            for (group in groups) {

                val memberInfo = group.mPeoppleMember ?: continue
                if (memberInfo.count == 3) {
                    handleThreePeopleGroup(
                        targetName, removeName, group, targetId, removeId, batchList
                    )
                    // The group is added even if the overload below found no member to drop and
                    // queued no write.
                    updatedGroups += group
                } else {
                    DefaultLogger.i(TAG, "groupMerged: ${GsonUtils.toString(group)}")
                    FaceDataManager.removeGroupIfNeed(group, true)
                }
            }
        }

        /**
         * Builds a GroupInfo filter on the JSON text. Example: target "3", remove "9" with
         * includeBoth false matches groups with "localId":"3" and without "localId":"9". With
         * true, both must be present.
         */
        private fun buildSelection(
            targetId: String,
            removeId: String,
            includeBoth: Boolean
        ): String {
            return buildString {
                append("peopleIdJson IS NOT NULL")
                append(" AND localFlag != 8")
                append(" AND peopleIdJson LIKE '%\"localId\":\"$targetId\"%'")
                if (includeBoth) {
                    append(" AND peopleIdJson LIKE '%\"localId\":\"$removeId\"%'")
                } else {
                    append(" AND peopleIdJson NOT LIKE '%\"localId\":\"$removeId\"%'")
                }
            }
        }

        private fun queryGroups(selection: String): List<GroupInfo>? {
            return GalleryEntityManager.getInstance().query(
                GroupInfo::class.java,
                selection,
                null
            )
        }

        /**
         * Changes the list in place. Each member whose localId equals the first id gets the second
         * id pair. The callers swap the arguments to undo a rename.
         */
        private fun updateMemberInfo(
            memberInfo: GroupInfo.PeopleMember,
            targetId: String,
            removeId: String,
            removeServerId: String
        ) {
            memberInfo.member.forEach { member ->
                if (member.localId == targetId) {
                    member.localId = removeId
                    member.serverId = removeServerId
                }
            }
        }

        /**
         * Looks only at the first stored group that contains removeId. It returns that group's
         * localId when its membership equals this group's by ==, and "" otherwise or when the
         * query returns null.
         */
        private fun checkDuplicateGroup(group: GroupInfo, removeId: String): String? {
            val existingGroups = queryGroups(
                "peopleIdJson LIKE '%\"localId\":\"$removeId\"%' AND localFlag != 8"
            ) ?: return ""

            return existingGroups.firstOrNull()?.let { existingGroup ->
                group.mPeoppleMember?.let { member ->
                    if (member == existingGroup.mPeoppleMember) {
                        existingGroup.mLocalId
                    } else {
                        ""
                    }
                } ?: ""
            } ?: ""
        }

        /**
         * Picks which of the two merged members to drop. If the target is named and the removed
         * cluster is not, removeId goes; in every other case targetId goes. Example: target "Ann"
         * with the removed cluster unnamed drops the removed id. No write is queued when that
         * member is not found.
         */
        private fun handleThreePeopleGroup(
            targetName: String?,
            removeName: String?,
            group: GroupInfo,
            targetId: String,
            removeId: String,
            batchList: MutableList<ContentProviderOperation>
        ) {
            group.mPeoppleMember?.also { memberInfo ->
                val idToRemove = if (!targetName.isNullOrEmpty() && removeName.isNullOrEmpty()) {
                    removeId
                } else {
                    targetId
                }

                memberInfo.member.find { it.localId == idToRemove }?.also { targetMember ->
                    val newMembers = memberInfo.member.toMutableList().apply {
                        remove(targetMember)
                    }
                    // copy replaces the member info with a new list instead of changing the shared
                    // one.
                    group.mPeoppleMember = memberInfo.copy(
                        count = 2,
                        member = newMembers
                    )
                    DefaultLogger.i(
                        TAG,
                        "groupsMergedMember:${GsonUtils.toJson(group)}",
                    )
                    batchList += createMergeUpdateOperation(group)
                }
            }
        }

        /**
         * Writes peopleIdJson from the in-memory membership and bumps clientModifyTime. It also
         * regenerates the name unless field 2 is marked, and adds localFlag 128 only for server
         * groups. It matches on the row's _id.
         */
        private fun createMergeUpdateOperation(group: GroupInfo): ContentProviderOperation {
            return ContentProviderOperation.newUpdate(GalleryContract.GroupInfo.GROUPS_URI).apply {
                if (!PeopleOperationRecordManager.isFieldOperated(
                        group.mOperationRecordFlag, 2
                    )
                ) {
                    withValue("groupName", createGroupName(group))
                }
                val isServerGroup = FaceDataManager.groupIsServer(group)
                withValue("peopleIdJson", GsonUtils.toString(group.mPeoppleMember))
                if (isServerGroup) {
                    withValue(
                        "localFlag",
                        128
                    )
                }
                withValue("clientModifyTime", System.currentTimeMillis())
                withSelection("_id=?", arrayOf(group.id))
                withYieldAllowed(true)
            }.build()
        }

        /**
         * Runs synchronously. Three-member groups shrink to two, and all other groups are removed
         * while the list is built. Every matched group is then notified, removed ones included.
         */
        fun removePeopleUpdateGroupName(removeClusterId: String) {

            // 查询包含目标聚类ID的群组
            val groups = queryGroupsContainingPeople(removeClusterId) ?: return

            // 构建批量操作
            val batchOperations = buildRemoveOperations(groups, removeClusterId)

            // 执行批量更新
            executeBatchOperations(batchOperations)

            // 发送事件通知
            notifyGroupUpdates(groups)
        }

        /**
         * takeIf turns an empty result into null, so the caller returns early without a batch or
         * events.
         */
        private fun queryGroupsContainingPeople(removeClusterId: String): List<GroupInfo>? {
            val selection = """
        peopleIdJson IS NOT NULL 
        AND peopleIdJson LIKE '%"localId":"$removeClusterId"%'
        AND localFlag != 8
    """.trimIndent()

            return GalleryEntityManager.getInstance().query(
                GroupInfo::class.java,
                selection,
                null
            )?.takeIf { it.isNotEmpty() }
        }

        private fun buildRemoveOperations(
            groups: List<GroupInfo>,
            removeClusterId: String
        ): List<ContentProviderOperation> {
            // Removal of non-three-member groups happens here, as a side effect of building the
            // list. It therefore runs before the three-member updates are applied.
            return buildList {
                for (group in groups) {
                    when (group.mPeoppleMember?.count) {
                        3 -> handleThreePeopleGroup(group, removeClusterId)
                        else -> {
                            // 非三人分组直接删除
                            FaceDataManager.removeGroupIfNeed(group, true)
                            emptyList<ContentProviderOperation>()
                        }
                    }.also { this.addAll(it) }
                }
            }
        }

        /**
         * Unlike createMergeUpdateOperation, this always sets localFlag 128, whether or not the
         * group is a server group, and does not allow yielding.
         */
        private fun createGroupUpdateOperation(group: GroupInfo): ContentProviderOperation {
            return ContentProviderOperation.newUpdate(GalleryContract.GroupInfo.GROUPS_URI).apply {
                if (!PeopleOperationRecordManager.isFieldOperated(
                        group.mOperationRecordFlag, 2
                    )
                ) {
                    withValue(
                        "groupName",
                        createGroupName(group)
                    )
                }
                withValue("peopleIdJson", GsonUtils.toString(group.mPeoppleMember))
                withValue(
                    "localFlag",
                    128
                )
                withValue(
                    "clientModifyTime",
                    System.currentTimeMillis()
                )
                withSelection("_id=?", arrayOf(group.id))
            }.build()
        }

        /**
         * Empty lists return at once. applyBatch takes an ArrayList, so the list is copied into
         * one. Any failure is only logged, so callers go on to send their events as usual.
         */
        private fun executeBatchOperations(operations: List<ContentProviderOperation>) {
            if (operations.isEmpty()) return

            try {
                val safeCopy = ArrayList(operations)
                GalleryApp.sGetAndroidContext().contentResolver.applyBatch("com.miui.gallery.cloud.provider", safeCopy)
            } catch (e: Exception) {
                DefaultLogger.e(TAG, "Batch operation failed", e)
            }
        }

        /**
         * Posts one event per group, passing its localId. A null entry still posts, with a null
         * id.
         */
        private fun notifyGroupUpdates(groups: List<GroupInfo?>?) {
            if (groups.isNullOrEmpty()) {
                return
            }

            groups.forEach {
                GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                    it?.mLocalId, IGalleryEventContract.Module.GROUP)
            }
        }
    }
}
