/*
 * Sends a request to the people-face album update URL that sets a people or group album visible
 * again, then writes the returned record back into the local face tables. onPreRequest turns away
 * items that are not RequestPeopleAlbumItem before the base checks run. buildRequest sends the
 * album's server id, stored eTag and a fixed visibility of "true". onRequestSuccess picks the
 * cluster-info or group table by the record's type and skips the write when the eTag check fails.
 * onRequestError raises createRetryTimes, which buildRequest passes as the request's retry count.
 */
package com.miui.gallery.cloud.operation.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RecoveryPeopleOperation extends FaceRequestOperationBase {

    public RecoveryPeopleOperation(Context context, String type) {
        super(context, type);
    }

    @Override
    public GallerySyncCode onPreRequest(RequestItemBase item) {
        // Any other item type gets NOT_RETRY_ERROR, because buildRequest casts to
        // RequestPeopleAlbumItem and could not build a request for it.
        if (!(item instanceof RequestPeopleAlbumItem)) {
            SyncLogger.e(getTag(), "item is not instanceof RequestFaceItem.");
            return GallerySyncCode.NOT_RETRY_ERROR;
        }

        return super.onPreRequest(item);
    }

    @Override
    public RequestOperationBase.Request buildRequest(Account account, RequestItemBase item) throws Exception {
        RequestPeopleAlbumItem peopleItem = (RequestPeopleAlbumItem) item;
        String url = HostManager.PeopleFace.getAlbumUpdateUrl();
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", mType));
        params.add(new BasicNameValuePair("id", peopleItem.getAlbumServerId()));
        // The eTag stored for this album is looked up by its local id and mType and goes out with
        // the request.
        params.add(new BasicNameValuePair("eTag",RequestPeopleAlbumItem.getAlbumServerTAG(peopleItem.getAlbumLocalId(), mType)));
        // Visibility is fixed to "true" whatever the album's current visibility type.
        String state = "true";
        params.add(new BasicNameValuePair("isVisible", state));
        return new Request.Builder(). setMethod(2)
                .setUrl(url)
                .setParams(params)
                .setRetryTimes(peopleItem.createRetryTimes)
                .setNeedReRequest(peopleItem.needReRequest)
                .build();
    }

    @Override
    public void onRequestError(GallerySyncCode code, RequestItemBase item, JSONObject result) throws Exception {
        // Each non-OK code counts as one failure, and the raised createRetryTimes is what the next
        // buildRequest reads.
        if (code != GallerySyncCode.OK) {
            SyncLogger.e(getTag(), "request error: " + code);
            item.createRetryTimes++;
        }
    }

    @Override
    public void onRequestSuccess(RequestItemBase item, JSONObject result) throws Exception {
        // With no "record" object the handler only logs, and no local row changes.
        JSONObject record = result.optJSONObject("record");
        if (record == null) {
            SyncLogger.e(getTag(), "response record null");
            return;
        }

        // org.json's getString throws when "type" is absent, and that exception leaves
        // onRequestSuccess.
        String tagType = record.getString("type");
        RequestPeopleAlbumItem albumItem = (RequestPeopleAlbumItem) item;
        ContentValues faceCV = FaceAlbumUtil.getContentValuesForPeopleFace(record);
        // A null result is replaced by an empty set so the eTag and localFlag below can still be
        // written.
        if (faceCV == null) {
            faceCV = new ContentValues();
        }
        if (TextUtils.equals("PEOPLE", tagType)) {
            // A false result drops the response, which the log describes as local data being
            // newer.
            if (!FaceDataManager.checkPeopleETagByLocalId(record, albumItem)) {
                SyncLogger.e(getTag(), "RecoveryPeopleOperation people response Local data is newer than server data, ignore it.");
                return;
            }
            // The people branch stores the server eTag with localFlag 2 on the cluster row whose
            // clusterId equals the album's local id.
            faceCV.put("eTag", Long.valueOf(record.getLong("eTag")));
            faceCV.put("localFlag", Integer.valueOf(2));
            GalleryUtils.safeUpdate(GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, faceCV, "clusterId = \"" + albumItem.getAlbumLocalId() + "\"", null);
        } else if (TextUtils.equals("PEOPLE_GROUP", tagType)) {
            if (!FaceDataManager.checkGroupETagByLocalId(record, albumItem)) {
                SyncLogger.e(getTag(), "RecoveryPeopleOperation group response Local data is newer than server data, ignore it.");
                return;
            }
            faceCV.put("eTag", Long.valueOf(record.getLong("eTag")));
            // groupFeature is removed so it is not written. The group row is matched by _id
            // against the album id, with localFlag 0.
            faceCV.remove("groupFeature");
            faceCV.put("localFlag", Integer.valueOf(0));
            GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, faceCV, "_id = \"" + albumItem.getAlbumId() + "\"", null);
        }

        // Types other than PEOPLE and PEOPLE_GROUP change nothing but still reach this success
        // log.
        SyncLogger.d(getTag(),"recovery people success: %s",albumItem.getAlbumName());
    }
}
