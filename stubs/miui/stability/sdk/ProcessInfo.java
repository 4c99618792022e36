package miui.stability.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor stability SDK's process parcel (vendor framework, which can't be had), an entry of
 * the service's list of the processes that hold the most dma-buf memory: pid, process name and dma-buf size
 * in bytes, written and read in that order.
 */
public class ProcessInfo implements Parcelable {
    public int pid;
    public String processName;
    public long dmabufSize;

    public ProcessInfo() {
    }

    public ProcessInfo(Parcel in) {
        pid = in.readInt();
        processName = in.readString();
        dmabufSize = in.readLong();
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            return new ProcessInfo(in);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pid);
        out.writeString(processName);
        out.writeLong(dmabufSize);
    }
}
