package com.miui.gallery.adapter;

import android.net.Uri;
import android.view.View;

/**
 * An adapter whose cells can be checked: it names the view that takes the check taps and the mask
 * that dims a cell that can't be picked. Either may be null for a cell without one. {@link CheckedItem}
 * is what a checked cell hands on to the actions (share, creations, editing).
 */
public interface CheckableAdapter {

    default View getCheckableView(View itemView) {
        return null;
    }

    default View getBackgroundMask(View itemView) {
        return null;
    }

    /**
     * A checked media: its id, its files (origin, thumbnail, micro thumbnail; each may be missing),
     * its type and, for a burst cover, how many shots the burst holds.
     */
    class CheckedItem {
        private final long mId;
        private final String mMicroThumbnailFile;
        private final String mThumbnailFile;
        private final String mOriginFile;
        private final String mMimeType;
        private final boolean mIsBurst;
        private final int mBurstCount;
        private final String mSpecialFlags;
        private final String mServerStatus;
        private final int mBurstType;
        private long mSize;

        private CheckedItem(Builder builder) {
            mId = builder.mId;
            mMicroThumbnailFile = builder.mMicroThumbnailFile;
            mThumbnailFile = builder.mThumbnailFile;
            mOriginFile = builder.mOriginFile;
            mMimeType = builder.mMimeType;
            mIsBurst = builder.mIsBurst;
            mBurstCount = builder.mBurstCount;
            mSpecialFlags = builder.mSpecialFlags;
            mServerStatus = builder.mServerStatus;
            mBurstType = builder.mBurstType;
        }

        public long getId() {
            return mId;
        }

        public String getMicroThumbnailFile() {
            return mMicroThumbnailFile;
        }

        public String getThumbnailFile() {
            return mThumbnailFile;
        }

        public String getOriginFile() {
            return mOriginFile;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public boolean isBurst() {
            return mIsBurst;
        }

        public int getBurstCount() {
            return mBurstCount;
        }

        public String getSpecialFlags() {
            return mSpecialFlags;
        }

        /** The cloud row's serverStatus ("recovery" while the media comes back from the cloud's trash). */
        public String getServerStatus() {
            return mServerStatus;
        }

        /** The burst type that the media editor's re-edit reads (0: not a burst shot). */
        public int getBurstType() {
            return mBurstType;
        }

        public long getSize() {
            return mSize;
        }

        public void setSize(long size) {
            mSize = size;
        }

        /** The uri that the media's file downloads from the cloud by. */
        public Uri getDownloadUri() {
            return BaseMediaAdapter.getDownloadUri(mId);
        }

        public static class Builder {
            private long mId;
            private String mMicroThumbnailFile;
            private String mThumbnailFile;
            private String mOriginFile;
            private String mMimeType;
            private boolean mIsBurst;
            private int mBurstCount;
            private String mSpecialFlags;
            private String mServerStatus;
            private int mBurstType;

            public Builder setId(long id) {
                mId = id;
                return this;
            }

            public Builder setMicroThumbnailFile(String microThumbnailFile) {
                mMicroThumbnailFile = microThumbnailFile;
                return this;
            }

            public Builder setThumbnailFile(String thumbnailFile) {
                mThumbnailFile = thumbnailFile;
                return this;
            }

            public Builder setOriginFile(String originFile) {
                mOriginFile = originFile;
                return this;
            }

            public Builder setMimeType(String mimeType) {
                mMimeType = mimeType;
                return this;
            }

            public Builder setIsBurst(boolean isBurst) {
                mIsBurst = isBurst;
                return this;
            }

            public Builder setBurstCount(int burstCount) {
                mBurstCount = burstCount;
                return this;
            }

            public Builder setSpecialFlags(String specialFlags) {
                mSpecialFlags = specialFlags;
                return this;
            }

            public Builder setServerStatus(String serverStatus) {
                mServerStatus = serverStatus;
                return this;
            }

            public Builder setBurstType(int burstType) {
                mBurstType = burstType;
                return this;
            }

            public CheckedItem build() {
                return new CheckedItem(this);
            }
        }
    }
}
