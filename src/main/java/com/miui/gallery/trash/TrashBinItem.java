package com.miui.gallery.trash;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An item in the trash bin. Items of the cloud table's trash (rows with localFlag 2 or
 * serverStatus 'deleted') are read from GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION.
 * The delete tasks also keep each trashed file's row in the trash bin table of the gallery's entity
 * database (this entity, table TrashBinItem): the file's name, its cloud row and album, its path in
 * the trash, its size, times and status (0 in the trash, 2 purged).
 */
public class TrashBinItem extends Entity {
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
    private String mAlbumName;
    private String mAlbumServerId;
    private String mAlbumPath;
    private long mAlbumAttributes;
    private int mStatus;
    private int mIsOrigin;
    private long mDuration;
    private String mInvokerTag;
    private long mServerTag;
    private long mMixedDateTime;
    private int mImageWidth;
    private int mImageHeight;
    private int mOrientation;
    private String mMicroPath;
    private byte[] mSecretKey;
    private String mCreatorId;
    /** The cloud row's local flag when the item was deleted, where its recovery gives it back (see FromCloudStatus). */
    private int mFromCloudStatus;
    /** The Google Photos id of a backed-up item (global builds); read from its cloud row. */
    private String mGoogleMediaId;

    public TrashBinItem() {
    }

    public TrashBinItem(String fileName, long cloudId, String cloudServerId, String sha1, long albumLocalId,
            String albumName, String albumServerId, String albumPath, long albumAttributes, long size) {
        mFileName = fileName;
        mCloudId = cloudId;
        mCloudServerId = cloudServerId;
        mSha1 = sha1;
        mAlbumLocalId = albumLocalId;
        mAlbumName = albumName;
        mAlbumServerId = albumServerId;
        mAlbumPath = albumPath;
        mAlbumAttributes = albumAttributes;
        mSize = size;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "fileName", "TEXT");
        addColumn(columns, "cloudId", "INTEGER");
        addColumn(columns, "cloudServerId", "TEXT");
        addColumn(columns, "mimeType", "TEXT");
        addColumn(columns, "sha1", "TEXT");
        addColumn(columns, "localGroupId", "INTEGER");
        addColumn(columns, "albumName", "TEXT");
        addColumn(columns, "albumServerId", "TEXT");
        addColumn(columns, "albumPath", "TEXT");
        addColumn(columns, "albumAttributes", "INTEGER");
        addColumn(columns, "trashFilePath", "TEXT");
        addColumn(columns, "size", "INTEGER");
        addColumn(columns, "deleteTime", "INTEGER");
        addColumn(columns, "dateExpires", "INTEGER");
        addColumn(columns, "status", "INTEGER");
        addColumn(columns, "isOrigin", "INTEGER");
        addColumn(columns, "duration", "INTEGER");
        addColumn(columns, "invokerTag", "TEXT");
        addColumn(columns, "serverTag", "INTEGER");
        addColumn(columns, "mixedDateTime", "INTEGER");
        addColumn(columns, "imageWidth", "INTEGER");
        addColumn(columns, "imageHeight", "INTEGER");
        addColumn(columns, "orientation", "INTEGER");
        addColumn(columns, "microPath", "TEXT");
        addColumn(columns, "secretKey", "BLOB");
        addColumn(columns, "creatorId", "TEXT");
        addColumn(columns, "fromCloudStatus", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mFileName = getString(cursor, "fileName");
        mCloudId = getLong(cursor, "cloudId");
        mCloudServerId = getString(cursor, "cloudServerId");
        mMimeType = getString(cursor, "mimeType");
        mSha1 = getString(cursor, "sha1");
        mAlbumLocalId = getLong(cursor, "localGroupId");
        mAlbumName = getString(cursor, "albumName");
        mAlbumServerId = getString(cursor, "albumServerId");
        mAlbumPath = getString(cursor, "albumPath");
        mAlbumAttributes = getLong(cursor, "albumAttributes");
        mTrashFilePath = getString(cursor, "trashFilePath");
        mSize = getLong(cursor, "size");
        mDeleteTime = getLong(cursor, "deleteTime");
        mDateExpires = getLong(cursor, "dateExpires");
        mStatus = getInt(cursor, "status");
        mIsOrigin = getInt(cursor, "isOrigin");
        mDuration = getLong(cursor, "duration");
        mInvokerTag = getString(cursor, "invokerTag");
        mServerTag = getLong(cursor, "serverTag");
        mMixedDateTime = getLong(cursor, "mixedDateTime");
        mImageWidth = getInt(cursor, "imageWidth");
        mImageHeight = getInt(cursor, "imageHeight");
        mOrientation = getInt(cursor, "orientation");
        mMicroPath = getString(cursor, "microPath");
        mSecretKey = getBlob(cursor, "secretKey");
        mCreatorId = getString(cursor, "creatorId");
        mFromCloudStatus = getInt(cursor, "fromCloudStatus");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("fileName", mFileName);
        values.put("cloudId", mCloudId);
        values.put("cloudServerId", mCloudServerId);
        values.put("mimeType", mMimeType);
        values.put("sha1", mSha1);
        values.put("localGroupId", mAlbumLocalId);
        values.put("albumName", mAlbumName);
        values.put("albumServerId", mAlbumServerId);
        values.put("albumPath", mAlbumPath);
        values.put("albumAttributes", mAlbumAttributes);
        values.put("trashFilePath", mTrashFilePath);
        values.put("size", mSize);
        values.put("deleteTime", mDeleteTime);
        values.put("dateExpires", mDateExpires);
        values.put("status", mStatus);
        values.put("isOrigin", mIsOrigin);
        values.put("duration", mDuration);
        values.put("invokerTag", mInvokerTag);
        values.put("serverTag", mServerTag);
        values.put("mixedDateTime", mMixedDateTime);
        values.put("imageWidth", mImageWidth);
        values.put("imageHeight", mImageHeight);
        values.put("orientation", mOrientation);
        values.put("microPath", mMicroPath);
        values.put("secretKey", mSecretKey);
        values.put("creatorId", mCreatorId);
        values.put("fromCloudStatus", mFromCloudStatus);
    }

