/*
 * Maps one row of the union widget table to a Java object and back. getTableColumns declares seven
 * columns, onInitFromCursor reads a cursor row into the fields, and onConvertToContents writes the
 * fields into ContentValues under the same names. A renamed or added column has to change in all
 * three places together. getUniqueConstraints marks unionWidgetId as the row's unique key, and the
 * nested Builder gathers values and copies them into a new entity in one build call.
 */
package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class UnionWidgetDBEntity extends Entity {
    /**
     * Value of the unique column. The entity has no setter for it, so it is filled by the Builder,
     * by a cursor read or by direct field access.
     */
    public String mUnionWidgetId;
    public long mPicId;
    public String mWidgetPicCachePath;
    public int mWidgetPicWidth;
    public int mWidgetPicHeight;
    /**
     * None of the entity's setters write this field, so it is only set by the Builder, a cursor
     * read or direct field access.
     */
    public long mWidgetAddTime;
    public long mWidgetLastUpdateTime;

    public long getPicId() {
        return mPicId;
    }

    public void setPicId(long picId) {
        this.mPicId = picId;
    }

    public String getWidgetPicCachePath() {
        return mWidgetPicCachePath;
    }

    public void setWidgetPicCachePath(String widgetPicCachePath) {
        this.mWidgetPicCachePath = widgetPicCachePath;
    }

    public void setWidgetPicWidth(int widgetPicWidth) {
        this.mWidgetPicWidth = widgetPicWidth;
    }

    public void setWidgetPicHeight(int widgetPicHeight) {
        this.mWidgetPicHeight = widgetPicHeight;
    }

    public void setWidgetLastUpdateTime(long updateTime) {
        this.mWidgetLastUpdateTime = updateTime;
    }

    @Override
    public String[] getUniqueConstraints() {
        // Returns a new one-element array on each call. UnionWidgetDBManager passes a one-element
        // key array with the id value when it looks a row up.
        return new String[] {
                "unionWidgetId"
        };
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // TEXT backs the two String fields and INTEGER backs every int and long field.
        List<TableColumn> cs = new ArrayList<>();
        Entity.addColumn(cs, "unionWidgetId", "TEXT");
        Entity.addColumn(cs, "picId", "INTEGER");
        Entity.addColumn(cs, "widgetPicCachePath", "TEXT");
        Entity.addColumn(cs, "widgetPicWidth", "INTEGER");
        Entity.addColumn(cs, "widgetPicHeight", "INTEGER");
        Entity.addColumn(cs, "widgetAddTime", "INTEGER");
        Entity.addColumn(cs, "widgetLastUpdateTime", "INTEGER");
        return cs;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // Each read names its column, so the mapping does not depend on the order in which
        // getTableColumns lists the columns.
        mUnionWidgetId = Entity.getString(cursor, "unionWidgetId");
        mPicId = Entity.getLong(cursor, "picId");
        mWidgetPicCachePath = Entity.getString(cursor, "widgetPicCachePath");
        mWidgetPicWidth = Entity.getInt(cursor, "widgetPicWidth");
        mWidgetPicHeight = Entity.getInt(cursor, "widgetPicHeight");
        mWidgetAddTime = Entity.getLong(cursor, "widgetAddTime");
        mWidgetLastUpdateTime = Entity.getLong(cursor, "widgetLastUpdateTime");
    }

    @Override
    public void onConvertToContents(ContentValues cv) {
        // Every field is put, even when it is zero or null, so the ContentValues always hold all
        // seven columns.
        cv.put("unionWidgetId", mUnionWidgetId);
        cv.put("picId", mPicId);
        cv.put("widgetPicCachePath", mWidgetPicCachePath);
        cv.put("widgetPicWidth", mWidgetPicWidth);
        cv.put("widgetPicHeight", mWidgetPicHeight);
        cv.put("widgetAddTime", mWidgetAddTime);
        cv.put("widgetLastUpdateTime", mWidgetLastUpdateTime);
    }

    /**
     * Setters return this for chaining. A setter that is never called leaves its field at the Java
     * default (null for strings, 0 for numbers), and build copies that default into the entity.
     */
    public static final class Builder {
        public String mUnionWidgetId;
        public long mPicId;
        public String mWidgetPicCachePath;
        public int mWidgetPicWidth;
        public int mWidgetPicHeight;
        public long mWidgetAddTime;
        public long mWidgetLastUpdateTime;

        public Builder setUnionWidgetId(String unionWidgetId) {
            mUnionWidgetId = unionWidgetId;
            return this;
        }

        public Builder setPicId(long picId) {
            mPicId = picId;
            return this;
        }

        public Builder setWidgetPicCachePath(String cachePath) {
            mWidgetPicCachePath = cachePath;
            return this;
        }

        public Builder setWidgetPicWidth(int widgetPicWidth) {
            mWidgetPicWidth = widgetPicWidth;
            return this;
        }

        public Builder setWidgetPicHeight(int widgetPicHeight) {
            mWidgetPicHeight = widgetPicHeight;
            return this;
        }

        public Builder setWidgetAddTime(long widgetAddTime) {
            mWidgetAddTime = widgetAddTime;
            return this;
        }

        public Builder setWidgetLastUpdateTime(long widgetLastUpdateTime) {
            mWidgetLastUpdateTime = widgetLastUpdateTime;
            return this;
        }

        public UnionWidgetDBEntity build() {
            // A fresh entity is made on each call, so setter calls after build do not change
            // entities that were already built.
            UnionWidgetDBEntity entity = new UnionWidgetDBEntity();
            entity.mUnionWidgetId = mUnionWidgetId;
            entity.mWidgetAddTime = mWidgetAddTime;
            entity.mWidgetPicCachePath = mWidgetPicCachePath;
            entity.mWidgetPicWidth = mWidgetPicWidth;
            entity.mWidgetLastUpdateTime = mWidgetLastUpdateTime;
            entity.mWidgetPicHeight = mWidgetPicHeight;
            entity.mPicId = mPicId;

            return entity;
        }
    }
}
