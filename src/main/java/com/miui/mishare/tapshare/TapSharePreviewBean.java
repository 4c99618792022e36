/*
 * Parcelable preview entry holding a URI with a title and subtitle, written and read in one fixed
 * order.
 */
package com.miui.mishare.tapshare;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TapSharePreviewBean implements Parcelable {
    public final Uri mPreviewUri;
    public final String mTitle;
    public final String mSubTitle;

    public static final Creator<TapSharePreviewBean> CREATOR = new Creator<TapSharePreviewBean>() {
        @Override
        public TapSharePreviewBean createFromParcel(Parcel in) {
            return new TapSharePreviewBean(in);
        }

        @Override
        public TapSharePreviewBean[] newArray(int size) {
            return new TapSharePreviewBean[size];
        }
    };

    /**
     * Fields must be read in the order writeToParcel writes them (URI, title, subtitle); any
     * mismatch shifts every later value.
     */
    public TapSharePreviewBean(Parcel parcel) {
        mPreviewUri = parcel.readParcelable(Uri.class.getClassLoader());
        mTitle = parcel.readString();
        mSubTitle = parcel.readString();
    }

    public Uri getUri() {
        return mPreviewUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null URI or string is allowed; Parcel writes a null marker that the constructor reads
        // back as null.
        parcel.writeParcelable(mPreviewUri, flags);
        parcel.writeString(mTitle);
        parcel.writeString(mSubTitle);
    }
}
