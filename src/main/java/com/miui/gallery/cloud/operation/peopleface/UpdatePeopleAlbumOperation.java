/*
 * Pushes local edits of a people or group album (name, visibility and cover) to the server's album
 * update URL, then merges the returned record into the local face tables. onPreRequest turns away
 * items that are not RequestPeopleAlbumItem before the base checks. buildRequest maps the cover's
 * media id to an image server id and logs how many faces are still unsynced. onRequestSuccess
 * picks the cluster-info or group table by the record's type, guarded by an eTag check.
 * onRequestError raises otherRetryTimes, which buildRequest uses as the retry count.
 */
package com.miui.gallery.cloud.operation.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdatePeopleAlbumOperation extends FaceRequestOperationBase {

    public UpdatePeopleAlbumOperation(Context context, String type) {
        super(context, type);
    }

    @Override
    public GallerySyncCode onPreRequest(RequestItemBase item) {
        // Any other item type gets NOT_RETRY_ERROR, because buildRequest and onRequestSuccess cast
        // to RequestPeopleAlbumItem.
        if (!(item instanceof RequestPeopleAlbumItem)) {
            SyncLogger.e("UpdatePeopleInfoOperation", "item is not instanceof RequestFaceItem.");
            return GallerySyncCode.NOT_RETRY_ERROR;
        }

        return super.onPreRequest(item);
    }

    @Override
    public RequestOperationBase.Request buildRequest(Account account, RequestItemBase item) throws Exception {
        RequestPeopleAlbumItem albumItem = (RequestPeopleAlbumItem) item;
        String url = HostManager.PeopleFace.getAlbumUpdateUrl();

        // param
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", mType));
        params.add(new BasicNameValuePair("id", albumItem.getAlbumServerId()));
        // The eTag stored for this album is found by its local id and mType and is sent so the
        // server can match it against its own copy.
        params.add(new BasicNameValuePair("eTag", RequestPeopleAlbumItem.getAlbumServerTAG(albumItem.getAlbumLocalId(), mType)));
        params.add(new BasicNameValuePair("albumName", albumItem.getAlbumName()));
        String state = "false";
        // Visibility types 4 and 1 send "true". Any other value, for example 2, leaves the default
        // "false".
        if (albumItem.getAlbumVisibilityType() == 4
                || albumItem.getAlbumVisibilityType() == 1) {
            state = "true";
        }
        params.add(new BasicNameValuePair("isVisible", state));
        JSONObject coverInfoKV = new JSONObject();
        String coverId = albumItem.getAlbumCoverId();
        // An empty cover id becomes media id 0L before the lookup, and a non-numeric one makes
        // Long.parseLong throw out of buildRequest. The cover is sent as a JSON string holding a
        // single coverId key.
        coverInfoKV.put("coverId", FaceDataManager.queryImageServerIdByMediaId(TextUtils.isEmpty(coverId) ? 0L : Long.parseLong(coverId)));
        params.add(new BasicNameValuePair("coverInfo", coverInfoKV.toString()));

        // The cursor is used only for its row count in a log line and is closed at once, so it
        // does not shape the request.
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceManager.buildQueryUnsyncedFace());
        if (cursor != null) {
            Log.i("UpdatePeopleInfoOperation", "unsynced image size:" + cursor.getCount());
            cursor.close();
        }
        // The retry count comes from otherRetryTimes, the counter this operation's onRequestError
        // raises.
        return new Request.Builder().setMethod(2)
                .setUrl(url)
                .setParams(params)
                .setRetryTimes(albumItem.otherRetryTimes)
                .setNeedReRequest(albumItem.needReRequest)
                .build();
    }

    @Override
    public void onRequestSuccess(RequestItemBase item, JSONObject result) throws Exception {
        JSONObject record = result.optJSONObject("record");
        if (record == null) {
            SyncLogger.e(getTag(), "response record error");
            return;
        }
        // A record without "type" is logged as invalid and leaves all local rows untouched.
        if (record.has("type")) {
            String tagType = record.getString("type");
            // save datas
            RequestPeopleAlbumItem albumItem = (RequestPeopleAlbumItem) item;
            ContentValues faceCV = FaceAlbumUtil.getContentValuesForPeopleFace(record);
            if (TextUtils.equals("PEOPLE", tagType)) {
                // A false result drops the response, which the log describes as local data being
                // newer than the server's.
                if (!FaceDataManager.checkPeopleETagByLocalId(record, albumItem)) {
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumOperation people response Local data is newer than server data, ignore it.");
                    return;
                }
                faceCV.put("eTag",
                        Long.valueOf(record.getLong("eTag")));

                faceCV.put("localFlag",
                        Integer.valueOf(2));
                // When the response names a cover server id, generateClusterFaceId joins the
                // album's local id and that server id into coverFaceId, which is stored as well.
                if (faceCV.containsKey("coverServerId")) {
                    String coverFaceServerId = faceCV.getAsString("coverServerId");
                    String coverFaceId = FaceDataManager.generateClusterFaceId(albumItem.getAlbumLocalId(), coverFaceServerId);
                    faceCV.put("coverFaceId", coverFaceId);
                }

                // Cluster rows are written through CloudUtils.updateToLocalDBForSync, keyed by the
                // album id, with the server eTag and localFlag 2.
                CloudUtils.updateToLocalDBForSync(GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, faceCV, albumItem.getAlbumId());
            } else if (TextUtils.equals("PEOPLE_GROUP", tagType)) {
                if (!FaceDataManager.checkGroupETagByLocalId(record, albumItem)) {
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumOperation group response Local data is newer than server data, ignore it.");
                    return;
                }
                faceCV.put("eTag",
                        Long.valueOf(record.getLong("eTag")));

                faceCV.put("localFlag",
                        Integer.valueOf(2));
                // groupFeature is kept out of the update. The group row is matched by its localId
                // column against the album's local id.
                faceCV.remove("groupFeature");
                GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, faceCV, "localId = \"" +albumItem.getAlbumLocalId()+"\"" , null);
            }
            SyncLogger.d(getTag(), "update info success: %s", albumItem.getAlbumName());
            SyncLogger.d(getTag(), "update info success: %s", albumItem.getAlbumName());
        } else {
            SyncLogger.e("UpdatePeopleInfoOperation", "invalid album type");
        }
    }

    @Override
    public void onRequestError(GallerySyncCode code, RequestItemBase item, JSONObject result) throws Exception {
        // Each non-OK code counts as one failure, and the raised otherRetryTimes is what the next
        // buildRequest passes as its retry count.
        if (code != GallerySyncCode.OK) {
            SyncLogger.e(getTag(), "request error: " + code);
            item.otherRetryTimes++;
        }
    }

}
