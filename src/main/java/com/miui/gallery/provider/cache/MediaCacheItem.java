/*
 * Holds one media row in memory and serves it two ways: get answers the cache's column indexes,
 * and the getters answer the media snapshot interface. It is filled either by position from a
 * cursor over PROJECTION or by name from a media URI row. fromCursor fills only the nine indexed
 * fields, so such an item's file, thumbnail, mime type, place and favourite getters return null, 0
 * or false. Some getters share one field: create and sort time are one value, the small thumb is
 * the micro thumb, and the real size is the size.
 */
package com.miui.gallery.provider.cache;

import android.database.Cursor;

import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;

/**
 * A media row of the cloud table as the caches keep it, read by the column indexes of {@link #PROJECTION}:
 * its id, album, type (serverType 1 image, 2 video), the clearest local file, sha1, size and times, and its
 * sync state (0 synced, 1 syncing, 3 local). A row of a media URI ({@link #fromMediaCursor}) also gives the
 * files, type, size, place and favourite mark that the lists show, so the item is the lists' media record.
 */
public class MediaCacheItem implements CacheItem, IMediaSnapshot {
    /**
     * These indexes must follow the order of PROJECTION, because fromCursor reads by them and get
     * switches on them; a new column needs a constant here, a read in fromCursor and a case in
     * get.
     */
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
    /**
     * Boxed so that a row without an album stays null rather than reading as album 0.
     */
    private Long mAlbumId;
    private int mType;
    private String mAliasClearThumbnail;
    private String mSha1;
    private long mSize;
    private long mDateModified;
    /**
     * Backs both getCreateTime and getSortTime.
     */
    private long mAliasSortTime;
    private int mSyncState;
    private String mFilePath;
    private String mThumbnail;
    private String mMicroThumb;
    private String mMimeType;
    private long mDuration;
    private String mLocation;
    private int mWidth;
    private int mHeight;
    private boolean mFavorite;
    private String mSpecialTypeFlags;
    private long mBurstGroupKey;
    private String mSourcePkg;

    /** The item that stands for the camera entry of a pick: no row (id -1), no file. */
    public static MediaCacheItem cameraEntry() {
        // Every other field keeps its default: album null, type 0, no files.
        MediaCacheItem item = new MediaCacheItem();
        item.mId = -1;
        return item;
    }

    /** The item of the cursor's current row, which holds the columns of {@link #PROJECTION}. */
    public static MediaCacheItem fromCursor(Cursor cursor) {
        MediaCacheItem item = new MediaCacheItem();
        item.mId = cursor.getLong(COLUMN_ID);
        // The isNull check keeps a NULL localGroupId apart from an album whose id is 0.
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

    /**
     * The item of a media URI's current row (the cloud table's columns with the provider's alias columns), read by
     * column name; a column that the row lacks keeps its default.
     */
    public static MediaCacheItem fromMediaCursor(Cursor cursor) {
        MediaCacheItem item = new MediaCacheItem();
        item.mId = getLong(cursor, "_id");
        int albumIndex = cursor.getColumnIndex("localGroupId");
        // getColumnIndex gives -1 for a column the row lacks, and that case yields null like a
        // NULL value does.
        item.mAlbumId = albumIndex < 0 || cursor.isNull(albumIndex) ? null : cursor.getLong(albumIndex);
        // The helper gives 0 for a missing or NULL column, so a row without serverType gets type
        // 0.
        item.mType = (int) getLong(cursor, "serverType");
        item.mSha1 = getString(cursor, "sha1");
        item.mSize = getLong(cursor, "size");
        item.mDateModified = getLong(cursor, "dateModified");
        // The time comes from the alias_create_time column here but from the alias_sort_time
        // column in PROJECTION; either way it fills the same field.
        item.mAliasSortTime = getLong(cursor, "alias_create_time");
        item.mSyncState = (int) getLong(cursor, "alias_sync_state");
        item.mFilePath = getString(cursor, "localFile");
        item.mThumbnail = getString(cursor, "thumbnailFile");
        item.mMicroThumb = getString(cursor, "microthumbfile");
        // Uses the thumbnail when it is non-empty, else the local file. For example, a
        // thumbnailFile of "" with a localFile of "/a.jpg" gives "/a.jpg", and when both are null
        // it gives null.
        item.mAliasClearThumbnail = item.mThumbnail != null && !item.mThumbnail.isEmpty() ? item.mThumbnail
                : item.mFilePath;
        item.mMimeType = getString(cursor, "mimeType");
        item.mDuration = getLong(cursor, "duration");
        item.mLocation = getString(cursor, "location");
        item.mWidth = (int) getLong(cursor, "exifImageWidth");
        item.mHeight = (int) getLong(cursor, "exifImageHeight");
        // Any non-zero value marks the item as a favourite; a missing column reads as 0, which is
        // not a favourite.
        item.mFavorite = getLong(cursor, "alias_is_favorite") != 0;
        int flagsIndex = cursor.getColumnIndex("specialTypeFlags");
        // The old numeric flags, or null when they are absent or NULL, are merged with the new
        // string flags by SpecialTypeHelper.
        item.mSpecialTypeFlags = SpecialTypeHelper.mergeSpecialTypeFlagsStr(
                flagsIndex < 0 || cursor.isNull(flagsIndex) ? null : cursor.getLong(flagsIndex),
                getString(cursor, "specialTypeFlagsNew"));
        item.mBurstGroupKey = getLong(cursor, "burst_group_id");
        item.mSourcePkg = getString(cursor, "source_pkg");
        return item;
    }

    /**
     * Returns 0 both for a column the cursor lacks and for a NULL value, so callers cannot tell
     * these cases apart from a real 0.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * Returns null for a missing column; for a present column the cursor's own getString decides
     * what a NULL gives.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public Object get(int column, boolean raw) {
        // raw is ignored because every field is stored as it is shown. The values come back boxed,
        // so CacheItem's default getType reports the Long and Integer columns as integers, the
        // strings as strings and a null album or file as null. An index outside 0 to 8 throws.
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

    public String getFilePath() {
        return mFilePath;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getMicroThumb() {
        return mMicroThumb;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getLocation() {
        return mLocation;
    }

    /**
     * Returns the same value as getSortTime.
     */
    public long getCreateTime() {
        return mAliasSortTime;
    }

    public long getSortTime() {
        return mAliasSortTime;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    /**
     * Returns the micro thumb, which only fromMediaCursor fills.
     */
    public String getSmallSizeThumb() {
        return mMicroThumb;
    }

    public String getClearThumbnail() {
        return mAliasClearThumbnail;
    }

    public String getSpecialTypeFlags() {
        return mSpecialTypeFlags;
    }

    public long getBurstGroupKey() {
        return mBurstGroupKey;
    }

    /**
     * Always false: this item never marks a time burst.
     */
    public boolean isTimeBurst() {
        return false;
    }

    public String getSourcePkg() {
        return mSourcePkg;
    }

    /**
     * Returns the same value as getSize.
     */
    public long getRealSize() {
        return mSize;
    }
}
