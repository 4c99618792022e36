/*
 * Copies settings from the deprecated preference store into the current preference helpers once,
 * guarded by a stored flag, and then lets the sync preferences reset a slim switch if they decide
 * to. clean() runs the transfer first and the reset second. The transfer reads each old value
 * through Preference's static getters and writes it to GalleryPreferences or to PreferenceHelper
 * keys. Baby-lock wallpaper album states are found by scanning every key of the old default
 * preferences, and each new path suffix is rebuilt from the number at the end of the key.
 */
package com.miui.gallery.util;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.deprecated.Preference;

public class PreferenceCleaner {
    public static void clean() {
        transferOldPreference();
        GalleryPreferences.Sync.resetSlimSwitchIfNeeded();
    }

    private static final String OLD_BABY_LOCK_WALLPAPER_ALBUM_STATE_PREFIX = "baby_lock_wallpaper_album_state_prefix_";

    private static void transferOldPreference() {
        if (!PreferenceHelper.getBoolean("old_preferences_transfered", false)) {
            // The flag is stored before any value is copied, so if a later copy throws, the
            // transfer is not tried again on later calls.
            PreferenceHelper.putBoolean("old_preferences_transfered", true);

            // The old interval is in milliseconds: it is divided by 1000 and clamped to 3..3600
            // seconds. For example, 500 ms gives 0 and becomes 3, and 5,000,000 ms gives 5000 and
            // becomes 3600.
            GalleryPreferences.SlideShow.setSlideShowInterval(Math.min(Math.max(Preference.sGetSlideshowInterval() / 1000, 3), 3600));

            boolean isShowHiddenAlbum = Preference.sIsShowHidden();
            GalleryPreferences.HiddenAlbum.setShowHiddenAlbum(isShowHiddenAlbum);

            boolean isOnlySyncInWifi = Preference.sOnlySyncInWifi();
            GalleryPreferences.Sync.setBackupOnlyInWifi(isOnlySyncInWifi);

            int status = Preference.sGetCloudFaceStatus();
            PreferenceHelper.putInt("cloud_face_status", status);
            long retryTime = Preference.sGetCloudFaceStatusNextCheckTime();
            PreferenceHelper.putLong("cloud_face_status_retry_time", retryTime);
            boolean isPending = Preference.sGetFaceFeaturePending();
            PreferenceHelper.putBoolean("face_feature_switch_pending", isPending);
            String urlForQueuing = Preference.sGetFaceUrlForQueuing();
            PreferenceHelper.putString("face_url_for_queuing", urlForQueuing);
            String urlForWaiting = Preference.sGetFaceUrlForWaiting();
            PreferenceHelper.putString("face_url_for_waiting", urlForWaiting);

            boolean canConnectNetwork = Preference.sCanConnectNetworkByImpunity();
            boolean isFirst = !Preference.sGetImpunityDeclarationEveryTime();
            // The new CTA value is written only when the old store allowed network use without
            // asking every time; isFirst is then true, so true is written, and otherwise the new
            // preference is left untouched.
            if (canConnectNetwork && isFirst) {
                GalleryPreferences.CTA.setCanConnectNetwork(isFirst);
            }

            // Every stored key is scanned because album states were saved under per-album keys
            // that share a prefix, not under one fixed key.
            for (String key : Preference.sGetDefaultPreferences().getAll().keySet()) {
                if (isOldBabyLockWallpaperAlbumStateKey(key)) {
                    String newPath = getNewPathFromOldKey(key);
                    if (newPath != null) {
                        GalleryPreferences.BabyLock.setBabyAlbumForLockWallpaper(newPath,
                                Preference.sGetDefaultPreferences().getBoolean(key, false));
                    }
                }
            }
        }
    }

    private static boolean isOldBabyLockWallpaperAlbumStateKey(String key) {
        return key != null && key.startsWith(OLD_BABY_LOCK_WALLPAPER_ALBUM_STATE_PREFIX);
    }

    private static String getNewPathFromOldKey(String key) {
        String result = null;
        // The text after the last '/' is parsed as a number, and a key with no slash gives null
        // and is skipped. Long.parseLong throws NumberFormatException if that text is not numeric.
        int dirId = key.lastIndexOf("/");
        if (dirId != -1) {
            // isOther is true when the key contains "owner" nowhere.
            boolean isOther = key.indexOf("owner") != -1 ? false : true;
            result = GalleryPreferences.BabyLock.createPathSuffix(Long.parseLong(key.substring(dirId + 1)), isOther);
        }
        return result;
    }
}
