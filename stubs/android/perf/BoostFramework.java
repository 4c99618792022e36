package android.perf;

/**
 * Stand-in for the Qualcomm perf HAL client (chipset vendor framework; the device's perf service can't be had).
 * With no perf service every request fails: a lock or hint yields handle -1, a property read its given default.
 */
public class BoostFramework {
    private static final int NO_HANDLE = -1;

    public int perfHint(int hint, String userDataStr) {
        return NO_HANDLE;
    }

    public int perfHint(int hint, String userDataStr, int userData1, int userData2) {
        return NO_HANDLE;
    }

    public int perfHintAsync(int hint, String userDataStr, int userData1, int userData2) {
        return NO_HANDLE;
    }

    public int perfLockAcquire(int duration, int... list) {
        return NO_HANDLE;
    }

    public int perfLockRelease() {
        return NO_HANDLE;
    }

    public int perfLockReleaseHandler(int handle) {
        return NO_HANDLE;
    }

    public int perfLockAcqAndRelease(int handle, int duration, int numArgs, int reserveNumArgs, int... list) {
        return NO_HANDLE;
    }

    public String perfGetProp(String prop, String defaultValue) {
        return defaultValue;
    }

    public int perfGetFeedback(int req, String userDataStr) {
        return NO_HANDLE;
    }

    public int perfIOPrefetchStart(int pid, String pkgName, String codePath) {
        return NO_HANDLE;
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat) {
        return NO_HANDLE;
    }

    public int perfUXEngine_events(int opcode, int pid, String pkgName, int lat, String codePath) {
        return NO_HANDLE;
    }

    public void perfEvent(int eventId, String pkgName) {
    }
}
