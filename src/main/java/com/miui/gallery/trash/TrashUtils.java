package com.miui.gallery.trash;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Trash bin helpers: the members that the build's callers use so far (the purge of trash items).
 */
public class TrashUtils {
    private static final String TAG = "TrashUtils";

    /** The account's trash bin terms (VIP name and retention); read by the trash screens. */
    public static class UserInfo {
        public String mVipName;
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
     * Permanently deletes trash items, by the purge method's rules: an item that was synced (it has a
     * server id) is kept and flagged for the cloud purge (localFlag 0, serverStatus 'toBePurged'), unless
     * the purge is forced local; any other item has its file deleted and its row removed. Observers of
     * each item's trash_bin URI are told.
     *
     * @return the number of items purged or flagged
     */
    public static int doPurge(Context context, List<TrashBinItem> items, boolean isForceLocal) {
        if (context == null || items == null || items.isEmpty()) {
            DefaultLogger.w(TAG, "doPurge: nothing to purge");
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        List<Uri> purgedUris = new ArrayList<>(items.size());
        int count = 0;
        for (TrashBinItem item : items) {
            String[] args = {String.valueOf(item.getCloudId())};
            int rows;
            if (!isForceLocal && !TextUtils.isEmpty(item.getCloudServerId())) {
                ContentValues values = new ContentValues();
                values.put("localFlag", 0);
                values.put("serverStatus", "toBePurged");
                rows = resolver.update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?", args);
            } else {
                String path = item.getTrashFilePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && !file.delete()) {
                        DefaultLogger.e(TAG, "doPurge: delete file failed %s", path);
                    }
                }
                rows = resolver.delete(GalleryContract.Cloud.CLOUD_URI, "_id = ?", args);
            }
            if (rows > 0) {
                count++;
                purgedUris.add(GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin")
                        .appendQueryParameter("_id", String.valueOf(item.getCloudId())).build());
            }
        }
        if (!purgedUris.isEmpty()) {
            resolver.notifyChange(purgedUris, null, ContentResolver.NOTIFY_DELETE);
        }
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
