/*
 * A Parcelable value that holds a name and a type string so a device can cross a binder call;
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package com.drariro.sdk.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV (or other screen) that the cast service connects to: its name and its type.
 */
public class DrariRoDevice implements Parcelable {
    private final String mName;
    private final String mType;

    public DrariRoDevice(String name, String type) {
        mName = name;
        mType = type;
    }

    /**
     * Reads mName and then mType, the order in which writeToParcel writes them; swapping either
     * side would mix up the two fields.
     */
    protected DrariRoDevice(Parcel in) {
        mName = in.readString();
        mType = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mType);
    }

    public static final Creator<DrariRoDevice> CREATOR = new Creator<DrariRoDevice>() {
        @Override
        public DrariRoDevice createFromParcel(Parcel in) {
            return new DrariRoDevice(in);
        }

        @Override
        public DrariRoDevice[] newArray(int size) {
            return new DrariRoDevice[size];
        }
    };
}
