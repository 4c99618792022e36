package miui.stability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the vendor resource monitor service's check interval parcel (vendor framework, which can't be
 * had): above the heap usage ratio {@code ratio}, the Java heap is checked every {@code intervalMs}
 * milliseconds. Written and read in that order.
 */
public class CheckInterval implements Parcelable {
    public float ratio;
    public long intervalMs;

    public CheckInterval() {
    }

    public CheckInterval(Parcel in) {
        ratio = in.readFloat();
        intervalMs = in.readLong();
    }

    public static final Creator<CheckInterval> CREATOR = new Creator<CheckInterval>() {
        @Override
        public CheckInterval createFromParcel(Parcel in) {
            return new CheckInterval(in);
        }

        @Override
        public CheckInterval[] newArray(int size) {
            return new CheckInterval[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(ratio);
        out.writeLong(intervalMs);
    }
}
