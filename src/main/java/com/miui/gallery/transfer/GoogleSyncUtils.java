/*
 * Static helpers for Google sync: account checks through AccountCache and the account manager,
 * switching off cloud sync, click throttling, string lookups through the app context, and mapping
 * album paths to MediaStore bucket ids. Shared static state is BUCKET_ID_MAP, a cache of bucket
 * ids by relative path, and sClickTime, used by isFastClick. checkAccountChange keeps the last
 * seen account name in preferences so that a later call can spot a change.
 */
package com.miui.gallery.transfer;

import android.accounts.Account;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.download.BatchDownloadManager;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GoogleSyncUtils {
    /**
     * Keyed by relative album path; a value of 0 is read as not cached.
     */
    public static final Map<String, Long> BUCKET_ID_MAP = new HashMap<>();
    public static boolean isMiUserLogin(){
        Account account = AccountCache.getAccount();
        String accountName = account != null ? account.name : "";
        // A null account gives an empty name, so this is true only for a named account that is not
        // the default.
        return !TextUtils.isEmpty(accountName) && AccountCache.isNotDefaultAccount();
    }

    public static boolean isCNMiUser(){
        Account account = AccountCache.getAccount();
        // Null or default accounts never count as CN users, and any exception while reading the
        // region also gives false.
        if (account == null || !AccountCache.isNotDefaultAccount()) {
            DefaultLogger.fd("GoogleSyncUtils", "account is null or default");
            return false;
        }
        try {
            String region = XiaomiAccountManager.get(GalleryApp.sGetAndroidContext()).getUserData(account, "acc_user_region");
            DefaultLogger.fd("GoogleSyncUtils", "region:" + region);
            return StringUtils.equalsIgnoreCase(region, "CN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭云服务
     */
    public static void disableMiCloudAutoBackup() {
        // Turns the gallery's automatic sync off, then stops any batch download.
        SyncUtil.setSyncAutomatically(GalleryApp.sGetAndroidContext(), false, 60, null);
        BatchDownloadManager.getInstance().stopBatchDownload(GalleryApp.sGetAndroidContext());
    }

    public static long sClickTime = 0L;

    public static boolean isFastClick() {
        // A call within 1000 ms of the mark is fast and leaves the mark unchanged: with the mark
        // at 5000, a call at 5900 is fast, and a call at 6100 is not and becomes the new mark.
        if (Math.abs(System.currentTimeMillis() - sClickTime) < 1000) {
            return true;
        }
        sClickTime = System.currentTimeMillis();
        return false;
    }

    public static String getString(int resId, Object... args) {
        return GalleryApp.sGetAndroidContext().getString(resId, args);
    }

    public static String getQuantityString(int resId, int quantity, Object... args) {
        return GalleryApp.sGetAndroidContext().getResources().getQuantityString(resId, quantity, args);
    }

    /** Whether the gallery's cloud backup (its automatic sync) is on for the signed-in account. */
    public static boolean isMiCloudAutoBackup() {
        return SyncUtil.isGalleryCloudSyncable(GalleryApp.sGetAndroidContext());
    }

    /** Hears that the signed-in account is another than the one the transfer state belongs to. */
    public interface AccountChangeListener {
        void onAccountChanged(boolean changed);
    }

    /**
     * Compares the signed-in account with the one that the transfer state was kept for; on a change it keeps the
     * new one and tells the listener.
     */
    public static void checkAccountChange(AccountChangeListener listener) {
        Account account = AccountCache.getAccount();
        // A signed-out state compares as an empty name, so signing out after an account was stored
        // also counts as a change.
        String current = account == null ? "" : account.name;
        String kept = com.miui.gallery.preference.PreferenceHelper.getString("TRANSFER_MI_ACCOUNT", "");
        if (!TextUtils.equals(current, kept)) {
            com.miui.gallery.preference.PreferenceHelper.putString("TRANSFER_MI_ACCOUNT", current);
            // The listener is only ever called with true, and not at all when the name is
            // unchanged; the new name is stored first, even when there is no listener.
            if (listener != null) {
                listener.onAccountChanged(true);
            }
        }
    }

    public static long getBucketIdByAlbumPath(String relativePath){
        /**
         * 根据图库相对路径，从relativePath = Camera，获取路径 storage/emulator/Camera
         * 再需要按照storage/emulator/Camera查询bucketID
         */
        if (StringUtils.isEmpty(relativePath)) {
            return 0;
        }
        long bucketId = BUCKET_ID_MAP.getOrDefault(relativePath, 0L);
        if (bucketId != 0) {
            return bucketId;
        }
        // For Camera, the path is the external storage root plus /Camera; if the child-name helper
        // returns a non-empty path, that path is queried instead.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + relativePath;
        String expandPath = FileUtils.getChildFileNameByPath(path);
        bucketId = MediaStoreUtils.queryBucketIdByFilePath(GalleryApp.sGetAndroidContext(), StringUtils.isEmpty(expandPath) ? path : expandPath);
        if (bucketId != 0) {
            BUCKET_ID_MAP.put(relativePath, bucketId);
            return bucketId;
        }
        // With no MediaStore match, the id is worked out from the path itself and cached even when
        // it is 0, but a cached 0 is looked up again on the next call.
        bucketId = BaseFileUtils.getBucketID(path);
        BUCKET_ID_MAP.put(relativePath, bucketId);
        return bucketId;
    }

    public static boolean isNeedClean() {
        // Cleaning is needed only while the thumbnail process value is 0 or 1, the cache is not
        // marked cleared, and the first-clean tag is set.
        return (GoogleSyncSPHelper.getCleanThumbnailsProcess() == 0
                || GoogleSyncSPHelper.getCleanThumbnailsProcess() == 1)
                && !GoogleSyncSPHelper.getHasClearCache()
                && GoogleSyncSPHelper.isFirstCleanTag();
    }

    public static String getBackupString(int backupState) {
        String type;
        // Unlisted codes such as 3 map to ERR_UNKNOWN.
        switch (backupState) {
            case 1:
                type = "NONE";
                break;
            case 2:
                type = "NOT_ALLOW";
                break;
            case 5:
                type = "CLOSE_ALLOW";
                break;
            case 4:
                type = "OPEN_ALLOW";
                break;
            case 6:
                type = "ERR_NOT_INSTALLED";
                break;
            case 7:
                type = "ERR_LOW_VERSION";
                break;
            default:
                type = "ERR_UNKNOWN";
        }
        return type;
    }
}
