/*
 * Carries one recommend widget's row between its Builder, ContentValues and query rows: the
 * Builder assembles an entity, onConvertToContents writes its fields for
 * RecommendWidgetDBManager's add and update, and onInitFromCursor reads them back. getTableColumns
 * declares the fourteen column names that those methods and the manager's where clauses and reset
 * use, so they must stay alike everywhere. reset clears the picture, text and used lists of a row
 * directly, while update replaces every column, so callers that change a few fields build from
 * setEntity(stored) to keep the rest.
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
 * One stored recommend widget: its widget id or maml id, the picture that it shows now (id, size, rotation, the
 * card's title and description), the cards, pictures and picture sha1s that it has shown (JSON array text of
 * GalleryWidgetUtils), the text corner that its template chose, its cache key and when it last changed. Written
 * like CustomAlbumWidgetDBEntity.
 */
public class RecommendWidgetDBEntity extends Entity implements Serializable {
    /**
     * Zero unless set; no manager method here looks rows up by it.
     */
    private int mWidgetId;
    private String mMamlId;
    /**
     * Zero means no picture: reset stores 0 here, and it is read back as 0.
     */
    private long mPicId;
    /**
     * reset writes 0 to the width, height and rotation along with the picture id.
     */
    private int mPicWidth;
    private int mPicHeight;
    private int mPicRotation;
    private String mTitle;
    private String mDescription;
    /**
     * The manager parses it into Long ids; shouldUpdateMamlIdsByCard picks a widget only when this
     * list contains the card id, and a list that is null or cannot be parsed never matches.
     */
    private String mUsedCardIdList;
    private String mUsedPicIdList;
    /**
     * Like the card and picture id lists, reset sets it to NULL.
     */
    private String mUsedPicSha1List;
    /**
     * reset leaves it in place, as it does widgetId, mamlId and cacheKey, so a reset widget keeps
     * its text corner.
     */
    private String mCornerType;
    /**
     * Of the manager's writes, only add and update set it, from the full entity.
     */
    private String mCacheKey;
    /**
     * reset stamps it with the caller's time; findRecentMamlWidgets keeps rows whose value is at
     * least now minus 30 days (2,592,000,000 ms), so a value of 0 never counts as recent.
     */
    private long mUpdateTime;

    /**
     * Fields left unset stay 0 or null and overwrite stored values when the entity goes through
     * update, so seed it with setEntity first.
     */
    public static class Builder {
        private int mWidgetId;
        private String mMamlId;
        private long mPicId;
        private int mPicWidth;
        private int mPicHeight;
        private int mPicRotation;
        private String mTitle;
        private String mDescription;
        private String mUsedCardIdList;
        private String mUsedPicIdList;
        private String mUsedPicSha1List;
        private String mCornerType;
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

        public Builder setPicId(long picId) {
            mPicId = picId;
            return this;
        }

        public Builder setPicWidth(int picWidth) {
            mPicWidth = picWidth;
            return this;
        }

        public Builder setPicHeight(int picHeight) {
            mPicHeight = picHeight;
            return this;
        }

