package com.miui.gallery.dao.base;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * A row of an {@link EntityManager} table. The table is named after the class unless
 * {@link #getTableName()} says otherwise; its columns are the implicit "_id" row id plus
 * {@link #getTableColumns()}, with a UNIQUE constraint over {@link #getUniqueConstraints()}. A subclass
 * reads itself from a cursor and writes itself into content values; it needs a no-argument constructor.
 */
public abstract class Entity {
    public static final String ID = "_id";

    protected long mId = -1;

    public abstract List<TableColumn> getTableColumns();

    public abstract void onInitFromCursor(Cursor cursor);

    public abstract void onConvertToContents(ContentValues values);

    public String getTableName() {
        return getClass().getSimpleName();
    }

    /** Columns that together must be unique, or null. */
    public String[] getUniqueConstraints() {
        return null;
    }

    public long getRowId() {
        return mId;
    }

    public void setRowId(long rowId) {
        mId = rowId;
    }

    public final void initFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex(ID);
        if (index >= 0 && !cursor.isNull(index)) {
            mId = cursor.getLong(index);
        }
        onInitFromCursor(cursor);
    }

    /**
     * Reads this entity from a row of the algorithm data provider's cursor ({@code needAll}: the row
     * carries the gallery's columns merged in too). False when the row can't make an entity; by
     * default the row is read like one of the entity's own table.
     */
    public boolean algoDataToEntity(Cursor cursor, boolean needAll) {
        if (cursor == null) {
            return false;
        }
        initFromCursor(cursor);
        return true;
    }

    final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        onConvertToContents(values);
        return values;
    }

    public static void addColumn(List<TableColumn> columns, String name, String type) {
        columns.add(new TableColumn(name, type, null));
    }

    public static void addColumn(List<TableColumn> columns, String name, String type, String constraint) {
        columns.add(new TableColumn(name, type, constraint));
    }

    private static int index(Cursor cursor, String column) {
        return cursor == null ? -1 : cursor.getColumnIndex(column);
    }

    public static String getString(Cursor cursor, String column) {
        return getStringDefault(cursor, column, null);
    }

    public static String getStringDefault(Cursor cursor, String column, String def) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? def : cursor.getString(i);
    }

    public static int getInt(Cursor cursor, String column) {
        return getIntDefault(cursor, column, 0);
    }

    public static int getIntDefault(Cursor cursor, String column, int def) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? def : cursor.getInt(i);
    }

    public static long getLong(Cursor cursor, String column) {
        return getLongDefault(cursor, column, 0L);
    }

    public static long getLongDefault(Cursor cursor, String column, long def) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? def : cursor.getLong(i);
    }

    public static float getFloat(Cursor cursor, String column) {
        return getFloatDefault(cursor, column, 0f);
    }

    public static float getFloatDefault(Cursor cursor, String column, float def) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? def : cursor.getFloat(i);
    }

    public static double getDoubleDefault(Cursor cursor, String column, double def) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? def : cursor.getDouble(i);
    }

    public static byte[] getBlob(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getBlob(i);
    }
}
