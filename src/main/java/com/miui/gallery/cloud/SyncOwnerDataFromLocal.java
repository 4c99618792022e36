package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.operation.create.CreateOwnerImage;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.util.SyncLogger;

import java.util.List;

/**
 * The push of the owner's new media (written from its caller, PushOwnerDataAdapter): the rows of the albums that
 * the owner backs up (CloudUtils.SELECTION_OWNER_NEED_SYNC) that wait for their upload (localFlag 7 new, 8
 * made by hand, 4 of the history) go up one by one (CreateOwnerImage, retried as RetryOperation
 * says). A sync asked for now (noDelay, the user's own) runs at the foreground priority, else at the background
 * one, which the sync conditions may put off. The push ends when the conditions stop it.
 */
public class SyncOwnerDataFromLocal {
    private static final String TAG = "SyncOwnerDataFromLocal";
    private static final String SELECTION_WAIT_UPLOAD = "localFlag IN (7, 8, 4) AND serverType IN (1, 2) AND ("
            + CloudUtils.SELECTION_OWNER_NEED_SYNC + ")";
    private static final int PRIORITY_NOW = 0;
    private static final int PRIORITY_BACKGROUND = 2;

    private final Context mContext;
    private final Account mAccount;
    private final GalleryExtendedAuthToken mAuthToken;
    private final boolean mNoDelay;

    public SyncOwnerDataFromLocal(Context context, Account account, GalleryExtendedAuthToken authToken,
            boolean noDelay) {
        mContext = context;
        mAccount = account;
        mAuthToken = authToken;
        mNoDelay = noDelay;
    }

    public void sync() throws Exception {
        List<DBImage> items = CloudUtils.getItemsBy(mContext, SELECTION_WAIT_UPLOAD);
        if (items == null || items.isEmpty()) {
            SyncLogger.d(TAG, "nothing to upload");
            return;
        }
        CreateOwnerImage operation = new CreateOwnerImage(mContext);
        int priority = mNoDelay ? PRIORITY_NOW : PRIORITY_BACKGROUND;
        for (DBImage item : items) {
            if (!item.isItemType()) {
                continue;
            }
            GallerySyncResult<?> result = RetryOperation.doOperation(mContext, mAccount, mAuthToken,
                    new RequestCloudItem(priority, item), operation);
            SyncLogger.d(TAG, "upload %s: %s", item, result.code);
            if (result.code == GallerySyncCode.CONDITION_INTERRUPTED || result.code == GallerySyncCode.NOT_CONTINUE_ERROR) {
                return;
            }
        }
    }
}
