package miui.hardware.display;

/**
 * Stand-in for the vendor's display feature manager (colour modes, eye care) (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out; no caller calls a member of it.
 */
public class DisplayFeatureManager {
    private static final DisplayFeatureManager sInstance = new DisplayFeatureManager();

    private DisplayFeatureManager() {
    }

    public static DisplayFeatureManager getInstance() {
        return sInstance;
    }
}
