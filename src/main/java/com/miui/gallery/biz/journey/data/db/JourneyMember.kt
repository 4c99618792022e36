/*
 * Maps one row of the journey_member table, which links a media item by its local id and server id
 * to a journey collection, to and from an object for the entity layer. getTableColumns declares
 * seven columns, onInitFromCursor reads them into the fields, and onConvertToContents writes the
 * fields back, all through the shared companion keys.
 */
package com.miui.gallery.biz.journey.data.db

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

class JourneyMember : Entity() {
    companion object {
        const val JOURNEY_MEMBER_TABLE_NAME = "journey_member"

        //JourneyMember 业务相关字段

        // 媒体id
        const val MEDIA_ID = "media_id"

        //媒体服务器id
        const val MEDIA_SERVER_ID = "media_server_id"

        //关联云端COLLECTION
        const val SERVER_COLLECTION_ID = "server_collection_id"
        const val LOCAL_COLLECTION_ID = "local_collection_id"

        //关联本地COLLECTION状态
        const val LOCAL_STATUS = "local_status"

        const val SERVER_STATUS = "server_status"
        const val SERVER_TAG = "server_tag"
        /**
         * Default value stored in SERVER_STATUS for members created in code; it is not a column
         * name.
         */
        const val PROPERTY_MANUAL = "custom"
    }

    // 媒体id
    var mMediaId: Long = 0

    //媒体服务器id
    var mMediaServerId: String? = null

    //关联云端COLLECTION
    var mServerCollectionId: String? = null
    var mLocalCollectionId: String? = null

    //关联本地COLLECTION状态
    var mLocalStatus = 0

    // 标记JourneyMember的属性
    var mServerStatus: String? = PROPERTY_MANUAL
    var mServerTag: String? = null

    override fun getTableName(): String = JOURNEY_MEMBER_TABLE_NAME

    override fun getTableColumns(): List<TableColumn> {
        val columns = ArrayList<TableColumn>()
        addColumn(columns, SERVER_COLLECTION_ID, "TEXT")
        addColumn(columns, LOCAL_COLLECTION_ID, "TEXT")
        addColumn(columns, MEDIA_ID, "INTEGER")
        addColumn(columns, MEDIA_SERVER_ID, "TEXT")
        addColumn(columns, LOCAL_STATUS, "INTEGER")
        addColumn(columns, SERVER_STATUS, "TEXT")
        addColumn(columns, SERVER_TAG, "TEXT")
        return columns
    }

    override fun onInitFromCursor(cursor: Cursor) {
        mServerCollectionId = getString(cursor, SERVER_COLLECTION_ID)
        mLocalCollectionId = getString(cursor, LOCAL_COLLECTION_ID)
        mMediaId = getLong(cursor, MEDIA_ID)
        mMediaServerId = getString(cursor, MEDIA_SERVER_ID)
        mLocalStatus = getInt(cursor, LOCAL_STATUS)
        mServerStatus = getString(cursor, SERVER_STATUS)
        mServerTag = getString(cursor, SERVER_TAG)
    }

    override fun onConvertToContents(values: ContentValues?) {
        // Each put uses a safe call, so a null ContentValues leaves nothing written.
        values?.put(SERVER_COLLECTION_ID, mServerCollectionId)
        values?.put(LOCAL_COLLECTION_ID, mLocalCollectionId)
        values?.put(MEDIA_ID, mMediaId)
        values?.put(MEDIA_SERVER_ID, mMediaServerId)
        values?.put(LOCAL_STATUS, mLocalStatus)
        values?.put(SERVER_STATUS, mServerStatus)
        values?.put(SERVER_TAG, mServerTag)
    }

}
