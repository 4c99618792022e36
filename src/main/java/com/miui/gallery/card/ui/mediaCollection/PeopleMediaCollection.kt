/*
 * Maps one FaceInfo table row to a face entity holding a media id, server id, group id, media type
 * and the two corners of a face box. The entity framework reads a row through onInitFromCursor and
 * writes one through onConvertToContents. getTableColumns, the cursor reads and the ContentValues
 * writes are three parallel lists, so a column added or renamed in one must be changed in all
 * three. The @JvmField fields and the getM accessors hand the same values to callers.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.content.ContentValues
import android.database.Cursor

import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

import java.util.ArrayList

class PeopleMediaCollection : Entity() {
    @JvmField
    var mMediaId: Long = 0

    @JvmField
    var mServerId: String? = null

    @JvmField
    var mGroupId: String? = null

    @JvmField
    var mMediaType = 0

    @JvmField
    var mLeftTopX = 0f

    @JvmField
    var mLeftTopY = 0f

    @JvmField
    var mRightBottomX = 0f

    @JvmField
    var mRightBottomY = 0f

    fun getMRightBottomY(): Float {
        return mRightBottomY
    }

    fun getMRightBottomX(): Float {
        return mRightBottomX
    }

    fun getMLeftTopY(): Float {
        return mLeftTopY
    }

    fun getMLeftTopX(): Float {
        return mLeftTopX
    }

    fun getMMediaType(): Int {
        return mMediaType
    }

    fun getMGroupId(): String? {
        return mGroupId
    }

    fun getMMediaId(): Long {
        return mMediaId
    }

    override fun getTableName(): String {
        return "FaceInfo";
    }

    override fun getTableColumns(): List<TableColumn> {
        val columns = ArrayList<TableColumn>()
        // _id is declared as a column, but neither mapping method below reads or writes it.
        addColumn(columns, "_id", "INTEGER")
        addColumn(columns, "mediaId", "INTEGER")
        addColumn(columns, "serverId", "TEXT")
        addColumn(columns, "groupId", "TEXT")
        addColumn(columns, "mediaType", "INTEGER")
        addColumn(columns, "leftTopX", "REAL")
        addColumn(columns, "leftTopY", "REAL")
        addColumn(columns, "rightBottomX", "REAL")
        addColumn(columns, "rightBottomY", "REAL")
        return columns
    }

    /**
     * Values are read by column name, so the column order in the cursor does not matter. Each name
     * must match one declared in getTableColumns.
     */
    override fun onInitFromCursor(cursor: Cursor) {
        mMediaId = getLong(cursor, "mediaId");
        mServerId = getString(cursor, "serverId");
        mGroupId = getString(cursor, "groupId");
        mMediaType = getInt(cursor, "mediaType");
        mLeftTopX = getFloat(cursor, "leftTopX");
        mLeftTopY = getFloat(cursor, "leftTopY");
        mRightBottomX = getFloat(cursor, "rightBottomX");
        mRightBottomY = getFloat(cursor, "rightBottomY");
    }

    /**
     * A null ContentValues is ignored and nothing is written. _id is never put, so it is not among
     * the written values.
     */
    override fun onConvertToContents(values: ContentValues?) {
        if (values != null) {
            values.put("mediaId", mMediaId)
            values.put("serverId", mServerId)
            values.put("groupId", mGroupId)
            values.put("mediaType", mMediaType)
            values.put("leftTopX", mLeftTopX)
            values.put("leftTopY", mLeftTopY)
            values.put("rightBottomX", mRightBottomX)
            values.put("rightBottomY", mRightBottomY)
        }
    }
}
