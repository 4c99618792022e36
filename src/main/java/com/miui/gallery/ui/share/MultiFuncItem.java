package com.miui.gallery.ui.share;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.gallery.sdk.download.DownloadType;

/**
 * An item that the share sheet prepares: a media file with the steps it takes to send it, one flag bit each
 * (1 download from the cloud, 2 decrypt a secret item with its key and id, 4 convert its format), the uri that the
 * last finished step left and, when all are done, the prepared uri. Built with its {@link Builder}; cloneFrom
 * copies an item to change a part of it. Written from its callers.
 */
public class MultiFuncItem implements DownloadItem, ConvertItem {
    private final Uri mSrcUri;
    private final DownloadType mDownloadType;
    private int mFlags;
    private final byte[] mSecretKey;
    private final long mSecretId;
    private final long mConvertType;
    private final String mFileTitle;
    private Uri mPreparedUri;
    private Uri mTempUri;
    private boolean mIsManual;

    private MultiFuncItem(Builder builder) {
        mSrcUri = builder.mSrcUri;
        mDownloadType = builder.mDownloadType;
        mFlags = builder.mFlags;
        mSecretKey = builder.mSecretKey;
        mSecretId = builder.mSecretId;
        mConvertType = builder.mConvertType;
        mFileTitle = builder.mFileTitle;
    }

    protected MultiFuncItem(Parcel in) {
        mSrcUri = in.readParcelable(Uri.class.getClassLoader());
        int type = in.readInt();
        mDownloadType = type < 0 ? null : DownloadType.values()[type];
        mFlags = in.readInt();
        mSecretKey = in.createByteArray();
        mSecretId = in.readLong();
        mConvertType = in.readLong();
        mFileTitle = in.readString();
        mPreparedUri = in.readParcelable(Uri.class.getClassLoader());
        mTempUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSrcUri, flags);
        dest.writeInt(mDownloadType == null ? -1 : mDownloadType.ordinal());
        dest.writeInt(mFlags);
        dest.writeByteArray(mSecretKey);
        dest.writeLong(mSecretId);
        dest.writeLong(mConvertType);
        dest.writeString(mFileTitle);
        dest.writeParcelable(mPreparedUri, flags);
        dest.writeParcelable(mTempUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiFuncItem> CREATOR = new Creator<MultiFuncItem>() {
        @Override
        public MultiFuncItem createFromParcel(Parcel in) {
            return new MultiFuncItem(in);
        }

        @Override
        public MultiFuncItem[] newArray(int size) {
            return new MultiFuncItem[size];
        }
    };

    @Override
    public Uri getSrcUri() {
        return mSrcUri;
    }

    @Override
    public DownloadType getDownloadType() {
        return mDownloadType;
    }

    @Override
    public String getFileTitle() {
        return mFileTitle;
    }

    @Override
    public long getConvertType() {
        return mConvertType;
    }

    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public long getSecretId() {
        return mSecretId;
    }

    @Override
    public int getFlags() {
        return mFlags;
    }

    @Override
    public Uri getPreparedUri() {
        return mPreparedUri;
    }

    /** The uri that the last finished step left; the source uri before the first. */
    @Override
    public Uri getPreparedUriInLastStep() {
        return mTempUri != null ? mTempUri : mSrcUri;
    }

    /** Whether the user asked for this preparation again (a retry after a failed download). */
    public void setIsManual(boolean isManual) {
        mIsManual = isManual;
    }

    @Override
    public void onPrepared(Uri uri) {
        mPreparedUri = uri;
    }

    /** Keeps the step's uri and clears the step's bit from the flags. */
    @Override
    public void onStepPrepared(Uri uri, int flag) {
        mTempUri = uri;
        mFlags &= ~flag;
    }

    public static class Builder {
        private Uri mSrcUri;
        private DownloadType mDownloadType;
        private int mFlags;
        private byte[] mSecretKey;
        private long mSecretId;
        private long mConvertType;
        private String mFileTitle;

        /** Starts from the item's source, download type, steps, secret and conversion. */
        public Builder cloneFrom(MultiFuncItem item) {
            mSrcUri = item.mSrcUri;
            mDownloadType = item.mDownloadType;
            mFlags = item.mFlags;
            mSecretKey = item.mSecretKey;
            mSecretId = item.mSecretId;
            mConvertType = item.mConvertType;
            mFileTitle = item.mFileTitle;
            return this;
        }

        public Builder setSrcUri(Uri srcUri) {
            mSrcUri = srcUri;
            return this;
        }

        public Builder setDownloadType(DownloadType downloadType) {
            mDownloadType = downloadType;
            return this;
        }

        public Builder setFlags(int flags) {
            mFlags = flags;
            return this;
        }

        public Builder setSecretKey(byte[] secretKey) {
            mSecretKey = secretKey;
            return this;
        }

        public Builder setSecretId(long secretId) {
            mSecretId = secretId;
            return this;
        }

        public Builder setConvertType(long convertType) {
            mConvertType = convertType;
            return this;
        }

        public Builder setFileTitle(String fileTitle) {
            mFileTitle = fileTitle;
            return this;
        }

        public MultiFuncItem build() {
            return new MultiFuncItem(this);
        }
    }
}
