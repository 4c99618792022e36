package miui.hardware.input;

/**
 * Stand-in for the vendor's input manager client (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out; no caller calls a member of it.
 */
public class MiuiInputManager {
    private static final MiuiInputManager sInstance = new MiuiInputManager();

    private MiuiInputManager() {
    }

    public static MiuiInputManager getInstance() {
        return sInstance;
    }
}
