package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.operation.create.CreateSharerImage;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The push of the media that the account adds to shared albums (written from its caller, PushShareDataAdapter):
 * the shareImage rows that wait for their upload (localFlag 7 new, 8 made by hand) go up one by one through the
 * share upload controller (CreateSharerImage: the album's server id as sharedAlbumId, the server's shareId into
 * the row), retried as RetryOperation says. The push ends when the sync conditions stop it.
 */
public class SyncSharerFromLocal {
    private static final String TAG = "SyncSharerFromLocal";
    private static final String SELECTION_WAIT_UPLOAD = "localFlag IN (7, 8) AND serverType IN (1, 2)";
    private static final int PRIORITY_BACKGROUND = 2;

    private final Context mContext;
    private final Account mAccount;
    private final GalleryExtendedAuthToken mAuthToken;

    public SyncSharerFromLocal(Context context, Account account, GalleryExtendedAuthToken authToken) {
        mContext = context;
        mAccount = account;
        mAuthToken = authToken;
    }

    public void sync() throws Exception {
        List<DBImage> items = GalleryUtils.safeQuery(GalleryContract.ShareImage.SHARE_URI, null,
                SELECTION_WAIT_UPLOAD, null, null, cursor -> {
                    List<DBImage> rows = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext()) {
                        rows.add(new DBShareImage(cursor));
                    }
                    return rows;
                });
        if (items == null || items.isEmpty()) {
            SyncLogger.d(TAG, "nothing to upload");
            return;
        }
        CreateSharerImage operation = new CreateSharerImage(mContext);
        for (DBImage item : items) {
            GallerySyncResult<?> result = RetryOperation.doOperation(mContext, mAccount, mAuthToken,
                    new RequestCloudItem(PRIORITY_BACKGROUND, item), operation);
            SyncLogger.d(TAG, "upload %s: %s", item, result.code);
            if (result.code == GallerySyncCode.CONDITION_INTERRUPTED || result.code == GallerySyncCode.NOT_CONTINUE_ERROR) {
                return;
            }
        }
    }
}
