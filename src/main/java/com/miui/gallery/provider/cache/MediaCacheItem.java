package com.miui.gallery.provider.cache;

import android.database.Cursor;

import com.miui.gallery.provider.InternalContract;

/**
 * A media row of the cloud table as the caches keep it, read by the column indexes of {@link #PROJECTION}:
 * its id, album, type (serverType 1 image, 2 video), the clearest local file, sha1, size and times, and its
 * sync state (0 synced, 1 syncing, 3 local).
 */
public class MediaCacheItem implements CacheItem {
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ALBUM_ID = 1;
    public static final int COLUMN_TYPE = 2;
    public static final int COLUMN_CLEAR_THUMBNAIL = 3;
    public static final int COLUMN_SHA1 = 4;
    public static final int COLUMN_SIZE = 5;
    public static final int COLUMN_DATE_MODIFIED = 6;
    public static final int COLUMN_SORT_TIME = 7;
    public static final int COLUMN_SYNC_STATE = 8;

    public static final String[] PROJECTION = {
            "_id",
            "localGroupId",
            "serverType",
            InternalContract.Cloud.ALIAS_CLEAR_FIRST + " AS alias_clear_thumbnail",
            "sha1",
            "size",
            "dateModified",
            InternalContract.Cloud.ALIAS_CREATE_TIME + " AS alias_sort_time",
            InternalContract.Cloud.ALIAS_SYNC_STATE + " AS alias_sync_state"
    };

    private long mId;
    private Long mAlbumId;
    private int mType;
    private String mAliasClearThumbnail;
    private String mSha1;
    private long mSize;
    private long mDateModified;
    private long mAliasSortTime;
    private int mSyncState;

    /** The item of the cursor's current row, which holds the columns of {@link #PROJECTION}. */
    public static MediaCacheItem fromCursor(Cursor cursor) {
        MediaCacheItem item = new MediaCacheItem();
        item.mId = cursor.getLong(COLUMN_ID);
        item.mAlbumId = cursor.isNull(COLUMN_ALBUM_ID) ? null : cursor.getLong(COLUMN_ALBUM_ID);
        item.mType = cursor.getInt(COLUMN_TYPE);
        item.mAliasClearThumbnail = cursor.getString(COLUMN_CLEAR_THUMBNAIL);
        item.mSha1 = cursor.getString(COLUMN_SHA1);
        item.mSize = cursor.getLong(COLUMN_SIZE);
        item.mDateModified = cursor.getLong(COLUMN_DATE_MODIFIED);
        item.mAliasSortTime = cursor.getLong(COLUMN_SORT_TIME);
        item.mSyncState = cursor.getInt(COLUMN_SYNC_STATE);
        return item;
    }

    @Override
    public Object get(int column, boolean raw) {
        switch (column) {
            case COLUMN_ID:
                return mId;
            case COLUMN_ALBUM_ID:
                return mAlbumId;
            case COLUMN_TYPE:
                return mType;
            case COLUMN_CLEAR_THUMBNAIL:
                return mAliasClearThumbnail;
            case COLUMN_SHA1:
                return mSha1;
            case COLUMN_SIZE:
                return mSize;
            case COLUMN_DATE_MODIFIED:
                return mDateModified;
            case COLUMN_SORT_TIME:
                return mAliasSortTime;
            case COLUMN_SYNC_STATE:
                return mSyncState;
            default:
                throw new IllegalArgumentException("no column " + column);
        }
    }

    public long getId() {
        return mId;
    }

    public Long getAlbumId() {
        return mAlbumId;
    }

    public int getType() {
        return mType;
    }

    public String getAliasClearThumbnail() {
        return mAliasClearThumbnail;
    }

    public String getSha1() {
        return mSha1;
    }

    public long getSize() {
        return mSize;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public long getAliasSortTime() {
        return mAliasSortTime;
    }

    public int getSyncState() {
        return mSyncState;
    }
}
