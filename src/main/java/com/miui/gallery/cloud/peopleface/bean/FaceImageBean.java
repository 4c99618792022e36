/*
 * Holds one face row's ids, group links, sync flag and media id, built from the current row of a
 * database cursor or copied field by field. Its DBItem id is the integer row id as text.
 */
package com.miui.gallery.cloud.peopleface.bean;

import android.database.Cursor;

import com.miui.gallery.data.local.DBItem;

public class FaceImageBean implements DBItem {

    /**
     * Row _id; getId renders it in decimal, so 42 becomes "42".
     */
    public int mId;
    public String mServerId;
    public String mGroupId;
    public String mServerClusterId;
    public String mOriginGroupId;

    /**
     * Filled from the faceFlag column in fromCursor, not from a column with its own name.
     */
    public int mLocalFlag;

    public long mediaId;

    public FaceImageBean(int id, String serverId, String groupId, String serverClusterId, String originGroupId, int localFlag, long mediaId) {
        mId = id;
        mServerId = serverId;
        mGroupId = groupId;
        mServerClusterId = serverClusterId;
        mOriginGroupId = originGroupId;
        mLocalFlag = localFlag;
        this.mediaId = mediaId;
    }

    @Override
    public String getId() {
        return String.valueOf(mId);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it to a row
     * first. A null or closed cursor returns null instead of throwing.
     */
    public static FaceImageBean fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String serverId = cursor.getString(cursor.getColumnIndex("serverId"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String clusterServerId = cursor.getString(cursor.getColumnIndex("serverClusterId"));
        String originGroupId = cursor.getString(cursor.getColumnIndex("originGroupId"));
        int faceFlag = cursor.getInt(cursor.getColumnIndex("faceFlag"));
        long mediaId = cursor.getLong(cursor.getColumnIndex("mediaId"));

        return new FaceImageBean(id, serverId, groupId, clusterServerId, originGroupId, faceFlag, mediaId);
    }

    /**
     * Builds a new bean with the same field values. The strings are shared, which causes no harm
     * because Java strings are immutable, and later writes to the copy's fields leave this bean
     * unchanged.
     */
    public FaceImageBean copy() {
        return new FaceImageBean(mId, mServerId, mGroupId, mServerClusterId, mOriginGroupId, mLocalFlag, mediaId);
    }
}
