/*
 * Holds one source item as it moves through download and convert preparation. It is built from a
 * Builder and exposes source URI, convert type, title, download type and flags through the
 * DownloadItem and ConvertItem getters. Preparation callbacks record results: onStepPrepared
 * stores an intermediate URI and clears that step's bits from the flags, and onPrepared stores the
 * final URI. The item can cross a Parcel, with write and read sequences mirroring each other field
 * by field.
 */
package com.miui.gallery.picker.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.share.ConvertItem;
import com.miui.gallery.ui.share.DownloadItem;

@Keep
public class PickerPrepareItem implements DownloadItem, ConvertItem {

    private Uri mSrcUri;
    private long mConvertType;
    private String mFileTitle;
    private DownloadType mDownloadType;
    private int mFlags;

    private int mSize;
    private int mPosition;

    /**
     * Final result URI, null until onPrepared sets it.
     */
    private Uri mPreparedUri;
    /**
     * Intermediate URI from the latest onStepPrepared call, returned by getPreparedUriInLastStep.
     */
    private Uri mTempUri;

    public PickerPrepareItem(Builder builder) {
        mSrcUri = builder.mSrcUri;
        mConvertType = builder.mConvertType;
        mFileTitle = builder.mFileTitle;
        mDownloadType = builder.mDownloadType;
        mFlags = builder.mFlags;
        mSize = builder.mSize;
        mPosition = builder.mPosition;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one sequence without
     * the other shifts every later field. mTempUri is not in the parcel, so it starts null in a
     * copy read this way.
     */
    private PickerPrepareItem(Parcel in) {
        mSrcUri = in.readParcelable(Uri.class.getClassLoader());
        mConvertType = in.readLong();
        mFileTitle = in.readString();
        // DownloadType travels as a Serializable, so it comes back through readSerializable and a
        // cast.
        mDownloadType = (DownloadType) in.readSerializable();
        mFlags = in.readInt();
        mSize = in.readInt();
        mPosition = in.readInt();
        mPreparedUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mSrcUri, i);
        parcel.writeLong(mConvertType);
        parcel.writeString(mFileTitle);
        parcel.writeSerializable(mDownloadType);
        parcel.writeInt(mFlags);
        parcel.writeInt(mSize);
        parcel.writeInt(mPosition);
        parcel.writeParcelable(mPreparedUri, i);
    }


    public static final Parcelable.Creator<PickerPrepareItem> CREATOR = new Parcelable.Creator<PickerPrepareItem>() {
        @Override
        public PickerPrepareItem createFromParcel(Parcel parcel) {
            return new PickerPrepareItem(parcel);
        }

        @Override
        public PickerPrepareItem[] newArray(int i) {
            return new PickerPrepareItem[i];
        }
    };

    @Override
    public DownloadType getDownloadType() {
        return this.mDownloadType;
    }

    @Override
    public Uri getSrcUri() {
        return this.mSrcUri;
    }


    @Override
    public long getConvertType() {
        return this.mConvertType;
    }

    @Override
    public String getFileTitle() {
        return this.mFileTitle;
    }

    @Override
    public Uri getPreparedUri() {
        return this.mPreparedUri;
    }

    @Override
    public int getFlags() {
        return this.mFlags;
    }

    @Override
    public void onPrepared(Uri uri) {
        this.mPreparedUri = uri;
    }

    @Override
    public Uri getPreparedUriInLastStep() {
        return this.mTempUri;
    }

    public int getSize() {
        return mSize;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void onStepPrepared(Uri uri, int flag) {
        this.mTempUri = uri;
        // Clears only the bits in flag and leaves the rest; for example flags 0b0110 with flag
        // 0b0010 gives 0b0100, which getFlags then reports.
        mFlags &= ~flag;
    }
}