        public Builder setPicRotation(int picRotation) {
            mPicRotation = picRotation;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setUsedCardIdList(String usedCardIdList) {
            mUsedCardIdList = usedCardIdList;
            return this;
        }

        public Builder setUsedPicIdList(String usedPicIdList) {
            mUsedPicIdList = usedPicIdList;
            return this;
        }

        public Builder setUsedPicSha1List(String usedPicSha1List) {
            mUsedPicSha1List = usedPicSha1List;
            return this;
        }

        public Builder setCornerType(String cornerType) {
            mCornerType = cornerType;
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
        public Builder setEntity(RecommendWidgetDBEntity entity) {
            // The row id is not copied, so migrate, which matches rows by row id, needs the entity
            // read from the table rather than a built copy.
            if (entity != null) {
                mWidgetId = entity.mWidgetId;
                mMamlId = entity.mMamlId;
                mPicId = entity.mPicId;
                mPicWidth = entity.mPicWidth;
                mPicHeight = entity.mPicHeight;
                mPicRotation = entity.mPicRotation;
                mTitle = entity.mTitle;
                mDescription = entity.mDescription;
                mUsedCardIdList = entity.mUsedCardIdList;
                mUsedPicIdList = entity.mUsedPicIdList;
                mUsedPicSha1List = entity.mUsedPicSha1List;
                mCornerType = entity.mCornerType;
                mCacheKey = entity.mCacheKey;
                mUpdateTime = entity.mUpdateTime;
            }
            return this;
        }

        public RecommendWidgetDBEntity build() {
            // Each call returns a fresh entity from the builder's current values.
            RecommendWidgetDBEntity entity = new RecommendWidgetDBEntity();
            entity.mWidgetId = mWidgetId;
            entity.mMamlId = mMamlId;
            entity.mPicId = mPicId;
            entity.mPicWidth = mPicWidth;
            entity.mPicHeight = mPicHeight;
            entity.mPicRotation = mPicRotation;
            entity.mTitle = mTitle;
            entity.mDescription = mDescription;
            entity.mUsedCardIdList = mUsedCardIdList;
            entity.mUsedPicIdList = mUsedPicIdList;
            entity.mUsedPicSha1List = mUsedPicSha1List;
            entity.mCornerType = mCornerType;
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

    public long getPicId() {
        return mPicId;
    }

    public int getPicWidth() {
        return mPicWidth;
    }

    public int getPicHeight() {
        return mPicHeight;
    }

    public int getPicRotation() {
        return mPicRotation;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUsedCardIdList() {
        return mUsedCardIdList;
    }

    public String getUsedPicIdList() {
        return mUsedPicIdList;
    }

    public String getUsedPicSha1List() {
        return mUsedPicSha1List;
    }

    public String getCornerType() {
        return mCornerType;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * migrate calls it so that the object in memory agrees with the row's new mamlId.
     */
    public void setMamlId(String mamlId) {
        mMamlId = mamlId;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // The _id column that migrate matches is not among these fourteen data columns.
        ArrayList<TableColumn> result = new ArrayList<>();
        addColumn(result, "widgetId", "INTEGER");
        addColumn(result, "mamlId", "TEXT");
        addColumn(result, "picId", "INTEGER");
        addColumn(result, "picWidth", "INTEGER");
        addColumn(result, "picHeight", "INTEGER");
        addColumn(result, "picRotation", "INTEGER");
        addColumn(result, "title", "TEXT");
        addColumn(result, "description", "TEXT");
        addColumn(result, "usedCardIdList", "TEXT");
        addColumn(result, "usedPicIdList", "TEXT");
        addColumn(result, "usedPicSha1List", "TEXT");
        addColumn(result, "cornerType", "TEXT");
        addColumn(result, "cacheKey", "TEXT");
        addColumn(result, "updateTime", "INTEGER");
        return result;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // picId and updateTime are read as longs; updateTime holds milliseconds past the int
        // range.
        mWidgetId = getInt(cursor, "widgetId");
        mMamlId = getString(cursor, "mamlId");
        mPicId = getLong(cursor, "picId");
        mPicWidth = getInt(cursor, "picWidth");
        mPicHeight = getInt(cursor, "picHeight");
        mPicRotation = getInt(cursor, "picRotation");
        mTitle = getString(cursor, "title");
        mDescription = getString(cursor, "description");
        mUsedCardIdList = getString(cursor, "usedCardIdList");
        mUsedPicIdList = getString(cursor, "usedPicIdList");
        mUsedPicSha1List = getString(cursor, "usedPicSha1List");
        mCornerType = getString(cursor, "cornerType");
        mCacheKey = getString(cursor, "cacheKey");
        mUpdateTime = getLong(cursor, "updateTime");
    }

    @Override
    public synchronized void onConvertToContents(ContentValues contentValues) {
        // Null Strings go in as null values, so update sets those columns to NULL; reset relies on
        // the same to clear title, description and the used lists.
        contentValues.put("widgetId", mWidgetId);
        contentValues.put("mamlId", mMamlId);
        contentValues.put("picId", mPicId);
        contentValues.put("picWidth", mPicWidth);
        contentValues.put("picHeight", mPicHeight);
        contentValues.put("picRotation", mPicRotation);
        contentValues.put("title", mTitle);
        contentValues.put("description", mDescription);
        contentValues.put("usedCardIdList", mUsedCardIdList);
        contentValues.put("usedPicIdList", mUsedPicIdList);
        contentValues.put("usedPicSha1List", mUsedPicSha1List);
        contentValues.put("cornerType", mCornerType);
        contentValues.put("cacheKey", mCacheKey);
        contentValues.put("updateTime", mUpdateTime);
    }
}
