package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.operation.Operation;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.util.SyncLogger;

import java.util.Collections;
import java.util.List;

/**
 * Runs an operation on a request item, or on each item of a list in order, again while the answer asks for a
 * retry (at most MAX_RETRY times an item); the first result that is not OK ends the run and is returned.
 */
public class RetryOperation {
    private static final String TAG = "RetryOperation";
    public static final int MAX_RETRY = 3;

    private RetryOperation() {
    }

    @SuppressWarnings("unchecked")
    public static <T> GallerySyncResult<?> doOperation(Context context, Account account,
            GalleryExtendedAuthToken token, T items, Operation<?> operation) throws Exception {
        List<RequestItemBase> list = items instanceof List ? (List<RequestItemBase>) items
                : Collections.singletonList((RequestItemBase) items);
        GallerySyncResult<?> result = new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
        for (RequestItemBase item : list) {
            int tries = 0;
            while (true) {
                result = operation.execute(account, token, null, item);
                if (result.code == GallerySyncCode.NEED_RE_REQUEST && !item.needReRequest) {
                    item.needReRequest = true;
                    continue;
                }
                if (result.code != GallerySyncCode.RETRY_ERROR || ++tries >= MAX_RETRY) {
                    break;
                }
                SyncLogger.d(TAG, "retry " + tries + " of " + item.getIdentity());
            }
            if (result.code != GallerySyncCode.OK) {
                return result;
            }
        }
        return result;
    }
}
