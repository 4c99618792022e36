/*
 * Pulls the links between people clusters and media from the cloud, one page at a time, and writes
 * them into the local face-info table. sync calls fetchPeopleImages with type PEOPLE, which loops
 * over pages. Each pass checks the sync condition, posts UI refresh events at most every five
 * seconds, and requests up to 300 records through a retried task that calls getAlbumImageList. It
 * then passes the page to saveResult until the server's hasMore flag is false. savePeopleImages
 * stores the page's syncToken before parsing records, so the next request starts after this page.
 * mGroupIdMap caches the mapping from server cluster id to local cluster id for all pages handled
 * by one instance.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.exception.GalleryMiCloudServerException;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.base.syncresult.RetryRequestHelper;
import com.miui.gallery.base.syncresult.SyncTask;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.Log2File;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPeopleImagesFromServer {
    
    public Context mContext;
    public Account mAccount;
    public GalleryExtendedAuthToken mExtendedAuthToken;

    public SyncPeopleImagesFromServer(Context context, Account account, GalleryExtendedAuthToken extendedAuthToken) {
        this.mContext = context;
        this.mAccount = account;
        this.mExtendedAuthToken = extendedAuthToken;
    }
    
    /**
     * Page size sent as the limit parameter. getAlbumImageList sends a limit only when it is
     * positive, so a value of 0 or less omits it from the request.
     */
    public int getSyncItemLimit() {
        return 300;
    }

    /**
     * Maps a record's parentId (the server cluster id) to the local clusterId as a string.
     * parsePeopleImageRecord fills it after its first successful cluster lookup, so later records
     * of the same cluster skip the database query.
     */
    public Map<String,String> mGroupIdMap = new HashMap<>();

    public String getPeopleFaceSyncUrl() {
        return HostManager.PeopleFace.getPeopleImageUrl();
    }

    /**
     * Entry point for the sync; it always passes PEOPLE, so saveResult sends every page to
     * savePeopleImages.
     */
    public final GallerySyncResult<JSONObject> sync() throws ClientProtocolException,
            IOException, JSONException, URISyntaxException, IllegalBlockSizeException, BadPaddingException, GalleryMiCloudServerException {
        return fetchPeopleImages("PEOPLE");
    }


    /**
     * Builds one page request with type PEOPLE_MEDIA, an optional limit and the account's
     * people-image sync token, posts it and returns the raw response JSON.
     */
    public final JSONObject getAlbumImageList(int limit, String type) throws GalleryMiCloudServerException, IllegalBlockSizeException, JSONException, BadPaddingException, IOException, URISyntaxException {
        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncPeopleImagesFromServer", "getPeopleFaceList :", null);
        }
        ArrayList<NameValuePair> queryParam = new ArrayList<NameValuePair>(2);
        queryParam.add(new BasicNameValuePair("type", "PEOPLE_MEDIA"));
        if (limit > 0) {
            queryParam.add(new BasicNameValuePair("limit", Long.toString(limit)));
        }
        // The token is read on every call, so each pass of the fetch loop continues from the token
        // that savePeopleImages stored for the previous page.
        String synctoken = GalleryPreferences.Face.getPeopleImageSyncToken(mAccount.name);
        queryParam.add(new BasicNameValuePair("syncToken", synctoken));

        JSONObject allJson = CloudUtils.postToXiaomi(getPeopleFaceSyncUrl(), queryParam, null,
                mAccount, mExtendedAuthToken,0,false);

        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncPeopleImagesFromServer", "getPeopleFaceList allJson=" + allJson, null);
        }
        SyncLogger.d("SyncPeopleImagesFromServer", "getPeopleFaceList success\n");
        return allJson;
    }

    /**
     * Fetches and saves pages until one of the stop cases below is reached. A failed sync
     * condition returns CONDITION_INTERRUPTED; otherwise the method returns the last request's
     * result.
     */
    public final GallerySyncResult<JSONObject> fetchPeopleImages(String type) throws JSONException {
        while (true) {

            int con = SyncConditionManager.check(0);
            // 2 means the sync condition no longer holds
            if (con == 2) {
                SyncLogger.w("SyncPeopleImagesFromServer", "SyncConditionManager check false");
                return new GallerySyncResult.Builder<JSONObject>().setCode(GallerySyncCode.CONDITION_INTERRUPTED).build();
            } else {
                // Runs before each page, so the people and group views refresh while a long sync
                // is still in progress; the throttle is inside refreshFeaturePage.
                refreshFeaturePage();
                // RetryRequestHelper repeats this task as needed, using the request URL as its
                // identifier; run returns the response after CheckResult checks the server result
                // code.
                GallerySyncResult<JSONObject> result = RetryRequestHelper.retryTask(new SyncTask<JSONObject>() {
                    @Override
                    public String getIdentifier() {
                        return getPeopleFaceSyncUrl();
                    }

                    @Override
                    public GallerySyncResult<JSONObject> run() throws Exception {
                        JSONObject response = getAlbumImageList(getSyncItemLimit(), type);
                        return CheckResult.checkXMResultCodeForFaceRequest(response, null);
                    }
                });
                JSONObject body = result.data;
                // When the response says the local tables must be cleaned, this page is not saved
                // and the loop requests again.
                if (SyncPeopleFaceFromServer.ErrorHandler.simpleCheckWhetherNeedCleanTables(body, mAccount)) {
                    SyncLogger.w("SyncPeopleImagesFromServer", "needCleanData");
                    continue;
                }

                // With no body there is nothing to save, so the request result is returned
                // unchanged and the loop ends.
                if (body == null) {
                    return result;
                }

                JSONObject data = body.optJSONObject("data");
                // An empty data object has no records and no hasMore flag, so the sync stops here.
                if (data == null || data.length() == 0) {
                    return result;
                }

                saveResult(data, type);

                // The loop goes on only while hasMore is true; the new syncToken has already been
                // stored, so the next request gets the following page.
                if (!shouldContinue(data)) {
                    return result;
                }
            }
        }
    }

    /**
     * Sends PEOPLE pages to savePeopleImages and any other type to saveGroupImages. Data without
     * records returns early, so no syncToken is stored for that page.
     */
    public final void saveResult(JSONObject data, String type) throws JSONException {
        Log.i("SyncPeopleImagesFromServer", "save images result: " + " " + data + " , type: " + type);
        if (data == null) {
            return;
        }
        if (!data.has("records")) {
            SyncLogger.d("SyncPeopleImagesFromServer", "has no data");
            return;
        }
        if (TextUtils.equals("PEOPLE", type)) {
            savePeopleImages(data);
        } else {
            saveGroupImages(data);
        }
    }

    public final void savePeopleImages(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("records");
        //save sync token
        if(json.has("syncToken")) {
            GalleryPreferences.Face.setPeopleImageSyncToken(mAccount.name, json.getString("syncToken"));
        }
        // Records are handled one at a time; a JSONException in one record stops the rest of the
        // page, but the token above is already saved.
        for (int i = 0;i < jsonArray.length();i++) {
            parsePeopleImageRecord(jsonArray.getJSONObject(i));
        }
    }

    /**
     * Turns one record into a face-info row that pairs a media serverId with a local group id. A
     * purged or deleted status, on the record or on the local cloud row, removes that pair. An
     * existing pair is left as it is, and a new pair is inserted only when both ids are non-empty.
     */
    public final void parsePeopleImageRecord(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        String serverId = "";
        // Taken before any database work; generateId uses the nanoseconds elapsed since then as
        // the low digits of the new faceId.
        long ts = System.nanoTime();
        if (json.has("mediaId")) {
            serverId = json.getString("mediaId");
            //look up the local mediaId by serverId
            values.put("serverId", serverId);
            values.put("mediaId", String.valueOf(FaceDataManager.queryImageMediaIdByServerId(serverId)));
        }
        String parentId = "";
        if (json.has("parentId")) {
            parentId = json.getString("parentId");
        }
        // getOrDefault returns an empty string on a cache miss, which sends the code to the
        // cluster lookup. Only non-empty ids are cached.
        String groupId = mGroupIdMap.getOrDefault(parentId,"");
        if (TextUtils.isEmpty(groupId)) {
            //查询groupId
            List<FaceClusterInfo> faceClusterInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("serverClusterId = " + DatabaseUtils.sqlEscapeString(parentId), null, null, null, null);
            if (BaseMiscUtil.isValid(faceClusterInfoList)) {
                // Only the first matching cluster is used; its clusterId becomes the groupId for
                // this face row.
                groupId = String.valueOf(faceClusterInfoList.get(0).getClusterId());
                mGroupIdMap.put(parentId, groupId);
            }
        }
        values.put("groupId", mGroupIdMap.get(parentId));
        // This one pair condition is used by the status delete, the delete inside the cloud-row
        // check and the duplicate check.
        String where = "serverId = " + DatabaseUtils.sqlEscapeString(serverId) + " AND groupId = " + DatabaseUtils.sqlEscapeString(groupId);
        //对他进行状态判定
        if (json.has("status")) {
            String status = json.getString("status");
            // The server removed the link, so the pair's row is deleted and the method returns
            // without inserting anything.
            if ("purged".equals(status) || "deleted".equals(status)) {
                SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, where, null);
                return;
            }
        }
        // If the local cloud row for this media is already purged or deleted, the face row for
        // this pair is removed as well and nothing is inserted.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(serverId)) {
            String selection = "serverId = ?";
            String finalServerId = serverId;
            // The handler reads only the first cloud row for this serverId. A null cursor or an
            // empty result gives false, so the insert path continues.
            Boolean localGone = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, new String[]{"serverStatus", "serverId"}, selection, new String[]{serverId}, null, new SafeDBUtil.QueryHandler<Boolean>() {
                @Override
                public Boolean handle(Cursor cursor) {
                    if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                        return false;
                    }
                    String serverStatus = cursor.getString(0);
                    if ("purged".equals(serverStatus) || "deleted".equals(serverStatus)) {
                        // Deletes only when the row's serverId column equals the requested id. The
                        // method returns TRUE for a purged or deleted status either way.
                        if (finalServerId.equals(cursor.getString(1))) {
                            SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, where, null);
                            DefaultLogger.d("SyncPeopleImagesFromServer", "delete face info, serverId: " + finalServerId);
                        }
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            });
            // A null result from safeQuery counts as false, the same as a live or missing cloud
            // row.
            if (Boolean.TRUE.equals(localGone)) {
                return;
            }
        }

        //同一个图片可以归属不同的groupId，但是单个group，是不能多个的
        List<FaceInfo> faceInfoList = GalleryEntityManager.getInstance().query(FaceInfo.class,where,null);
        // A row for this pair already exists, so nothing is written and the record's other values
        // are dropped.
        if (BaseMiscUtil.isValid(faceInfoList)) {
            return;
        }

        // Example: if currentTimeMillis is 1,000 and 2,500 ns have passed since ts, the id is
        // 1,000 × 1,000,000 + 2,500 = 1,000,002,500.
        long localId = generateId(ts);
        values.put("faceId", localId);
        // When either id is empty the record is dropped without any database write.
        if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(groupId)) {
            values.put("faceType", "PEOPLE");
            SafeDBUtil.safeInsert(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, values);
        }
    }

    /**
     * Writes records into the group-image table. saveResult sends pages here when type is not
     * PEOPLE; no syncToken is stored on this path.
     */
    public final void saveGroupImages(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.has("records")) {
            SyncLogger.d("SyncPeopleImagesFromServer", "has no data");
            return;
        }

        JSONArray jsonArray = json.getJSONArray("records");
        for (int i = 0;i < jsonArray.length();i++) {
            parseGroupImageRecord(jsonArray.getJSONObject(i));
        }
    }

    /**
     * Maps id to cloudId (and its local mediaId), parentId to serverGroupId and eTag to serverTag,
     * and sets faceFlag to 0. Unlike the people path, there is no status or duplicate check, so
     * every record with both ids leads to an insert attempt.
     */
    public final void parseGroupImageRecord(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();
        String id = "";
        if (json.has("id")) {
            id = json.getString("id");
            values.put("cloudId", id);
            values.put("mediaId", FaceDataManager.queryImageMediaIdByServerId(id));
        }
        String parentId = "";
        if (json.has("parentId")) {
            parentId = json.getString("parentId");
            values.put("serverGroupId", parentId);
        }
        if (json.has("eTag")) {
            values.put("serverTag", json.getString("eTag"));
        }
        values.put("faceFlag", 0);
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(parentId)) {
            values.put("faceType", "PEOPLE");
            SafeDBUtil.safeInsert(GalleryApp.sGetAndroidContext(), GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                    values);
        }
    }


    /**
     * Reads the hasMore flag of a page's data; only true keeps fetchPeopleImages looping.
     */
    public final boolean shouldContinue(JSONObject body) throws JSONException {
        if (body == null) {
            return false;
        }
        boolean hasMore = body.getBoolean("hasMore");
        if (body.has("hasMore")) {
            return hasMore;
        }
        return false;
    }

    /**
     * Scales the millisecond clock by one million and adds the elapsed nanoseconds since
     * timestamp, modulo one million. Ids made in the same millisecond therefore differ by the time
     * spent since their own start.
     */
    public final long generateId(long timestamp) {
        return System.currentTimeMillis() * 1000000L + (System.nanoTime() - timestamp) % 1000000L;
    }

    /**
     * Time of the last posted refresh. It starts at 0, so the first call posts right away.
     */
    public long mLastTime = 0L;
    public final void refreshFeaturePage() {
        long time = System.currentTimeMillis();

        // Example: calls at 10,000 ms and 13,000 ms post once; a call at 15,001 ms posts again
        // because 5,001 is more than 5,000.
        if (time - mLastTime > 5000L) {
            mLastTime = time;
            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent("", IGalleryEventContract.Module.PEOPLE);
            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent("", IGalleryEventContract.Module.GROUP);
        }
    }
}
