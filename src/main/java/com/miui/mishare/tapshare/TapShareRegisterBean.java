/*
 * Parcelable registration options made of a list of integers and one int, passed along when a send
 * callback is registered.
 */
package com.miui.mishare.tapshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TapShareRegisterBean implements Parcelable {

    public List<Integer> mSupportSharedPlatforms = new ArrayList<>();
    public int mUseBasicChannel = 0;

    public TapShareRegisterBean(Parcel parcel) {
        // readList appends into the list created by the field initializer, so a parcel holding an
        // empty list still yields an empty, non-null list.
        parcel.readList(mSupportSharedPlatforms, Integer.class.getClassLoader());
        // Read after the list to match the order used in writeToParcel.
        mUseBasicChannel = parcel.readInt();
    }

    public static final Creator<TapShareRegisterBean> CREATOR = new Creator<TapShareRegisterBean>() {
        @Override
        public TapShareRegisterBean createFromParcel(Parcel in) {
            return new TapShareRegisterBean(in);
        }

        @Override
        public TapShareRegisterBean[] newArray(int size) {
            return new TapShareRegisterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(mSupportSharedPlatforms);
        parcel.writeInt(mUseBasicChannel);
    }
}
