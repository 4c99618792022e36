package android.perf;

/**
 * Stand-in for the host framework's stub PerfMTKStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface PerfMTKStub {
    default int[] getBoostParamByDevice() { return null; }
    default int mtkPowerHint(int hint, int data) { return 0; }
    default int perfLockAcquire(int duration, int... list) { return 0; }
    default int perfLockRelease() { return 0; }
    default int perfLockReleaseHandler(int handle) { return 0; }
}
