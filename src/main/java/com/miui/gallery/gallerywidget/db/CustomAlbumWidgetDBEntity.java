/*
 * Holds one custom album widget's settings as a database row: the widget and maml ids, size, shown
 * album and picture, edit parameters, cache key, title flag and update time. Instances come only
 * from Builder, because the constructor is private. setEntity copies an existing entity into a
 * builder, so a caller can change a few fields and build a new entity. getTableColumns,
 * onInitFromCursor and onConvertToContents each list the same fourteen column names and must stay
 * in step. Identity rests on the widget id alone: equality, hash code and the unique constraint
 * all use it.
 */
package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomAlbumWidgetDBEntity extends Entity implements Comparable<CustomAlbumWidgetDBEntity>, Serializable {

    private int mWidgetId;

    private String mMamlId;

    private int mWidgetSize;

    private String mAlbumType;

    private long mAlbumId;

    private long mPicId;

    private String mPicPath;

    private String mPicKey;

    private String mWidgetTag;

    private String mEditParam;

    private String mEditPreviewPath;

    private String mCacheKey;

    /**
     * Maps a flag to the integer stored in the showTitle column: TRUE is 1 and FALSE is 0.
     */
    public enum Status {
        TRUE(1), FALSE(0);

        Status(int v) {
            value = v;
        }

        final int value;
    }

    /**
     * Kept as a raw int rather than a Status, so it goes straight into and out of an INTEGER
     * column; isShowTitle treats only 1 as true.
     */
    private int mShowTitle;

    private long mUpdateTime;

    /**
     * Its public fields let callers set values that have no setter here, such as the widget id,
     * pic key, widget tag, edit preview path and show-title flag. build copies every field, so any
     * field left unset stays 0 or null.
     */
    public static class Builder {
        public int mWidgetId;
        public String mMamlId;
        public int mWidgetSize;
        public String mAlbumType;
        public long mAlbumId;
        public long mPicId;
        public String mPicPath;
        public String mPicKey;
        public String mWidgetTag;
        public String mEditParam;
        public String mEditPreviewPath;
        public String mCacheKey;
        public int mShowTitle;
        public long mUpdateTime;

        public Builder setMamlId(String mamlId) {
            this.mMamlId = mamlId;
            return this;
        }

        public Builder setWidgetSize(int widgetSize) {
            this.mWidgetSize = widgetSize;
            return this;
        }

        public Builder setAlbumType(String albumType) {
            this.mAlbumType = albumType;
            return this;
        }

        public Builder setAlbumId(long albumId) {
            this.mAlbumId = albumId;
            return this;
        }

        public Builder setPicId(long picId) {
            this.mPicId = picId;
            return this;
        }

        public Builder setPicPath(String picPath) {
            this.mPicPath = picPath;
            return this;
        }

        public Builder setEditParam(String param) {
            this.mEditParam = param;
            return this;
        }

        public Builder setCacheKey(String key) {
            this.mCacheKey = key;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.mUpdateTime = updateTime;
            return this;
        }

        /**
         * A null entity leaves the builder unchanged, so setEntity(null).build() gives an entity
         * with default values. Otherwise every field is copied, including those with no setter.
         */
        public Builder setEntity(CustomAlbumWidgetDBEntity entity) {
            if (entity != null) {
                mWidgetId = entity.mWidgetId;
                mMamlId = entity.mMamlId;
                mWidgetSize = entity.mWidgetSize;
                mAlbumType = entity.mAlbumType;
                mAlbumId = entity.mAlbumId;
                mPicId = entity.mPicId;
                mPicPath = entity.mPicPath;
                mPicKey = entity.mPicKey;
                mWidgetTag = entity.mWidgetTag;
                mEditParam = entity.mEditParam;
                mEditPreviewPath = entity.mEditPreviewPath;
                mCacheKey = entity.mCacheKey;
                mShowTitle = entity.mShowTitle;
                mUpdateTime = entity.mUpdateTime;
            }
            return this;
        }

        public CustomAlbumWidgetDBEntity build() {
            CustomAlbumWidgetDBEntity entity = new CustomAlbumWidgetDBEntity();
            // The widget id is also written to the inherited mId field, so on a built entity the
            // two always hold the same value.
            entity.mId = entity.mWidgetId = mWidgetId;
            entity.mMamlId = mMamlId;
            entity.mWidgetSize = mWidgetSize;
            entity.mAlbumType = mAlbumType;
            entity.mAlbumId = mAlbumId;
            entity.mPicId = mPicId;
            entity.mPicPath = mPicPath;
            entity.mPicKey = mPicKey;
            entity.mWidgetTag = mWidgetTag;
            entity.mEditParam = mEditParam;
            entity.mEditPreviewPath = mEditPreviewPath;
            entity.mCacheKey = mCacheKey;
            entity.mShowTitle = mShowTitle;
            entity.mUpdateTime = mUpdateTime;
            return entity;
        }
    }

    private CustomAlbumWidgetDBEntity() {

    }

    public String getMamlId() {
        return mMamlId;
    }

    public void setMamlId(String mamlId) {
        this.mMamlId = mamlId;
    }

    public String getAlbumType() {
        return mAlbumType;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public long getPicId() {
        return mPicId;
    }

    public String getPicPath() {
        return mPicPath;
    }

    public String getEditParam() {
        return mEditParam;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    /**
     * Any stored value other than 1 reads as false, so a builder whose mShowTitle was never set
     * (0) hides the title.
     */
    public boolean isShowTitle() {
        return mShowTitle == Status.TRUE.value;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // Names here must match those read in onInitFromCursor and written in onConvertToContents,
        // so a new persisted field needs an entry in all three.
        ArrayList<TableColumn> result = new ArrayList<>();
        addColumn(result, "widgetId", "INTEGER");
        addColumn(result, "mamlId", "TEXT");
        addColumn(result, "widgetSize", "INTEGER");
        addColumn(result, "albumType", "TEXT");
        addColumn(result, "albumId", "TEXT");
        addColumn(result, "picId", "TEXT");
        addColumn(result, "picPath", "TEXT");
        addColumn(result, "picKey", "TEXT");
        addColumn(result, "widgetTag", "TEXT");
        addColumn(result, "editParam", "TEXT");
        addColumn(result, "editPreviewPath", "TEXT");
        addColumn(result, "cacheKey", "TEXT");
        addColumn(result, "showTitle", "INTEGER");
        addColumn(result, "updateTime", "INTEGER");
        return result;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // Reads every persisted field back by column name, overwriting whatever this entity held
        // before.
        mWidgetId = getInt(cursor, "widgetId");
        mMamlId = getString(cursor, "mamlId");
        mWidgetSize = getInt(cursor, "widgetSize");
        mAlbumType = getString(cursor, "albumType");
        mAlbumId = getLong(cursor, "albumId");
        mPicId = getLong(cursor, "picId");
        mPicPath = getString(cursor, "picPath");
        mPicKey = getString(cursor, "picKey");
        mWidgetTag = getString(cursor, "widgetTag");
        mEditParam = getString(cursor, "editParam");
        mEditPreviewPath = getString(cursor, "editPreviewPath");
        mCacheKey = getString(cursor, "cacheKey");
        mShowTitle = getInt(cursor, "showTitle");
        mUpdateTime = getLong(cursor, "updateTime");
    }

    @Override
    public synchronized void onConvertToContents(ContentValues contentValues) {
        // All fourteen fields are written, nulls included, so an update built from these values
        // replaces every column of the matched rows.
        contentValues.put("widgetId", mWidgetId);
        contentValues.put("mamlId", mMamlId);
        contentValues.put("widgetSize", mWidgetSize);
        contentValues.put("albumType", mAlbumType);
        contentValues.put("albumId", mAlbumId);
        contentValues.put("picId", mPicId);
        contentValues.put("picPath", mPicPath);
        contentValues.put("picKey", mPicKey);
        contentValues.put("widgetTag", mWidgetTag);
        contentValues.put("editParam", mEditParam);
        contentValues.put("editPreviewPath", mEditPreviewPath);
        contentValues.put("cacheKey", mCacheKey);
        contentValues.put("showTitle", mShowTitle);
        contentValues.put("updateTime", mUpdateTime);
    }

    @Override
    public String[] getUniqueConstraints() {
        // widgetId is the only unique column, which matches what equals and hashCode compare.
        return new String[]{"widgetId"};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomAlbumWidgetDBEntity)) return false;
        CustomAlbumWidgetDBEntity other = (CustomAlbumWidgetDBEntity) o;
        // Two entities with the same widget id are equal even when their maml id, picture or album
        // differ.
        return this.mWidgetId == other.mWidgetId;
    }

    @Override
    public int hashCode() {
        return this.mWidgetId;
    }

    @Override
    public int compareTo(CustomAlbumWidgetDBEntity widgetInfo) {
        return 0;
    }
}
