package com.miui.gallery.trash;

import android.database.Cursor;

/**
 * An item in the trash bin. Items of the cloud table's trash (rows with localFlag 2 or
 * serverStatus 'deleted') are read from GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION.
 */
public class TrashBinItem {
    private long mId;
    private long mCloudId;
    private String mCloudServerId;
    private String mFileName;
    private String mMimeType;
    private String mSha1;
    private long mAlbumLocalId;
    private String mTrashFilePath;
    private long mSize;
    private long mDeleteTime;
    private long mDateExpires;

    public long getId() {
        return mId;
    }

    public long getCloudId() {
        return mCloudId;
    }

    public String getCloudServerId() {
        return mCloudServerId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getSha1() {
        return mSha1;
    }

    public long getAlbumLocalId() {
        return mAlbumLocalId;
    }

    public String getTrashFilePath() {
        return mTrashFilePath;
    }

    public long getSize() {
        return mSize;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public long getDateExpires() {
        return mDateExpires;
    }

    /**
     * Makes an item from the current row of a cloud cursor over TRASH_BIN_ITEM_TRANS_PROJECTION; the id
     * is the cloud row's _id. delete_time is read when the cursor holds it.
     */
    public static TrashBinItem transFromFullProjectCloudCursor(Cursor cursor) {
        TrashBinItem item = new TrashBinItem();
        item.mId = cursor.getLong(0);
        item.mCloudId = item.mId;
        item.mCloudServerId = cursor.getString(1);
        item.mFileName = cursor.getString(2);
        item.mMimeType = cursor.getString(3);
        item.mSha1 = cursor.getString(4);
        item.mAlbumLocalId = cursor.getLong(5);
        item.mTrashFilePath = cursor.getString(6);
        item.mSize = cursor.getLong(9);
        int deleteTimeIndex = cursor.getColumnIndex("delete_time");
        if (deleteTimeIndex >= 0) {
            item.mDeleteTime = cursor.getLong(deleteTimeIndex);
        }
        return item;
    }

    @Override
    public String toString() {
        return "TrashBinItem{id=" + mId + ", serverId=" + mCloudServerId + ", fileName=" + mFileName + "}";
    }
}
