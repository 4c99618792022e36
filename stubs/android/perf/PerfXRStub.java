package android.perf;

/**
 * Stand-in for the host framework's stub PerfXRStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface PerfXRStub {
    default void perfEventAcquire(int event, int duration, String where) {}
    default int perfHintAcquire(int handleId, int hintId, int duration, String userData) { return 0; }
    default int perfLockAcquire(int duration, int pid, int[] list) { return 0; }
    default boolean perfRelease(int duration) { return false; }
    default void perfWarmLaunchBoost(int duration, int profiles, String where) {}
}
