/*
 * Holds one custom photo widget's row and moves it between three forms: the Builder assembles an
 * entity, onConvertToContents turns its fields into ContentValues for CustomWidgetDBManager's
 * insert and update calls, and onInitFromCursor fills them back from a query row. getTableColumns
 * declares the same thirteen column names that those two methods and the manager's where clauses
 * use, so a column renamed or added in one place must change in all of them. A changed row is
 * usually rebuilt with Builder.setEntity(stored) plus the setters for the changed fields, because
 * the manager's update writes every column.
 */
package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One stored custom photo widget: its widget id (or maml id, or the tag of a widget edited before it is placed),
 * its size, the pictures that it cycles through (paths, ids, crop regions and editor params, each as the JSON
 * array text of GalleryWidgetUtils), which of them it shows now, its preview and cache key and when it last
 * changed. Written like CustomAlbumWidgetDBEntity.
 */
public class CustomWidgetDBEntity extends Entity implements Serializable {

    /**
     * Zero until set; updateAppWidgetIdByWidgetTag writes it once a widget edited under its tag is
     * placed.
     */
    private int mWidgetId;

    /**
     * Key of most of the manager's lookups and updates; a row with null here is left out of
     * findAllMamlWidgets and so of both shouldUpdate queries.
     */
    private String mMamlId;

    private int mWidgetSize;

    private String mPicPath;

    private int mCurrentIndex;

    private String mPicCropList;

    private String mPicPathList;

    private String mPicIDList;

    private String mEditParamList;

    private String mWidgetTag;

    private String mEditPreviewPath;

    /**
     * updateCacheKey rewrites only this column, storing NULL for an empty key.
     */
    private String mCacheKey;

    /**
     * Milliseconds compared with System.currentTimeMillis() minus a period; an entity built
     * without setUpdateTime keeps 0, which is older than any 30-day cutoff, so the maml lookups
     * skip it.
     */
    private long mUpdateTime;

    /**
     * Unset fields stay 0 or null, and since the manager's update copies every column, a builder
     * not seeded by setEntity would overwrite the stored values of every field it was not given.
     */
    public static class Builder {
        private int mWidgetId;
        private String mMamlId;
        private int mWidgetSize;
        private String mPicPath;
        private int mCurrentIndex;
        private String mPicCropList;
        private String mPicPathList;
        private String mPicIDList;
        private String mEditParamList;
        private String mWidgetTag;
        private String mEditPreviewPath;
        private String mCacheKey;
        private long mUpdateTime;

        public Builder setWidgetId(int widgetId) {
            mWidgetId = widgetId;
            return this;
        }

        public Builder setMamlId(String mamlId) {
            mMamlId = mamlId;
            return this;
        }

        public Builder setWidgetSize(int widgetSize) {
            mWidgetSize = widgetSize;
            return this;
        }

        public Builder setPicPath(String picPath) {
            mPicPath = picPath;
            return this;
        }

        public Builder setCurrentIndex(int currentIndex) {
            mCurrentIndex = currentIndex;
            return this;
        }

        public Builder setPicCropList(String picCropList) {
            mPicCropList = picCropList;
            return this;
        }

        public Builder setPicPathList(String picPathList) {
            mPicPathList = picPathList;
            return this;
        }

        public Builder setPicIDList(String picIDList) {
            mPicIDList = picIDList;
            return this;
        }

        /** The editor params of the pictures, as JSON array text. */
        public Builder setEditParam(String editParamList) {
            mEditParamList = editParamList;
            return this;
        }

        public Builder setWidgetTag(String widgetTag) {
            mWidgetTag = widgetTag;
            return this;
        }

        public Builder setEditPreviewPath(String editPreviewPath) {
            mEditPreviewPath = editPreviewPath;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            mCacheKey = cacheKey;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            mUpdateTime = updateTime;
            return this;
        }

        /** Copies every field of entity (none for null); setters called afterwards override them. */
        public Builder setEntity(CustomWidgetDBEntity entity) {
            // The row id is not among the copied fields, so a built copy does not carry the
            // source's row id; migrate, which updates by row id, needs the entity that was read
            // from the table.
            if (entity != null) {
                mWidgetId = entity.mWidgetId;
                mMamlId = entity.mMamlId;
                mWidgetSize = entity.mWidgetSize;
                mPicPath = entity.mPicPath;
                mCurrentIndex = entity.mCurrentIndex;
                mPicCropList = entity.mPicCropList;
                mPicPathList = entity.mPicPathList;
                mPicIDList = entity.mPicIDList;
                mEditParamList = entity.mEditParamList;
                mWidgetTag = entity.mWidgetTag;
                mEditPreviewPath = entity.mEditPreviewPath;
                mCacheKey = entity.mCacheKey;
                mUpdateTime = entity.mUpdateTime;
            }
            return this;
        }

