/*
 * Reads and writes the old flags, times and strings of the default SharedPreferences file through
 * one lazily fetched instance. A getter with no stored value returns a fixed default (false, 0,
 * null or "", except the network notice, which defaults to true), so a fresh install reads as
 * never synced, never scanned and never updated. Settings that PreferenceHelper already owns are
 * only forwarded to it, so both names read the same stored value. Every write opens its own editor
 * and applies it, which returns before the value reaches disk.
 */
package com.miui.gallery.util.deprecated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.settings.PreferenceHelper;

/**
 * The old app's preferences in the default SharedPreferences file (written from their callers, which read them
 * once more to move them into GalleryPreferences, and from the old sync and scan code). The values that
 * settings.PreferenceHelper already keeps are read through it, under its keys; the rest are kept beside them.
 */
public class Preference {
    private static final String KEY_FIRST_SYNCED = "first_synced";
    private static final String KEY_SHARE_IMAGE_SCANNED = "share_image_scanned";
    private static final String KEY_MEDIA_STORE_SUPPORT_GALLERY_SCAN = "media_store_support_gallery_scan";
    private static final String KEY_DATABASE_BUILD_INDICE_TIME = "database_build_indice_time";
    private static final String KEY_CLOUD_FACE_STATUS = "cloud_face_status";
    private static final String KEY_CLOUD_FACE_STATUS_NEXT_CHECK_TIME = "cloud_face_status_next_check_time";
    private static final String KEY_FACE_FEATURE_PENDING = "face_feature_pending";
    private static final String KEY_FACE_URL_FOR_QUEUING = "face_url_for_queuing";
    private static final String KEY_FACE_URL_FOR_WAITING = "face_url_for_waiting";
    private static final String KEY_CAN_CONNECT_NETWORK_BY_IMPUNITY = "can_connect_network_by_impunity";
    private static final String KEY_IMPUNITY_DECLARATION_EVERY_TIME = "impunity_declaration_every_time";
    private static final String KEY_SERVER_CONTROLLED_LIST_ETAG = "server_controlled_list_etag";
    private static final String KEY_SERVER_CONTROLLED_LIST_LAST_UPDATE_TIME = "server_controlled_list_last_update_time";

    /**
     * Filled once by sGetDefaultPreferences and read by every other method here.
     */
    private static SharedPreferences sPref;

