package com.miui.gallery.trash;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.ICLoudMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.PurgeMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.RecoveryMethod;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Trash bin helpers: the members that the build's callers use so far (the purge of trash items).
 */
public class TrashUtils {
    private static final String TAG = "TrashUtils";

    /** The account's trash bin terms (VIP name and retention); read by the trash screens. */
    public static class UserInfo {
        /** The membership level: {@link #LEVEL_NONE} for an account without one, up to {@link #LEVEL_TOP}. */
        public int mLevel;
        public String mVipName;

        public UserInfo(int level, String vipName) {
            mLevel = level;
            mVipName = vipName;
        }

        /** Whether the account holds the top membership, whose trash keeps items longest. */
        public boolean isTopLevel() {
            return mLevel >= LEVEL_TOP;
        }
    }

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_TOP = 3;

    /** The user info that the last request left; null until one was made. */
    private static volatile UserInfo sLastUserInfo;

    /** Whether a purge or recovery runs now (the trash refuses a second one meanwhile). */
    private static final java.util.concurrent.atomic.AtomicInteger sRunningOperations =
            new java.util.concurrent.atomic.AtomicInteger();

    public static UserInfo getLastUserInfo() {
        return sLastUserInfo;
    }

    /**
     * Asks the account's membership and keeps it as the last user info. The membership is the cloud service's,
     * with its billing, to tell ({@link #isVip()}): unpaid.
     */
    public static UserInfo requestVipInfo() {
        UserInfo info = new UserInfo(isVip() ? LEVEL_TOP : LEVEL_NONE, null);
        sLastUserInfo = info;
        return info;
    }

    /**
     * When the items that are still in the trash were deleted at the earliest: now less the retention of this
     * account's trash (the cloud's policy days for an account, 30 days without one).
     */
    public static long getTrashBinStartMs(UserInfo userInfo) {
        long retention = AccountCache.getAccount() == null ? 2592000000L : TrashTimeUtils.getGlobalCloudRemainTime();
        return System.currentTimeMillis() - retention;
    }

    /** The membership's name as the banner shows it; the plain trash name when the account has none. */
    public static String translateVipName(Context context, String vipName) {
        if (!TextUtils.isEmpty(vipName)) {
            return vipName;
        }
        return context == null ? "" : context.getString(com.miui.gallery.R.string.trash_bin);
    }

    /**
     * Asks the cloud for the items that were deleted on other devices, so that the trash lists them too; only
     * an account that syncs has such a list, and the cloud's answer arrives through its sync.
     */
    public static void pullDeleteListFromServer() {
        Context context = com.miui.gallery.GalleryApp.sGetAndroidContext();
        if (AccountCache.getAccount() == null || !SyncUtil.isGalleryCloudSyncable(context)) {
            DefaultLogger.d(TAG, "pullDeleteListFromServer: no syncing account");
            return;
        }
        SyncUtil.requestSync(context);
    }

    /** Whether the trash takes an operation now: no purge or recovery is running. */
    public static boolean isPrepare() {
        return sRunningOperations.get() == 0;
    }

    /**
     * Puts trash items back where they were, through the cloud manager's recovery method (each item by its cloud
     * row): the file leaves the trash for its album and the row is a live media again. An item that can't come
     * back (its file is gone) stays in the trash.
     */
    public static void doRecovery(Context context, List<TrashBinItem> items) {
        if (context == null || items == null || items.isEmpty()) {
            return;
        }
        long[] cloudIds = new long[items.size()];
        for (int i = 0; i < cloudIds.length; i++) {
            cloudIds[i] = items.get(i).getCloudId();
        }
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_cloud_ids", cloudIds);
        runMethod(context, new RecoveryMethod(), extras);
    }

