package android.perf;

/**
 * Stand-in for the MediaTek perf HAL client (chipset vendor framework; the device's perf service can't be had).
 * With no perf service every request fails with handle -1.
 */
public class MTKBoostFramework {
    private static final int NO_HANDLE = -1;

    public int perfLockAcquire(int duration, int... list) {
        return NO_HANDLE;
    }

    public int perfLockRelease() {
        return NO_HANDLE;
    }

    public int perfLockReleaseHandler(int handle) {
        return NO_HANDLE;
    }

    public int mtkPowerHint(int hint, int data) {
        return NO_HANDLE;
    }
}
