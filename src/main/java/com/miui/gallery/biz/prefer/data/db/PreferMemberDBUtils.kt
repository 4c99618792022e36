/*
 * Inserts and looks up PreferMember rows through the shared GalleryInfoEntityManager. An empty
 * list returns 0 or an empty map without touching the database.
 */
package com.miui.gallery.biz.prefer.data.db

import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.util.logger.DefaultLogger

object PreferMemberDBUtils {

    fun addBatch(preferMemberList: List<PreferMember>): Int {
        if (preferMemberList.isEmpty()) return 0
        return GalleryInfoEntityManager.getInstance().insert(preferMemberList)
    }

    fun queryBySha1ToMap(sha1s: List<String>): Map<String, PreferMember> {
        if (sha1s.isEmpty()) {
            return emptyMap()
        }
        // 转义单引号，避免拼接的sha1破坏SQL
        val selection = "sha1 IN ('" + sha1s.filterNotNull().joinToString("','") { it.replace("'", "''") } + "') AND " +
                "iaa_score > 0"
        DefaultLogger.d("PreferMemberDBUtils", "queryBySha1ToMap: $selection")
        val sql = "SELECT * FROM prefer_member WHERE $selection"
        // A null cursor returns an empty map.
        val cursor = GalleryInfoEntityManager.getInstance().rawQuery(sql) ?: return emptyMap()
        val resultList = mutableMapOf<String, PreferMember>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    // If several rows share a sha1, the last row read replaces the earlier ones in
                    // the map.
                    resultList[it.getString(it.getColumnIndex("sha1"))] = PreferMember.fromCursor(it)
                } while (it.moveToNext())
            }
        }
        return resultList
    }

}
