/*
 * An immutable pair of flags that crosses the binder as two ints, isHdr then isWorldPhoto, each 1
 * for true and 0 for false.
 */
package com.xiaomi.aicr.vision;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attributes of the frame or bitmap handed to a vision plugin with the image.
 */
public class VisionAttribute implements Parcelable {
    public final boolean isHdr;
    public final boolean isWorldPhoto;

    public VisionAttribute(boolean isHdr, boolean isWorldPhoto) {
        this.isHdr = isHdr;
        this.isWorldPhoto = isWorldPhoto;
    }

    public VisionAttribute(Parcel in) {
        // Java evaluates the arguments left to right, so the first int read is isHdr, matching
        // writeToParcel. Any nonzero value reads as true.
        this(in.readInt() != 0, in.readInt() != 0);
    }

    public static final Creator<VisionAttribute> CREATOR = new Creator<VisionAttribute>() {
        @Override
        public VisionAttribute createFromParcel(Parcel in) {
            return new VisionAttribute(in);
        }

        @Override
        public VisionAttribute[] newArray(int size) {
            return new VisionAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isHdr ? 1 : 0);
        dest.writeInt(isWorldPhoto ? 1 : 0);
    }
}
