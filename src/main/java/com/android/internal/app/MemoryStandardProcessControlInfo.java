/*
 * Carries four process-control counters across process boundaries as a Parcelable. writeToParcel
 * and readFromParcel use the same order of four longs, and CREATOR rebuilds an object through the
 * private Parcel constructor. Any added field must therefore be written and read at the same
 * position in both methods.
 */
package com.android.internal.app;

import android.os.Parcel;
import android.os.Parcelable;

public class MemoryStandardProcessControlInfo implements Parcelable {
    public long procMemExcelNum;
    public long procKilledAppNum;
    public long procKilledNativeNum;
    public long reStartAppNum;

    public MemoryStandardProcessControlInfo(long pMemExcelNum, long pKilledAppNum,
            long pKilledNativeNum, long rsAppNum) {
        procMemExcelNum = 0;
        procKilledAppNum = 0;
        procKilledNativeNum = 0;
        reStartAppNum = 0;
        procMemExcelNum = pMemExcelNum;
        procKilledAppNum = pKilledAppNum;
        procKilledNativeNum = pKilledNativeNum;
        reStartAppNum = rsAppNum;
    }

    private MemoryStandardProcessControlInfo(Parcel source) {
        procMemExcelNum = 0;
        procKilledAppNum = 0;
        procKilledNativeNum = 0;
        reStartAppNum = 0;
        readFromParcel(source);
    }

    /**
     * Returns 0 because only plain longs are written and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeLong(procMemExcelNum);
        parcel.writeLong(procKilledAppNum);
        parcel.writeLong(procKilledNativeNum);
        parcel.writeLong(reStartAppNum);
    }

    /**
     * Reads must follow writeToParcel's order exactly. Since all four fields are longs, swapping
     * two lines would silently put counters into the wrong fields.
     */
    private void readFromParcel(Parcel source) {
        procMemExcelNum = source.readLong();
        procKilledAppNum = source.readLong();
        procKilledNativeNum = source.readLong();
        reStartAppNum = source.readLong();
    }

    public static final Creator<MemoryStandardProcessControlInfo> CREATOR = new Creator<MemoryStandardProcessControlInfo>() {
        public MemoryStandardProcessControlInfo createFromParcel(Parcel source) {
            return new MemoryStandardProcessControlInfo(source);
        }

        // Returns an array of the given size with every element null, as the Creator contract
        // expects for typed arrays.
        public MemoryStandardProcessControlInfo[] newArray(int size) {
            return new MemoryStandardProcessControlInfo[size];
        }
    };
}