        public CustomWidgetDBEntity build() {
            // Each call makes a new entity from the builder's current values, so one builder can
            // produce several entities.
            CustomWidgetDBEntity entity = new CustomWidgetDBEntity();
            entity.mWidgetId = mWidgetId;
            entity.mMamlId = mMamlId;
            entity.mWidgetSize = mWidgetSize;
            entity.mPicPath = mPicPath;
            entity.mCurrentIndex = mCurrentIndex;
            entity.mPicCropList = mPicCropList;
            entity.mPicPathList = mPicPathList;
            entity.mPicIDList = mPicIDList;
            entity.mEditParamList = mEditParamList;
            entity.mWidgetTag = mWidgetTag;
            entity.mEditPreviewPath = mEditPreviewPath;
            entity.mCacheKey = mCacheKey;
            entity.mUpdateTime = mUpdateTime;
            return entity;
        }
    }

    public int getWidgetId() {
        return mWidgetId;
    }

    public String getMamlId() {
        return mMamlId;
    }

    public void setMamlId(String mamlId) {
        mMamlId = mamlId;
    }

    public int getWidgetSize() {
        return mWidgetSize;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public String getPicCropList() {
        return mPicCropList;
    }

    public String getPicPathList() {
        return mPicPathList;
    }

    public String getPicIDList() {
        return mPicIDList;
    }

    public String getEditParamList() {
        return mEditParamList;
    }

    public String getWidgetTag() {
        return mWidgetTag;
    }

    public String getEditPreviewPath() {
        return mEditPreviewPath;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // The row id column that the manager's migrate matches as _id is not listed here, only the
        // thirteen data columns.
        ArrayList<TableColumn> result = new ArrayList<>();
        addColumn(result, "widgetId", "INTEGER");
        addColumn(result, "mamlId", "TEXT");
        addColumn(result, "widgetSize", "INTEGER");
        addColumn(result, "picPath", "TEXT");
        addColumn(result, "currentIndex", "INTEGER");
        addColumn(result, "picCropList", "TEXT");
        addColumn(result, "picPathList", "TEXT");
        addColumn(result, "picIDList", "TEXT");
        addColumn(result, "editParamList", "TEXT");
        addColumn(result, "widgetTag", "TEXT");
        addColumn(result, "editPreviewPath", "TEXT");
        addColumn(result, "cacheKey", "TEXT");
        addColumn(result, "updateTime", "INTEGER");
        return result;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // updateTime is read as a long because a millisecond clock value is far beyond the int
        // limit of 2,147,483,647.
        mWidgetId = getInt(cursor, "widgetId");
        mMamlId = getString(cursor, "mamlId");
        mWidgetSize = getInt(cursor, "widgetSize");
        mPicPath = getString(cursor, "picPath");
        mCurrentIndex = getInt(cursor, "currentIndex");
        mPicCropList = getString(cursor, "picCropList");
        mPicPathList = getString(cursor, "picPathList");
        mPicIDList = getString(cursor, "picIDList");
        mEditParamList = getString(cursor, "editParamList");
        mWidgetTag = getString(cursor, "widgetTag");
        mEditPreviewPath = getString(cursor, "editPreviewPath");
        mCacheKey = getString(cursor, "cacheKey");
        mUpdateTime = getLong(cursor, "updateTime");
    }

    @Override
    public synchronized void onConvertToContents(ContentValues contentValues) {
        // A null String is put as a null value, so an update from an entity whose field is null
        // sets that column to NULL rather than leaving it unchanged.
        contentValues.put("widgetId", mWidgetId);
        contentValues.put("mamlId", mMamlId);
        contentValues.put("widgetSize", mWidgetSize);
        contentValues.put("picPath", mPicPath);
        contentValues.put("currentIndex", mCurrentIndex);
        contentValues.put("picCropList", mPicCropList);
        contentValues.put("picPathList", mPicPathList);
        contentValues.put("picIDList", mPicIDList);
        contentValues.put("editParamList", mEditParamList);
        contentValues.put("widgetTag", mWidgetTag);
        contentValues.put("editPreviewPath", mEditPreviewPath);
        contentValues.put("cacheKey", mCacheKey);
        contentValues.put("updateTime", mUpdateTime);
    }
}
