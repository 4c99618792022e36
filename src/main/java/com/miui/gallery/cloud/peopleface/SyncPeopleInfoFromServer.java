/*
 * Syncs people clusters from the cloud into the local face-cluster table and reports the changes
 * to AI search. The class overrides the base-class hooks for the URL, the request and saving a
 * page. saveResult parses each record, then stores the people sync token and the new-people flag.
 * Each record is deleted, inserted as a new cluster with a generated clusterId, or merged into the
 * existing cluster when its server eTag is newer and its clientModifyTime is not older. Changes
 * gathered in mFaceClusterInfoList during one page are sent to PeopleForAiSearchManager as a
 * single batch at the end of that page.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.ClusterCenterCompressUtil;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.base.exception.GalleryMiCloudServerException;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.model.PeopleForAiSearchInfo;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.PeopleForAiSearchManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.Log2File;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPeopleInfoFromServer extends BaseAlbumSyncFromServer {

    public SyncPeopleInfoFromServer(Context context, Account account, GalleryExtendedAuthToken extendedAuthToken) {
        super(context, account, extendedAuthToken);
    }

    /**
     * Pending AI-search entries (delete, faceAdd, faceUpdate) that parseRecord adds and saveResult
     * sends and clears after each page.
     */
    public List<PeopleForAiSearchInfo> mFaceClusterInfoList = new ArrayList<>();

    @Override
    public String getSynUrl() {
        return HostManager.PeopleFace.getSyncPeopleAlbumInfo();
    }

    @Override
    public JSONObject postCloudRequest(int limit) throws GalleryMiCloudServerException, IllegalBlockSizeException, JSONException, BadPaddingException, IOException {
        SyncLogger.d("SyncPeopleInfoFromServer", "getPeopleFaceList synctoken: " + GalleryCloudSyncTagUtils.getFaceSyncToken(mAccount));
        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncPeopleInfoFromServer", "getPeopleFaceList :", null);
        }

        ArrayList<NameValuePair> queryParam = new ArrayList<NameValuePair>(2);
        queryParam.add(new BasicNameValuePair("type", "PEOPLE"));
        String synctoken = GalleryPreferences.Face.getPeopleSyncToken(mAccount.name);
        queryParam.add(new BasicNameValuePair("syncToken", synctoken));
        if (limit > 0) {
            queryParam.add(new BasicNameValuePair("limit", Long.toString(limit)));
        }
        JSONObject allJson = CloudUtils.postToXiaomi(getSynUrl(), queryParam, null,
                mAccount, mExtendedAuthToken,0, false);

        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncPeopleInfoFromServer", "getPeopleFaceList allJson=" + allJson, null);
        }
        SyncLogger.d("SyncPeopleInfoFromServer", "getPeopleFaceList success\n");
        return allJson;
    }

    @Override
    public void saveResult(JSONObject json) throws JSONException {
        Log.i("SyncPeopleInfoFromServer", "save result");
        if (json == null) {
            SyncLogger.d("SyncPeopleInfoFromServer", "save null result");
            return;
        }
        if (!json.has("records")) {
            SyncLogger.d("SyncPeopleInfoFromServer", "has no data");
            return;
        }

        JSONArray jsonArray = json.getJSONArray("records");
        for (int i = 0; i < jsonArray.length(); i++) {
            parseRecord(jsonArray.getJSONObject(i));
        }

        if (json.has("syncToken")) {
            GalleryPreferences.Face.setPeopleSyncToken(mAccount.name, json.getString("syncToken"));
        }

        // Marks new people only on the final page (hasMore false) and only when that page had
        // records; an empty final page leaves the flag as it was.
        if (json.has("hasMore") && !json.getBoolean("hasMore")
                && jsonArray.length() > 0) {
            //本次最后
            GalleryPreferences.Face.setHasNewPeopleSynced(true);
        }

        // The same JSON string is passed as both data arguments. A failure is only logged, and
        // finally clears the list in every case, so a failed batch is not carried into the next
        // page.
        if (!mFaceClusterInfoList.isEmpty()) {
            try {
                String faceInfoData = GsonUtils.toJson(mFaceClusterInfoList);
                PeopleForAiSearchManager.getInstance().setFaceForSearch(false, "batchFaceUpdate", faceInfoData, faceInfoData);
            } catch (Exception e) {
                DefaultLogger.e("SyncPeopleInfoFromServer", "PeopleForAiSearchManager.getInstance().setFaceForSearch error", e);
            } finally {
                if (mFaceClusterInfoList != null) {
                    mFaceClusterInfoList.clear();
                }
            }
        }
    }

    /**
     * Records with status, type and id whose status is purged or deleted are removed. Every other
     * record goes through FaceAlbumUtil and is then inserted or merged by serverClusterId; a
     * record without serverClusterId after conversion changes nothing.
     */
    private void parseRecord(JSONObject json) throws JSONException {
        // Start time for generateId, taken before the database work for this record.
        long ts = System.nanoTime();
        if (json.has("status") && json.has("type")) {
            String status = json.getString("status");
            String type = json.getString("type");
            boolean isPeople = TextUtils.equals("PEOPLE",type);
            if (json.has("id")) {
                String serverId = json.getString("id");
                if ("purged".equals(status) || "deleted".equals(status)) {
                    DefaultLogger.i("SyncPeopleInfoFromServer", "delete album: " + serverId);
                    if (isPeople) {
                        // The local id lookup, the center-file removal and the delete entry happen
                        // only when at least one cluster row was deleted.
                        if (SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, "serverClusterId = ?", new String[]{serverId}) > 0) {
                            Long syncClusterId = FaceDataManager.queryGroupLocalIdByServerId(serverId);
                            if (syncClusterId != null) {
                                ClusterCenterCompressUtil.Companion.deleteCenterFile(syncClusterId);
                            }
                            mFaceClusterInfoList.add(new PeopleForAiSearchInfo("delete", syncClusterId + "", syncClusterId + "", false));
                        }
                    } else {
                        // Non-PEOPLE types remove the group row by serverId, and no search entry
                        // is queued for them.
                        SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, "serverId = ?", new String[]{serverId});
                    }
                    return;
                }
            }
        }

        // Reached by every record that was not deleted, including records without status, type or
        // id.
        ContentValues peopleFaceContentValues = FaceAlbumUtil.getContentValuesForPeopleFace(json);
        if (peopleFaceContentValues.containsKey("serverClusterId")) {
            String serverClusterId = peopleFaceContentValues.getAsString("serverClusterId");
            List<FaceClusterInfo> faceClusterInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("serverClusterId = " + DatabaseUtils.sqlEscapeString(serverClusterId), null, null, null, null);
            // No local cluster has this serverClusterId, so it is inserted with a new clusterId
            // and a faceAdd entry is queued with its name, or an empty string.
            if (!BaseMiscUtil.isValid(faceClusterInfoList)) {
                DefaultLogger.i("SyncPeopleInfoFromServer", "sync new people");
                peopleFaceContentValues.put("clusterId", generateId(ts));
                SafeDBUtil.safeInsert(GalleryApp.sGetAndroidContext(),
                        GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, peopleFaceContentValues);
                String faceName = "";
                if (peopleFaceContentValues.containsKey("faceName")) {
                    faceName = peopleFaceContentValues.getAsString("faceName");
                }
                mFaceClusterInfoList.add(new PeopleForAiSearchInfo("faceAdd", peopleFaceContentValues.getAsString("clusterId"), faceName, false));
                return;
            }
            DefaultLogger.i("SyncPeopleInfoFromServer", "people has synced");

            FaceClusterInfo clusterInfo = faceClusterInfoList.get(0);
            String eTag = peopleFaceContentValues.getAsString("eTag");
            long localETag = clusterInfo.getETag();
            long clientModifyTime = clusterInfo.getClientModifyTime();
            // A missing or non-numeric eTag leaves serverTag at 0, so any local eTag of 0 or more
            // counts as newer and the record is skipped.
            long serverTag = 0L;
            try {
                serverTag = Long.parseLong(eTag);
            }catch (NumberFormatException e) {
                DefaultLogger.e("SyncPeopleInfoFromServer", "server etag is not a number");
            }

            long newCloudTime = 0L;
            if (peopleFaceContentValues.containsKey("clientModifyTime")) {
                newCloudTime = peopleFaceContentValues.getAsLong("clientModifyTime");
            }
            peopleFaceContentValues.put("localFlag", 2);
            peopleFaceContentValues.put("clusterType", "PEOPLE");
            FaceDataManager.getContentValuesForPeopleFaceId(peopleFaceContentValues,clusterInfo.getClusterId());
            // Example: with local eTag 7, a server eTag of 7 or 5 is skipped, while 9 goes on to
            // the time check.
            if (localETag >= serverTag) {
                DefaultLogger.fd("SyncPeopleInfoFromServer","SyncPeopleInfoFromServer people response Local etag is newer than server data, ignore it.");
                return;
            } else {
                // The server eTag is newer but the local edit time is later, so the server data is
                // dropped. A cluster still at localFlag 2 is set to 128.
                if (newCloudTime < clientModifyTime) {
                    DefaultLogger.fd("SyncPeopleInfoFromServer","SyncPeopleInfoFromServer people response Local clientModifyTime is newer than server data, ignore it.");
                    if (clusterInfo.getLocalFlag() == 2) {
                        ContentValues values = new ContentValues();
                        values.put("localFlag", 128);
                        SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(),
                                GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values,
                                "serverClusterId = ?", new String[]{serverClusterId});
                    }
                    return;
                }
            }
            // Both checks passed, so the cluster row is overwritten by serverClusterId with the
            // prepared values, including localFlag 2.
            int number = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(),
                    GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, peopleFaceContentValues,
                    "serverClusterId = ?", new String[]{serverClusterId});
            DefaultLogger.fd("SyncPeopleInfoFromServer", "update people result: " + number + "  localClusterId: " + clusterInfo.getClusterId());
            //更新成功才更新
            if (number > 0) {
                GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(clusterInfo.getClusterId()), IGalleryEventContract.Module.PEOPLE);
                DefaultLogger.fd("SyncPeopleInfoFromServer", "SyncPeopleInfoFromServer people update info success: %s", clusterInfo.getFaceName());
                // The entry uses the face name read before the update, taken from clusterInfo.
                mFaceClusterInfoList.add(new PeopleForAiSearchInfo("faceUpdate",
                        clusterInfo.getClusterId() + "", clusterInfo.getFaceName(), false));
            }
        }
    }

    /**
     * Same scheme as in the image sync: milliseconds times one million plus the elapsed
     * nanoseconds since timestamp, modulo one million. The result is stored as clusterId and later
     * read back as a string for the faceAdd entry.
     */
    public static long generateId(long timestamp) {
        return System.currentTimeMillis() * 1000000L + (System.nanoTime() - timestamp) % 1000000L;
    }
}
