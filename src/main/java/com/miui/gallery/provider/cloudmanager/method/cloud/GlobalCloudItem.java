/*
 * Plain holder for one row of the cloud table. createFromCloudCursor fills it from a cursor whose
 * columns follow Contracts.PROJECTION, and the cloud tasks and GlobalCloudUtils then read it
 * through getters. Fields are public and only mediaStoreFileId has a setter, so any field can
 * still change after creation.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.database.Cursor;

public class GlobalCloudItem {
    public long mCloudId;
    public String mServerId;
    public String mLocalFile;
    public int mLocalFlag;
    public long mSize;
    public long mDuration;
    public long mGroupId;
    public long mLocalGroupId;
    public long mMixedDateTime;
    public long mMediaStoreFileId;
    public String mFileName;
    public int mServerType;
    public int mOrientation;
    public int mImageHeight;
    public int mImageWidth;
    public String mSha1;
    public String mMicroThumbnailFile;
    public String mThumbnailFile;
    public String mServerStatus;
    public String mMimetype;
    public String mGoogleMediaId;
    public byte[] mSecretKey;

    public long getCloudId() {
        return mCloudId;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    public String getThumbnailFile() {
        return mThumbnailFile;
    }

    public String getServerStatus() {
        return mServerStatus;
    }

    public int getServerType() {
        return mServerType;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getSha1() {
        return mSha1;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public long getLocalGroupId() {
        return mLocalGroupId;
    }

    public long getMediaStoreFileId() {
        return mMediaStoreFileId;
    }

    /**
     * The parameter is a boxed Long unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setMediaStoreFileId(Long mediaStoreFileId) {
        mMediaStoreFileId = mediaStoreFileId;
    }

    public long getMixedDateTime() {
        return mMixedDateTime;
    }

    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public String getGoogleMediaId() {
        return mGoogleMediaId;
    }

    // Column indexes follow Contracts.PROJECTION
    public static GlobalCloudItem createFromCloudCursor(Cursor cursor) {
        // Reads columns by fixed index rather than by name, so reordering Contracts.PROJECTION
        // shifts values into the wrong fields without any error. The highest index read is 63, so
        // the projection needs at least 64 columns. Indexes do not follow field order, e.g.
        // groupId is column 1 and localFlag column 2.
        GlobalCloudItem globalCloudItem = new GlobalCloudItem();
        globalCloudItem.mCloudId = cursor.getLong(0);
        globalCloudItem.mServerId = cursor.getString(4);
        globalCloudItem.mLocalFile = cursor.getString(7);
        globalCloudItem.mThumbnailFile = cursor.getString(8);
        globalCloudItem.mMicroThumbnailFile = cursor.getString(12);
        globalCloudItem.mServerStatus = cursor.getString(23);
        globalCloudItem.mServerType = cursor.getInt(5);
        globalCloudItem.mFileName = cursor.getString(6);
        globalCloudItem.mSha1 = cursor.getString(9);
        globalCloudItem.mLocalFlag = cursor.getInt(2);
        globalCloudItem.mGroupId = cursor.getLong(1);
        globalCloudItem.mLocalGroupId = cursor.getLong(3);
        globalCloudItem.mMediaStoreFileId = cursor.getLong(61);
        globalCloudItem.mMixedDateTime = cursor.getLong(29);
        globalCloudItem.mSize = cursor.getLong(15);
        globalCloudItem.mDuration = cursor.getLong(21);
        globalCloudItem.mImageHeight = cursor.getInt(31);
        globalCloudItem.mImageWidth = cursor.getInt(30);
        globalCloudItem.mOrientation = cursor.getInt(32);
        globalCloudItem.mMimetype = cursor.getString(17);
        // getBlob yields null when the column is NULL, so callers of getSecretKey must handle
        // null.
        globalCloudItem.mSecretKey = cursor.getBlob(11);
        globalCloudItem.mGoogleMediaId = cursor.getString(63);
        return globalCloudItem;
    }
}
