/*
 * Maps one persisted gallery event to a database row and back. getTableColumns declares seven
 * columns, onInitFromCursor fills the fields from a cursor row, and onConvertToContents copies the
 * fields into ContentValues for a write. All three use the same column name strings, so renaming
 * or adding a column means changing every method together. Item id lists are kept as single
 * strings, each in one TEXT column.
 */
package com.miui.gallery.bus.event.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and start at Java defaults, so an unset string is written out as null and an
 * unset int as 0.
 */
public class GalleryPersistEventEntity extends Entity {

    /**
     * 1.事件触发的Item数据列表, 一般是具体媒体的 id
     */
    public String mItemIdListStr;
    /**
     * 1.事件触发的Item数据列表, 一般是具体媒体的 server id
     */
    public String mItemServerIdListStr;
    /**
     * 2.事件触发所属的模块
     */
    public int mModule;
    /**
     * 3.事件内容所属的模块
     */
    public int mContentModule;
    /**
     * 4.事件内容的ID, 如果事件内容为媒体, 可不填
     */
    public String mModuleContentItemIdListStr;
    /**
     * 5.事件类型
     */
    public int mItemType;
    /**
     *  6.事件操作类型 INSERT / UPDATE / DELETE
     */
    public int mActionFlag;

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columnList = new ArrayList<>();
        addColumn(columnList, "itemIdList", "TEXT");
        addColumn(columnList, "itemServerIds", "TEXT");
        addColumn(columnList, "itemModule", "INTEGER");
        addColumn(columnList, "contentItemModule", "INTEGER");
        addColumn(columnList, "moduleContentItemIdList", "TEXT");
        addColumn(columnList, "itemType", "TEXT");
        addColumn(columnList, "actionFlag", "INTEGER");
        return columnList;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // Reads back the same seven column names that onConvertToContents writes, field for field.
        mItemIdListStr = getString(cursor, "itemIdList");
        mItemServerIdListStr = getString(cursor, "itemServerIds");
        mModule = getInt(cursor, "itemModule");
        mContentModule = getInt(cursor, "contentItemModule");
        mModuleContentItemIdListStr = getString(cursor, "moduleContentItemIdList");
        mItemType = getInt(cursor, "itemType");
        mActionFlag = getInt(cursor, "actionFlag");
    }

    @Override
    public void onConvertToContents(ContentValues contentValues) {
        contentValues.put("itemIdList", mItemIdListStr);
        contentValues.put("itemServerIds", mItemServerIdListStr);
        contentValues.put("itemModule", mModule);
        contentValues.put("contentItemModule", mContentModule);
        contentValues.put("moduleContentItemIdList", mModuleContentItemIdListStr);
        contentValues.put("itemType", mItemType);
        contentValues.put("actionFlag", mActionFlag);
    }
}
