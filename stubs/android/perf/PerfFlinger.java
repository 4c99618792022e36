package android.perf;

/**
 * Stand-in for the XRING perf service client (chipset vendor framework; the device's perf service can't be had).
 * With no perf service every request fails: handle -1, release false.
 */
public class PerfFlinger {
    private static final int NO_HANDLE = -1;

    public void perfEventAcquire(int event, int duration, String where) {
    }

    public void perfWarmLaunchBoost(int duration, int profiles, String where) {
    }

    public int perfHintAcquire(int handleId, int hintId, int duration, String userData) {
        return NO_HANDLE;
    }

    public boolean perfRelease(int duration) {
        return false;
    }

    public int perfLockAcquire(int duration, int pid, int[] list) {
        return NO_HANDLE;
    }
}
