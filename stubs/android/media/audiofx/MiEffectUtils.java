package android.media.audiofx;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * Stand-in for the vendor framework's MiSound helper: the 3D surround state is the audio HAL
 * property that {@link MiSound#set3dSurround} writes, the user's last spatial-audio choice is kept
 * in {@link Settings.Global}, and the Bluetooth effect flags are device properties (unset here: no
 * Bluetooth MiSound).
 */
public class MiEffectUtils {
    static final String PROP_3D_SURROUND = "persist.vendor.audio.3dsurround.enable";
    private static final String KEY_LAST_SPATIAL_STATUS = "last_spatial_audio_status";

    private MiEffectUtils() {
    }

    public static boolean get3dSurroundStatus() {
        return SystemProperties.getBoolean(PROP_3D_SURROUND, false);
    }

    public static boolean getLastSpatialStatus(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_LAST_SPATIAL_STATUS, 0) == 1;
    }

    public static void setLastSpatialStatus(Context context, boolean active) {
        Settings.Global.putInt(context.getContentResolver(), KEY_LAST_SPATIAL_STATUS, active ? 1 : 0);
    }

    public static boolean isSupportBluetoothEffect() {
        return SystemProperties.getBoolean("ro.vendor.audio.bluetooth.effect.support", false);
    }

    public static boolean isBluetoothMiSoundEnable() {
        return SystemProperties.getBoolean("persist.vendor.audio.bluetooth.misound.enable", false);
    }
}
