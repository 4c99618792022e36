/*
 * Carries one video URL entry across Binder as a Parcelable, with its resolution byte, header,
 * title, index and state. writeToParcel and readFromParcel share one fixed field order.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelVideoURL implements Parcelable {
    public byte resolution = 0;
    public String url = null;
    public String header = null;
    public String title = null;
    public short index = 0;
    public short state = 0;

    public void readFromParcel(Parcel in) {
        resolution = in.readByte();
        url = in.readString();
        header = in.readString();
        title = in.readString();
        // index and state are shorts but travel as ints: writeInt widens them and the cast narrows
        // them back, so any short survives the trip. For example, -2 is written as int -2 and read
        // back as -2.
        index = (short) in.readInt();
        state = (short) in.readInt();
    }

    public static final Parcelable.Creator<ParcelVideoURL> CREATOR = new Parcelable.Creator<ParcelVideoURL>() {
        @Override
        public ParcelVideoURL createFromParcel(Parcel source) {
            return new ParcelVideoURL(source);
        }

        @Override
        public ParcelVideoURL[] newArray(int size) {
            return new ParcelVideoURL[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(resolution);
        dest.writeString(url);
        dest.writeString(header);
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeInt(state);
    }

    public ParcelVideoURL() {

    }

    private ParcelVideoURL(Parcel in) {
        readFromParcel(in);
    }
}
