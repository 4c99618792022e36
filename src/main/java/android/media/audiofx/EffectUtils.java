/*
 * Static helpers that answer device capability questions for the sound effect code: feature flags
 * read from system properties and resources, platform detection from build fields, and output
 * device connection checks through AudioSystem. It also parses the persisted per-device effect map
 * that AudioEffectCenter writes as key:value pairs separated by semicolons.
 */
package android.media.audiofx;

import android.content.Context;
import android.media.AudioSystem;
import android.os.Build;
import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;

public class EffectUtils {

    /**
     * Device names, compared exactly against Build.DEVICE, for which a bluetooth output never
     * counts as a connected headset.
     */
    private static final String[] NOT_SUPPORT_BLUETOOTH_EFFECT = new String[] {"atom", "bomb","cezanne", "cannon", "cannong", "lancelot", "pyxis", "grus", "vela", "camellia", "camellian", "galahad", "rosemary", "secret", "maltose", "begonia", "begoniain", "biloba", "dandelion", "angelica", "angelicain", "cattail", "angelican", "ares", "aresin", "chopin", "choping", "chopinin", "eos", "selene", "agate", "amber", "pissarro", "pissarropro", "pissarroin", "evergo", "evergreen", "fleur", "miel", "lilac", "matisse", "rubens", "viva", "vida", "opal", "frost"};
    /**
     * Prefixes; any Build.DEVICE starting with one of them is treated the same way.
     */
    private static final String[] NOT_SUPPORT_BLUETOOTH_EFFECT_BATCH = new String[] {"pissarro"};

    public static final String LAST_SELECT_EFFECT_NONE = "last_select_effect_none";

    private static boolean isMiSoundCanInitialize = true;

    public static boolean isSupportADSPSpatial() {
        return SystemProperties.getBoolean("ro.vendor.audio.adsp.spatial", false);
    }
    
    /**
     * Reads a bool resource from another package. getIdentifier returns 0 when the resource is
     * missing, and false is then returned without calling getBoolean. isMiSoundCanInitialize
     * is never changed in this class.
     */
    public static boolean isSupportMiSound(Context context) {
        int resourse = context.getResources().getIdentifier("support_dirac", "bool", "com.miui.misound");
        return resourse != 0 && context.getResources().getBoolean(resourse) && isMiSoundCanInitialize;
    }

    public static boolean isSupportDolby() {
        return SystemProperties.getBoolean("ro.vendor.audio.dolby.dax.support", false);
    }

    /**
     * Surround support is bit 1 of the integer property: value 2 gives (2 >> 1) & 1 = 1 and true,
     * value 5 gives 2 & 1 = 0 and false, and an unset property reads 0.
     */
    public static boolean isSupportSurround() {
        int soundEffectVersion = SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0);
        return ((soundEffectVersion >> 1) & 1) == 1;
    }

    public static boolean isSupportAudioEnhancer() {
        return SystemProperties.getBoolean("ro.vendor.audio.feature.enhancer", false);
    }

    /**
     * The context argument is unused; any of wired, USB or bluetooth output counts.
     */
    public static boolean isHeadSetOn(Context context) {
        return isWiredHeadsetOn() || isUsbHeadsetOn() || isBluetoothSetOn();
    }

    public static boolean isWiredHeadsetOn() {
        boolean status = false;
        if ((AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET,
                        "") == AudioSystem.DEVICE_STATE_AVAILABLE)
                || (AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE,
                        "") == AudioSystem.DEVICE_STATE_AVAILABLE)) {
            status = true;
        }
        return status;
    }

    public static boolean isUsbHeadsetOn() {
        boolean usbstatus = false;
        if (AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_HEADSET, "") 
                        == AudioSystem.DEVICE_STATE_AVAILABLE) {
            usbstatus = true;
        }
        return usbstatus;
    }

    /**
     * Both exclusion lists are checked before any connection query, so a listed device returns
     * false even with A2DP or LE audio output available.
     */
    public static boolean isBluetoothSetOn() {
        String des = Build.DEVICE;
        boolean status = false;
        for (String s : NOT_SUPPORT_BLUETOOTH_EFFECT) {
            if (des.equals(s)) {
                return false;
            }
        }
        for (String s : NOT_SUPPORT_BLUETOOTH_EFFECT_BATCH) {
            if (des.startsWith(s)) {
                return false;
            }
        }
        int a2dpStatus = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP, "");
        int leStatus = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_BLE_HEADSET, "");
        if ((a2dpStatus == AudioSystem.DEVICE_STATE_AVAILABLE)
                || (leStatus == AudioSystem.DEVICE_STATE_AVAILABLE)) {
            status = true;
        }
        return status;
    }

    /**
     * String.matches needs the whole string to match the pattern, so only a value of exactly qcom
     * passes; the same holds for the MTK check below.
     */
    public static boolean isQcomPlatform() {
        return Build.HARDWARE.matches("qcom");
    }

    public static boolean isMTKPlatform() {
        return Build.SOC_MANUFACTURER.matches("Mediatek");
    }

    public static boolean isFranklinPlatform() {
        return "O1_asic".equals(SystemProperties.get("ro.hardware"));
    }
    /**
     * An unset property reads as an empty string and yields an empty map. Example:
     * speaker:dolby;usb_device:none gives two entries. Only the first two parts of a pair are
     * used; a pair without a colon throws inside the loop, the exception is caught and printed,
     * and pairs parsed before it are kept while later ones are lost.
     */
    public static Map<String, String> getEffectForDevice() {
        String deviceEffectMap = SystemProperties.get("persist.sys.audio.effect.map");
        Map<String, String> mDeviceEffectMap = new HashMap<>();
        try {
            if (!deviceEffectMap.isEmpty()) {
                String[] pairs = deviceEffectMap.split(";");
                for (String pair : pairs) {
                    String[] keyValue = pair.split(":");
                    mDeviceEffectMap.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDeviceEffectMap;
    }
}
