/*
 * Wraps the gallery entity manager with the queries and deletes that the journey feature runs on
 * JourneyCollections rows. Each call gets the shared GalleryInfoEntityManager instance and passes
 * a where clause, its arguments, an optional order and an optional row limit given as text. Single
 * lookups match one id column and return the first row or null, list queries filter on
 * LOCAL_STATUS, and the batch lookup builds an IN list by hand.
 */
package com.miui.gallery.biz.journey.data.db

import android.content.Context
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.dao.base.EntityManager
import com.miui.gallery.job.workers.TripTimelineWorkProvider
import com.miui.gallery.util.StaticContext

object JourneyDBUtils {

    /**
     * Returns true only when the entity manager reports at least one changed row.
     */
    fun update(journey: JourneyCollections): Boolean {
        return GalleryInfoEntityManager.getInstance().update(journey) > 0
    }

    /**
     * An empty id returns null without a query; otherwise the limit "1" keeps at most one row.
     */
    fun querySingleByServerId(serverId: String): JourneyCollections? {
        if (serverId.length == 0) return null
        val result = GalleryInfoEntityManager.getInstance().query(
            JourneyCollections::class.java,
            "${JourneyCollections.SERVER_COLLECTION_ID} = ?",
            arrayOf(serverId),
            null,
            "1"
        )
        return if (result.isNotEmpty()) result[0] else null
    }

    fun querySingleByLocalId(collectionLocalId: String): JourneyCollections? {
        if (collectionLocalId.length == 0) return null
        val result = GalleryInfoEntityManager.getInstance().query(
            JourneyCollections::class.java,
            "${JourneyCollections.LOCAL_COLLECTION_ID} = ?",
            arrayOf(collectionLocalId),
            null,
            "1"
        )
        return if (result.isNotEmpty()) result[0] else null
    }

    fun queryAll(): List<JourneyCollections> {
        return GalleryInfoEntityManager.getInstance().query(JourneyCollections::class.java, null, null)
    }

    /**
     * A limit below 1, including the default 0, means no row limit; any other value is passed as
     * text, so limit 5 becomes "5". Only rows with LOCAL_STATUS 0 are returned, newest START_TIME
     * first unless sorting is turned off.
     */
    fun queryAllNormal(limit: Int = 0, sortByStartTime: Boolean = true): List<JourneyCollections> {
        if (limit < 1) {
            val entityManager: EntityManager = GalleryInfoEntityManager.getInstance()
            return entityManager.query(
                JourneyCollections::class.java,
                "${JourneyCollections.LOCAL_STATUS} = ?",
                arrayOf("0"),
                if (sortByStartTime) "${JourneyCollections.START_TIME} DESC" else null,
                null
            )
        } else {
            val entityManager: EntityManager = GalleryInfoEntityManager.getInstance()
            return entityManager.query(
                JourneyCollections::class.java,
                "${JourneyCollections.LOCAL_STATUS} = ?",
                arrayOf("0"),
                if (sortByStartTime) "${JourneyCollections.START_TIME} DESC" else null,
                "$limit"
            )
        }
    }

    fun deleteAll() {
        // The always-true clause "1 = 1" matches every row, so the whole table is emptied.
        GalleryInfoEntityManager.getInstance().delete(JourneyCollections::class.java, "1 = 1", arrayOf<String>())
    }

    /**
     * 批量查询
     */
    fun batchQueryByLocalCollectionIds(localCollectionIdList: List<String>): List<JourneyCollections> {
        if (localCollectionIdList.isEmpty()) {
            return listOf()
        }
        val entityManager: EntityManager = GalleryInfoEntityManager.getInstance()
        // Ids are inlined rather than bound, with each single quote doubled, so ["a", "b'c"] gives
        // local_collection_id IN ('a','b''c').
        return entityManager.query(
            JourneyCollections::class.java,
            JourneyCollections.LOCAL_COLLECTION_ID + " IN (" + localCollectionIdList.joinToString(
                prefix = "'",
                postfix = "'",
                separator = "','"
            ) { it.replace("'", "''") } + ")",
            null
        )
    }

    /**
     * 清除全部行程数据
     */
    fun clearAllJourneyAndTimeLine(){
        val context: Context = StaticContext.sGetAndroidContext()
        TripTimelineWorkProvider.clearJourneyHistory(context)
    }

}
