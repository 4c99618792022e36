package miuix.view;

/** Stand-in for the vendor UI SDK's haptic effect ids (those its callers name); {@link HapticCompat} plays none. */
public class HapticFeedbackConstants {
    private HapticFeedbackConstants() {
    }

    public static final int MIUI_MESH_NORMAL = 0;
}
