package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import miui.securityspace.XSpaceUserHandle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the vendor framework's settings extensions android.provider.MiuiSettings (vendor framework, which
 * can't be had): only the members that the framework extensions call.
 * <ul>
 * <li>Global: a boolean setting is a Settings.Global int, true when not 0.</li>
 * <li>Key: no payment (TSM) client is on this machine.</li>
 * <li>CROSS_PROFILE_SETTINGS, XSpace, System: the settings that the second app space (XSpace) shares with its
 * owner; the vendor's lists are not known here, so none is shared, and a setting belongs to the shared ones
 * only when the caller is the XSpace user and the list holds it.</li>
 * <li>REFRESH_RATE_SETTING: the stock Settings.System refresh rate settings, whose changes the settings impl
 * records.</li>
 * <li>System.isMiuiPublicSettings, Key.isInputSettingsKey: the vendor's lists of public and input settings are
 * not known here, so none is public or an input setting.</li>
 * <li>getConfigurationForUser: the vendor's extra configuration (theme, font) has no field in the stock
 * Configuration, so nothing is read into it.</li>
 * <li>SettingsCloudData: the vendor's cloud settings service can't be had; its data is kept here as one JSON
 * object in Settings.Global {@value SettingsCloudData#CLOUD_DATA} ({"module": {"key": value}}), and the notify
 * URI is that setting's, so an observer hears each change.</li>
 * </ul>
 */
public final class MiuiSettings {
    public static final Set<String> CROSS_PROFILE_SETTINGS = Collections.emptySet();
    public static final Set<String> REFRESH_RATE_SETTING = Set.of("peak_refresh_rate", "min_refresh_rate");

    private MiuiSettings() {
    }

    public static void getConfigurationForUser(ContentResolver cr, Configuration outConfig, int userHandle) {
    }

    public static final class System {
        static final Set<String> PUBLIC_SETTINGS = Collections.emptySet();

        private System() {
        }

        public static boolean isMiuiPublicSettings(PackageInfo packageInfo, String name) {
            return PUBLIC_SETTINGS.contains(name);
        }

        public static boolean belongToCrossXSpaceSettings(String name, int userId) {
            return XSpaceUserHandle.isXSpaceUserId(userId) && CROSS_PROFILE_SETTINGS.contains(name);
        }
    }

    public static final class XSpace {
        public static final Set<String> CROSS_PROFILE_SECURE_SETTINGS = Collections.emptySet();

        private XSpace() {
        }

        public static boolean belongToCrossXSpaceSecureSettings(String name, int userId) {
            return XSpaceUserHandle.isXSpaceUserId(userId) && CROSS_PROFILE_SECURE_SETTINGS.contains(name);
        }
    }

    public static final class Global {
        private Global() {
        }

        public static boolean getBoolean(ContentResolver resolver, String name) {
            return Settings.Global.getInt(resolver, name, 0) != 0;
        }
    }

    public static final class Key {
        static final Set<String> INPUT_SETTINGS_KEYS = Collections.emptySet();

        private Key() {
        }

        public static boolean isInputSettingsKey(String key) {
            return INPUT_SETTINGS_KEYS.contains(key);
        }

        /** Whether the payment (TSM) client is installed; none is here. */
        public static boolean isTSMClientInstalled(Context context) {
            return false;
        }
    }

    public static final class SettingsCloudData {
        private static final String TAG = "MiuiSettings";
        static final String CLOUD_DATA = "cloud_data";

        private SettingsCloudData() {
        }

        public static Uri getCloudDataNotifyUri() {
            return Settings.Global.getUriFor(CLOUD_DATA);
        }

        /** The value of key in the cloud data of module, as a string, or defaultValue when there is none. */
        public static String getCloudDataString(ContentResolver resolver, String module, String key,
                String defaultValue) {
            String data = Settings.Global.getString(resolver, CLOUD_DATA);
            if (data == null) {
                return defaultValue;
            }
            try {
                JSONObject moduleData = new JSONObject(data).optJSONObject(module);
                if (moduleData == null || !moduleData.has(key)) {
                    return defaultValue;
                }
                return moduleData.getString(key);
            } catch (JSONException e) {
                Log.w(TAG, "bad cloud data", e);
                return defaultValue;
            }
        }
    }
}
