/*
 * Holds one media row's fields plus album details for a remark file task. fromCursor fills the
 * media fields by fixed column index, matching MediaProjection's order, and records the caller's
 * share flag. The album fields are not in that cursor and must be filled later through their
 * setters. isSecret is derived from the local group id alone.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.database.Cursor;

public class RemarkFileTaskParam {
    public long mCloudId;
    public long mLocalImageId;
    public long mLocalGroupId;
    public String mServerId;
    public String mServerStatus;
    public int mServerType;
    public int mLocalFlag;
    public String mFileName;
    public String mLocalFile;
    public String mThumbNailFile;
    public String mSha1;
    public long mMixedDateTime;
    public long mSize;
    public long mDuration;
    public int mWidth;
    public int mHeight;
    public int mOrientation;
    public String mMimetype;
    public String mMicroThumbFile;
    public long mServerTag;
    public byte[] mSecretKey;
    /**
     * mServerAlbumId, mAlbumName, mAlbumDirPath and mAlbumAttributes are never set by fromCursor;
     * they stay null or 0 until their setters are called.
     */
    public String mServerAlbumId;
    public String mAlbumName;
    public String mAlbumDirPath;
    public boolean mIsOtherShareMedia;
    public long mAlbumAttributes;

    /**
     * Reads by position and never moves the cursor, so the caller must place it on a row of a
     * query that used MediaProjection's column order.
     */
    public static RemarkFileTaskParam fromCursor(Cursor cursor, boolean isOtherShareMedia) throws IllegalArgumentException {
        RemarkFileTaskParam fileTaskParam = new RemarkFileTaskParam();
        // Index 0 is the _id column, which is kept as the cloud id.
        fileTaskParam.mCloudId = cursor.getLong(0);
        fileTaskParam.mLocalImageId = cursor.getLong(1);
        fileTaskParam.mLocalGroupId = cursor.getLong(2);
        fileTaskParam.mServerId = cursor.getString(3);
        fileTaskParam.mServerStatus = cursor.getString(4);
        fileTaskParam.mServerType = cursor.getInt(5);
        fileTaskParam.mLocalFlag = cursor.getInt(6);
        fileTaskParam.mFileName = cursor.getString(7);
        fileTaskParam.mLocalFile = cursor.getString(8);
        fileTaskParam.mThumbNailFile = cursor.getString(9);
        fileTaskParam.mSha1 = cursor.getString(10);
        fileTaskParam.mMixedDateTime = cursor.getLong(11);
        fileTaskParam.mSize = cursor.getLong(12);
        fileTaskParam.mDuration = cursor.getLong(13);
        // Indices 14 to 16 are the exif width, length and orientation columns; the exif length
        // becomes mHeight.
        fileTaskParam.mWidth = cursor.getInt(14);
        fileTaskParam.mHeight = cursor.getInt(15);
        fileTaskParam.mOrientation = cursor.getInt(16);
        fileTaskParam.mMimetype = cursor.getString(17);
        fileTaskParam.mMicroThumbFile = cursor.getString(18);
        fileTaskParam.mServerTag = cursor.getLong(19);
        // Index 20, secretKey, is the last projection column and is read as raw bytes.
        fileTaskParam.mSecretKey = cursor.getBlob(20);
        // Not a cursor column: the value comes from the caller.
        fileTaskParam.mIsOtherShareMedia = isOtherShareMedia;
        return fileTaskParam;
    }

    public long getCloudId() {
        return mCloudId;
    }

    public long getLocalGroupId() {
        return mLocalGroupId;
    }

    public String getServerId() {
        return mServerId;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getSize() {
        return mSize;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public String getMicroThumbFile() {
        return mMicroThumbFile;
    }

    public long getServerTag() {
        return mServerTag;
    }

    /**
     * Returns the stored array, so a caller that changes its bytes changes this object's key.
     */
    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    public String getThumbNailFile() {
        return mThumbNailFile;
    }

    public String getSha1() {
        return mSha1;
    }

    public String getServerAlbumId() {
        return mServerAlbumId;
    }

    public void setServerAlbumId(String serverAlbumId) {
        mServerAlbumId = serverAlbumId;
    }

    public String getAlbumDirPath() {
        return mAlbumDirPath;
    }

    public void setAlbumDirPath(String albumDirPath) {
        mAlbumDirPath = albumDirPath;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public long getAlbumAttributes() {
        return mAlbumAttributes;
    }

    public void setAlbumAttributes(long albumAttributes) {
        mAlbumAttributes = albumAttributes;
    }

    public int getServerType() {
        return mServerType;
    }

    public long getMixedDateTime() {
        return mMixedDateTime;
    }

    public boolean isOtherShareMedia() {
        return mIsOtherShareMedia;
    }

    /**
     * Uses only mLocalGroupId from index 2, so a param built by hand with the default 0 is not
     * secret.
     */
    public boolean isSecret() {
        // -1000 is the local group id of the secret album
        return mLocalGroupId == -1000;
    }
}
