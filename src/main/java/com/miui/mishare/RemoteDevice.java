package com.miui.mishare;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device that the share service found nearby: its id and the service's extras about it
 * (machine code "mc", PC flags "sgnt"/"is_pc", name "name"), as the app's device list reads them.
 */
public class RemoteDevice implements Parcelable {
    private final String mDeviceId;
    private final Bundle mExtras;

    public RemoteDevice(String deviceId, Bundle extras) {
        mDeviceId = deviceId;
        mExtras = extras != null ? extras : new Bundle();
    }

    protected RemoteDevice(Parcel in) {
        mDeviceId = in.readString();
        Bundle extras = in.readBundle(RemoteDevice.class.getClassLoader());
        mExtras = extras != null ? extras : new Bundle();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeBundle(mExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteDevice> CREATOR = new Creator<RemoteDevice>() {
        @Override
        public RemoteDevice createFromParcel(Parcel in) {
            return new RemoteDevice(in);
        }

        @Override
        public RemoteDevice[] newArray(int size) {
            return new RemoteDevice[size];
        }
    };
}
