package miui.font;

/**
 * Stand-in for the vendor's font service client (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out; no caller calls a member of it.
 */
public class MiuiFontManager {
    private static final MiuiFontManager sInstance = new MiuiFontManager();

    private MiuiFontManager() {
    }

    public static MiuiFontManager getInstance() {
        return sInstance;
    }
}
