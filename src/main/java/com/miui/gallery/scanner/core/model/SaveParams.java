/*
 * An immutable bundle of save values, filled by chaining Builder setters and then build, which
 * copies every builder field into a new SaveParams once. Any setter left uncalled leaves its Java
 * default: null for the file, name, mime type and key, 0 for the numbers, false for the flags. By
 * the rules in the class comment, an unset time or media store id of 0 therefore means "take it
 * from the file", and an unset name or mime type means "take it from the file's name".
 */
package com.miui.gallery.scanner.core.model;

import java.io.File;

/**
 * What SaveToCloudUtil.saveToCloudDB writes for one file that the gallery itself saved (a recovered trash item,
 * a secret file, a burst copy): the file and the values that the caller knows better than the file does. A time
 * of 0 or less and a media store id of 0 or less mean "take it from the file"; a null file name or mime type
 * means "take it from the file's name".
 */
public class SaveParams {
    private final File mSaveFile;
    private final long mAlbumId;
    private final int mLocalFlag;
    private final String mFileName;
    private final String mMimeType;
    private final long mSpecifiedModifiedTime;
    private final long mSpecifiedTakenTime;
    private final long mMediaStoreFileId;
    /**
     * Stored by reference, not copied: changes to the array made after setSecretKey, or to the one
     * getSecretKey returns, show in this object too.
     */
    private final byte[] mSecretKey;
    private final long mDeleteTime;
    private final long mDateExpires;
    private final boolean mCredible;
    private final boolean mBulkNotify;
    private final boolean mIsTrashSecItemWithDot;

    /**
     * Private, so Builder.build is the only way to get an instance; every field is final and set
     * only here.
     */
    private SaveParams(Builder builder) {
        mSaveFile = builder.mSaveFile;
        mAlbumId = builder.mAlbumId;
        mLocalFlag = builder.mLocalFlag;
        mFileName = builder.mFileName;
        mMimeType = builder.mMimeType;
        mSpecifiedModifiedTime = builder.mSpecifiedModifiedTime;
        mSpecifiedTakenTime = builder.mSpecifiedTakenTime;
        mMediaStoreFileId = builder.mMediaStoreFileId;
        mSecretKey = builder.mSecretKey;
        mDeleteTime = builder.mDeleteTime;
        mDateExpires = builder.mDateExpires;
        mCredible = builder.mCredible;
        mBulkNotify = builder.mBulkNotify;
        mIsTrashSecItemWithDot = builder.mIsTrashSecItemWithDot;
    }

    public File getSaveFile() {
        return mSaveFile;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getSpecifiedModifiedTime() {
        return mSpecifiedModifiedTime;
    }

    public long getSpecifiedTakenTime() {
        return mSpecifiedTakenTime;
    }

    public long getMediaStoreFileId() {
        return mMediaStoreFileId;
    }

    /**
     * Gives back the same array the builder got, with no copy.
     */
    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public long getDeleteTime() {
        return mDeleteTime;
    }

    public long getDateExpires() {
        return mDateExpires;
    }

    /** The caller's values stand as they are (a row already exists for a file saved before is updated). */
    public boolean isCredible() {
        return mCredible;
    }

    public boolean isBulkNotify() {
        return mBulkNotify;
    }

    public boolean isTrashSecItemWithDot() {
        return mIsTrashSecItemWithDot;
    }

    /**
     * Not thread-confined by any lock; one builder is meant to be filled and built on one thread.
     */
    public static class Builder {
        private File mSaveFile;
        private long mAlbumId;
        private int mLocalFlag;
        private String mFileName;
        private String mMimeType;
        private long mSpecifiedModifiedTime;
        private long mSpecifiedTakenTime;
        private long mMediaStoreFileId;
        private byte[] mSecretKey;
        private long mDeleteTime;
        private long mDateExpires;
        private boolean mCredible;
        private boolean mBulkNotify;
        /**
         * Holds false until setIsTrashSecItemWithDot is called, as do the two flags above it.
         */
        private boolean mIsTrashSecItemWithDot;

        public Builder setSaveFile(File saveFile) {
            mSaveFile = saveFile;
            return this;
        }

        public Builder setAlbumId(long albumId) {
            mAlbumId = albumId;
            return this;
        }

        public Builder setLocalFlag(int localFlag) {
            mLocalFlag = localFlag;
            return this;
        }

        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Builder setSpecifiedModifiedTime(long time) {
            mSpecifiedModifiedTime = time;
            return this;
        }

        public Builder setSpecifiedTakenTime(long time) {
            mSpecifiedTakenTime = time;
            return this;
        }

        public Builder setMediaStoreFileId(long mediaStoreFileId) {
            mMediaStoreFileId = mediaStoreFileId;
            return this;
        }

        public Builder setSecretKey(byte[] secretKey) {
            mSecretKey = secretKey;
            return this;
        }

        public Builder setDeleteTime(long deleteTime) {
            mDeleteTime = deleteTime;
            return this;
        }

        public Builder setDateExpires(long dateExpires) {
            mDateExpires = dateExpires;
            return this;
        }

        public Builder setCredible(boolean credible) {
            mCredible = credible;
            return this;
        }

        public Builder setBulkNotify(boolean bulkNotify) {
            mBulkNotify = bulkNotify;
            return this;
        }

        public Builder setIsTrashSecItemWithDot(boolean isTrashSecItemWithDot) {
            mIsTrashSecItemWithDot = isTrashSecItemWithDot;
            return this;
        }

        /**
         * Does not reset the builder: calling build again after more setters gives a second object
         * with the earlier values plus the changes, and the first object keeps its own copies of
         * everything except the shared key array.
         */
        public SaveParams build() {
            return new SaveParams(this);
        }
    }
}
