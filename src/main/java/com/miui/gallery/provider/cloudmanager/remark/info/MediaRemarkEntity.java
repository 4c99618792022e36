package com.miui.gallery.provider.cloudmanager.remark.info;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A remark as it is kept in gallery_sub.db (table MediaRemarkEntity) until its file task has run: the media's
 * cloud id, the method, the check values as JSON, the copy flag, the original media and the trash
 * row. RemarkInfoFactory.converterInfo turns a row back into its remark.
 */
public class MediaRemarkEntity extends Entity {
    public long mCloudId;
    public int mMethodType;
    public String mContentValuesJson;
    public boolean mIsCopy;
    public long mParentCloudId;
    public long mTrashId;

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "cloudId", "INTEGER");
        addColumn(columns, "methodType", "INTEGER");
        addColumn(columns, "contentValues", "TEXT");
        addColumn(columns, "isCopy", "INTEGER");
        addColumn(columns, "parentCloudId", "INTEGER");
        addColumn(columns, "trashId", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mCloudId = getLong(cursor, "cloudId");
        mMethodType = getInt(cursor, "methodType");
        mContentValuesJson = getString(cursor, "contentValues");
        mIsCopy = getInt(cursor, "isCopy") != 0;
        mParentCloudId = getLong(cursor, "parentCloudId");
        mTrashId = getLong(cursor, "trashId");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("cloudId", mCloudId);
        values.put("methodType", mMethodType);
        values.put("contentValues", mContentValuesJson);
        values.put("isCopy", mIsCopy ? 1 : 0);
        values.put("parentCloudId", mParentCloudId);
        values.put("trashId", mTrashId);
    }

    public boolean getIsCopy() {
        return mIsCopy;
    }

    public long getParentCloudId() {
        return mParentCloudId;
    }

    public long getTrashId() {
        return mTrashId;
    }

    @Override
    public String toString() {
        return "MediaRemarkEntity{rowId=" + getRowId() + ", cloudId=" + mCloudId + ", method=" + mMethodType + "}";
    }
}
