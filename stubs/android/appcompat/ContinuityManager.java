package android.appcompat;

/**
 * Stand-in for the vendor's app continuity manager (an app kept across display changes) (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out; no caller calls a member of it.
 */
public class ContinuityManager {
    private static final ContinuityManager sInstance = new ContinuityManager();

    private ContinuityManager() {
    }

    public static ContinuityManager getInstance() {
        return sInstance;
    }
}
