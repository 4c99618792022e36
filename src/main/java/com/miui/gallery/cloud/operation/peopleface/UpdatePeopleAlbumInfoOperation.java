/*
 * Sends a local edit of a people album (face cluster) or a people group to the cloud and then
 * reconciles the local database with the server's reply. onPreRequest rejects foreign item types.
 * buildRequest builds form parameters, and the contentJson part of them depends on whether the
 * item wraps a FaceClusterInfo or a GroupInfo. On success, a response type other than "none" only
 * stores the returned eTag, while "none" writes the whole server record back after eTag and
 * clientModifyTime checks. On error, the retry counter grows and a server timestamp may replace
 * the local clientModifyTime, with mType choosing whether face clusters or groups are written.
 */
package com.miui.gallery.cloud.operation.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.bean.PeopleItemData;
import com.miui.gallery.cloud.peopleface.bean.PeopleMemberData;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.GsonForClusterCenterUtils;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePeopleAlbumInfoOperation extends FaceRequestOperationBase {
    private static final String TAG = "UpdatePeopleAlbumInfoOperation";

    public UpdatePeopleAlbumInfoOperation(Context context, String type) {
        super(context, type);
    }

    @Override
    public GallerySyncCode onPreRequest(RequestItemBase requestItem) {
        // buildRequest and onRequestSuccess cast the item to RequestPeopleAlbumItem without
        // checking, so any other type is stopped here with NOT_RETRY_ERROR before a request is
        // built.
        if (!(requestItem instanceof RequestPeopleAlbumItem)) {
            SyncLogger.e(TAG, "item is not instanceof RequestFaceItem.");
            return GallerySyncCode.NOT_RETRY_ERROR;
        }

        return super.onPreRequest(requestItem);
    }

    @Override
    public RequestOperationBase.Request buildRequest(Account account, RequestItemBase requestItem) throws Exception {
        // This cast depends on onPreRequest having run first and rejected other item types.
        RequestPeopleAlbumItem item = (RequestPeopleAlbumItem) requestItem;
        String url = HostManager.PeopleFace.getPeopleAlbumUpdateUrl();
        ArrayList<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("type", mType));
        data.add(new BasicNameValuePair("id", item.getAlbumServerId()));
        // The eTag is looked up from the local album id and mType rather than read from the item.
        data.add(new BasicNameValuePair("eTag", RequestPeopleAlbumItem.getAlbumServerTAG(item.getAlbumLocalId(),mType)));
        data.add(new BasicNameValuePair("albumName", item.getAlbumName()));
        String visible = "true";
        // Any one of the three conditions hides the album. For example, visibility type 2 with
        // local flag 0 still sends "false", and only when none match is "true" sent.
        if (item.getAlbumLocalFlag() == 32 || item.getAlbumVisibilityType() == 8 || item.getAlbumVisibilityType() == 2) {
            visible = "false";
        }
        data.add(new BasicNameValuePair("isVisible", visible));
        data.add(new BasicNameValuePair("clientModifyTime", "" + item.getAlbumClientModifyTime()));

        JSONObject jsonObject = new JSONObject();
        String coverId = item.getAlbumCoverId();
        // A null or empty cover id is looked up as media id 0. Non-numeric text makes
        // Long.parseLong throw NumberFormatException, which escapes buildRequest.
        jsonObject.put("coverId", FaceDataManager.queryImageServerIdByMediaId(TextUtils.isEmpty(coverId) ? 0 : Long.parseLong(coverId)));
        data.add(new BasicNameValuePair("coverInfo", jsonObject.toString()));

        // contentJson is built in one of two shapes: a cluster carries relationship, feature and
        // optional baby album data, while a group carries its member list.
        if (item.mItem instanceof FaceClusterInfo) {
            FaceClusterInfo info = (FaceClusterInfo) item.mItem;
            JSONObject contentJson = new JSONObject();
            JSONObject peopleInfo = new JSONObject();
            JSONObject relationShip = new JSONObject();
            relationShip.put("relationType", info.getRelationType());
            relationShip.put("relationText", info.getRelationText());
            peopleInfo.put("relationShip", relationShip);
            contentJson.put("peopleInfo", peopleInfo);
            contentJson.put("operationFlag", "" + item.getOperationRecordFlag());
            JSONObject peopleFeature = new JSONObject();
            peopleFeature.put("clusterCenter", GsonForClusterCenterUtils.toString(info.getClusterCenter()));
            peopleFeature.put("version", info.getVersion());
            // peopleFeature is stored as a JSON string inside contentJson, not as a nested object,
            // and the same holds for babyAlbum and groupMember below.
            contentJson.put("peopleFeature", peopleFeature.toString());

            // Baby album data is added only when the cluster has a server id and the lookup by
            // that id returns a record; otherwise the key is left out.
            if (!TextUtils.isEmpty(info.getServerClusterId())) {
                FaceManager.BasicBabyFaceInfo basicBabyFaceInfo = FaceManager.queryBabyAlbumServerIdByPeopleId(info.getServerClusterId());
                if (null != basicBabyFaceInfo) {
                    JSONObject babyAlbumInfo = new JSONObject();
                    babyAlbumInfo.put("autoUpdate", basicBabyFaceInfo.mAutoUpdate);
                    babyAlbumInfo.put("albumId", basicBabyFaceInfo.mAlbumServerId);
                    DefaultLogger.d(TAG, "babyAlbumInfo mAutoUpdate:" + basicBabyFaceInfo.mAutoUpdate);
                    contentJson.put("babyAlbum", babyAlbumInfo.toString());
                }
            }
            data.add(new BasicNameValuePair("contentJson", contentJson.toString()));
        } else if (item.mItem instanceof GroupInfo) {
            GroupInfo info = (GroupInfo) item.mItem;
            JSONObject contentJson = new JSONObject();
            List<PeopleItemData> members = new ArrayList<>();
            // Each member contributes only its server id, and the member count sent with the list
            // is taken from the same list, so the two always agree.
            info.getMPeoppleMember().getMember().forEach(new Consumer<GroupInfo.PeopleItem>() {
                @Override
                public void accept(GroupInfo.PeopleItem peopleItem) {
                    members.add(new PeopleItemData(peopleItem.getServerId()));
                }
            });
            contentJson.put("groupMember", GsonUtils.toJson(new PeopleMemberData(members.size(), members)).toString());
            contentJson.put("operationFlag", "" + item.getOperationRecordFlag());
            data.add(new BasicNameValuePair("contentJson", contentJson.toString()));
        } else {
            DefaultLogger.d(TAG, "pet");
        }
        // Retry count and re-request flag come from the item; onRequestError increments
        // otherRetryTimes, so a rebuilt request carries the higher count.
        return new RequestOperationBase.Request.Builder()
                .setMethod(2)
                .setUrl(url)
                .setParams(data)
                .setRetryTimes(item.otherRetryTimes)
                .setNeedReRequest(item.needReRequest)
                .build();
    }

    @Override
    public void onRequestSuccess(RequestItemBase item, JSONObject result) throws Exception {
        String type;
        String recordType;
        // conflictType wins over type when both are present, and the same precedence applies to
        // the record below.
        if (result.has("conflictType")) {
            type = result.getString("conflictType");
        } else if (result.has("type")) {
            type = result.getString("type");
        } else {
            SyncLogger.e(getTag(), "response record error");
            return;
        }
        // optJSONObject yields null when the key is missing or holds a non-object, so a reply with
        // neither record object is logged and dropped.
        JSONObject record = result.optJSONObject("conflictRecord") != null ? result.optJSONObject("conflictRecord") : result.optJSONObject("record");
        if (record == null) {
            SyncLogger.e(getTag(), "response record error");
            return;
        }
        // recordType is only used on the "none" path, where it selects the cluster or the group
        // table.
        if (record.has("conflictType")) {
            recordType = record.getString("conflictType");
        } else if (record.has("type")) {
            recordType = record.getString("type");
        } else {
            SyncLogger.e(TAG, "invalid album type");
            return;
        }

        RequestPeopleAlbumItem requestItem = (RequestPeopleAlbumItem) item;
        // Case-sensitive match: a type of "none" writes the full record, while any other value,
        // such as a conflict type, only refreshes the local eTag.
        if (!"none".equals(type)) {
            updatePeopleAndGroupETag(record, requestItem);
        } else {
            updatePeopleAndGroupInfo(record, requestItem, recordType);
        }
    }

    @Override
    public void onRequestError(GallerySyncCode errorCode, RequestItemBase item, JSONObject record) throws Exception {
        // Only non-OK codes bump the retry counter and attempt the clientModifyTime sync.
        if (errorCode != GallerySyncCode.OK) {
            SyncLogger.e(getTag(), "request error: " + errorCode);
            item.otherRetryTimes++;
            updatePeopleAndGroupClientModifyTime(item, record);
        }
    }

    public final void updatePeopleAndGroupInfo(JSONObject record, RequestPeopleAlbumItem requestItem, String type) {
        try {
            // Values are built from the whole record before the checks, so a rejected response
            // writes nothing.
            ContentValues values = FaceAlbumUtil.getContentValuesForPeopleFace(record);
            if(TextUtils.equals("PEOPLE", type)){
                // When the eTag check fails, the method returns before any write and the local row
                // is left as it is.
                if(!FaceDataManager.checkPeopleETagByLocalId(record,requestItem)){
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people response Local data is newer than server data, ignore it.");
                    return;
                }
                // getLong throws JSONException if the record lacks eTag; the catch below turns it
                // into a RuntimeException.
                values.put("eTag", record.getLong("eTag"));
                long clientModifyTime = requestItem.getAlbumClientModifyTime();
                long localClientModifyTime = FaceDataManager.queryClusterClientModifyTimeByLocalId(requestItem.getAlbumLocalId());
                // The local row was edited after this request was built if its time is later. For
                // example, local 1500 against request 1200 skips the write, while equal times go
                // ahead.
                if(localClientModifyTime > clientModifyTime){
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people ClientModifyTime response Local data is newer than server data, ignore it.");
                    return;
                }
                values.put("localFlag", 2);
                //更新封面本地数据
                if(values.containsKey("coverServerId")){
                    String serverId = values.getAsString("coverServerId");
                    // The cover face id is derived from the album's local id and the server cover
                    // id, so it stays consistent with local cluster ids.
                    values.put("coverFaceId", FaceDataManager.generateClusterFaceId(requestItem.getAlbumLocalId(), serverId));
                }
                // Clusters are updated through getAlbumId, whereas the group branch selects its
                // row by localId.
                CloudUtils.updateToLocalDBForSync(GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values, requestItem.getAlbumId());
                SyncLogger.d(getTag(), "UpdatePeopleAlbumInfoOperation people update info success: %s", requestItem.getAlbumName());
            }else if(TextUtils.equals("PEOPLE_GROUP", type)){
                if(!FaceDataManager.checkGroupETagByLocalId(record,requestItem)){
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation group response Local data is newer than server data, ignore it.");
                    return;
                }
                values.put("eTag", record.getLong("eTag"));
                long clientModifyTime = requestItem.getAlbumClientModifyTime();
                long groupLocalClientModifyTime = FaceDataManager.queryGroupClientModifyTimeByLocalId(requestItem.getAlbumLocalId());
                if(groupLocalClientModifyTime > clientModifyTime){
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people groupLocalClientModifyTime response Local data is newer than server data, ignore it.");
                    return;
                }
                values.put("localFlag", 2);
                // Keep the local group feature instead of the server copy
                values.remove("groupFeature");
                // The local id is quoted inside the selection string, and no selection arguments
                // are passed.
                GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, values, "localId = \"" + requestItem.getAlbumLocalId() + "\"", null);
            }
            // This is logged even when type is neither "PEOPLE" nor "PEOPLE_GROUP" and nothing was
            // written.
            SyncLogger.d(getTag(), "update info success: %s", requestItem.getAlbumName());
        } catch (JSONException e) {
            SyncLogger.d(getTag(), "update info exception: %s", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public final void updatePeopleAndGroupETag(JSONObject record, RequestPeopleAlbumItem requestItem) {
        try {
            // eTag is read before any table is chosen, so a record without it fails for every
            // mType.
            long eTag = record.getLong("eTag");
            ContentValues contentValues = new ContentValues();
            contentValues.put("eTag", eTag);
            // The table is chosen by mType here, not by the record's type as in
            // updatePeopleAndGroupInfo.
            if (TextUtils.equals("PEOPLE", mType)) {
                // clusterId is compared with the local id unquoted, while the group update below
                // quotes localId.
                int row = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, contentValues, "clusterId = " + requestItem.getAlbumLocalId(), null);
                SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people response Local etag is old than server data, ignore it. result= "+ row);
            } else if (TextUtils.equals("PEOPLE_GROUP", mType)) {
                GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, contentValues, "localId = \"" + requestItem.getAlbumLocalId() + "\"", null);
            } else {
                SyncLogger.e(getTag(), "invalid album type");
            }
            // This line is logged on every path through the branches above, including an invalid
            // type.
            SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people response Local etag is old than server data, ignore it.");
        } catch (JSONException e) {
            SyncLogger.d(getTag(), "update etag exception: %s", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public final void updatePeopleAndGroupClientModifyTime(RequestItemBase item, JSONObject record){
        String albumLocalId = null;
        if(item instanceof RequestPeopleAlbumItem){
            RequestPeopleAlbumItem requestItem = (RequestPeopleAlbumItem) item;
            albumLocalId = requestItem.getAlbumLocalId();
        }
        // Without a RequestPeopleAlbumItem there is no local id to update, so the method stops
        // here.
        if(albumLocalId == null){
            SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people onRequestError Local clientModifyTime is early than server data, ignore it.");
            return ;
        }
        // Both code and ts must be present; a null record or a missing key returns silently
        // without logging.
        if(record== null || !record.has("code") || !record.has("ts")){
            return;
        }
        try {
            int code = record.getInt("code");
            long ts = record.getLong("ts");
            // Only this code leads to a write; any other code is ignored without logging.
            if(code == 50098){
                // Store the timestamp returned by the server as the local clientModifyTime
                ContentValues contentValues = new ContentValues();
                contentValues.put("clientModifyTime", ts);
                // The server timestamp goes into the clusters or groups table according to mType,
                // using the same selections as the eTag update.
                if (TextUtils.equals("PEOPLE", mType)) {
                    int row = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, contentValues, "clusterId = " + albumLocalId, null);
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people onRequestError Local clientModifyTime update. result= "+ row);
                } else if (TextUtils.equals("PEOPLE_GROUP", mType)) {
                    int row = GalleryUtils.safeUpdate(GalleryContract.GroupInfo.GROUPS_URI, contentValues, "localId = \"" + albumLocalId + "\"", null);
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation group onRequestError Local clientModifyTime update. result= "+ row);
                }else{
                    SyncLogger.e(getTag(), "UpdatePeopleAlbumInfoOperation people onRequestError Local clientModifyTime is early than server data, ignore it.");
                }
            }
        } catch (JSONException e) {
            // As elsewhere, a parse failure on code or ts is rethrown unchecked out of
            // onRequestError.
            SyncLogger.d(getTag(), "update ClientModifyTime exception: %s", e.getMessage());
            throw new RuntimeException(e);
        }
    }

}
