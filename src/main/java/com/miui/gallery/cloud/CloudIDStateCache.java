/*
 * Tracks, per cloud ID and separately for owner and shared media, which items are under a local
 * operation and which are being synced or uploaded, so the two do not act on the same item at
 * once. At sync start the IDs currently under operation are copied into a per-sync cancel set;
 * during sync each item passes checkCloudIDStateThenStartSyncing before processing and
 * setCloudIDEndSyncing afterwards. Operations bracket their work with markOperationStart and
 * markOperationEnd, and markOperationStart reports which IDs the running sync is already handling.
 * getCloudIDState additionally reports items in the remark table. Every set access in this class
 * happens under the instance monitor.
 */
package com.miui.gallery.cloud;

import android.util.Pair;

import com.miui.gallery.cloud.operation.Operation;
import com.miui.gallery.cloud.operation.create.CreateImageBase;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class CloudIDStateCache {

    public enum CloudIDState {
        STATE_NONE,
        STATE_OP, // 媒体正在操作中
        STATE_REMARK // 媒体在备注表中
    }

    /**
     * Read by markOperationStart to decide whether new operation IDs must also be cancelled in the
     * running owner sync.
     */
    public boolean mOwnerSyncRunning;
    public boolean mShareSyncRunning;
    public Set<Long> mOperationCloudMediaCache;
    public Set<Long> mOperationShareMediaCache;
    public Set<Long> mSyncNeedCancelCloudMediaCache; // Sync过程中标记需要取消Sync的媒体
    public Set<Long> mSyncNeedCancelShareMediaCache;// Sync过程中标记需要取消Sync的媒体
    public Set<Long> mSyncingCloudMediaIDCache; // Sync正在同步的媒体，不需要处理，仅仅用于当前Sync过程中，成员变量仅仅用于标记媒体
    public Set<Long> mSyncingShareMediaIDCache; // Sync正在同步的媒体，不需要处理，仅仅用于当前Sync过程中，成员变量仅仅用于标记媒体
    public Set<Long> mUploadingCloudMediaIDCache; // 上传正在同步的媒体，不需要处理，仅仅用于当前Sync过程中，成员变量仅仅用于标记媒体
    public Set<Long> mUploadingShareMediaIDCache; // 上传正在同步的媒体，不需要处理，仅仅用于当前Sync过程中，成员变量仅仅用于标记媒体

    public static final class OperationSyncCacheHolder {
        public static final CloudIDStateCache S_INSTANCE = new CloudIDStateCache();
    }

    public static CloudIDStateCache getInstance() {
        return OperationSyncCacheHolder.S_INSTANCE;
    }

    /**
     * All sets are plain HashSets, so correctness depends on touching them only inside the
     * synchronized blocks of this class.
     */
    public CloudIDStateCache() {
        mOperationCloudMediaCache = new HashSet<Long>();
        mOperationShareMediaCache = new HashSet<Long>();
        mSyncNeedCancelCloudMediaCache = new HashSet<Long>();
        mSyncNeedCancelShareMediaCache = new HashSet<Long>();
        mSyncingCloudMediaIDCache = new HashSet<Long>();
        mSyncingShareMediaIDCache = new HashSet<Long>();
        mUploadingCloudMediaIDCache = new HashSet<>();
        mUploadingShareMediaIDCache = new HashSet<>();

    }

    public synchronized void ownerCloudSyncBegin() {
        mOwnerSyncRunning = true;

        DefaultLogger.d("CloudIDStateCache", "ownerCloudSyncBegin, add mSyncNeedCancelCloudMediaCache => [%s]"
                , StringUtils.join(",", new ArrayList<>(mOperationCloudMediaCache)));

        // Cleared before copying so IDs from an earlier sync do not carry over; IDs whose
        // operation has already ended are not included.
        mSyncNeedCancelCloudMediaCache.clear();
        mSyncNeedCancelCloudMediaCache.addAll(mOperationCloudMediaCache);
    }

    public synchronized void ownerCloudSyncEnd() {
        mOwnerSyncRunning = false;
        DefaultLogger.d("CloudIDStateCache", "ownerCloudSyncEnd, clear mSyncNeedCancelCloudMediaCache => [%s]"
                , StringUtils.join(",", new ArrayList<>(mSyncNeedCancelCloudMediaCache)));
        // The cancel set lives only for one sync; operation IDs remain in the operation cache
        // until markOperationEnd.
        mSyncNeedCancelCloudMediaCache.clear();
    }

    public synchronized void shareCloudSyncBegin() {
        mShareSyncRunning = true;
        mSyncNeedCancelShareMediaCache.clear();
        mSyncNeedCancelShareMediaCache.addAll(mOperationShareMediaCache);
    }

    public synchronized void shareCloudSyncEnd() {
        mShareSyncRunning = false;
        mSyncNeedCancelShareMediaCache.clear();
    }

    public CloudIDState checkCloudIDStateThenStartSyncing(RequestCloudItem item, Operation operation) {
        CloudIDState state = CloudIDState.STATE_NONE;
        boolean isShare = item.dbCloud.isShareItem();
        boolean isUpload = (operation instanceof CreateImageBase);
        // Throws NumberFormatException if the item's ID is not numeric; this happens before any
        // set is touched.
        long cloudID = Long.parseLong(item.dbCloud.getId());

        synchronized (this) {
            if (isUpload) {
                // Uploads are blocked for any media under operation even when no sync is running,
                // because the operation cache is checked directly.
                if ((isShare && mOperationShareMediaCache.contains(cloudID))
                        || (!isShare && mOperationCloudMediaCache.contains(cloudID))) {
                    DefaultLogger.d("CloudIDStateCache", "checkCloudIDStateThenStartSyncing => block upload for operating media[%s]", cloudID);
                    state = CloudIDState.STATE_OP;
                    return state;
                }
            }

            // Example: a shared non-upload item with ID 42 that was marked during the running
            // share sync returns STATE_OP and is not recorded as syncing.
            if ((isShare && mSyncNeedCancelShareMediaCache.contains(cloudID))
                    || (!isShare && mSyncNeedCancelCloudMediaCache.contains(cloudID))) {
                state = CloudIDState.STATE_OP;
            }
            if (state != CloudIDState.STATE_NONE) {
                return state;
            }

            // Only items allowed to proceed are recorded; uploads and syncs go to separate sets so
            // markOperationStart reports just the syncing ones.
            if (isShare) {
                if (isUpload) {
                    mUploadingShareMediaIDCache.add(cloudID);
                } else {
                    mSyncingShareMediaIDCache.add(cloudID);
                }
            } else {
                if (isUpload) {
                    mUploadingCloudMediaIDCache.add(cloudID);
                } else {
                    mSyncingCloudMediaIDCache.add(cloudID);
                }
            }
        }
        return state;
    }

    /**
     * Must be called with the same item and operation kind as the matching start call so the ID is
     * removed from the same set; removing an absent ID does nothing.
     */
    public synchronized void setCloudIDEndSyncing(RequestCloudItem item, Operation operation) {
        boolean isShare = item.dbCloud.isShareItem();
        boolean isUpload = operation instanceof CreateImageBase;
        long cloudID = Long.parseLong(item.dbCloud.getId());
        if (isShare) {
            if (isUpload) {
                mUploadingShareMediaIDCache.remove(cloudID);
            } else {
                mSyncingShareMediaIDCache.remove(cloudID);
            }
        } else {
            if (isUpload) {
                mUploadingCloudMediaIDCache.remove(cloudID);
            } else {
                mSyncingCloudMediaIDCache.remove(cloudID);
            }
        }
    }

    public synchronized Pair<Set<Long>, Set<Long>> markOperationStart(List<Long> ownerIds, List<Long> shareIds) {
        //mSyncNeedCancelCloudMediaCache, mSyncNeedCancelShareMediaCache 只有sync过程中才使用
        // mSyncingCloudMediaIDCache, mSyncingShareMediaIDCache 只有sync过程中才使用

        DefaultLogger.d("CloudIDStateCache", "CloudIdStateCache$markOperationStart" +
                        ", mOwnerSyncRunning[%b], ownerIds => [%s], shareIds => [%s]"
                , mOwnerSyncRunning, StringUtils.join(",", ownerIds), StringUtils.join(",", shareIds));
        collectionAddAll(mOperationCloudMediaCache, ownerIds);
        collectionAddAll(mOperationShareMediaCache, shareIds);

        // While a sync runs, new operation IDs are added to its cancel set so items it has not
        // reached yet are skipped.
        if (mOwnerSyncRunning) {
            collectionAddAll(mSyncNeedCancelCloudMediaCache, ownerIds);
        }
        collectionAddAll(mOperationCloudMediaCache, ownerIds);

        if (mShareSyncRunning) {
            collectionAddAll(mSyncNeedCancelShareMediaCache, shareIds);
        }
        collectionAddAll(mOperationShareMediaCache, shareIds);

        // 找出正要sync且正在sync的id
        Set<Long> ownerRunningIds = new HashSet<>();
        Set<Long> shareRunningIds = new HashSet<>();
        Pair<Set<Long>, Set<Long>> rs = new Pair<Set<Long>, Set<Long>>(ownerRunningIds, shareRunningIds);
        // Each requested ID the running sync has already started on is returned, so the caller
        // knows those items are in flight; IDs that are only uploading are not reported.
        if (ownerIds != null) {
            ownerIds.forEach(new Consumer<Long>() {
                @Override
                public void accept(Long cloudId) {
                    if (mSyncingCloudMediaIDCache.contains(cloudId)) {
                        ownerRunningIds.add(cloudId);
                    }
                }
            });
        }
        if (shareIds != null) {
            shareIds.forEach(new Consumer<Long>() {
                @Override
                public void accept(Long cloudId) {
                    if (mSyncingShareMediaIDCache.contains(cloudId)) {
                        shareRunningIds.add(cloudId);
                    }
                }
            });
        }

        DefaultLogger.d("CloudIDStateCache", "CloudIdStateCache$markOperationStart" +
                        ", return mOwnerSyncRunningIds[%s]"
                , StringUtils.join(",", new ArrayList<Long>(ownerRunningIds)));
        return rs;
    }

    public synchronized void markOperationEnd(Collection ownerIds, Collection shareIds) {
        if (ownerIds != null) {
            // Cancel sets are left unchanged here, so an item marked during a sync stays blocked
            // for the rest of that sync.
            mOperationCloudMediaCache.removeAll(ownerIds);
        }
        if (shareIds != null) {
            mOperationShareMediaCache.removeAll(shareIds);
        }

        DefaultLogger.d("CloudIDStateCache", "CloudIdStateCache$markOperationEnd, ownerIds => [%s]"
                , ownerIds == null ? "" : StringUtils.join(",", new ArrayList(ownerIds)));
    }

    public synchronized boolean isOwnerCloudIdOperating(long cloudId) {
        return mOperationCloudMediaCache.contains(cloudId);
    }

    public CloudIDState getCloudIDState(long cloudID, boolean isShare) {
        synchronized (this) {
            // Only the cancel sets are checked, so an operating item reports STATE_OP only while a
            // sync that marked it is running.
            if ((isShare && mSyncNeedCancelShareMediaCache.contains(cloudID))
                    || (!isShare && mSyncNeedCancelCloudMediaCache.contains(cloudID))) {
                return CloudIDState.STATE_OP;
            }
        }
        // The remark lookup runs outside the monitor; shared cloud IDs are converted to media IDs
        // before the lookup.
        if (RemarkManager.getInstance().isCloudIdInRemark(isShare ? ShareMediaManager.convertToMediaId(cloudID) : cloudID)) {
            return CloudIDState.STATE_REMARK;
        }
        return CloudIDState.STATE_NONE;
    }

    public boolean isCloudIDCanSync(CloudIDState state) {
        // A null state is treated like STATE_NONE and allows the sync.
        return state == null || state == CloudIDState.STATE_NONE;
    }


    public final void collectionAddAll(Collection dest, Collection src) {
        // Null targets, null sources and empty sources are skipped, so callers may pass null ID
        // lists.
        if (dest != null && src != null && src.size() > 0) {
            dest.addAll(src);
        }
    }
}
