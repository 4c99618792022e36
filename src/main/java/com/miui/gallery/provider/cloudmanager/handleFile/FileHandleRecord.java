/*
 * Holds one file operation as a row of a nine-column table. getTableColumns declares the columns,
 * onConvertToContents writes the fields under those names and onInitFromCursor reads them back by
 * the same names, so the three must stay in step. The four-argument constructor fills in a move
 * and derives its type name; other fields come through setters.
 */
package com.miui.gallery.provider.cloudmanager.handleFile;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.FileHandleRecordHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One recorded file operation (delete, purge, recovery, move, favorite change, ...) of the gallery: what
 * was done, by whom (the invoker tag), on which file and which cloud / trash / MediaStore rows, and when.
 */
public class FileHandleRecord extends Entity {
    private String mTag;
    private String mFromPath;
    private String mFilePath;
    private long mCloudId;
    private long mTrashId;
    private long mMediaStoreFileId;
    private int mHandleType;
    private String mHandleTypeName;
    /**
     * Set when the object is built, and replaced by the stored value when a row is read back; with
     * no setter, a new record always carries its creation time.
     */
    private long mTime = System.currentTimeMillis();

    public FileHandleRecord() {
    }

    /** A move of a file from one path to another, of this handle type (FileHandleRecordHelper.HandleType's value). */
    public FileHandleRecord(String fromPath, String filePath, int handleType, String tag) {
        mFromPath = fromPath;
        mFilePath = filePath;
        mHandleType = handleType;
        // handleType is used as an ordinal into HandleType's constants, so it must lie in
        // 0..values().length-1 or this throws ArrayIndexOutOfBoundsException; for example, 2 takes
        // the third constant's typeName.
        mHandleTypeName = FileHandleRecordHelper.HandleType.values()[handleType].typeName();
        mTag = tag;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // Both the names and the SQL types here must match the keys used in onInitFromCursor and
        // onConvertToContents; renaming a column in only one place breaks the round trip.
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "tag", "TEXT");
        addColumn(columns, "fromPath", "TEXT");
        addColumn(columns, "filePath", "TEXT");
        addColumn(columns, "cloudId", "INTEGER");
        addColumn(columns, "trashId", "INTEGER");
        addColumn(columns, "mediaStoreFileId", "INTEGER");
        addColumn(columns, "handleType", "INTEGER");
        addColumn(columns, "handleTypeName", "TEXT");
        addColumn(columns, "time", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mTag = getString(cursor, "tag");
        mFromPath = getString(cursor, "fromPath");
        mFilePath = getString(cursor, "filePath");
        mCloudId = getLong(cursor, "cloudId");
        mTrashId = getLong(cursor, "trashId");
        mMediaStoreFileId = getLong(cursor, "mediaStoreFileId");
        mHandleType = getInt(cursor, "handleType");
        mHandleTypeName = getString(cursor, "handleTypeName");
        mTime = getLong(cursor, "time");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("tag", mTag);
        values.put("fromPath", mFromPath);
        values.put("filePath", mFilePath);
        // The ids are primitive longs, so an id that was never set is stored as 0, not NULL.
        values.put("cloudId", mCloudId);
        values.put("trashId", mTrashId);
        values.put("mediaStoreFileId", mMediaStoreFileId);
        values.put("handleType", mHandleType);
        values.put("handleTypeName", mHandleTypeName);
        values.put("time", mTime);
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setFromPath(String fromPath) {
        mFromPath = fromPath;
    }

    public String getFromPath() {
        return mFromPath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setCloudId(long cloudId) {
        mCloudId = cloudId;
    }

    public long getCloudId() {
        return mCloudId;
    }

    public void setTrashId(long trashId) {
        mTrashId = trashId;
    }

    public long getTrashId() {
        return mTrashId;
    }

    public void setMediaStoreFileId(long mediaStoreFileId) {
        mMediaStoreFileId = mediaStoreFileId;
    }

    public long getMediaStoreFileId() {
        return mMediaStoreFileId;
    }

    /**
     * This does not refresh mHandleTypeName the way the four-argument constructor does; call
     * setHandleTypeName too if the two must agree.
     */
    public void setHandleType(int handleType) {
        mHandleType = handleType;
    }

    public int getHandleType() {
        return mHandleType;
    }

    public void setHandleTypeName(String handleTypeName) {
        mHandleTypeName = handleTypeName;
    }

    public String getHandleTypeName() {
        return mHandleTypeName;
    }
}
