/*
 * Maps one people group row between a database cursor, its column schema and ContentValues, and
 * compares member lists without regard to order. `fromCursor` and `onInitFromCursor` both turn a
 * row into the fields, and `onConvertToContents` writes the same columns back. The member list is
 * kept as JSON in `peopleIdJson`: it is parsed with `GsonUtils.fromJson` on read and written with
 * `GsonUtils.toString`. `PeopleMember` overrides equals and hashCode so that two groups holding
 * the same people in a different order count as equal.
 */
package com.miui.gallery.people.group

import android.content.ContentValues
import android.database.Cursor
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn
import com.miui.gallery.data.local.DBItem
import com.miui.gallery.util.GsonUtils

class GroupInfo : Entity(), DBItem {
    companion object {
        /**
         * Column names for queries that feed `fromCursor`. It lists `_id` first, then the same
         * columns, in the same order, as `getTableColumns`.
         */
        @JvmField
        val PROJECTION = arrayOf(
            "_id",
            "groupName",
            "localId",
            "serverId",
            "type",
            "localFlag",
            "visibilityType",
            "coverMediaId",
            "coverServerId",
            "eTag",
            "peopleIdJson",
            "serverStatus",
            "imageCount",
            "clientModifyTime",
            "operationFlag"
        )

        /**
         * Builds a fresh instance. A null or closed cursor gives back an all-default object rather
         * than null, so callers cannot use null to tell a failed read apart.
         */
        fun fromCursor(cursor: Cursor?): GroupInfo {
            val info = GroupInfo()
            if (cursor != null && !cursor.isClosed) {
                info.mId = Entity.getLong(cursor, "_id")
                info.mName = Entity.getString(cursor, "groupName")
                info.mLocalId = Entity.getString(cursor, "localId")
                info.mGroupServerId = Entity.getString(cursor, "serverId")
                info.mGroupType = Entity.getInt(cursor, "type")
                info.mLocalFlag = Entity.getInt(cursor, "localFlag")
                info.mVisibilityType = Entity.getInt(cursor, "visibilityType")
                info.mGroupCoverMediaId = Entity.getString(cursor, "coverMediaId")
                info.mGroupCoverServerId = Entity.getString(cursor, "coverServerId")
                info.mServerTag = Entity.getString(cursor, "eTag")
                // A null or malformed `peopleIdJson` yields whatever `GsonUtils.fromJson` returns
                // for it, which ends up in `mPeoppleMember`.
                info.mPeoppleMember = GsonUtils.fromJson(
                    Entity.getString(
                        cursor,
                        "peopleIdJson"
                    ), PeopleMember::class.java
                )
                info.mServerStatus = Entity.getString(cursor, "serverStatus")
                info.mClientModifyTime = Entity.getLong(cursor, "clientModifyTime")
                // Projections without `operationFlag` skip this read, leaving the field at 0
                // instead of failing the column lookup.
                if (cursor.getColumnIndex("operationFlag") != -1) {
                    info.mOperationRecordFlag = Entity.getInt(cursor, "operationFlag")
                }
            }
            return info
        }
    }

    /**
     * One person in a group, keyed by a local id and a server id; either may be null.
     */
    data class PeopleItem(var localId: String? = null, var serverId: String? = null)
    data class PeopleMember(val count: Int, val member:List<PeopleItem>){
        /**
         * Two instances are equal when the counts match and `areMemberEqual` holds. For any other
         * type, the inherited comparison decides.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is PeopleMember) {
                count == other.count && areMemberEqual(member, other.member)
            } else {
                super.equals(other)
            }
        }

        /**
         * Combines the count with an order-independent sum of member hashes, matching equals.
         */
        override fun hashCode(): Int {
            // Gson can fill the non-null `member` with null. Reading it through a nullable type
            // makes such an object hash to `31 * count`.
            val items: List<PeopleItem>? = member
            return 31 * count + (items?.fold(0) { acc, item -> acc + item.hashCode() } ?: 0)
        }

        /**
         * Both lists are sorted by localId, then by serverId, with null keys treated as "", and
         * then compared element by element. For example, [(a,1),(b,2)] equals [(b,2),(a,1)]. A
         * null list only equals another null list.
         */
        fun areMemberEqual(currentMember:List<PeopleItem>?, dbMember:List<PeopleItem>?):Boolean {
            return if (currentMember == null && dbMember == null) {
                true
            } else if (currentMember != null && dbMember != null) {
                currentMember.sortedWith(compareBy<PeopleItem> {
                    it.localId ?: ""
                }.thenBy {
                    it.serverId ?: ""
                }) == dbMember.sortedWith(compareBy<PeopleItem> {
                    it.localId ?: ""
                }.thenBy {
                    it.serverId ?: ""
                })
            } else {
                false
            }
        }
    }

