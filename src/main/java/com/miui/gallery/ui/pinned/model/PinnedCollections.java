/*
 * Maps one pinned entry to a row of the pinned_collections table through the Entity base class.
 * getTableColumns declares the columns, onInitFromCursor reads a row into the public fields, and
 * onConvertToContents writes those fields back under the same column names. The nested Builder
 * gathers values and copies them into a new entity. Equality, hashCode and the table's unique
 * constraint all rest on the local collection id and the type, and equality also checks the name.
 */
package com.miui.gallery.ui.pinned.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.ui.pinned.utils.PinnedCoverUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PinnedCollections extends Entity {
    /**
     * 置顶类型 单文件夹
     */
    public int mType;
    /**
     * 排序值
     */
    public int mSort;

    /**
     * 云数据id
     */
    public String mServerCollectionId;

    /**
     * 本地数据库id
     */
    public String mLocalCollectionId;

    /**
     * 置顶时间
     */
    public long mPinTime;

    /**
     * 本地置顶标志
     */
    public int mLocalFlag;

    /**
     * 置顶封面ID
     */
    public long mCoverId;

    /**
     * Stored display name; getDisplayName passes it through PinnedCoverUtils for types 15 and 6.
     */
    public String mName;

    /**
     * Starts as an empty string, but a row loaded from a cursor or built by Builder.builder
     * replaces it with whatever they supply; for the builder that is null when setCoverPath was
     * never called.
     */
    public String mCoverPath = "";

    /**
     * 照片数量
     */
    public int mPhotoCount = 0;
    /**
     * Kept in server_status. Builder.builder copies it, but the Builder has no setter for it, so
     * it is set only by assigning the public field.
     */
    public String mServerStatus;

    /**
     * The photo count lives only in memory. It has no column, so onInitFromCursor and
     * onConvertToContents skip it, and a loaded entity keeps 0 until it is set.
     */
    public int getPhotoCount() {
        return mPhotoCount;
    }

    public void setPhotoCount(int photoCount) {
        mPhotoCount = photoCount;
    }

    public PinnedCollections() {

    }

    @Override
    public String getTableName() {
        return "pinned_collections";
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // Column names here must match the keys used in onInitFromCursor and onConvertToContents.
        // The photo count is deliberately absent.
        List<TableColumn> list = new ArrayList<TableColumn>();
        addColumn(list, "type", "INTEGER");
        addColumn(list, "sort", "INTEGER");
        addColumn(list, "server_collection_id", "TEXT");
        addColumn(list, "local_collection_id", "TEXT");
        addColumn(list, "pin_time", "INTEGER");
        addColumn(list, "local_flag", "INTEGER");
        addColumn(list, "cover_id", "INTEGER");
        addColumn(list, "name", "TEXT");
        addColumn(list, "cover_path", "TEXT");
        addColumn(list, "server_status", "TEXT");
        return list;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mType = getInt(cursor, "type");
        mSort = getInt(cursor, "sort");
        mServerCollectionId = getString(cursor, "server_collection_id");
        mLocalCollectionId = getString(cursor, "local_collection_id");
        mPinTime = getLong(cursor, "pin_time");
        mLocalFlag = getInt(cursor, "local_flag");
        mCoverId = getLong(cursor, "cover_id");
        mName = getString(cursor, "name");
        mCoverPath = getString(cursor, "cover_path");
        mServerStatus = getString(cursor, "server_status");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        // Every declared column is put, nulls included, so the content values always carry the
        // entity's full current state.
        values.put("type", mType);
        values.put("sort", mSort);
        values.put("server_collection_id", mServerCollectionId);
        values.put("local_collection_id", mLocalCollectionId);
        values.put("pin_time", mPinTime);
        values.put("local_flag", mLocalFlag);
        values.put("cover_id", mCoverId);
        values.put("name", mName);
        values.put("cover_path", mCoverPath);
        values.put("server_status", mServerStatus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PinnedCollections that = (PinnedCollections) o;
        // Sort, pin time, cover and flags are ignored, so a reactivated pin with a new sort still
        // equals its earlier copy. hashCode hashes the same three fields to stay consistent with
        // this.
        return mType == that.mType && Objects.equals(mLocalCollectionId, that.mLocalCollectionId) &&
        Objects.equals(mName, that.mName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mLocalCollectionId, mName);
    }

    @Override
    public String toString() {
        return "PinnedCollections{" +
                "id=" + mId +
                ", mType=" + mType +
                ", mSort=" + mSort +
                ", mName='" + mName + '\'' +
                ", mPhotoCount=" + mPhotoCount +
                ", mLocalCollectionId = " + mLocalCollectionId + '\'' +
                ", mServerCollectionId = " + mServerCollectionId + '\'' +
                ", mCoverPath='" + mCoverPath + "'" +
                ", mCoverId='" + mCoverId + "'}";
    }

    /**
     * mId comes from the Entity base class; toString prints it as id.
     */
    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public String getServerCollectionId() {
        return mServerCollectionId;
    }

    public void setServerCollectionId(String serverCollectionId) {
        mServerCollectionId = serverCollectionId;
    }

    public String getLocalCollectionId() {
        return mLocalCollectionId;
    }

    public long getPinTime() {
        return mPinTime;
    }

    public void setPinTime(long pinTime) {
        mPinTime = pinTime;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public void setLocalFlag(int localFlag) {
        mLocalFlag = localFlag;
    }

    public void setCoverId(long coverId) {
        mCoverId = coverId;
    }

    public long getCoverId() {
        return mCoverId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setLocalCollectionId(String localCollectionId) {
        mLocalCollectionId = localCollectionId;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setCoverPath(String coverPath) {
        this.mCoverPath = coverPath;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    /**
     * Types 15 and 6 get their label from PinnedCoverUtils.queryMoreName applied to the stored
     * name. Every other type shows the stored name as it is.
     */
    public String getDisplayName() {
        if (mType == 15 || mType == 6) {
            return PinnedCoverUtils.INSTANCE.queryMoreName(mName);
        }
        return mName;
    }

    @Override
    public String[] getUniqueConstraints() {
        // The order is local id, then type. PinnedCollectionsDbUtils.removePinned(String, int)
        // passes its arguments in this same order.
        return new String[]{"local_collection_id", "type"};
    }

    /**
     * A mutable holder whose chainable setters each return this. Fields without a setter (local
     * flag, server status) stay 0 and null unless assigned directly.
     */
    public static class Builder {
        /**
         * 置顶类型 单文件夹
         */
        public int mType;
        /**
         * 排序值
         */
        public int mSort;

        /**
         * 云数据id
         */
        public String mServerCollectionId;

        /**
         * 本地数据库id
         */
        public String mLocalCollectionId;

        /**
         * 置顶时间
         */
        public long mPinTime;

        /**
         * 置顶封面ID
         */
        public long mCoverId;

        public String mName;

        public String mCoverPath;
        public String mServerStatus;

        /**
         * Makes a new entity on each call, so one Builder can produce several independent
         * entities. The entity's own defaults, such as the empty cover path, are overwritten by
         * the Builder's values.
         */
        public PinnedCollections builder() {
            PinnedCollections pinnedCollections = new PinnedCollections();
            pinnedCollections.mType = mType;
            pinnedCollections.mSort = mSort;
            pinnedCollections.mServerCollectionId = mServerCollectionId;
            pinnedCollections.mLocalCollectionId = mLocalCollectionId;
            pinnedCollections.mPinTime = mPinTime;
            pinnedCollections.mLocalFlag = mLocalFlag;
            pinnedCollections.mCoverId = mCoverId;
            pinnedCollections.mName = mName;
            pinnedCollections.mCoverPath = mCoverPath;
            pinnedCollections.mServerStatus = mServerStatus;
            return pinnedCollections;
        }

        /**
         * 本地置顶标志
         */
        public int mLocalFlag;

        public Builder setType(int type) {
            this.mType = type;
            return this;
        }

        public Builder setSort(int sort) {
            this.mSort = sort;
            return this;
        }

        public Builder setServerCollectionId(String serverCollectionId) {
            this.mServerCollectionId = serverCollectionId;
            return this;
        }

        public Builder setLocalCollectionId(String localCollectionId) {
            this.mLocalCollectionId = localCollectionId;
            return this;
        }


        public Builder setPinTime(long pinTime) {
            this.mPinTime = pinTime;
            return this;
        }


        public Builder setCoverId(long coverId) {
            this.mCoverId = coverId;
            return this;
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public Builder setCoverPath(String coverPath) {
            this.mCoverPath = coverPath;
            return this;
        }
    }
}
