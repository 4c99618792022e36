/*
 * Holds one process's CPU figures (pid, uid, process name, work time, usage) and carries them
 * across a Parcel. The private Parcel constructor reads fields in the same order writeToParcel
 * writes them, CREATOR calls that constructor, and the public constructor plus setters build an
 * instance to send.
 */
package com.miui.whetstone;

import android.os.Parcel;
import android.os.Parcelable;

public class PowerInsightCpuStats implements Parcelable {
    private long mCpuWorkTime;
    private int mCpuUsage;
    private int mPid;
    private int mUid;
    private String mProcessName;

    /**
     * The Android framework finds this static field by name to rebuild instances on the receiving
     * side.
     */
    public static final Parcelable.Creator<PowerInsightCpuStats> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PowerInsightCpuStats createFromParcel(Parcel in) {
            return new PowerInsightCpuStats(in);
        }

        @Override
        public PowerInsightCpuStats[] newArray(int size) {
            return new PowerInsightCpuStats[size];
        }
    };

    /**
     * Fields stay 0 and null until the setters are called.
     */
    public PowerInsightCpuStats() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, or each later value shifts, such as the
     * long work time being read as the int usage.
     */
    private PowerInsightCpuStats(Parcel in) {
        mPid = in.readInt();
        mUid = in.readInt();
        mProcessName = in.readString();
        mCpuWorkTime = in.readLong();
        mCpuUsage = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPid);
        dest.writeInt(mUid);
        // writeString accepts null, so an unset process name comes back as null.
        dest.writeString(mProcessName);
        dest.writeLong(mCpuWorkTime);
        dest.writeInt(mCpuUsage);
    }

    public int getPid() {
        return mPid;
    }

    public int getUid() {
        return mUid;
    }

    public String getProcessName() {

        return mProcessName;
    }

    public long getCpuWorkTime() {
        return mCpuWorkTime;
    }

    public int getCpuUsage() {
        return mCpuUsage;
    }

    public void setPid(int pid) {
        this.mPid = pid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public void setProcessName(String processName) {
        this.mProcessName = processName;
    }

    public void setCpuWorkTime(long cpuWorkTime) {
        this.mCpuWorkTime = cpuWorkTime;
    }

    public void setCpuUsage(int cpuUsage) {
        this.mCpuUsage = cpuUsage;
    }
}
