/*
 * Links photos to groups of two or three people and stores each link as a GroupImageInfo row. The
 * public entry points run one query for media ids that have exactly two or three FaceInfo rows,
 * then run the internal method once for each group entry. The internal method intersects the media
 * ids of each face group with that exact-count set and keeps only ids that the media provider
 * holds with alias_hidden = 0. It then deletes any old GroupImageInfo rows for those media ids and
 * inserts new rows. Each new row holds the group's server id and the local id found in GroupInfo.
 */
package com.miui.gallery.people.group

import android.content.Context
import android.text.TextUtils
import android.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.getTAG
import com.miui.gallery.util.logger.DefaultLogger

class GroupCreatorHelper {
    companion object {

        /**
         * Returns the context itself if it is a FragmentActivity, or the base context of a
         * ContextThemeWrapper when that base is one. Any other context reaches the final cast,
         * which throws ClassCastException.
         */
        fun tryGetActivity(context: Context): FragmentActivity {
            if (context is FragmentActivity) {
                return context
            }
            if (context is ContextThemeWrapper) {
                val baseContext = context.baseContext
                if (baseContext is FragmentActivity) {
                    return baseContext
                }
            }
            return context as FragmentActivity
        }

        /**
         * Each entry pairs a group server id with two face group ids, and entries whose pair is
         * null are skipped. The exact-count query runs once, before the loop, and its result is
         * shared by every entry.
         */
        fun createImageInfoFor2People(peopleList: List<Pair<String, Pair<String, String>?>>) {
            if (!BaseMiscUtil.isValid(peopleList)) {
                return
            }
            // Grouping by mediaId with HAVING count = 2 gives one FaceInfo per media id that has
            // exactly two face rows, so only photos with exactly two faces can qualify.
            val list = GalleryEntityManager.getInstance().query(
                FaceInfo::class.java,
                " 1=1 GROUP by mediaId HAVING count(mediaId) = 2",
                null
            )
            for (pair in peopleList) {
                val serverId = pair.first
                val pair2people = pair.second
                if (pair2people != null) {
                    createImageInfoFor2PeopleInternal(
                        list!!,
                        pair2people.first,
                        pair2people.second,
                        serverId
                    )
                }
            }
        }

        /**
         * Works like the two-person version, but the entries carry three face group ids and the
         * query keeps media with exactly three face rows.
         */
        fun createImageInfoFor3People(peopleList: List<Pair<String, Triple<String, String, String>?>>) {
            if (!BaseMiscUtil.isValid(peopleList)) {
                return
            }
            val list = GalleryEntityManager.getInstance().query(
                FaceInfo::class.java,
                " 1=1  GROUP by mediaId HAVING count(mediaId) = 3",
                null
            )
            for (pair in peopleList) {
                val serverId = pair.first
                val pair2people = pair.second
                if (pair2people != null) {
                    createImageInfoFor3PeopleInternal(
                        list!!,
                        pair2people.first,
                        pair2people.second,
                        pair2people.third,
                        serverId
                    )
                }
            }
        }

        /**
         * Example: group 1 has faces on media {5, 7, 9}, group 2 on {7, 9, 12}, and the exact-two
         * set is {7, 12}. The shared ids are then [7, 9], and the exact-two filter leaves [7],
         * which is then checked against the provider.
         */
        fun createImageInfoFor2PeopleInternal(
            mediaIdsList: List<FaceInfo>,
            groupId1: String?,
            groupId2: String?,
            serverId: String?
        ) {
            if (TextUtils.isEmpty(groupId1) || TextUtils.isEmpty(groupId2)) {
                return
            }
            val mediaIds = mediaIdsList.map { it.mediaId }

            val infoList1 = GalleryEntityManager.getInstance()
                .query(FaceInfo::class.java, "groupId = ?", arrayOf(groupId1))
            val mediaIds1 = infoList1!!.map { it.mediaId }
            val infoList2 = GalleryEntityManager.getInstance()
                .query(FaceInfo::class.java, "groupId = ?", arrayOf(groupId2))
            val mediaIds2 = infoList2!!.map { it.mediaId }
            // If either group has no faces, no photo can show both, so the method returns before
            // writing anything.
            if (!BaseMiscUtil.isValid(mediaIds1) || !BaseMiscUtil.isValid(
                    mediaIds2
                )
            ) {
                DefaultLogger.i(
                    getTAG(),
                    "has no valid media"
                )
                return
            }

            // media holding faces of both groups, limited to media with exactly two faces
            val media = mediaIds1
                .filter {
                    mediaIds2.contains(it)
                }
                .filter {
                    mediaIds.contains(it)
                }
            // One provider query drops ids that are missing from the media table or have
            // alias_hidden set.
            val outFilter = filterValidMedias(media)
            if (!BaseMiscUtil.isValid(outFilter)) {
                DefaultLogger.i(
                    getTAG(),
                    "has no images for people"
                )
                return
            }

            // The cloud id is looked up per media id, and the Long media id is narrowed to Int to
            // fit mMediaId.
            val list = outFilter.mapNotNull {
                val groupImageInfo = GroupImageInfo()
                groupImageInfo.mCloudId = FaceDataManager.queryImageServerIdByMediaId(it)
                groupImageInfo.mMediaId = it.toInt()
                groupImageInfo.mGroupServerId = serverId
                // Returns "" when serverId is empty or no GroupInfo row matches.
                groupImageInfo.mGroupLocalId = queryGroupLocalIdByServerId(serverId)
                groupImageInfo.mLocalFlag = 0
                groupImageInfo
            }.apply {
                if (!BaseMiscUtil.isValid(this)) {
                    return
                }

                // The delete matches on mediaId only, so rows for these photos are removed
                // whichever group they held. The insert then leaves each photo linked only to this
                // group.
                val whereClause = "mediaId in (" + TextUtils.join(",", outFilter) + ")"
                GalleryEntityManager.getInstance()
                    .delete(GroupImageInfo::class.java, whereClause, arrayOf())
                GalleryEntityManager.getInstance().insert(this)
            }
        }

        /**
         * Unlike the two-person version, this one also returns early when the exact-count list is
         * empty.
         */
        fun createImageInfoFor3PeopleInternal(
            mediaIdsList: List<FaceInfo>,
            groupId1: String?,
            groupId2: String?,
            groupId3: String?,
            serverId: String?
        ) {
            if (TextUtils.isEmpty(groupId1) || TextUtils.isEmpty(groupId2) || TextUtils.isEmpty(
                    groupId3
                )
            ) {
                return
            }
            if (!BaseMiscUtil.isValid(mediaIdsList)) return

            val mediaIds = mediaIdsList.map { it.mediaId }

            val infoList1 = GalleryEntityManager.getInstance()
                .query(FaceInfo::class.java, "groupId = ?", arrayOf(groupId1))
            val mediaIds1 = infoList1!!.map { it.mediaId }
            val infoList2 = GalleryEntityManager.getInstance()
                .query(FaceInfo::class.java, "groupId = ?", arrayOf(groupId2))
            val mediaIds2 = infoList2!!.map { it.mediaId }
            val infoList3 = GalleryEntityManager.getInstance()
                .query(FaceInfo::class.java, "groupId = ?", arrayOf(groupId3))
            val mediaIds3 = infoList3!!.map { it.mediaId }
            if (!BaseMiscUtil.isValid(mediaIds1) || !BaseMiscUtil.isValid(
                    mediaIds2
                ) || !BaseMiscUtil.isValid(mediaIds3)
            ) {
                DefaultLogger.i(
                    getTAG(),
                    "has no valid media to create group"
                )
                return
            }

            // Keeps ids from group 1 that also occur in both group 2 and group 3. The inner
            // intersection is rebuilt for each element. The return inside ifEmpty leaves the whole
            // method, because ifEmpty is inline.
            val media = mediaIds1
                .filter { mediaId ->
                    mediaIds2
                        .filter {
                            mediaIds3.contains(it)
                        }
                        .contains(mediaId)
                }
                .toList()
                .ifEmpty {
                    DefaultLogger.i(
                        getTAG(),
                        "has no media "
                    )
                    return
                }

            // Narrows to media with exactly three face rows.
            val mediaIdsList = media.filter {
                mediaIds.contains(it)
            }.ifEmpty {
                DefaultLogger.i(
                    getTAG(),
                    "has no media to create triple group"
                )
                return
            }

            // The provider filter runs last, so its one query sees only ids that passed both
            // intersections.
            val validMedias = filterValidMedias(mediaIdsList).ifEmpty {
                DefaultLogger.i(
                    getTAG(),
                    "has no valid image to create triple group"
                )
                return
            }

            // The takeIf/run chain deletes and inserts only when the built list is non-empty.
            val list = validMedias.mapNotNull {
                val groupImageInfo = GroupImageInfo()
                groupImageInfo.mCloudId = FaceDataManager.queryImageServerIdByMediaId(it)
                groupImageInfo.mMediaId = it.toInt()
                groupImageInfo.mGroupServerId = serverId
                groupImageInfo.mGroupLocalId = queryGroupLocalIdByServerId(serverId)
                groupImageInfo.mLocalFlag = 0
                groupImageInfo
            }.takeIf { BaseMiscUtil.isValid(it) }?.run {
                val whereClause = "mediaId in (" + TextUtils.join(",", validMedias) + ")"
                GalleryEntityManager.getInstance()
                    .delete(GroupImageInfo::class.java, whereClause, arrayOf())
                GalleryEntityManager.getInstance().insert(this)
            }
        }

        /**
         * Returns mLocalId from the first matching GroupInfo, or "" for an empty id or no match.
         */
        fun queryGroupLocalIdByServerId(serverId: String?): String {
            if (TextUtils.isEmpty(serverId)) return ""
            return GalleryEntityManager.getInstance()
                .query<GroupInfo>(GroupInfo::class.java, "serverId = ?", arrayOf(serverId))
                .takeIf { BaseMiscUtil.isValid(it) }
                ?.get(0)?.mLocalId ?: ""
        }

        /**
         * Does the reverse of queryGroupLocalIdByServerId, with the same "" result for empty input
         * or no match.
         */
        fun queryGroupServerIdByLocalId(localId: String?): String {
            if (TextUtils.isEmpty(localId)) return ""
            return GalleryEntityManager.getInstance()
                .query<GroupInfo>(GroupInfo::class.java, "localId = ?", arrayOf(localId))
                .takeIf { BaseMiscUtil.isValid(it) }
                ?.get(0)?.mGroupServerId ?: ""
        }

        /**
         * The ids are joined into the IN clause of a single query on GalleryContract.Media. The
         * result follows cursor order, not input order. Empty input returns a new empty list with
         * no query.
         */
        fun filterValidMedias(mediaIds: List<Long>): List<Long> {
            if (mediaIds.isEmpty()) return ArrayList()
            return SafeDBUtil.safeQuery(
                StaticContext.sGetAndroidContext(),
                GalleryContract.Media.URI,
                arrayOf("_id"),
                "_id IN (" + TextUtils.join(",", mediaIds) + ") AND alias_hidden = 0",
                null,
                null
            ) { cursor ->
                val medias = ArrayList<Long>()
                // For an empty cursor, moveToFirst returns false, so the list stays empty.
                if (cursor.moveToFirst()) {
                    do {
                        medias.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                }
                medias
            } as List<Long>
        }
    }
}
