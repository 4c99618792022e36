/*
 * Carries a media ID, an int and a one-byte source preference across Binder as a Parcelable. The
 * parcel stores no field names, so writeToParcel and readFromParcel must keep the same order and
 * widths (long, int, byte). CREATOR builds instances through the private constructor, which
 * delegates to readFromParcel.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelEvlerioVideoInfo implements Parcelable {
    public long mediaID = 0;
    public int ci = 0;
    public byte preferSource = 0;

    public void readFromParcel(Parcel in) {
        mediaID = in.readLong();
        ci = in.readInt();
        preferSource = in.readByte();
    }

    public static final Parcelable.Creator<ParcelEvlerioVideoInfo> CREATOR = new Parcelable.Creator<ParcelEvlerioVideoInfo>() {
        @Override
        public ParcelEvlerioVideoInfo createFromParcel(Parcel source) {
            return new ParcelEvlerioVideoInfo(source);
        }

        @Override
        public ParcelEvlerioVideoInfo[] newArray(int size) {
            return new ParcelEvlerioVideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaID);
        dest.writeInt(ci);
        dest.writeByte(preferSource);
    }

    public ParcelEvlerioVideoInfo() {

    }

    /**
     * Used only by CREATOR, so unparcelling always goes through readFromParcel.
     */
    private ParcelEvlerioVideoInfo(Parcel in) {
        readFromParcel(in);
    }
}
