/*
 * Loads scene tags per media id from the MediaScene table of the gallery sub database into an
 * in-memory map and formats them as bracketed lists. The map is filled once, on the first
 * getTagsFromId call while it is empty, and the shared instance keeps it for later calls; nothing
 * here clears it. Tag names come from SceneTagBean.tagMap, so scene ids missing there add nothing.
 */
package com.miui.gallery.journal.db

import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryEntityManager

open class GallerySubDBHelper {

    companion object {
        val instance: GallerySubDBHelper = GallerySubDBHelper()
    }

    private var TAG = "GallerySubDBHelper"
    val readableDB: SupportSQLiteDatabase = GalleryEntityManager.getInstance().database
    /**
     * Keyed by mediaId; each list holds distinct tag names in the order their rows arrive.
     */
    val imageTag: MutableMap<Int, MutableList<String>> = mutableMapOf<Int, MutableList<String>>()

    open fun getTagsFromId(key: Int): String {
        // If the load finds nothing, the map stays empty and every call repeats the load.
        if (imageTag.isEmpty()) {
            queryMediaSceneData()
        }

        val builder = StringBuilder()

        // For example, tags "a" and "b" give "[a,b]"; an unknown id, or a media id whose rows had
        // no known tags, gives "[]".
        val result = if (imageTag[key] == null) {
            "[]"
        } else {
            builder.append("[")
            imageTag[key]?.apply {
                for (ele in this) {
                    builder.append(ele).append(",")
                }
            }
            builder.toString().let { it.removeSuffix(",") + "]" }
        }

        return result
    }

    fun doesDatabaseExist(): Boolean {
        var isExist = false
        try {
            // Only the file's presence is checked, and any exception counts as not existing.
            val file = GalleryApp.sGetAndroidContext().getDatabasePath("gallery_sub.db")
            isExist = file.exists()
        } catch (e: Exception) {}
        return isExist
    }

    open fun queryMediaSceneData() {
        if (!doesDatabaseExist()) return

        // isHaveTable also returns false for an empty MediaScene table.
        if (!DBUtils.isHaveTable(readableDB, "MediaScene")) {
            Log.w(TAG,"MediaScene DOES NOT EXIST")
            return
        }

        Log.d(TAG, "读取 MediaScene数据")
        // Returns if an earlier load already filled the map.
        if (imageTag.isNotEmpty()) {
            return
        }


        // Ordering by mediaId then sceneTag puts each media's rows together, with its tags in
        // ascending scene id order.
        val cursor = readableDB.query(
            SupportSQLiteQueryBuilder.builder("MediaScene")
                .columns(arrayOf("_id", "mediaId", "sceneTag", "confidence", "fileSize", "mediaPath"))
                .orderBy("mediaId ASC, sceneTag ASC")
                .create()
        )
        Log.d(TAG, "cursor acquired: ${cursor.count} queries")
        try {
            while (cursor.moveToNext()) {
                val index = cursor.getInt(0)
                val mediaId = cursor.getInt(1)
                val sceneTagID = cursor.getInt(2)
                val confidence = cursor.getFloat(3)
                val fileSize = cursor.getLong(4)
                val mediaPath = cursor.getString(5)

                // Every media id read gets an entry, even when none of its scene ids maps to a tag
                // name.
                if (imageTag[mediaId] == null) {
                    Log.d(TAG, "create tag from $mediaId")
                    imageTag[mediaId] = mutableListOf()
                }

                //同一媒体的重复标签只保留一个
                SceneTagBean.tagMap[sceneTagID]?.let {
                    // Skips a tag name the list already holds, so each name appears once even when
                    // several rows map to it.
                    if (imageTag[mediaId]?.contains(it) == true) return@let
                    imageTag[mediaId]?.apply {
                        this.add(it)
                    }
                }
            }
        } catch (e: Exception) {
            // An error partway through the read keeps the entries added before it.
            Log.e(TAG, "ERROR:: ${e.message}")
        } finally {
            cursor.close()
        }
        cursor.close()


    }
}
