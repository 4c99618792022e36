package com.miui.gallery.util.deleterecorder;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * One file that the gallery deleted: why (the delete reason, e.g. 40 a remark's delete, 59 a local clean-up,
 * 95 a schema step's clean-up), which file, who deleted it (the tag) and when.
 */
public class DeleteRecord extends Entity {
    private int mReason;
    private String mPath;
    private String mTag;
    private long mTime;

    public DeleteRecord() {
    }

    public DeleteRecord(int reason, String path, String tag) {
        mReason = reason;
        mPath = path;
        mTag = tag;
        mTime = System.currentTimeMillis();
    }

    /** A deleted file that a row held in this column (kept with the tag: {@code tag->column}). */
    public DeleteRecord(int reason, String path, String tag, String column) {
        this(reason, path, tag + "->" + column);
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "reason", "INTEGER");
        addColumn(columns, "path", "TEXT");
        addColumn(columns, "tag", "TEXT");
        addColumn(columns, "time", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mReason = getInt(cursor, "reason");
        mPath = getString(cursor, "path");
        mTag = getString(cursor, "tag");
        mTime = getLong(cursor, "time");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("reason", mReason);
        values.put("path", mPath);
        values.put("tag", mTag);
        values.put("time", mTime);
    }

    public int getReason() {
        return mReason;
    }

    public String getPath() {
        return mPath;
    }

    public String getTag() {
        return mTag;
    }

    @Override
    public String toString() {
        return "DeleteRecord{reason=" + mReason + ", path=" + mPath + ", tag=" + mTag + ", time=" + mTime + "}";
    }
}
