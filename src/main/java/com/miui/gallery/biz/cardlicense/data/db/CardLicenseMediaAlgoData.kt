/*
 * Persists algorithm-detected media info as a table row through the Entity base class. The column
 * list, the cursor reads and the ContentValues writes all use the same four keys, so a new column
 * must be added in all three places.
 */
package com.miui.gallery.biz.cardlicense.data.db

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

/**
 * 算法检测出来产生的信息，持久化到db
 */
class CardLicenseMediaAlgoData : Entity(){
    companion object {
        /**
         * The table is named after the class's simple name, so renaming the class changes the
         * table name.
         */
        val TABLE_NAME = CardLicenseMediaAlgoData::class.simpleName.toString()
    }


    override fun getTableColumns(): MutableList<TableColumn> {
        val map: MutableList<TableColumn> = ArrayList()
        addColumn(map, "file_path", "TEXT")
        addColumn(map, "confidence", "TEXT")
        addColumn(map, "scene_code", "TEXT")
        addColumn(map, "media_sha1", "TEXT")
        return map
    }
    var mFilePath:String? = null
    var mConfidence:String? = null//多个算法评分系统的版本号
    var mSceneCode:String? = null//多个算法产生的场景码
    var mMediaSha1:String? = null
    override fun onInitFromCursor(cursor: Cursor) {
        mFilePath = getString(cursor,"file_path")
        mConfidence = getString(cursor,"confidence")
        mSceneCode = getString(cursor,"scene_code")
        mMediaSha1 = getString(cursor,"media_sha1")

    }

    override fun onConvertToContents(values: ContentValues) {
        values.put("file_path",mFilePath)
        values.put("confidence",mConfidence)
        values.put("scene_code",mSceneCode)
        values.put("media_sha1",mMediaSha1)
    }
}
