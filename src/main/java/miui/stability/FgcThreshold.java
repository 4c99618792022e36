/*
 * Carries the three limits for frequent-GC detection, namely window duration, GC count and maximum
 * heap used, and moves them across binder calls as a Parcelable. writeToParcel and readFromParcel
 * must keep the same field order (duration, count, heap), which CREATOR relies on to rebuild
 * instances.
 */
package miui.stability;

import android.os.Parcel;
import android.os.Parcelable;

public class FgcThreshold implements Parcelable {
    private int gcCount;
    private long maxHeapUsed;
    private long durationMs;

    public FgcThreshold() {
    }

    public FgcThreshold(Parcel src) {
        readFromParcel(src);
    }

    /**
     * Parameter order (duration, count, heap) differs from the field declaration order.
     */
    public FgcThreshold(long duration, int gcCount, long maxHeapUsed) {
        this.durationMs = duration;
        this.gcCount = gcCount;
        this.maxHeapUsed = maxHeapUsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match readFromParcel exactly, since Parcel fields carry no names.
        out.writeLong(durationMs);
        out.writeInt(gcCount);
        out.writeLong(maxHeapUsed);
    }

    @Override
    public String toString() {
        return "FgcThreshold{" + "durationMs=" + durationMs + ", gcCount=" + gcCount + ", maxHeapUsed=" + maxHeapUsed + '}';
    }

    public void readFromParcel(Parcel src) {
        durationMs = src.readLong();
        gcCount = src.readInt();
        maxHeapUsed = src.readLong();
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getGcCount() {
        return gcCount;
    }

    public long getMaxHeapUsed() {
        return maxHeapUsed;
    }

    /**
     * The boxed parameters are unboxed on assignment, so a null argument throws
     * NullPointerException.
     */
    public void setDuration(Long val) {
        durationMs = val;
    }

    public void setGcCount(Integer val) {
        gcCount = val;
    }

    public void setMaxHeapUsed(Long val) {
        maxHeapUsed = val;
    }

    public static final Parcelable.Creator<FgcThreshold> CREATOR
            = new Parcelable.Creator<FgcThreshold>() {
        public FgcThreshold createFromParcel(Parcel parcel) {
            return new FgcThreshold(parcel);
        }

        public FgcThreshold[] newArray(int size) {
            return new FgcThreshold[size];
        }
    };
}