    private static Bundle runMethod(Context context, ICLoudMethod method, Bundle extras) {
        sRunningOperations.incrementAndGet();
        try {
            Bundle result = method.execute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                    MediaManager.getInstance(), UUID.randomUUID().toString(), extras);
            ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, 32768);
            resolver.notifyChange(GalleryContract.Media.URI, null, 32768);
            notifyTrash(context, result == null ? null : result.getLongArray("ids"));
            return result;
        } catch (Exception e) {
            DefaultLogger.e(TAG, "%s failed", method.getClass().getSimpleName(), e);
            return null;
        } finally {
            sRunningOperations.decrementAndGet();
        }
    }

    /** Tells the trash page's observers that these items (by cloud id) changed. */
    private static void notifyTrash(Context context, long[] cloudIds) {
        if (cloudIds == null || cloudIds.length == 0) {
            return;
        }
        List<Uri> uris = new ArrayList<>(cloudIds.length);
        for (long id : cloudIds) {
            uris.add(GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin")
                    .appendQueryParameter("_id", String.valueOf(id)).build());
        }
        context.getContentResolver().notifyChange(uris, null, ContentResolver.NOTIFY_DELETE);
    }

    /** The secret album's folder, relative to a storage root. */
    private static final String SECRET_ALBUM_PATH = "MIUI/Gallery/cloud/secretAlbum";

    /**
     * Where a trash item is recovered to: its album's folder on the primary storage (a secret item:
     * the secret album's folder), under the name that TrashManager.getTargetFileName gives.
     */
    public static String getRecoverDestPath(String albumPath, String fileName, String trashFilePath, boolean isSecret) {
        String folder = isSecret ? StorageUtils.getPathInPriorStorage(SECRET_ALBUM_PATH)
                : StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), albumPath);
        return BaseFileUtils.concat(folder, TrashManager.getTargetFileName(trashFilePath, fileName, isSecret));
    }

    /** The same, for an item of the given album (the secret album's id is -1000). */
    public static String getRecoverDestPath(long albumLocalId, String albumPath, String fileName, String trashFilePath) {
        return getRecoverDestPath(albumPath, fileName, trashFilePath, albumLocalId == -1000L);
    }

    /** Deletes purged items' files in the trash, off the caller's thread. */
    public static class PurgeFileTask extends AsyncTask<Void, Void, Integer> {
        private final List<TrashBinItem> mItems;

        public PurgeFileTask(List<TrashBinItem> items) {
            mItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int deleted = 0;
            try (FileOperation operation = FileOperation.begin(TAG, "PurgeFileTask")) {
                for (TrashBinItem item : mItems) {
                    String path = item.getTrashFilePath();
                    if (!TextUtils.isEmpty(path) && operation.deleteAction(path).run()) {
                        deleted++;
                    }
                }
            }
            DefaultLogger.d(TAG, "PurgeFileTask: %d of %d files deleted", deleted, mItems.size());
            return deleted;
        }
    }

    /** Whether a file lies in the global trash folder (the folder itself, not below it). */
    public static boolean isGlobalTrashFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String parent = new File(path).getParent();
        return parent != null && new File(parent).equals(new File(TrashManager.getTrashBinPath()));
    }

    /** The bytes that the items in the trash take, by the trash query's rules. */
    public static long getTrashBinSize() {
        return new TrashQueryModelImpl().computeTrashSize();
    }

    public static void doPurge(Context context, List<TrashBinItem> items) {
        doPurge(context, items, false);
    }

    /**
     * Permanently deletes trash items through the cloud manager's purge method (each item by its cloud row): an
     * item that was synced (it has a server id) is kept and flagged for the cloud purge (localFlag 0, serverStatus
     * 'toBePurged'), unless the purge is forced local; any other item loses its file and its row. Observers of each
     * item's trash_bin URI are told.
     *
     * @return the number of items purged or flagged
     */
    public static int doPurge(Context context, List<TrashBinItem> items, boolean isForceLocal) {
        if (context == null || items == null || items.isEmpty()) {
            DefaultLogger.w(TAG, "doPurge: nothing to purge");
            return 0;
        }
        long[] cloudIds = new long[items.size()];
        for (int i = 0; i < cloudIds.length; i++) {
            cloudIds[i] = items.get(i).getCloudId();
        }
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_ids", cloudIds);
        extras.putBoolean("extra_force_local_purge", isForceLocal);
        Bundle result = runMethod(context, new PurgeMethod(), extras);
        int count = result == null ? 0 : (int) result.getLong("count");
        DefaultLogger.d(TAG, "doPurge: %d of %d items purged", count, items.size());
        return count;
    }

    /**
     * Whether the account holds a paid cloud membership. Membership is the cloud service's to tell, and that
     * service (with its billing) is not part of this build: the answer is unpaid.
     */
    public static boolean isVip() {
        return false;
    }
}
