package miui.dynamicisland;

/**
 * Stand-in for the vendor's status-bar island manager (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out; no caller calls a member of it.
 */
public class DynamicIslandManager {
    private static final DynamicIslandManager sInstance = new DynamicIslandManager();

    private DynamicIslandManager() {
    }

    public static DynamicIslandManager getInstance() {
        return sInstance;
    }
}
