/*
 * Sends the delete for one person and removes the person's row when the server accepts it.
 * onPreRequest rejects any item that is not a RequestPeopleAlbumItem. buildRequest puts the album
 * server id in the delete URL and sends no params. Errors add to otherRetryTimes, the same counter
 * that buildRequest passes as the retry count.
 */
package com.miui.gallery.cloud.operation.peopleface;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncLogger;

import org.json.JSONObject;

/**
 * Deletes a person that was removed on the device (localFlag 8, with a server id) on the server; once the server
 * took it, the person's row goes.
 */
public class DeleteFaceOperation extends FaceRequestOperationBase {
    private static final String TAG = "DeleteFaceOperation";

    public DeleteFaceOperation(Context context, String type) {
        super(context, type);
    }

    @Override
    public GallerySyncCode onPreRequest(RequestItemBase requestItem) {
        // This check keeps the casts in buildRequest and onRequestSuccess from failing. A wrong
        // item type ends with NOT_RETRY_ERROR.
        if (!(requestItem instanceof RequestPeopleAlbumItem)) {
            SyncLogger.e(TAG, "item is not instanceof RequestPeopleAlbumItem.");
            return GallerySyncCode.NOT_RETRY_ERROR;
        }
        return super.onPreRequest(requestItem);
    }

    @Override
    public RequestOperationBase.Request buildRequest(Account account, RequestItemBase requestItem) throws Exception {
        RequestPeopleAlbumItem item = (RequestPeopleAlbumItem) requestItem;
        return new RequestOperationBase.Request.Builder()
                .setMethod(2)
                .setUrl(HostManager.PeopleFace.getFaceDeleteUrl(item.getAlbumServerId()))
                .setRetryTimes(item.otherRetryTimes)
                .setNeedReRequest(item.needReRequest)
                .build();
    }

    @Override
    public void onRequestSuccess(RequestItemBase requestItem, JSONObject result) throws Exception {
        RequestPeopleAlbumItem item = (RequestPeopleAlbumItem) requestItem;
        // The selection also requires localFlag 8, so a row whose flag changed after the request
        // was built is kept. For example, a row now at localFlag 2 does not match and is not
        // deleted.
        SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                "serverClusterId = ? AND localFlag = 8", new String[]{item.getAlbumServerId()});
        SyncLogger.d(TAG, "delete people success: %s", item.getAlbumServerId());
    }

    @Override
    public void onRequestError(GallerySyncCode errorCode, RequestItemBase requestItem, JSONObject record) {
        // OK is excluded, so only a real error adds one to otherRetryTimes.
        if (errorCode != GallerySyncCode.OK) {
            SyncLogger.e(TAG, "request error: " + errorCode);
            requestItem.otherRetryTimes++;
        }
    }
}
