/*
 * Reads and writes the gallery's settings through Android SharedPreferences. Most accessors share
 * one lazily cached default preferences instance, while the sync, power and boot flags use a
 * separate multi-process file opened from the caller's Context on each call. Getters supply a
 * default for a missing key, and a few adjust what is stored: the slideshow interval is clamped,
 * an invalid album sort order is reset, the cloud space-full flag expires, and a last folder that
 * no longer exists falls back to the SD card root. Setters commit at once, some methods remove
 * whole groups of keys in one commit, and two helpers remove a preference from a nested
 * PreferenceGroup tree.
 */
package com.miui.gallery.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.common.Log;
import com.miui.gallery.util.MenuId;
import com.miui.gallery.util.StorageUtils;

import java.io.File;

public class PreferenceHelper {

    /**
     * Filled on first use by sGetDefaultPreferences and then reused; every default-preferences
     * accessor goes through that method rather than this field.
     */
    private static SharedPreferences sPref = null;
    /**
     * In-memory copy of "last_visited_folder". It lets the setter skip unchanged writes and the
     * getter avoid rereading preferences; it stays null until the first get or set.
     */
    private static String sLastVisitedFolderPath = null;

    private static SharedPreferences sGetDefaultPreferences() {
        // The default preferences are looked up once and then cached for the life of the process.
        // The first call needs the application context that AndroidContext holds.
        if (sPref == null) {
            Context context = AndroidContext.sGetAndroidContext();
            sPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sPref;
    }

    /**
     * Each call returns a new editor, so a change must be committed on the same editor it was made
     * on, as the chained calls below do.
     */
    private static SharedPreferences.Editor sGetDefaultEditor() {
        return sGetDefaultPreferences().edit();
    }

    private PreferenceHelper() {
    }

    /**
     * The value is stored as a string of seconds and returned in milliseconds: "5" gives 5000, "0"
     * or "-3" is raised to 1 and gives 1000, and a missing key parses "" and fails, leaving the
     * default 2 and giving 2000.
     */
    public static int sGetSlideshowInterval() {
        int val = 2;
        try {
            val = Integer.valueOf(sGetDefaultPreferences().getString("slideshow_interval", ""));
        } catch (Exception ex) {
            // Ignore.
        }
        val = Math.max(1, val);
        return val * 1000;
    }

    public static int sGetAllAlbumsSortBy() {
        // The stored value is checked as well as defaulted, because a value that is present can
        // still be one that isGlobalMenuId no longer accepts.
        int nSortBy = sGetDefaultPreferences().getInt("all-album-sort-by", MenuId.GlobalMenuId.getDefaultAllAlbumsSortBy());
        if (!MenuId.GlobalMenuId.isValidAllAlbumsSortBy(nSortBy)) {
            nSortBy = MenuId.GlobalMenuId.getDefaultAllAlbumsSortBy();
            // Writing the default back means later calls find a valid value and skip this repair.
            sSetAllAlbumsSortBy(nSortBy);
        }
        return nSortBy;
    }

    public static void sSetAllAlbumsSortBy(int nSortBy) {
        SharedPreferences.Editor editor = sGetDefaultPreferences().edit();
        editor.putInt("all-album-sort-by", nSortBy);
        // commit writes synchronously on the calling thread; the boolean it returns is ignored
        // here and in the other setters.
        editor.commit();
    }

    public static int sGetSlideshowTime() {
        // The default is the string "1800". Unlike the slideshow interval, this parse is not
        // guarded, so a stored non-numeric string makes it throw to the caller.
        return Integer.valueOf(sGetDefaultPreferences().getString("slideshow_time", String.valueOf(30 * 60)));
    }

    public static String sGetScreensaverPath() {
        return sGetDefaultPreferences().getString("screensaver-path", "");
    }

    public static void sSetScreensaverPath(String strPath) {
        SharedPreferences.Editor editor = sGetDefaultPreferences().edit();
        editor.putString("screensaver-path", strPath);
        editor.commit();
    }

    public static void sSetScreensaverActivate(boolean activate) {
        SharedPreferences.Editor editor = sGetDefaultPreferences().edit();
        editor.putBoolean("screensaver_activate_mode", activate);
        editor.commit();
    }

    public static boolean sGetScreensaverActivateMode() {
        return sGetDefaultPreferences().getBoolean("screensaver_activate_mode", false);
    }
    public static boolean sGetScreensaverActivateOnlyCharging() {
        return sGetDefaultPreferences().getBoolean("screensaver_activate_only_charging", true);
    }

    public static boolean sIsSlideshowRepeat() {
        return sGetDefaultPreferences().getBoolean("slideshow_repeat_mode", false);
    }

    public static void sSetShowHidden(boolean isShowHidden) {
        sGetDefaultEditor().putBoolean("show_hidden_album", isShowHidden).commit();
    }

    public static boolean sIsShowHidden() {
        return sGetDefaultPreferences().getBoolean("show_hidden_album", false);
    }

    /**
     * Reads the same key with the same default as sIsShowHidden, so the two always return the same
     * value.
     */
    public static boolean isShowHidden() {
        SharedPreferences prefs = sGetDefaultPreferences();
        return prefs.getBoolean("show_hidden_album", false);
    }

    public static boolean sIsPhotoPageAlwaysRotate() {
        return sGetDefaultPreferences().getBoolean("photo_page_always_rotate", true);
    }

    public static void sSetLastVisitedFolderPath(String path) {
        // TextUtils.equals treats two nulls as equal, so setting null while the cache is still
        // null writes nothing. Any other change updates the cache and then the stored value.
        if (!TextUtils.equals(sLastVisitedFolderPath, path)) {
            sLastVisitedFolderPath = path;
            sGetDefaultEditor().putString("last_visited_folder", sLastVisitedFolderPath).commit();
        }
    }

    public static String sGetLastVisitedFolderPath() {
        // The stored value is read only while the cache is null or empty; after that the cached
        // path is used even if preferences change elsewhere.
        if (TextUtils.isEmpty(sLastVisitedFolderPath)) {
            sLastVisitedFolderPath = sGetDefaultPreferences().getString("last_visited_folder", StorageUtils.getMainSDCardRoot());
        }
        // A path deleted since it was saved is replaced by the SD card root only in the cache, not
        // in preferences, so the next set is still compared against the replaced value.
        if (!new File(sLastVisitedFolderPath).exists()) {
            sLastVisitedFolderPath = StorageUtils.getMainSDCardRoot();
        }
        return sLastVisitedFolderPath;
    }

    public static String sGetFilterMinSize() {
        // The size is returned as the stored string; the default is "0".
        return sGetDefaultPreferences().getString("filter_min_size", String.valueOf(0));
    }

    public static void sSetLastSlowScanTime(long time) {
        sGetDefaultEditor().putLong("last_slowscan_time", time).commit();
    }

    public static long sGetLastSlowScanTime() {
        return sGetDefaultPreferences().getLong("last_slowscan_time", 0);
    }

    public static void sSetCloudGallerySpaceFull(boolean isSpaceFull) {
        sGetDefaultEditor().putBoolean("cloud_gallery_space_full", isSpaceFull).commit();
        // Each call records the current time with the flag, so the getter below can tell how old
        // the flag is.
        sGetDefaultEditor().putLong("cloud_gallery_space_full_time", System.currentTimeMillis()).commit();
    }

    public static boolean sGetCloudGallerySpaceFull() {
        // A missing time reads as 0, so the window check fails and the result is false even if the
        // flag itself is stored.
        long time = sGetDefaultPreferences().getLong("cloud_gallery_space_full_time", 0);
        long now = System.currentTimeMillis();
        // The "space full" flag is only trusted for one hour after it was set
        if (now - time < 3600000L && now >= time) {
            return sGetDefaultPreferences().getBoolean("cloud_gallery_space_full", false);
        }
        return false;
    }

    public static void sSetCloudGalleryRecyclebinFull(boolean isRecyclebinFull) {
        sGetDefaultEditor().putBoolean("cloud_gallery_recyclebin_full", isRecyclebinFull).commit();
    }

    public static boolean sGetCloudGalleryRecyclebinFull() {
        return sGetDefaultPreferences().getBoolean("cloud_gallery_recyclebin_full", false);
    }

    public static void sSetRunOnceFlag(String key) {
        // Callers choose the key; this class only ever sets it to true, and sGetRunOnceFlag reads
        // a missing key as false.
        sGetDefaultEditor().putBoolean(key, true).commit();
    }

    public static boolean sGetRunOnceFlag(String key) {
        return sGetDefaultPreferences().getBoolean(key, false);
    }

    public static void sSetHomePageDefaultViewPreference(boolean lastTimeIsCameraView) {
        sGetDefaultEditor().putBoolean("isCameraView", lastTimeIsCameraView).commit();
    }

    public static boolean sGetIsDefaultViewCameraView() {
        return sGetDefaultPreferences().getBoolean("isCameraView", false);
    }

    public static boolean sGetAlertedCloudAlbumPageSharerGuide() {
        return sGetDefaultPreferences().getBoolean("alerted_cloud_album_page_sharer_guide", false);
    }

    public static void sSetAlertedCloudAlbumPageSharerGuide() {
        sGetDefaultEditor().putBoolean("alerted_cloud_album_page_sharer_guide", true).commit();
    }

    public static void sSetAlertedCloudAlbumPageOwnerGuide() {
        sGetDefaultEditor().putBoolean("alerted_cloud_album_page_owner_guide", true).commit();
    }

    public static boolean sGetAlertedCloudAlbumPageOwnerGuide() {
        return sGetDefaultPreferences().getBoolean("alerted_cloud_album_page_owner_guide", false);
    }

    public static boolean sOnlySyncInWifi() {
        return sGetDefaultPreferences().getBoolean("sync_only_in_wifi", true);
    }

    /**
     * Removes all cloud related settings.
     */
    public static void sRemoveCloudSettings() {
        // All removals go through one editor and take effect together in a single commit; keys
        // that are not present are simply skipped.
        sGetDefaultEditor()
                .remove("last_slowscan_time")
                .remove("cloud_gallery_space_full")
                .remove("cloud_gallery_recyclebin_full")
                .remove("sync_only_in_wifi")
                .remove("sync_history_power_on")
                .remove("alerted_only_sync_history_power_on")
                .remove("sync_completely_finish")
                .remove("last_find_brokens_time")
                .remove("alerted_only_initial_cloud")
                .remove("resize_down_thumbnail_file_finished")
                .remove("current_sync_base_url")
                .remove("should_restore_local_operation_after_sync")
                .remove("cleaned_old_data")
                .remove("alerted_cloud_page_share_guide")
                .remove("alerted_cloud_album_page_sharer_guide")
                .remove("alerted_cloud_album_page_owner_guide")
                .remove("sync_should_clean_data")
                .remove("sync_fetch_syncextreinfo_from_v2_to_v3")
                .commit();
    }

    /**
     * Removes the screen saver preferences stored in the default preferences.
     */
    public static void sRemoveOldScreensaverPreferences() {
        // The keys are removed in one commit, after which the screensaver getters above return
        // their defaults, such as "" for the path and true for only-charging.
        sGetDefaultEditor()
                .remove("has-show-set-screensaver-path-message")
                .remove("screensaver-path")
                .remove("screensaver_activate_mode")
                .remove("screensaver_activate_only_charging")
                .remove("slideshow_time")
                .commit();
    }

    public static boolean sIsAlbumsAnalyzed() {
        return sGetDefaultPreferences().getBoolean("albums_analyzed", false);
    }

    public static void sSetAlbumsAnalyzed(boolean isAnalyzed) {
        sGetDefaultEditor().putBoolean("albums_analyzed", isAnalyzed).commit();
    }
    
    public static void sSetTrackLocalSizeTime(long time) {
        sGetDefaultEditor().putLong("track_local_size_time", time).commit();
    }

    public static long sGetTrackLocalSizeTime() {
        return sGetDefaultPreferences().getLong("track_local_size_time", 0);
    }

    public static void sSetTrackOnlyWifiFlagTime(long time) {
        sGetDefaultEditor().putLong("track_only_wifi_flag_time", time).commit();
    }

    public static long sGetTrackOnlyWifiFlagTime() {
        return sGetDefaultPreferences().getLong("track_only_wifi_flag_time", 0);
    }

    public static void sSetShouldScanAfterDeleteAccount(boolean shouldScan) {
        sGetDefaultEditor().putBoolean("should_Scan_After_Delete_Account", shouldScan).commit();
    }

    public static boolean sShouldScanAfterDeleteAccount() {
        return sGetDefaultPreferences().getBoolean("should_Scan_After_Delete_Account", false);
    }

    public static boolean isShouldRestoreLocalOperationAfterSync() {
        return sGetDefaultPreferences().getBoolean("should_restore_local_operation_after_sync", false);
    }

    public static boolean containsKey(String key) {
        // Lets callers tell an unset key apart from one that holds a value equal to a getter's
        // default.
        return sGetDefaultPreferences().contains(key);
    }

    public static void setSyncRetryTimes(int times) {
        // Logs the new count before it is written.
        Log.i("PreferenceHelper", "setSyncRetryTimes, times=" + times);
        sGetDefaultEditor().putInt("sync_retry_times", times).commit();
    }

    public static void setDataBaseUpgradeTo42CleanData() {
        sGetDefaultEditor().putBoolean("database_upgrade_to_42_clean_data", true).commit();
    }

    public static boolean getSyncShouldClearData() {
        return sGetDefaultPreferences().getBoolean("sync_should_clean_data", false);
    }

    public static void setSyncShouldClearData(boolean clearData) {
        sGetDefaultEditor().putBoolean("sync_should_clean_data", clearData).commit();
    }

    public static boolean getSyncFetchSyncExtraInfoFromV2ToV3() {
        return sGetDefaultPreferences().getBoolean("sync_fetch_syncextreinfo_from_v2_to_v3", false);
    }

    public static void setSyncFetchSyncExtraInfoFromV2ToV3(boolean fetch) {
        sGetDefaultEditor().putBoolean("sync_fetch_syncextreinfo_from_v2_to_v3", fetch).commit();
    }

    /**
     * For multi process.
     */
    private static SharedPreferences getMultiProcessSharedPreferences(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reload the file when it is obtained, so values
        // committed by another process can be seen; the result is not cached, which keeps each
        // call going through the Context.
        return context.getSharedPreferences(context.getPackageName() + "_preferences_multi", Context.MODE_MULTI_PROCESS);
    }

    public static boolean sIsSyncCompletelyFinish(Context context) {
        // Reads the multi-process file, not the default preferences that sRemoveCloudSettings
        // clears.
        return getMultiProcessSharedPreferences(context).getBoolean("sync_completely_finish", false);
    }

    public static void sSetSyncCompletelyFinish(Context context, boolean flag) {
        getMultiProcessSharedPreferences(context).edit().putBoolean("sync_completely_finish", flag).commit();
    }

    public static void sSetPowerCanSync(Context context, boolean canSync) {
        getMultiProcessSharedPreferences(context).edit().putBoolean("power_can_sync", canSync).commit();
    }

    public static boolean sGetPowerCanSync(Context context) {
        return getMultiProcessSharedPreferences(context).getBoolean("power_can_sync", false);
    }

    public static void sSetBootComplete(Context context, boolean isBootComplete) {
        getMultiProcessSharedPreferences(context).edit().putBoolean("boot_complete", isBootComplete).commit();
    }

    public static boolean sGetBootComplete(Context context) {
        return getMultiProcessSharedPreferences(context).getBoolean("boot_complete", false);
    }

    public static boolean sUbiFocusNeedGuide(Context context) {
        // Defaults to true, so this returns true until sSetUbiFocusNeedGuide stores false. The
        // value lives in the default preferences, not in the context's multi-process file.
        return sGetDefaultPreferences().getBoolean("ubi_focus_need_guide", true);
    }

    public static void sSetUbiFocusNeedGuide(Context context, boolean needGuide) {
        sGetDefaultEditor().putBoolean("ubi_focus_need_guide", needGuide).commit();
    }

    public static boolean removeChildPreference(PreferenceGroup group, String key) {
        // findPreference searches nested groups too, so a key found in a subgroup is still passed
        // on; a key found nowhere gives false without any removal.
        Preference preference = group.findPreference(key);
        if (preference != null) {
            return removeChildPreference(group, preference);
        }

        return false;
    }

    // Removes the preference from the group or, failing that, from any nested group
    public static boolean removeChildPreference(PreferenceGroup group, Preference preference) {
        // Direct removal is tried first; only if the preference is not an immediate child are
        // nested groups searched.
        if (!group.removePreference(preference)) {
            int count = group.getPreferenceCount();
            // Search is depth-first in index order and stops at the first group that removes the
            // preference, so any other copies in later groups are left alone.
            for (int i = 0; i < count; ++i) {
                Preference child = group.getPreference(i);
                if (child instanceof PreferenceGroup) {
                    if (removeChildPreference((PreferenceGroup) child, preference)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
