package miui.font;

/**
 * Stand-in for the vendor's font service client (vendor framework, which can't be had): the process-wide instance that the
 * service registry hands out. The font service itself is not here: a request to it fails with
 * IllegalStateException, as when the service is not running.
 */
public class MiuiFontManager {
    private static final MiuiFontManager sInstance = new MiuiFontManager();

    private MiuiFontManager() {
    }

    public static MiuiFontManager getInstance() {
        return sInstance;
    }

    /** Asks the font service to restart the running WebView processes so that they load a new font. */
    public void restartWebViewProcesses() {
        throw new IllegalStateException("font service not available");
    }
}
