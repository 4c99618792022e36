/*
 * Static wrappers around PreferenceHelper that store state for the gallery's Google sync and
 * transfer flow under fixed keys. Each getter gives its own default, so a key never written reads
 * as 0, 0L, false, true, "" or null depending on the method. Three flags default to true and are
 * saved by writing false, so each reads true only until its save method is called. Two checks,
 * isGoogleConnectDialogScheduleShowed and isCleanThumbnailTextLineInShowTime, store a timestamp on
 * their first call, so reading them changes state. useTransferService caches its value in a static
 * field that saveUseTransferService keeps in step with the stored key.
 */
package com.miui.gallery.transfer.logic.sharedpreferences;

import android.text.format.DateUtils;
import android.util.Base64;

import com.miui.gallery.preference.PreferenceHelper;

public class GoogleSyncSPHelper {
    private final static String BACKUP_DIALOG_SHOW_COUNT = "BACKUP_DIALOG_SHOW_COUNT";
    private final static String GOOGLE_SYNC_TOKEN = "GOOGLE_SYNC_TOKEN";

    public static int getBackupDialogShowCount() {
        return PreferenceHelper.getInt(BACKUP_DIALOG_SHOW_COUNT, 0);
    }

    public static void saveBackupDialogShowCount(int count) {
        PreferenceHelper.putInt(BACKUP_DIALOG_SHOW_COUNT, count);
    }

    /**
     * A null token is passed to PreferenceHelper as a null string; otherwise the bytes are stored
     * as Base64 text with the DEFAULT flag, which getSyncToken decodes with the same flag to get
     * the same bytes back.
     */
    public static void saveSyncToken(byte[] tokenBytes) {
        if (tokenBytes == null) {
            PreferenceHelper.putString(GOOGLE_SYNC_TOKEN, null);
        } else {
            PreferenceHelper.putString(GOOGLE_SYNC_TOKEN, Base64.encodeToString(tokenBytes, Base64.DEFAULT));
        }
    }

