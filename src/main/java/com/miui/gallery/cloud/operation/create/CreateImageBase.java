package com.miui.gallery.cloud.operation.create;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.CloudIDStateCache;
import com.miui.gallery.cloud.operation.Operation;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.util.SyncLogger;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.io.File;

/**
 * The upload of one new media row (written from its callers): under the sync conditions of the item's priority
 * and unless the row is being changed here (CloudIDStateCache), the row's file goes up through the transfer
 * (doUpload); the row then holds what the server answered. OK when the server keeps the item ("custom"), the
 * server's error code when it answered one, a retry when the transfer broke off.
 */
public abstract class CreateImageBase implements Operation<DBImage> {
    private static final String TAG = "CreateImageBase";

    protected final Context mContext;

    public CreateImageBase(Context context) {
        mContext = context;
    }

    /** Moves the item's file and record to the server for the account. */
    protected abstract void doUpload(RequestCloudItem item, Account account) throws UnretriableException;

    @Override
    public GallerySyncResult<DBImage> execute(Account account, GalleryExtendedAuthToken authToken, String msg,
            RequestItemBase item) throws Exception {
        GallerySyncResult.Builder<DBImage> builder = new GallerySyncResult.Builder<>();
        if (!(item instanceof RequestCloudItem)) {
            return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }
        if (SyncConditionManager.checkForItem(item) != SyncConditionManager.RESULT_OK) {
            return builder.setCode(GallerySyncCode.CONDITION_INTERRUPTED).build();
        }
        RequestCloudItem cloudItem = (RequestCloudItem) item;
        String localFile = cloudItem.dbCloud.getLocalFile();
        if (TextUtils.isEmpty(localFile) || !new File(localFile).isFile()) {
            SyncLogger.w(TAG, "no file to upload for %s", cloudItem.getIdentity());
            return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }
        CloudIDStateCache stateCache = CloudIDStateCache.getInstance();
        if (stateCache.checkCloudIDStateThenStartSyncing(cloudItem, this) != CloudIDStateCache.CloudIDState.STATE_NONE) {
            return builder.setCode(GallerySyncCode.NOT_RETRY_CURRENT).build();
        }
        try {
            cloudItem.result = null;
            doUpload(cloudItem, account);
            if (cloudItem.result != null && cloudItem.result != GallerySyncCode.OK) {
                return builder.setCode(cloudItem.result).build();
            }
            DBImage uploaded = reload(cloudItem.dbCloud);
            if (uploaded != null && "custom".equals(uploaded.getServerStatus())) {
                return builder.setCode(GallerySyncCode.OK).setData(uploaded).build();
            }
            return builder.setCode(GallerySyncCode.RETRY_ERROR).build();
        } catch (UnretriableException e) {
            SyncLogger.e(TAG, "upload of %s failed: %s", cloudItem.getIdentity(), e);
            return builder.setCode(cloudItem.result != null ? cloudItem.result : GallerySyncCode.NOT_RETRY_ERROR)
                    .build();
        } finally {
            stateCache.setCloudIDEndSyncing(cloudItem, this);
        }
    }

    private DBImage reload(DBImage item) {
        return com.miui.gallery.cloud.CloudUtils.getItem(item.getBaseUri(), mContext, "_id", item.getId());
    }
}