    /**
     * Synchronized so that racing first callers fetch and keep a single instance; later calls
     * return the kept one.
     */
    public static synchronized SharedPreferences sGetDefaultPreferences() {
        if (sPref == null) {
            Context context = AndroidContext.sGetAndroidContext();
            sPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sPref;
    }

    /**
     * A new editor on every call, so each setter applies only its own key, and two setters called
     * in a row make two separate writes.
     */
    private static SharedPreferences.Editor editor() {
        return sGetDefaultPreferences().edit();
    }

    public static int sGetSlideshowInterval() {
        return PreferenceHelper.sGetSlideshowInterval();
    }

    public static boolean sIsShowHidden() {
        return PreferenceHelper.sIsShowHidden();
    }

    public static boolean sOnlySyncInWifi() {
        return PreferenceHelper.sOnlySyncInWifi();
    }

    public static long sGetLastSlowScanTime() {
        return PreferenceHelper.sGetLastSlowScanTime();
    }

    public static void sSetLastSlowScanTime(long time) {
        PreferenceHelper.sSetLastSlowScanTime(time);
    }

    public static boolean sShouldScanAfterDeleteAccount() {
        return PreferenceHelper.sShouldScanAfterDeleteAccount();
    }

    public static void sSetShouldScanAfterDeleteAccount(boolean shouldScan) {
        PreferenceHelper.sSetShouldScanAfterDeleteAccount(shouldScan);
    }

    public static boolean isShouldRestoreLocalOperationAfterSync() {
        return PreferenceHelper.isShouldRestoreLocalOperationAfterSync();
    }

    /**
     * Only forwards: the flag is stored by PreferenceHelper under its own key, not under any key
     * of this class.
     */
    public static void setSyncShouldClearDataBase(boolean clear) {
        PreferenceHelper.setSyncShouldClearData(clear);
    }

    public static boolean sIsFirstSynced() {
        return sGetDefaultPreferences().getBoolean(KEY_FIRST_SYNCED, false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false.
     */
    public static void sSetFirstSynced() {
        editor().putBoolean(KEY_FIRST_SYNCED, true).apply();
    }

    public static boolean sIsShareImageScanned() {
        return sGetDefaultPreferences().getBoolean(KEY_SHARE_IMAGE_SCANNED, false);
    }

    public static void sSetShareImageScanned() {
        editor().putBoolean(KEY_SHARE_IMAGE_SCANNED, true).apply();
    }

    public static boolean sIsMediaStoreSupportGalleryScan() {
        return sGetDefaultPreferences().getBoolean(KEY_MEDIA_STORE_SUPPORT_GALLERY_SCAN, false);
    }

    public static void sSetMediaStoreSupportGalleryScan() {
        editor().putBoolean(KEY_MEDIA_STORE_SUPPORT_GALLERY_SCAN, true).apply();
    }

    public static long sGetDatabaseBuildIndiceTime() {
        // 0 when the indices were never built, so a caller comparing now against this value sees
        // the whole time since the epoch as elapsed.
        return sGetDefaultPreferences().getLong(KEY_DATABASE_BUILD_INDICE_TIME, 0);
    }

    /** Records now as the time the database indices were last built. */
    public static void sSetDatabaseBuildIndiceTime() {
        editor().putLong(KEY_DATABASE_BUILD_INDICE_TIME, System.currentTimeMillis()).apply();
    }

    public static int sGetCloudFaceStatus() {
        // 0 until a status is stored under this key; this class only reads it.
        return sGetDefaultPreferences().getInt(KEY_CLOUD_FACE_STATUS, 0);
    }

    public static long sGetCloudFaceStatusNextCheckTime() {
        return sGetDefaultPreferences().getLong(KEY_CLOUD_FACE_STATUS_NEXT_CHECK_TIME, 0);
    }

    public static boolean sGetFaceFeaturePending() {
        return sGetDefaultPreferences().getBoolean(KEY_FACE_FEATURE_PENDING, false);
    }

    public static String sGetFaceUrlForQueuing() {
        // null, not an empty string, when no url is stored.
        return sGetDefaultPreferences().getString(KEY_FACE_URL_FOR_QUEUING, null);
    }

    public static String sGetFaceUrlForWaiting() {
        return sGetDefaultPreferences().getString(KEY_FACE_URL_FOR_WAITING, null);
    }

    public static boolean sCanConnectNetworkByImpunity() {
        return sGetDefaultPreferences().getBoolean(KEY_CAN_CONNECT_NETWORK_BY_IMPUNITY, false);
    }

    /** Whether the network notice is to be shown at every start (so far no choice to stop it was made). */
    public static boolean sGetImpunityDeclarationEveryTime() {
        return sGetDefaultPreferences().getBoolean(KEY_IMPUNITY_DECLARATION_EVERY_TIME, true);
    }

    public static String sGetServerControlledListETag() {
        // An empty string, not null, when no ETag is stored.
        return sGetDefaultPreferences().getString(KEY_SERVER_CONTROLLED_LIST_ETAG, "");
    }

    public static void sSetServerContrlledListETag(String etag) {
        editor().putString(KEY_SERVER_CONTROLLED_LIST_ETAG, etag).apply();
    }

    public static long sGetServerControlledListLastUpdateTime() {
        // 0 before the first fetch, so with now at 1,000,000 ms the elapsed time reads as
        // 1,000,000 ms and any shorter refresh interval counts as passed.
        return sGetDefaultPreferences().getLong(KEY_SERVER_CONTROLLED_LIST_LAST_UPDATE_TIME, 0);
    }

    /** Records now as the time of the last attempt to fetch the server-controlled list. */
    public static void sSetServerControlledListLastUpdateTime() {
        editor().putLong(KEY_SERVER_CONTROLLED_LIST_LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
    }
}
