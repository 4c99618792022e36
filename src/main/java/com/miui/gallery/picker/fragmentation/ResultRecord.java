/*
 * Parcelable holder for a fragment result: a request code, a result code and an optional extras
 * bundle. A fresh record has result code -2, which isInitCode reports as never filled and which is
 * distinct from the activity codes 0 (canceled) and -1 (OK).
 */
package com.miui.gallery.picker.fragmentation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultRecord implements Parcelable {

    public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
        public ResultRecord createFromParcel(Parcel in) {
            return new ResultRecord(in);
        }

        public ResultRecord[] newArray(int size) {
            return new ResultRecord[size];
        }
    };
    public int requestCode;
    /**
     * Starts at -2 so that an unfilled record can be told apart from a real result.
     */
    public int resultCode = -2;
    public Bundle resultBundle;

    public ResultRecord() {
    }

    /**
     * Reads in the same order writeToParcel writes: request code, result code, bundle.
     */
    public ResultRecord(Parcel in) {

        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        // This class's loader is used to unmarshal any parcelables inside the bundle.
        this.resultBundle = in.readBundle(ResultRecord.class.getClassLoader());
    }

    public boolean isInitCode() {
        return this.resultCode == -2;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        dest.writeBundle(this.resultBundle);
    }
}
