/*
 * Uploads a person or group created on the device by reusing the update request's fields, then
 * writes the server's answer back to the local row. buildRequest takes the params that
 * UpdatePeopleAlbumInfoOperation would send and drops the two that name an existing server record.
 * It sends them with method 2 to the create URL instead of the update one. onRequestSuccess picks
 * the groups table or the face-cluster table from mType.
 */
package com.miui.gallery.cloud.operation.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Creates a person or a people group made on the device (localFlag 1) on the server: the album fields of
 * UpdatePeopleAlbumInfoOperation without a server id and eTag, sent to the create URL; the record that the
 * server made gives the row its server id and eTag, and the row is synced (localFlag 2).
 */
public class CreatePeopleOperation extends UpdatePeopleAlbumInfoOperation {
    private static final String TAG = "CreatePeopleOperation";

    public CreatePeopleOperation(Context context, String type) {
        super(context, type);
    }

    @Override
    public RequestOperationBase.Request buildRequest(Account account, RequestItemBase requestItem) throws Exception {
        // The parent's request is used only for its params; its URL, method and retry settings are
        // replaced below.
        RequestOperationBase.Request update = super.buildRequest(account, requestItem);
        List<NameValuePair> params = new ArrayList<>();
        for (NameValuePair param : update.mParams) {
            // Matching is by name, so every param called id or eTag is dropped, including
            // duplicates.
            if (!"id".equals(param.getName()) && !"eTag".equals(param.getName())) {
                params.add(param);
            }
        }
        return new RequestOperationBase.Request.Builder()
                .setMethod(2)
                .setUrl(HostManager.PeopleFace.getPeopleAlbumCreateUrl())
                .setParams(params)
                .setRetryTimes(requestItem.createRetryTimes)
                .setNeedReRequest(requestItem.needReRequest)
                .build();
    }

    @Override
    public void onRequestSuccess(RequestItemBase item, JSONObject result) throws Exception {
        JSONObject record = result.optJSONObject("record");
        // A missing record or id is only logged, and the method returns. The row is not updated,
        // so it keeps its localFlag, and nothing is thrown.
        if (record == null || !record.has("id")) {
            SyncLogger.e(TAG, "response record error");
            return;
        }
        RequestPeopleAlbumItem albumItem = (RequestPeopleAlbumItem) item;
        ContentValues values = FaceAlbumUtil.getContentValuesForPeopleFace(record);
        // Without this key, the update leaves the group's stored member column as it is rather
        // than replacing it with the server's groupMember JSON.
        values.remove("groupFeature");
        values.put("localFlag", 2);
        // Groups are matched by their local id in the groups table. People go through
        // CloudUtils.updateToLocalDBForSync, keyed by the album id.
        if (TextUtils.equals("PEOPLE_GROUP", mType)) {
            GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, values, "localId = ?",
                    new String[]{albumItem.getAlbumLocalId()});
        } else {
            CloudUtils.updateToLocalDBForSync(GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values,
                    albumItem.getAlbumId());
        }
        SyncLogger.d(TAG, "create %s success: %s", mType, record.optString("id"));
    }
}
