/*
 * Holds one image search result row. from(Cursor) reads a row laid out as PROJECTION, using fixed
 * column indices, into fields that ImageResultAdapter reads back through the getters. The setters
 * let a suggestion be filled without a cursor.
 */
package com.miui.gallery.search.result;

import android.database.Cursor;

import com.miui.gallery.search.core.suggestion.BaseSuggestion;

public class ImageSuggestion extends BaseSuggestion{

    /**
     * Column order is a contract with the COLUMN_INDEX constants: the name at index i must be the
     * column read through the constant whose value is i. Inserting a column shifts every later
     * index.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "alias_micro_thumbnail",
            "alias_create_date",
            "alias_create_time",
            "location",
            "sha1",
            "serverType",
            "duration",
            "mimeType",
            "alias_sync_state",
            "thumbnailFile",
            "localFile",
            "serverId"
    };
    /**
     * The "_id" column is stored as the cloud id, which the adapter uses as the item key.
     */
    private static final int COLUMN_INDEX_CLOUD_ID = 0;
    private static final int COLUMN_INDEX_MICRO_THUMBNAIL = 1;
    private static final int COLUMN_INDEX_JULIAN_DAY = 2;
    private static final int COLUMN_INDEX_CREATE_TIME = 3;
    private static final int COLUMN_INDEX_LOCATION = 4;
    private static final int COLUMN_INDEX_SHA1 = 5;
    private static final int COLUMN_INDEX_TYPE = 6;
    private static final int COLUMN_INDEX_DURATION = 7;
    private static final int COLUMN_INDEX_MIME_TYPE = 8;
    private static final int COLUMN_INDEX_SYNC_STATE = 9;
    private static final int COLUMN_INDEX_THUMBNAIL_FILE = 10;
    private static final int COLUMN_INDEX_ORIGIN_FILE = 11;
    private static final int COLUMN_INDEX_SERVER_ID = 12;

    private String mMicroThumbnailPath;
    private String mThumbnailPath;
    private String mOriginalPath;
    private long mCloudId;
    private String mMimeType;
    /**
     * The adapter passes the duration together with the mime type to bindIndicator.
     */
    private long mDuration;
    /**
     * The adapter combines the sync state with the cloud id to build the download URI.
     */
    private int mSyncState;
    /**
     * Read from "alias_create_time". The adapter shows the first item's value of each group in the
     * header.
     */
    private long mCreateTime;
    private String mLocation;
    private String mServerId;

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Columns are
     * read by index only; a cursor with a different projection gives values from the wrong
     * columns.
     */
    public static ImageSuggestion from(Cursor cursor) {
        ImageSuggestion imageSuggestion = new ImageSuggestion();
        imageSuggestion.setCloudId(cursor.getLong(COLUMN_INDEX_CLOUD_ID));
        imageSuggestion.setMicroThumbnailPath(cursor.getString(COLUMN_INDEX_MICRO_THUMBNAIL));
        imageSuggestion.setCreateTime(cursor.getLong(COLUMN_INDEX_CREATE_TIME));
        imageSuggestion.setLocation(cursor.getString(COLUMN_INDEX_LOCATION));
        imageSuggestion.setDuration(cursor.getLong(COLUMN_INDEX_DURATION));
        imageSuggestion.setMimeType(cursor.getString(COLUMN_INDEX_MIME_TYPE));
        imageSuggestion.setSyncState(cursor.getInt(COLUMN_INDEX_SYNC_STATE));
        imageSuggestion.setThumbnailPath(cursor.getString(COLUMN_INDEX_THUMBNAIL_FILE));
        imageSuggestion.setOriginalPath(cursor.getString(COLUMN_INDEX_ORIGIN_FILE));
        imageSuggestion.setServerId(cursor.getString(COLUMN_INDEX_SERVER_ID));
        return imageSuggestion;
    }

    public String getMicroThumbnailPath() {
        return mMicroThumbnailPath;
    }

    public void setMicroThumbnailPath(String microThumbnailPath) {
        this.mMicroThumbnailPath = microThumbnailPath;
    }

    public long getCloudId() {
        return mCloudId;
    }

    public void setCloudId(long cloudId) {
        this.mCloudId = cloudId;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public int getSyncState() {
        return mSyncState;
    }

    public void setSyncState(int syncState) {
        this.mSyncState = syncState;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.mOriginalPath = originalPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }
}
