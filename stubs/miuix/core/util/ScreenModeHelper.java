package miuix.core.util;

/**
 * Stand-in for the vendor UI SDK's window mode checks.
 */
public final class ScreenModeHelper {
    /** The framework's free-form (floating window) windowing mode. */
    public static final int WINDOWING_MODE_FREEFORM = 5;

    private ScreenModeHelper() {
    }

    public static boolean isInFreeFormMode(int windowMode) {
        return windowMode == WINDOWING_MODE_FREEFORM;
    }
}
