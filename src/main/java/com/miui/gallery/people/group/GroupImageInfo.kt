/*
 * Maps one photo-to-group link to a database row with seven columns: cloud id, media id, server
 * and local group ids, a local flag, a server tag and a server status. getTableColumns declares
 * the columns, onInitFromCursor reads them into the fields, and onConvertToContents writes the
 * fields back under the same names, so the three lists must stay in step. PROJECTION lists the
 * same columns plus _id.
 */
package com.miui.gallery.people.group

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

class GroupImageInfo : Entity() {
    var mCloudId: String? = null
    /**
     * Kept as Int and stored as INTEGER; GroupCreatorHelper narrows the Long media id into it.
     */
    var mMediaId = 0
    var mGroupServerId: String? = null
    var mGroupLocalId: String? = null
    /**
     * GroupCreatorHelper sets this to 0 on every row it creates.
     */
    var mLocalFlag = 0
    var mServerTag = 0
    var mServerStatus = 0
    override fun getTableColumns(): List<TableColumn> {
        val columns = ArrayList<TableColumn>()
        addColumn(columns, "cloudId", "TEXT")
        addColumn(columns, "mediaId", "INTEGER")
        addColumn(columns, "serverGroupId", "TEXT")
        addColumn(columns, "localGroupId", "TEXT")
        addColumn(columns, "localFlag", "INTEGER")
        addColumn(columns, "serverTag", "INTEGER")
        addColumn(columns, "serverStatus", "INTEGER")
        return columns
    }

    override fun onInitFromCursor(cursor: Cursor?) {
        mCloudId = getString(cursor, "cloudId")
        mMediaId = getInt(cursor, "mediaId")
        mGroupServerId = getString(cursor, "serverGroupId")
        mGroupLocalId = getString(cursor, "localGroupId")
        mLocalFlag = getInt(cursor, "localFlag")
        mServerTag = getInt(cursor, "serverTag")
        mServerStatus = getInt(cursor, "serverStatus")
    }

    /**
     * When contentValues is null, the safe calls write nothing.
     */
    override fun onConvertToContents(contentValues: ContentValues?) {
        contentValues?.put("cloudId", mCloudId)
        contentValues?.put("mediaId", mMediaId)
        contentValues?.put("serverGroupId", mGroupServerId)
        contentValues?.put("localGroupId", mGroupLocalId)
        contentValues?.put("localFlag", mLocalFlag)
        contentValues?.put("serverTag", mServerTag)
        contentValues?.put("serverStatus", mServerStatus)
    }

    companion object {
        @JvmField
        val PROJECTION = arrayOf(
            "_id",
            "cloudId",
            "mediaId",
            "serverGroupId",
            "localGroupId",
            "localFlag",
            "serverTag",
            "serverStatus"
        )
    }
}