    /**
     * Declares the column types for the table. `_id` is not added here, although `PROJECTION` and
     * `fromCursor` read it.
     */
    override fun getTableColumns(): MutableList<TableColumn> {
        val tableColumns: MutableList<TableColumn> = java.util.ArrayList()
        Entity.addColumn(tableColumns, "groupName", "TEXT")
        Entity.addColumn(tableColumns, "localId", "TEXT")
        Entity.addColumn(tableColumns, "serverId", "TEXT")
        Entity.addColumn(tableColumns, "type", "INTEGER")
        Entity.addColumn(tableColumns, "localFlag", "INTEGER")
        Entity.addColumn(tableColumns, "visibilityType", "INTEGER")
        Entity.addColumn(tableColumns, "coverMediaId", "TEXT")
        Entity.addColumn(tableColumns, "coverServerId", "TEXT")
        Entity.addColumn(tableColumns, "eTag", "TEXT")
        Entity.addColumn(tableColumns, "peopleIdJson", "TEXT")
        Entity.addColumn(tableColumns, "serverStatus", "TEXT")
        Entity.addColumn(tableColumns, "clientModifyTime", "INTEGER")
        Entity.addColumn(tableColumns, "operationFlag", "INTEGER")
        return tableColumns
    }

    /**
     * Unlike `fromCursor`, this does not read `_id` and does not check whether the cursor is
     * closed. Only the `operationFlag` read is guarded against a null cursor or a missing column.
     */
    override fun onInitFromCursor(cursor: Cursor?) {
        mName = Entity.getString(cursor, "groupName")
        mLocalId = Entity.getString(cursor, "localId")
        mGroupServerId = Entity.getString(cursor, "serverId")
        mGroupType = Entity.getInt(cursor, "type")
        mLocalFlag = Entity.getInt(cursor, "localFlag")
        mVisibilityType = Entity.getInt(cursor, "visibilityType")
        mGroupCoverMediaId = Entity.getString(cursor, "coverMediaId")
        mGroupCoverServerId = Entity.getString(cursor, "coverServerId")
        mServerTag = Entity.getString(cursor, "eTag")
        mPeoppleMember = GsonUtils.fromJson(Entity.getString(cursor, "peopleIdJson"), PeopleMember::class.java)
        mServerStatus = Entity.getString(cursor, "serverStatus")
        mClientModifyTime = Entity.getLong(cursor, "clientModifyTime")
        if (cursor != null && cursor.getColumnIndex("operationFlag") != -1) {
            mOperationRecordFlag = Entity.getInt(cursor, "operationFlag")
        }
    }

    /**
     * Writes every column except `_id`. When `values` is null, each put is skipped and nothing is
     * written.
     */
    override fun onConvertToContents(values: ContentValues?) {
        values?.put("groupName", this.mName)
        values?.put("localId", this.mLocalId)
        values?.put("serverId", this.mGroupServerId)
        values?.put("type", this.mGroupType)
        values?.put("localFlag", this.mLocalFlag)
        values?.put("visibilityType", this.mVisibilityType)
        values?.put("coverMediaId", this.mGroupCoverMediaId)
        values?.put("coverServerId", this.mGroupCoverServerId)
        values?.put("eTag", this.mServerTag)
        // Serialized to JSON so that both cursor readers can parse it back through
        // `GsonUtils.fromJson`.
        values?.put("peopleIdJson", GsonUtils.toString(this.mPeoppleMember))
        values?.put("serverStatus", this.mServerStatus)
        values?.put("clientModifyTime", this.mClientModifyTime)
        values?.put("operationFlag", this.mOperationRecordFlag)
    }

    var mName:String? = null
    var mLocalId: String? = null
    var mGroupServerId: String? = null
    var mGroupType: Int = 0
    var mLocalFlag: Int = 0
    var mServerTag: String? = null
    /**
     * Persisted in the `peopleIdJson` column.
     */
    var mPeoppleMember: PeopleMember? = null
    var mServerStatus: String? = null
    var mClientModifyTime: Long = 0
    var mOperationRecordFlag: Int = 0
    var mVisibilityType: Int = 0
    var mGroupCoverMediaId: String? = null
    var mGroupCoverServerId: String? = null

    /**
     * The numeric `mId` from `Entity` rendered as a decimal string.
     */
    override fun getId(): String {
        return mId.toString()
    }
}
