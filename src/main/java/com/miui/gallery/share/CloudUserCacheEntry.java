package com.miui.gallery.share;

import android.database.Cursor;

/**
 * One user of a shared album (written from its callers): a row of the cloudUser table (the users of the albums that
 * this account owns) or of the shareUser table (the users of the albums shared with it).
 */
public class CloudUserCacheEntry {
    public final String mAlbumId;
    public final String mUserId;
    public final long mCreateTime;
    public final String mRelation;
    public final String mRelationText;
    public final String mServerStatus;
    public final String mPhone;

    public CloudUserCacheEntry(String albumId, String userId, long createTime) {
        this(albumId, userId, createTime, null, null, null, null);
    }

    public CloudUserCacheEntry(String albumId, String userId, long createTime, String relation, String relationText,
            String serverStatus, String phone) {
        mAlbumId = albumId;
        mUserId = userId;
        mCreateTime = createTime;
        mRelation = relation;
        mRelationText = relationText;
        mServerStatus = serverStatus;
        mPhone = phone;
    }

    /** A row of the cloudUser or shareUser table, read by column name. */
    public static CloudUserCacheEntry fromCursor(Cursor cursor) {
        int createTime = cursor.getColumnIndex("createTime");
        return new CloudUserCacheEntry(getString(cursor, "albumId"), getString(cursor, "userId"),
                createTime < 0 ? 0 : cursor.getLong(createTime), getString(cursor, "relation"),
                getString(cursor, "relationText"), getString(cursor, "serverStatus"), getString(cursor, "phone"));
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public String toString() {
        return "CloudUserCacheEntry{albumId=" + mAlbumId + ", userId=" + mUserId + ", createTime=" + mCreateTime + "}";
    }
}
