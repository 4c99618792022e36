/*
 * Maps one row of the GroupImageInfo table to a record and back: getTableColumns declares the
 * column names with their SQL types, onInitFromCursor fills the fields from a cursor row, and
 * onConvertToContents writes the same fields into ContentValues for storage. All three methods use
 * the same seven column name strings, so renaming or adding a column means changing it in each of
 * them.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

class GroupImageInfoCollection : Entity() {

    override fun getTableName(): String {
        return "GroupImageInfo"
    }

    override fun getTableColumns(): MutableList<TableColumn> {
        return mutableListOf<TableColumn>().also {
            addColumn(it, "cloudId", "TEXT")
            addColumn(it, "mediaId", "INTEGER")
            addColumn(it, "serverGroupId", "TEXT")
            addColumn(it, "localGroupId", "TEXT")
            addColumn(it, "localFlag", "INTEGER")
            addColumn(it, "serverTag", "INTEGER")
            addColumn(it, "serverStatus", "INTEGER")
        }
    }

    override fun onInitFromCursor(cursor: Cursor) {
        mCloudId = getString(cursor, "cloudId")
        mMediaId = getLong(cursor, "mediaId")

        mServerGroupId = getString(cursor, "serverGroupId")
        mLocalGroupId = getInt(cursor, "localGroupId")
        mLocalFlag = getString(cursor, "localFlag")

        mServerTag = getString(cursor, "serverTag")
        mServerStatus = getString(cursor, "serverStatus")
    }

    /**
     * When values is null the safe call skips the whole block, so nothing is written and no error
     * is raised.
     */
    override fun onConvertToContents(values: ContentValues?) {
        values?.run {
            put("cloudId", mCloudId)
            put("mediaId", mMediaId)

            put("serverGroupId", mServerGroupId)
            put("localGroupId", mLocalGroupId)
            put("localFlag", mLocalFlag)

            put("serverTag", mServerTag)
            put("serverStatus", mServerStatus)
        }
    }

    fun getMMediaId(): Long = mMediaId

    @JvmField
    var mCloudId: String? = null
    @JvmField
    var mMediaId: Long = 0L

    //server
    @JvmField
    var mServerGroupId: String? = null
    //local
    @JvmField
    var mLocalGroupId: Int = 0
    @JvmField
    var mLocalFlag: String? = null

    @JvmField
    var mServerTag: String? = null
    @JvmField
    var mServerStatus: String? = null
}