    /**
     * Makes an item from the current row of a trash bin table cursor over
     * GalleryContract.TrashBin.PROJECTION (columns read by name, so a cursor over more or fewer columns
     * gives what it holds).
     */
    public static TrashBinItem transFromFullProjectCursor(Cursor cursor) {
        TrashBinItem item = new TrashBinItem();
        int idIndex = cursor.getColumnIndex(ID);
        if (idIndex >= 0) {
            item.mId = cursor.getLong(idIndex);
        }
        item.onInitFromCursor(cursor);
        return item;
    }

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

    public void setSize(long size) {
        mSize = size;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public long getDateExpires() {
        return mDateExpires;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public String getAlbumServerId() {
        return mAlbumServerId;
    }

    public String getAlbumPath() {
        return mAlbumPath;
    }

    public void setAlbumPath(String albumPath) {
        mAlbumPath = albumPath;
    }

    public long getAlbumAttributes() {
        return mAlbumAttributes;
    }

    public void setTrashFilePath(String trashFilePath) {
        mTrashFilePath = trashFilePath;
    }

    public void setDeleteTime(long deleteTime) {
        mDeleteTime = deleteTime;
    }

    /** 0 while the item waits in the trash; the purge sets 2. */
    public int getStatus() {
        return mStatus;
    }

    /** 1 when the trash file is the original, 0 when only a thumbnail was found. */
    public int getIsOrigin() {
        return mIsOrigin;
    }

    public void setIsOrigin(int isOrigin) {
        mIsOrigin = isOrigin;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInvokerTag(String invokerTag) {
        mInvokerTag = invokerTag;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /** The item's sync tag; above 0 once the cloud has the item. */
    public long getServerTag() {
        return mServerTag;
    }

    public void setServerTag(long serverTag) {
        mServerTag = serverTag;
    }

    /** The item's date (taken, else modified), which a recovered file gets back. */
    public long getMixedDateTime() {
        return mMixedDateTime;
    }

    public void setMixedDateTime(long mixedDateTime) {
        mMixedDateTime = mixedDateTime;
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        mImageHeight = imageHeight;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public String getMicroPath() {
        return mMicroPath;
    }

    public String getGoogleMediaId() {
        return mGoogleMediaId;
    }

    public void setMicroPath(String microPath) {
        mMicroPath = microPath;
    }

    /** A secret item's key (null for any other item). */
    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public void setSecretKey(byte[] secretKey) {
        mSecretKey = secretKey;
    }

    public void setCreatorId(String creatorId) {
        mCreatorId = creatorId;
    }

    /** Two items are the same trashed file when they have the same cloud server id and sha1. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrashBinItem)) {
            return false;
        }
        TrashBinItem other = (TrashBinItem) o;
        return Objects.equals(mCloudServerId, other.mCloudServerId) && Objects.equals(mSha1, other.mSha1);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCloudServerId, mSha1);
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
        item.mMicroPath = cursor.getString(8);
        item.mMixedDateTime = cursor.getLong(11);
        item.mImageWidth = cursor.getInt(16);
        item.mImageHeight = cursor.getInt(17);
        item.mDuration = cursor.getLong(18);
        int deleteTimeIndex = cursor.getColumnIndex("delete_time");
        if (deleteTimeIndex >= 0) {
            item.mDeleteTime = cursor.getLong(deleteTimeIndex);
        }
        int googleIdIndex = cursor.getColumnIndex("google_media_id");
        if (googleIdIndex >= 0) {
            item.mGoogleMediaId = cursor.getString(googleIdIndex);
        }
        return item;
    }

    @Override
    public String toString() {
        return "TrashBinItem{id=" + mId + ", serverId=" + mCloudServerId + ", fileName=" + mFileName + "}";
    }

    /**
     * The cloud state that a trashed item left, where it matters to its recovery: a move to another album that
     * wasn't synced yet gets its localFlag back.
     */
    public enum FromCloudStatus {
        UNSYNCED_CLOUD_MOVE(5);

        private final int mLocalFlag;

        FromCloudStatus(int localFlag) {
            mLocalFlag = localFlag;
        }

        public int getLocalFlag() {
            return mLocalFlag;
        }
    }

    /** The cloud state that the trash row kept, or null when the item left none that its recovery restores. */
    public FromCloudStatus getFromCloudStatus() {
        return mFromCloudStatus == FromCloudStatus.UNSYNCED_CLOUD_MOVE.getLocalFlag() ? FromCloudStatus.UNSYNCED_CLOUD_MOVE : null;
    }

    /** Keeps the local flag that the item's cloud row had when it was deleted. */
    public void setFromCloudStatus(int cloudLocalFlag) {
        mFromCloudStatus = cloudLocalFlag;
    }
}
