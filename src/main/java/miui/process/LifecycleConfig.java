/*
 * Holds the stop and kill timeouts, an optional CPU affinity list and a mode type for a process,
 * and carries them across a Parcel. create picks the timeouts from the mode, setters can change
 * them afterwards, and setSchedAffinity turns a CPU id range into an explicit list. writeToParcel
 * and readFromParcel must keep the same field order.
 */
package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

public class LifecycleConfig implements Parcelable {
    public static final Creator<LifecycleConfig> CREATOR = new Creator<LifecycleConfig>() {
        public LifecycleConfig createFromParcel(Parcel source) {
            return new LifecycleConfig(source);
        }

        public LifecycleConfig[] newArray(int size) {
            return new LifecycleConfig[size];
        }
    };
    public static final int DEFAULT_TYPE = 0;
    public static final int FREEZE_PRELOAD_APP_TIMEOUT = 21000;
    public static final int KILL_PRELOAD_APP_TIMEOUT = 300000;
    public static final int MIN_NEXT_PRELOAD_DELAY_TIMEMILLIS = 3000;
    public static final int PATTERN_PRELOAD_SOON_TIMEOUT = 2000;
    public static final int PRELOAD_SOON_TIMEOUT = 3000;
    public static final int STOP_PRELOAD_APP_TIMEOUT = 20000;
    public static final int SPEED_TEST_MODE_TYPE = 1;
    private static final int SPEED_STOP_TIMEOUT = 8000;
    private static final int SPEED_KILL_TIMEOUT = 300000;
    public static final int AI_TYPE = 2;
    public static final int AFTER_STOP_DELAY_FREEZE_TIME = 500;
    private long mKillTimeout;
    private int[] mSchedAffinity;
    private long mStopTimeout;
    private int mType;

    /**
     * Mode 1 gets a stop timeout of 8000 and mode 2 gets 20000. Any other mode gets 20000 and is
     * stored as type 0. The kill timeout is 300000 in every case.
     */
    public static LifecycleConfig create(int mode) {
        switch (mode) {
            case SPEED_TEST_MODE_TYPE /*1*/:
                return new LifecycleConfig((long) SPEED_STOP_TIMEOUT, 300000, mode);
            case AI_TYPE /*2*/:
                return new LifecycleConfig((long) STOP_PRELOAD_APP_TIMEOUT, 300000, mode);
            default:
                return new LifecycleConfig((long) STOP_PRELOAD_APP_TIMEOUT, 300000, 0);
        }
    }

    public LifecycleConfig(long stopTimeout, long killTimeout, int mode) {
        this.mStopTimeout = stopTimeout;
        this.mKillTimeout = killTimeout;
        this.mType = mode;
    }

    public long getStopTimeout() {
        return this.mStopTimeout;
    }

    public void setStopTimeout(long stopTimeout) {
        this.mStopTimeout = stopTimeout;
    }

    public long getKillTimeout() {
        return this.mKillTimeout;
    }

    /**
     * This setter takes an int that is widened to long, so it cannot set values beyond int range,
     * unlike the constructor.
     */
    public void setKillTimeout(int killTimeout) {
        this.mKillTimeout = (long) killTimeout;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Returns the stored array itself, or null when no valid range has been set.
     */
    public int[] getSchedAffinity() {
        return this.mSchedAffinity;
    }

    public void setSchedAffinity(int beginCpuid, int endCpuid) {
        // A negative start or a reversed range clears the affinity to null instead of throwing.
        if (beginCpuid < 0 || beginCpuid > endCpuid) {
            this.mSchedAffinity = null;
            return;
        }
        // The range is inclusive: begin 2 and end 5 give a length of 4, and the loop fills it with
        // {2, 3, 4, 5}.
        int[] affinity = new int[((endCpuid - beginCpuid) + 1)];
        for (int i = 0; i < affinity.length; i++) {
            affinity[i] = beginCpuid + i;
        }
        this.mSchedAffinity = affinity;
    }

    /**
     * This is true only for mode 1, so unknown modes, which create stores as 0, never force a
     * start.
     */
    public boolean forceStart() {
        return this.mType == SPEED_TEST_MODE_TYPE;
    }

    private LifecycleConfig(Parcel source) {
        readFromParcel(source);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order must mirror writeToParcel. createIntArray pairs with writeIntArray, so a
     * null affinity is read back as null.
     */
    public void readFromParcel(Parcel source) {
        this.mStopTimeout = source.readLong();
        this.mKillTimeout = source.readLong();
        this.mSchedAffinity = source.createIntArray();
        this.mType = source.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mStopTimeout);
        dest.writeLong(this.mKillTimeout);
        dest.writeIntArray(this.mSchedAffinity);
        dest.writeInt(this.mType);
    }
}
