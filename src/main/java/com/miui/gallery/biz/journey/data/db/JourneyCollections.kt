/*
 * Maps one row of the journey_collection table to and from a Kotlin object for the gallery entity
 * layer. getTableColumns declares the nine columns with their SQLite types. onInitFromCursor fills
 * the fields from a queried row, and onConvertToContents writes the same fields back into
 * ContentValues for an insert or update. All three methods use the same companion keys, so a
 * column that is added or renamed must change in all three together.
 */
package com.miui.gallery.biz.journey.data.db

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn

class JourneyCollections : Entity() {

    companion object {
        const val JOURNEY_COLLECTION_TABLE_NAME = "journey_collection"

        /**
         * 序列化Key ：名称
         */
        const val NAME = "name"

        /**
         * 序列化Key ：封面图片id
         */
        const val COVER_ID = "cover_id"

        /**
         * 序列化Key ：开始时间
         */
        const val START_TIME = "start_time"

        /**
         * 序列化Key ：结束时间
         */
        const val END_TIME = "end_time"
        /**
         * Keys for the ids and states that link a journey to its local and server records;
         * JourneyDBUtils filters on LOCAL_STATUS = 0 when it lists normal journeys.
         */
        const val SERVER_COLLECTION_ID = "server_collection_id"
        const val LOCAL_COLLECTION_ID = "local_collection_id"
        const val LOCAL_STATUS = "local_status"
        const val SERVER_STATUS = "server_status"
        const val SERVER_TAG = "server_tag"
    }

    var mName: String? = null
    var mCoverId: String? = null
    /**
     * Start and end times stay 0 until they are set or loaded; they are stored as INTEGER columns,
     * and START_TIME drives the descending sort in JourneyDBUtils.queryAllNormal.
     */
    var mStartTime: Long = 0L
    var mEndTime: Long = 0L
    var mLocalCollectionId :String?= null
    var mServerCollectionId :String?= null
    var mServerStatus :String?= null
    var mLocalStatus = 0
    var mServerTag: String? = null

    override fun getTableName(): String = JOURNEY_COLLECTION_TABLE_NAME

    override fun getTableColumns(): MutableList<TableColumn> {
        val columns = ArrayList<TableColumn>()
        addColumn(columns, NAME, "TEXT")
        addColumn(columns, COVER_ID, "TEXT")
        addColumn(columns, START_TIME, "INTEGER")
        addColumn(columns, END_TIME, "INTEGER")
        addColumn(columns, SERVER_COLLECTION_ID, "TEXT")
        addColumn(columns, LOCAL_COLLECTION_ID, "TEXT")
        addColumn(columns, LOCAL_STATUS, "INTEGER")
        addColumn(columns, SERVER_STATUS, "TEXT")
        addColumn(columns, SERVER_TAG, "TEXT")
        return columns
    }

    override fun onInitFromCursor(cursor: Cursor) {
        mName = getString(cursor, NAME)
        mCoverId = getString(cursor, COVER_ID)
        mStartTime = getLong(cursor, START_TIME)
        mEndTime = getLong(cursor, END_TIME)
        mLocalCollectionId = getString(cursor, LOCAL_COLLECTION_ID)
        mServerCollectionId = getString(cursor, SERVER_COLLECTION_ID)
        mServerStatus = getString(cursor, SERVER_STATUS)
        mLocalStatus = getInt(cursor, LOCAL_STATUS)
        mServerTag = getString(cursor, SERVER_TAG)
    }

    override fun onConvertToContents(values: ContentValues?) {
        // A null ContentValues is skipped, so nothing is written in that case.
        values?.apply {
            put(NAME, mName)
            put(COVER_ID, mCoverId)
            put(START_TIME, mStartTime)
            put(END_TIME, mEndTime)
            put(SERVER_COLLECTION_ID, mServerCollectionId)
            put(LOCAL_COLLECTION_ID, mLocalCollectionId)
            put(LOCAL_STATUS, mLocalStatus)
            put(SERVER_STATUS, mServerStatus)
            put(SERVER_TAG, mServerTag)
        }
    }
}
