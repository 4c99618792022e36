/*
 * Runs the journey member queries and deletes through the shared GalleryInfoEntityManager.
 * Per-collection queries bind the local collection id and order the rows by _id ascending, while
 * the batch queries inline their id lists into an IN clause. queryAllNormal then groups the normal
 * members of several journeys by their local collection id.
 */
package com.miui.gallery.biz.journey.data.db

import com.miui.gallery.dao.GalleryInfoEntityManager

object JourneyMemberDBUtils {

    fun update(journeyMember: JourneyMember): Boolean {
        return GalleryInfoEntityManager.getInstance().update(journeyMember) > 0
    }

    fun deleteSingle(journeyMember: JourneyMember): Boolean {
        return GalleryInfoEntityManager.getInstance().delete(journeyMember)
    }

    fun queryAllMemberByCollectionId(localCollectionID: String): List<JourneyMember> {
        return GalleryInfoEntityManager.getInstance().query(
            JourneyMember::class.java,
            "${JourneyMember.LOCAL_COLLECTION_ID} = ?",
            arrayOf(localCollectionID),
            "_id ASC",
            null
        )
    }

    /**
     * Normal here means LOCAL_STATUS 1; rows in any other state are left out.
     */
    fun queryAllNormalMemberByCollectionId(localCollectionID: String): List<JourneyMember> {
        return GalleryInfoEntityManager.getInstance().query(
            JourneyMember::class.java,
            "${JourneyMember.LOCAL_COLLECTION_ID} = ? AND ${JourneyMember.LOCAL_STATUS} = 1",
            arrayOf(localCollectionID),
            "_id ASC",
            null
        )
    }

    /**
     * 批量查询 媒体的归属情况
     */
    fun batchQueryByMediaIds(mediaIds: List<Long>):List<JourneyMember>{
        if (mediaIds.isEmpty())return arrayListOf()
        // Media ids are quoted as text in the IN list, so [3, 7] gives media_id IN ('3','7').
        return GalleryInfoEntityManager.getInstance().query(
            JourneyMember::class.java,
            "${JourneyMember.MEDIA_ID} IN (" + mediaIds.joinToString(prefix = "'", postfix = "'", separator = "','") + ")",
            null,
        )
    }

    fun deleteAll() {
        GalleryInfoEntityManager.getInstance().delete(JourneyMember::class.java, "1 = 1", arrayOf<String>())
    }

    /**
     * 获取正常状态行程成员
     * map: key:行程id，value：行程成员
     */
    fun queryAllNormal(localCollectionIds: List<String>?): Map<String, List<JourneyMember>> {
        if (localCollectionIds.isNullOrEmpty()) return emptyMap()
        // Each collection id has its single quotes doubled before it is inlined, since the clause
        // carries no bound arguments.
        val whereClause = "${JourneyMember.LOCAL_STATUS} = 1 AND ${JourneyMember.LOCAL_COLLECTION_ID} IN (" + localCollectionIds.joinToString(prefix = "'", postfix = "'", separator = "','") { it.replace("'", "''") } + ")"
        val contents = GalleryInfoEntityManager.getInstance().query(
            JourneyMember::class.java,
            whereClause,
            null,
            "_id ASC ",
            null
        )
        if (contents.isEmpty()) return emptyMap()
        val journeyMemberMap : MutableMap<String,MutableList<JourneyMember>> = mutableMapOf()
        // Rows arrive in _id order and mutableMapOf keeps insertion order, so each list keeps that
        // order and keys appear in the order their first member was read; a journey with no normal
        // member gets no key.
        contents.forEach { content->
            journeyMemberMap.getOrPut(content.mLocalCollectionId!!) {
                mutableListOf()
            }.add(content)
        }
        return journeyMemberMap
    }
}