    public static byte[] getSyncToken() {
        String toke = PreferenceHelper.getString(GOOGLE_SYNC_TOKEN, null);
        if (toke != null) {
            return Base64.decode(toke, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Writes false: the tag reads true until this is called, so isFirstCleanTag is true only
     * before the first save.
     */
    public static void saveFirstCleanTag() {
        PreferenceHelper.putBoolean("GLOBAL_FIRST_CLEAN_TAG", false);
    }

    public static Boolean isFirstCleanTag() {
        return PreferenceHelper.getBoolean("GLOBAL_FIRST_CLEAN_TAG", true);
    }

    /**
     * Opposite polarity to the clean tag: defaults to false and saving stores true.
     */
    public static void saveIsDataRecover() {
        PreferenceHelper.putBoolean("GLOBAL_FIRST_DATA_RECOVER_TAG", true);
    }

    public static Boolean isDataRecover() {
        return PreferenceHelper.getBoolean("GLOBAL_FIRST_DATA_RECOVER_TAG", false);
    }

    /**
     * Reads 0 until putClearThumbnailsProcess writes a stage;
     * CleanThumbnailDataHelper.startClearThumbnails writes 1.
     */
    public static int getCleanThumbnailsProcess() {
        return PreferenceHelper.getInt("GLOBAL_CLEAN_THUMBNAILS_PROCESS", 0);
    }

    public static void putClearThumbnailsProcess(int value) {
        PreferenceHelper.putInt("GLOBAL_CLEAN_THUMBNAILS_PROCESS", value);
    }

    public static boolean getHasClearCache() {
        return PreferenceHelper.getBoolean("TRANSFER_V2_HAS_CLEAN_CACHE", false);
    }

    public static void putHasClearCache(boolean value) {
        PreferenceHelper.putBoolean("TRANSFER_V2_HAS_CLEAN_CACHE", value);
    }

    /**
     * No setter for this key is in this class; while it reads false, the cleanup in
     * CleanThumbnailDataHelper runs clearData.
     */
    public static boolean getHasCleanAllDirtyData() {
        return PreferenceHelper.getBoolean("TRANSFER_V2_HAS_CLEAN_ALL_DIRTY_V2", false);
    }

    public static void saveIsGoogleConnectDialogScheduleShowed() {
        PreferenceHelper.putLong("GOOGLE_CONNECT_SCHEDULE_NOTIFY_DIALOG_TAG", System.currentTimeMillis());
    }

    public static boolean isGoogleConnectDialogScheduleShowed() {
        // With no stored time, the first call stores the current time and returns false; after
        // that it returns true while under 90 days have passed since the stored time, e.g. 10 days
        // gives true and 91 days gives false.
        long backupDialogLastShownTime = PreferenceHelper.getLong("GOOGLE_CONNECT_SCHEDULE_NOTIFY_DIALOG_TAG", 0L);
        if (backupDialogLastShownTime == 0L) {
            saveIsGoogleConnectDialogScheduleShowed();
            return false;
        }
        return System.currentTimeMillis() - backupDialogLastShownTime < 90 * DateUtils.DAY_IN_MILLIS;
    }

    public static void saveCleanThumbnailTextLineTime() {
        PreferenceHelper.putLong("GLOBAL_TEXT_LINE_AFTER_CLEAN_THUMBNAIL_SHOW_TIME", System.currentTimeMillis());
    }

    public static Long getGoogleBackupSettingsBannerLastTime() {
        return PreferenceHelper.getLong("GLOBAL_BACKUP_SETTINGS_BANNER_LAST_TIME", 0L);
    }

    public static void saveGoogleBackupSettingsBannerLastTime(Long lastTime) {
        PreferenceHelper.putLong("GLOBAL_BACKUP_SETTINGS_BANNER_LAST_TIME", lastTime);
    }

    public static boolean isCleanThumbnailTextLineInShowTime() {
        // Mirrors the check above with the opposite first result: the first call stores now and
        // returns true, then it stays true for 3 days, e.g. 2 days after gives true and 4 days
        // gives false.
        long textLineShowTime = PreferenceHelper.getLong("GLOBAL_TEXT_LINE_AFTER_CLEAN_THUMBNAIL_SHOW_TIME", 0L);
        if (textLineShowTime == 0L) {
            saveCleanThumbnailTextLineTime();
            return true;
        }
        return System.currentTimeMillis() - textLineShowTime < 3 * DateUtils.DAY_IN_MILLIS;
    }

    public static void saveCleanThumbnailTextLineTag() {
        PreferenceHelper.putBoolean("GLOBAL_TEXT_LINE_AFTER_CLEAN_THUMBNAIL_TAG", false);
    }

    /**
     * Default true; saveCleanThumbnailTextLineTag flips it to false for good, as nothing here
     * writes true back.
     */
    public static boolean isNeedShowCleanThumbnailTextLine() {
        return PreferenceHelper.getBoolean("GLOBAL_TEXT_LINE_AFTER_CLEAN_THUMBNAIL_TAG", true);
    }

    public static void setNotFirstShowBanner() {
        PreferenceHelper.putBoolean("GLOBAL_IS_FIRST_SHOW_BANNER", false);
    }

    /**
     * Default true until setNotFirstShowBanner writes false.
     */
    public static boolean isFirstShowBanner() {
        return PreferenceHelper.getBoolean("GLOBAL_IS_FIRST_SHOW_BANNER", true);
    }

    /** Whether the gallery moves its library through the transfer service; read once from the preferences. */
    public static Boolean sUseTransferService;

    public static boolean useTransferService() {
        // Null means not yet loaded; once loaded, a change to the key made other than through
        // saveUseTransferService is not seen.
        if (sUseTransferService == null) {
            sUseTransferService = PreferenceHelper.getBoolean("TRANSFER_USE_SERVICE", false);
        }
        return sUseTransferService;
    }

    public static void saveUseTransferService(boolean use) {
        // The cache and the stored key are set together so useTransferService returns the new
        // value without a reload.
        sUseTransferService = use;
        PreferenceHelper.putBoolean("TRANSFER_USE_SERVICE", use);
    }

    /** Whether the user's transfer choice was ever stored. */
    public static boolean containsUserTransfer() {
        // Unlike useTransferService, which defaults to false, this tells a stored false apart from
        // a key never written.
        return PreferenceHelper.contains("TRANSFER_USE_SERVICE");
    }

    public static int getUploadDataStatus() {
        return PreferenceHelper.getInt("TRANSFER_UPLOAD_DATA_STATUS", 0);
    }

    public static long getBackupDialogLastTime() {
        return PreferenceHelper.getLong("BACKUP_DIALOG_LAST_TIME", 0L);
    }

    public static void saveBackupDialogLastTime() {
        PreferenceHelper.putLong("BACKUP_DIALOG_LAST_TIME", System.currentTimeMillis());
    }

    public static void addBackupDialogShowCount() {
        // With no count stored the getter gives 0, so the first call stores 1.
        saveBackupDialogShowCount(getBackupDialogShowCount() + 1);
    }

    public static int getTransferDialogShowCount() {
        return PreferenceHelper.getInt("TRANSFER_DIALOG_SHOW_COUNT", 0);
    }

    public static void saveTransferDialogShowCount(int count) {
        PreferenceHelper.putInt("TRANSFER_DIALOG_SHOW_COUNT", count);
    }

    public static long getTransferDialogLastTime() {
        return PreferenceHelper.getLong("TRANSFER_DIALOG_LAST_TIME", 0L);
    }

    public static void saveTransferDialogLastTime() {
        PreferenceHelper.putLong("TRANSFER_DIALOG_LAST_TIME", System.currentTimeMillis());
    }

    public static long getStopUseSecretDialogLastTime() {
        return PreferenceHelper.getLong("STOP_USE_SECRET_DIALOG_LAST_TIME", 0L);
    }

    public static void saveStopUseSecretDialogLastTime() {
        PreferenceHelper.putLong("STOP_USE_SECRET_DIALOG_LAST_TIME", System.currentTimeMillis());
    }

    /**
     * Takes the caller's time rather than the current time; no getter for this key is in this
     * class.
     */
    public static void saveRecoverDialogLastTime(long time) {
        PreferenceHelper.putLong("RECOVER_DIALOG_LAST_TIME", time);
    }

    /** The transfer type (TransferInfo.type) last stored; 0 before any. */
    public static int getOldTransferType() {
        return PreferenceHelper.getInt("TRANSFER_TYPE", 0);
    }

    public static void saveTransferType(int type) {
        PreferenceHelper.putInt("TRANSFER_TYPE", type);
    }

    public static int getLastNotificationType() {
        return PreferenceHelper.getInt("TRANSFER_LAST_NOTIFICATION_TYPE", 0);
    }

    public static void saveLastNotificationType(int type) {
        PreferenceHelper.putInt("TRANSFER_LAST_NOTIFICATION_TYPE", type);
    }

    public static int getShowNotEnoughSpace() {
        return PreferenceHelper.getInt("TRANSFER_SHOW_NOT_ENOUGH_SPACE", 0);
    }

    public static void saveShowNotEnoughSpace(int state) {
        PreferenceHelper.putInt("TRANSFER_SHOW_NOT_ENOUGH_SPACE", state);
    }

    public static String getTransferCompletionReason() {
        // Unset reads as an empty string, not null; the same holds for the deadline and account
        // name getters below.
        return PreferenceHelper.getString("TRANSFER_COMPLETION_REASON", "");
    }

    public static void saveTransferCompletionReason(String reason) {
        PreferenceHelper.putString("TRANSFER_COMPLETION_REASON", reason);
    }

    public static String getTransferDeadline() {
        return PreferenceHelper.getString("TRANSFER_DEADLINE", "");
    }

    public static void saveTransferDeadline(String deadline) {
        PreferenceHelper.putString("TRANSFER_DEADLINE", deadline);
    }

    /** The Google account that the library is moved to. */
    public static String getTransferAccountName() {
        return PreferenceHelper.getString("TRANSFER_GOOGLE_ACCOUNT_NAME", "");
    }

    public static void saveTransferGoogleAccountName(String name) {
        PreferenceHelper.putString("TRANSFER_GOOGLE_ACCOUNT_NAME", name);
    }

    public static boolean getIsUseDownloadService() {
        return PreferenceHelper.getBoolean("TRANSFER_USE_DOWNLOAD_SERVICE", false);
    }

    public static void putIsUseDownloadService(boolean use) {
        PreferenceHelper.putBoolean("TRANSFER_USE_DOWNLOAD_SERVICE", use);
    }

    /**
     * This and the setters below only write; none of their keys is read in this class.
     */
    public static void setUseDownloadOrTransferServiceInDevice(boolean used) {
        PreferenceHelper.putBoolean("TRANSFER_SERVICE_USED_IN_DEVICE", used);
    }

    public static void putCloudControlCondition(int condition) {
        PreferenceHelper.putInt("TRANSFER_CLOUD_CONTROL_CONDITION", condition);
    }

    public static void setIsServiceOfflineAndNotMigrated(boolean offline) {
        PreferenceHelper.putBoolean("TRANSFER_SERVICE_OFFLINE_NOT_MIGRATED", offline);
    }

    /**
     * Both banner flags are only ever set to true here.
     */
    public static void saveRestBannerMsg() {
        PreferenceHelper.putBoolean("TRANSFER_REST_BANNER_MSG", true);
    }

    public static void setNeedShowCompleteBannerMsg() {
        PreferenceHelper.putBoolean("TRANSFER_COMPLETE_BANNER_MSG", true);
    }
}
