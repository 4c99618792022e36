/*
 * Carries a send task across the binder as a parcelable; the constructor and writeToParcel must
 * keep the same field order.
 */
package com.miui.mishare;

import android.content.ClipData;
import android.os.Parcel;
import android.os.Parcelable;

/** A send task handed to the share service: the target device (null for a one-hop send), the files, the task id. */
public class MiShareTask implements Parcelable {
    public RemoteDevice device;
    public ClipData clipData;
    public String taskId;
    public int count;

    public MiShareTask() {
    }

    /**
     * Reads device, clipData, taskId and count in exactly the order writeToParcel writes them.
     * Reordering either side shifts every later field.
     */
    protected MiShareTask(Parcel in) {
        // The class-typed overload rejects a parcelable of another class instead of casting it.
        device = in.readParcelable(RemoteDevice.class.getClassLoader(), RemoteDevice.class);
        clipData = in.readParcelable(ClipData.class.getClassLoader(), ClipData.class);
        taskId = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeParcelable(clipData, flags);
        dest.writeString(taskId);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MiShareTask> CREATOR = new Creator<MiShareTask>() {
        @Override
        public MiShareTask createFromParcel(Parcel in) {
            return new MiShareTask(in);
        }

        @Override
        public MiShareTask[] newArray(int size) {
            return new MiShareTask[size];
        }
    };
}
