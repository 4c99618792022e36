package android.media;

import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the vendor framework's ringtone helper android.media.ExtraRingtoneManager (vendor framework,
 * which can't be had): the members that the ringtone impl calls. The stock ringtone types (ringtone,
 * notification, alarm) are handed on to the stock RingtoneManager; the vendor's extra sound types are not
 * known here and have no setting, cache or default URI, so no URI is a vendor ringtone cache.
 */
public final class ExtraRingtoneManager {
    private ExtraRingtoneManager() {
    }

    /** The Settings.System name that holds the sound of the type, or null for a type that has none. */
    public static String getSettingForType(int type) {
        if ((type & RingtoneManager.TYPE_RINGTONE) != 0) {
            return Settings.System.RINGTONE;
        } else if ((type & RingtoneManager.TYPE_NOTIFICATION) != 0) {
            return Settings.System.NOTIFICATION_SOUND;
        } else if ((type & RingtoneManager.TYPE_ALARM) != 0) {
            return Settings.System.ALARM_ALERT;
        }
        return null;
    }

    public static Uri getCacheForType(int type, int userId) {
        return RingtoneManager.getCacheForType(type, userId);
    }

    public static int getDefaultSoundType(Uri defaultRingtoneUri) {
        return RingtoneManager.getDefaultType(defaultRingtoneUri);
    }

    public static Uri getDefaultRingtoneUri(int type) {
        return RingtoneManager.getDefaultUri(type);
    }

    public static boolean isMiuiRingtoneCacheUri(Uri uri) {
        return false;
    }

    /** The setting whose cache the URI is; none, as no URI is a vendor ringtone cache. */
    public static String getMiuiCacheRingtoneSetting(Uri uri) {
        return null;
    }

    public static String getMiuiCacheName(Uri uri) {
        return null;
    }

    /** The vendor cache file of the setting; the vendor's extra sound settings have none. */
    public static String getMiuiRingtoneCacheName(String settingName) {
        return null;
    }
}
