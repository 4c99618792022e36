/*
 * Carries a video's play length, position, title, URL, header and device name across Binder as a
 * Parcelable. writeToParcel writes two ints and then four strings, and readFromParcel must read
 * them back in that same order, since nothing in the parcel marks which value is which.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelVideoBasicInfo implements Parcelable {
    public int playlength = 0;
    public int position = 0;
    public String title;
    public String url;
    public String header;
    public String deviceName;

    /**
     * A string field left null is written as null and comes back as null from readString, so a
     * reader must expect null for any of the four strings.
     */
    public void readFromParcel(Parcel in) {
        playlength = in.readInt();
        position = in.readInt();
        title = in.readString();
        url = in.readString();
        header = in.readString();
        deviceName = in.readString();
    }

    public static final Parcelable.Creator<ParcelVideoBasicInfo> CREATOR = new Parcelable.Creator<ParcelVideoBasicInfo>() {
        @Override
        public ParcelVideoBasicInfo createFromParcel(Parcel source) {
            return new ParcelVideoBasicInfo(source);
        }

        @Override
        public ParcelVideoBasicInfo[] newArray(int size) {
            return new ParcelVideoBasicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playlength);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(header);
        dest.writeString(deviceName);
    }

    public ParcelVideoBasicInfo() {

    }

    private ParcelVideoBasicInfo(Parcel in) {
        readFromParcel(in);
    }
}
