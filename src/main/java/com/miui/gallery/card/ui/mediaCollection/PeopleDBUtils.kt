/*
 * Reads people and pet face data for the gallery's media collections through three routes:
 * GalleryEntityManager entity queries, SafeDBUtil content-provider queries, and a direct read of
 * the peopleFace table. Each method stands alone and keeps no state between calls. It builds a
 * selection string, runs one query, and turns the cursor into entities, a count or a Boolean.
 * Face-row queries drop rows whose faceFlag is one of three listed values but keep rows whose
 * faceFlag is NULL. Empty input and guarded query failures give an empty list, false or 0.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.content.Context
import android.database.Cursor
import android.text.TextUtils

import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.cloud.peopleface.bean.PeopleFace
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.InternalContract.Cloud
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.face.FaceCursorHelper
import com.miui.gallery.util.logger.DefaultLogger

object PeopleDBUtils {

    /**
     * Returns the FaceInfo rows of one face group as PeopleMediaCollection entities. A blank
     * groupId skips the query and returns an empty list.
     */
    fun queryPeopleCollection(groupId: String): List<PeopleMediaCollection> {
        if (!TextUtils.isEmpty(groupId)) {
            val selectionArgs = arrayOf(
                groupId
            )
            // The explicit faceFlag IS NULL branch is needed because in SQL a test like faceFlag
            // != 4 is NULL, not true, for a NULL flag, and those rows would otherwise be dropped.
            val listPeople = GalleryEntityManager.getInstance().query(
                PeopleMediaCollection::class.java,
                "groupId = ? AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))",
                selectionArgs, null, null
            )
            if (BaseMiscUtil.isValid(listPeople)) {
                DefaultLogger.i("PeopleDBUtils", "people image size: " + listPeople.size)
            }
            return if (listPeople.isEmpty()) emptyList() else listPeople!!
        }
        return emptyList<PeopleMediaCollection>()
    }

    /**
     * Applies the same faceFlag filter as queryPeopleCollection to a selection built by the
     * caller. The caller's clause is joined with AND and no parentheses are added, so "a = ? OR b
     * = ?" becomes "a = ? OR b = ? AND (...)". A caller who wants the filter on every term must
     * wrap its selection in parentheses.
     */
    fun queryPeopleCollectionBySelection(selection: String?, selectionArgs: Array<String?>?): List<PeopleMediaCollection> {
        // Needs both a non-empty selection and at least one argument. A selection with no
        // placeholders still returns an empty list without running the query.
        if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
            if (selectionArgs.isNotEmpty()) {
                val listPeople = GalleryEntityManager.getInstance().query(
                    PeopleMediaCollection::class.java,
                    selection + " AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))",
                    selectionArgs, null, null
                )
                if (BaseMiscUtil.isValid(listPeople)) {
                    DefaultLogger.i("PeopleDBUtils", "people image size: " + listPeople.size)
                }
                return if (listPeople.isEmpty()) emptyList() else listPeople!!
            }
        }
        return emptyList<PeopleMediaCollection>()
    }

    /**
     * Looks up GroupImageInfoCollection rows by localGroupId and drops rows whose localFlag is 4
     * or 8. Unlike the faceFlag filter, a NULL localFlag fails the != test here, so those rows are
     * excluded.
     */
    fun queryGroupCollection(groupId: String): List<GroupImageInfoCollection> {
        val selectionArgs = arrayOf(
            groupId
        )
        val listGroup = GalleryEntityManager.getInstance().query(
            GroupImageInfoCollection::class.java,
            "localGroupId = ? AND (localFlag != 4 AND localFlag != 8 )",
            selectionArgs,
            null,
            null
        )
        if (BaseMiscUtil.isValid(listGroup)) {
            DefaultLogger.i("PeopleDBUtils", "group image size: " + listGroup.size)
        }
        return if (listGroup.isEmpty()) emptyList() else listGroup!!
    }

    /**
     * Asks the cloud provider for a COUNT(*) of the given ids that pass the validity, flag,
     * server-status and album filters. Returns true when at least one id matches.
     */
    fun checkCollectionImageExistenceByCloudIdList(idList: List<Long>): Boolean {
        // An empty list returns false before any query, so an empty IN () clause is never built.
        if (idList.isEmpty()) {
            return false
        }
        DefaultLogger.w(
            ICollectionMediaRepositoryForPicker.TAG,
            "queryCollectionMediasByCloudIdList idList: $idList"
        )
        // The ids are joined straight into the IN list, so [3, 7] gives _id IN (3,7). A null
        // result from safeQuery is turned into false.
        return SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            GalleryContract.Cloud.CLOUD_URI,
            arrayOf("COUNT(*)"),
            "_id IN (" + android.text.TextUtils.join(",", idList) + ") " +
                "AND " + Cloud.ALIAS_FILE_VALID +
                " " +
                "AND localGroupId != -1000 " +
                "AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) " + // 约束图片显示已经删除的、查找不到的、异常的
                "AND ( serverStatus IS NULL OR serverStatus = 'custom')  " +   //移到云端回收站的图片不显示
                "AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )", //过滤私密相册里面的图片和其子相册下的图片
            null, null
        ) { cursor: Cursor? ->
            var imageCount = 0
            // COUNT(*) without GROUP BY yields exactly one row. The moveToFirst check only guards
            // against a null cursor.
            if (cursor != null && cursor.moveToFirst()) {
                imageCount = cursor.getInt(0)
            }
            imageCount > 0
        } as Boolean? ?: false
    }

    /**
     * @return 是否存在其他聚类
     */
    fun hasOtherClusterByType(clusterId: String? = null, isPet: Boolean = false): Boolean {
        // Only a yes/no answer is needed, so the provider query is capped at 10 rows from offset
        // 0.
        val uri = UriUtil.appendLimit(GalleryContract.FaceInfo.ALL_FACES_URI, 10, 0)
        val selectionBuilder = StringBuilder().apply {
            if (isPet) {
                append("clusterType = 'PET'")
            } else {
                append("(clusterType = 'PEOPLE' OR clusterType IS NULL)")
            }
            // With a clusterId of 12 and isPet false, the selection becomes (clusterType =
            // 'PEOPLE' OR clusterType IS NULL) AND clusterId != 12.
            if (clusterId != null) append(" AND clusterId != $clusterId")
        }.toString().takeIf { it.isNotEmpty() }
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            uri,
            null,
            selectionBuilder,
            null,
            null
        ) { cursor: Cursor? ->
            if (clusterId == null) {
                // 有结果至少是1
                if (cursor?.count ?: 0 > 1) return@safeQuery true
            } else {
                // Once the given cluster is excluded, any remaining row means another cluster
                // exists. Without an exclusion, a single row may be the only cluster, so more than
                // one row is required.
                if (cursor?.count ?: 0 > 0) return@safeQuery true
            }
            return@safeQuery false
        } as Boolean
    }

    /**
     * Loads FaceClusterInfo entities without the clusterCenter column and passes groupBy, having,
     * orderBy and limit through unchanged. No selection arguments are passed, so any values must
     * be written into the selection itself.
     */
    fun queryFaceClusterInfoIgnoreClusterCenter(
        selection: String?,
        groupBy: String? = null,
        orderBy: String? = null,
        having: String? = null,
        limit: String? = null,
    ): List<FaceClusterInfo> {
        return GalleryEntityManager.getInstance()
            .queryIgnoreColumns(
                FaceClusterInfo::class.java,
                arrayOf("clusterCenter"),
                selection,
                null,
                groupBy,
                having,
                orderBy,
                limit
            )
    }

    /**
     * 从人脸搜索中获取到聚类的信息
     */
    fun queryFaceClusterFromSearch(context: Context, limit: Int = 1000): List<FaceClusterInfo> {
        // Turns each face row that has a name or a positive relationType into one FaceClusterInfo.
        // The limit caps how many provider rows are read and defaults to 1000.
        return SafeDBUtil.safeQuery(
            context,
            UriUtil.appendLimit(
                GalleryContract.FaceInfo.ALL_FACES_URI,
                limit,
                0
            ),
            null,
            "((faceName NOT NULL AND faceName != '')  OR (relationType > 0 AND relationType NOT NULL))",
            null,
            null
        ) { cursor: Cursor? ->
            val list: MutableList<FaceClusterInfo> = ArrayList()
            // 获取到所有的 faceName不为空的 或 relationType大于0的。
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row whose group id is missing or not numeric is skipped with continue. In
                    // a do-while, continue jumps to the moveToNext condition, so the loop still
                    // advances.
                    val groupIdValue = FaceCursorHelper.getGroupId(cursor)?.toLongOrNull() ?: continue
                    // Unlike the group id, the id is parsed with toLong, so non-numeric text
                    // throws instead of skipping the row.
                    val serverValue = FaceCursorHelper.getId(cursor)?.toLong() ?: continue

                    list.add(
                        FaceClusterInfo().apply {
                            rowId = serverValue
                            clusterId = groupIdValue
                            faceName = FaceCursorHelper.getFaceName(cursor)
                            relationType = FaceCursorHelper.getRelationType(cursor)
                            coverServerId = cursor.getLong(cursor.getColumnIndex("faceId"))
                            relationText = FaceCursorHelper.getRelationText(cursor)
                            clusterType = FaceCursorHelper.getClusterType(cursor)
                        }
                    )

                } while (cursor.moveToNext())
            }
            list
        } as List<FaceClusterInfo>
    }

    /**
     * 获取云端老数据库的相册界面人物信息
     */
    fun queryOldCloudPeopleData(): ArrayList<PeopleFace> {
        // Reads the peopleFace table straight from the database helper, not through the provider.
        // Each PEOPLE row that has a name and a visibilityType other than 2 becomes a PeopleFace.
        val db = GalleryDBHelper.getInstance().readableDatabase
        val sql =
            "SELECT * FROM peopleFace WHERE type = 'PEOPLE' AND peopleName IS NOT NULL AND peopleName != '' AND visibilityType != 2"
        val cursor = db.query(sql)
        val peopleFaces = ArrayList<PeopleFace>()
        // use closes the cursor even if building a PeopleFace throws.
        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                val people = PeopleFace(cursor)
                // A visibilityType of 5 is rewritten to 1 only in the returned object. The table
                // itself is not updated.
                if (people.visibilityType == 5) {
                    people.visibilityType = 1
                }
                peopleFaces.add(people)
            }
        }
        return peopleFaces
    }

    /**
     * Counts people clusters, where a NULL clusterType counts as people. A null cursor, an empty
     * result or any exception gives 0, and the finally block closes the cursor on every path.
     */
    fun queryFaceClusterCount(): Int {
        var cursor: Cursor? = null
        try {
            cursor =
                GalleryEntityManager.getInstance().rawQuery("SELECT COUNT(_id) FROM FaceClusterInfo WHERE clusterType IS NULL OR clusterType = 'PEOPLE'")
            if (cursor == null || !cursor.moveToFirst()) return 0
            return cursor.getInt(0)
        } catch (ignore: Exception) {
            // query failure counts as no clusters
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        return 0
    }

    /**
     * Works like queryFaceClusterCount but counts only PET clusters, so rows with a NULL
     * clusterType are not counted here.
     */
    fun queryPetClusterCount(): Int {
        var cursor: Cursor? = null
        try {
            cursor =
                GalleryEntityManager.getInstance().rawQuery("SELECT COUNT(_id) FROM FaceClusterInfo WHERE clusterType = 'PET'")
            if (cursor == null || !cursor.moveToFirst()) return 0
            return cursor.getInt(0)
        } catch (ignore: Exception) {
            // query failure counts as no clusters
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        return 0
    }
}
