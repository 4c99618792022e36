/*
 * Pulls people-group records from the server page by page, using a sync token stored per account,
 * and merges each record into the local group table. A record is matched to a local group by a
 * LIKE search on the members' server ids and the member count inside peopleIdjson. A matched group
 * is updated only after the server id, eTag and clientModifyTime checks pass. With no match, a new
 * two- or three-person group is inserted and its images are created. One record's exception is
 * logged and skipped, and the token is stored only after every record of a page has been
 * processed.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.exception.GalleryMiCloudServerException;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.peopleface.bean.PeopleItemData;
import com.miui.gallery.cloud.peopleface.bean.PeopleMemberData;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.group.GroupCreatorHelper;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.people.group.PeopleGroupCreateManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.Log2File;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.Pair;
import kotlin.Triple;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGroupInfoFromServer extends BaseAlbumSyncFromServer {
    public SyncGroupInfoFromServer(Context context, Account account, GalleryExtendedAuthToken galleryExtendedAuthToken) {
        super(context, account, galleryExtendedAuthToken);
    }

    @Override
    public String getSynUrl() {
        return HostManager.PeopleFace.getSyncPeopleAlbumInfo();
    }

    @Override
    public JSONObject postCloudRequest(int limit) throws GalleryMiCloudServerException, IllegalBlockSizeException, JSONException, BadPaddingException, IOException {
        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncGroupInfoFromServer", "getPeopleFaceList :", null);
        }
        ArrayList queryParam = new ArrayList();
        queryParam.add(new BasicNameValuePair("type", "PEOPLE_GROUP"));
        queryParam.add(new BasicNameValuePair("syncToken", GalleryPreferences.Face.getGroupSyncToken(this.mAccount.name)));
        if (limit > 0) {
            queryParam.add(new BasicNameValuePair("limit", Long.toString(limit)));
        }
        // The reply is returned unparsed, and the base class checks its result code.
        JSONObject allJson = CloudUtils.postToXiaomi(getSynUrl(), queryParam, null, this.mAccount, this.mExtendedAuthToken, 0, false);
        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog("SyncGroupInfoFromServer", "getPeopleFaceList allJson=" + allJson, null);
        }
        SyncLogger.d("SyncGroupInfoFromServer", "getPeopleFaceList success\n");
        return allJson;
    }

    @Override
    public void saveResult(JSONObject json) throws JSONException {
        Log.i("SyncGroupInfoFromServer", "save result");
        if (json == null) {
            SyncLogger.d("SyncGroupInfoFromServer", "save null result");
            return;
        }
        // A page without records returns before the token update, so the stored token stays the
        // same.
        if (!json.has("records")) {
            SyncLogger.d("SyncGroupInfoFromServer", "has no data");
            return;
        }
        JSONArray records = json.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            // A bad record is logged and the remaining records of the page are still processed.
            try {
                parseRecord(record);
            } catch (Exception e) {
                SyncLogger.e("SyncGroupInfoFromServer", e.getMessage());
            }
        }
        // Stored after the records, so the next request continues from this page.
        if (json.has("syncToken")) {
            GalleryPreferences.Face.setGroupSyncToken(this.mAccount.name, json.getString("syncToken"));
        }
    }

    public final void parseRecord(JSONObject record) throws JSONException {
        // Records whose parsed values lack serverId are ignored.
        ContentValues contentValuesForPeopleFace = FaceAlbumUtil.getContentValuesForPeopleFace(record);
        if (!contentValuesForPeopleFace.containsKey("serverId")) {
            return;
        }
        String groupServerId = contentValuesForPeopleFace.getAsString("serverId");
        // The groupFeature JSON holds the member list, and if it can't be parsed the record is
        // skipped.
        PeopleMemberData peopleMemberData = GsonUtils.fromJson(contentValuesForPeopleFace.getAsString("groupFeature"), PeopleMemberData.class);
        if (peopleMemberData == null) {
            return;
        }
        // Find a local group holding exactly the same members
        StringBuilder selection = new StringBuilder();
        // For members "a" and "b" the clause becomes peopleIdjson LIKE '%"serverId":"a"%' AND
        // peopleIdjson LIKE '%"serverId":"b"%' AND peopleIdjson LIKE '%"count":2%', with single
        // quotes doubled to keep the SQL literal closed.
        int count = peopleMemberData.getCount();
        for (int i = 0; i < count; i++) {
            selection.append(" peopleIdjson LIKE '%\"serverId\":\"");
            selection.append(String.valueOf(peopleMemberData.getMember().get(i).getServerId()).replace("'", "''"));
            selection.append("\"%'");
            selection.append(" AND ");
        }
        selection.append(" peopleIdjson LIKE '%\"count\":").append(peopleMemberData.getMember().size()).append("%'");
        List<GroupInfo> groupInfos = GalleryEntityManager.getInstance().query(GroupInfo.class, selection.toString(), null);
        // Removed because the remaining values are written directly into the group table by the
        // update or insert below.
        contentValuesForPeopleFace.remove("groupFeature");
        if (groupInfos != null && groupInfos.size() > 0) {
            // Only the first matching local group is considered.
            GroupInfo groupInfo = groupInfos.get(0);
            String mGroupServerId = groupInfo.getMGroupServerId();
            // A local group already tied to a different server id is left untouched and the record
            // is dropped.
            if (mGroupServerId != null && !mGroupServerId.isEmpty() && !mGroupServerId.equals(groupServerId)) {
                DefaultLogger.fd("SyncGroupInfoFromServer", "SyncGroupInfoFromServer group response oldServerId Different, groupServerId groupServerId is: " + groupServerId);
                return;
            }
            String mServerTag = groupInfo.getMServerTag();
            // A larger local eTag means the local row wins and the record is dropped.
            if (mServerTag != null && !mServerTag.isEmpty() && Long.parseLong(mServerTag) > contentValuesForPeopleFace.getAsLong("eTag")) {
                DefaultLogger.fd("SyncGroupInfoFromServer", "SyncGroupInfoFromServer group response Local data is newer than server data, i, groupServerId is: " + groupServerId);
                return;
            }
            long mClientModifyTime = groupInfo.getMClientModifyTime();
            // A missing server clientModifyTime counts as 0, so any later local edit wins. A
            // winning local group with flag 2 is set to 128, which the upload selection in
            // SyncPeopleGroupFromLocal (localFlag not 2 and not 0) then picks up.
            if ((contentValuesForPeopleFace.containsKey("clientModifyTime") ? contentValuesForPeopleFace.getAsLong("clientModifyTime").longValue() : 0L) < mClientModifyTime) {
                if (groupInfo.getMLocalFlag() == 2) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("localFlag", Integer.valueOf(128));
                    SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, contentValues, "localId = \"" + groupInfo.getMLocalId() + "\"", null);
                }
                DefaultLogger.fd("SyncGroupInfoFromServer", "SyncGroupInfoFromServer group response Local clientModifyTime is newer than server clientModifyTime, groupServerId is: " + groupServerId);
                return;
            }
            String mLocalId = groupInfo.getMLocalId();
            // The row is updated by its localId, and an UPDATE event is sent only when at least
            // one row changed.
            if (SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, contentValuesForPeopleFace, "localId = \"" + mLocalId + "\"", null) > 0) {
                GalleryForegroundEventHelper.batchNotifyPeoplePetsGroupEvent(IGalleryEventContract.Module.GROUP, IGalleryEventContract.ACTION.UPDATE, Collections.singletonList(mLocalId));
            } else {
                DefaultLogger.fd("SyncGroupInfoFromServer", "SyncGroupInfoFromServer group response update failed, groupServerId is: " + groupServerId);
            }
        } else {
            // Server ids 7 and 9 give serverClusterId in ("7","9"), with embedded double quotes
            // doubled.
            List<String> quotedServerIds = peopleMemberData.getMember().stream().map(peopleItemData -> "\"" + String.valueOf(peopleItemData.getServerId()).replace("\"", "\"\"") + "\"").collect(Collectors.toList());
            String clusterSelection = String.format("serverClusterId in (%s) ", TextUtils.join(",", quotedServerIds));
            // Every member must exist locally as a face cluster, so a count mismatch, including
            // one caused by duplicate member ids, drops the record.
            if (PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter(clusterSelection, null, null, null, null).size() != quotedServerIds.size()) {
                DefaultLogger.fd("SyncGroupInfoFromServer", "SyncGroupInfoFromServer group response serverIds not equals local serverIds, groupServerId is: " + groupServerId);
                return;
            }
            List<GroupInfo.PeopleItem> peopleItems = new ArrayList<>();
            // Members whose local id lookup returns null are left out, so peopleItems can be
            // shorter than the member list.
            peopleMemberData.getMember().forEach((PeopleItemData peopleItemData) -> {
                Long localId = FaceDataManager.queryGroupLocalIdByServerId(peopleItemData.getServerId());
                if (localId != null) {
                    peopleItems.add(new GroupInfo.PeopleItem(localId.toString(), peopleItemData.getServerId()));
                }
            });
            contentValuesForPeopleFace.put("peopleIdJson", GsonUtils.toJson(new GroupInfo.PeopleMember(peopleItems.size(), peopleItems)));
            // A new localId is generated from the current time. Flag 2 keeps the inserted group
            // out of the upload selection in SyncPeopleGroupFromLocal.
            contentValuesForPeopleFace.put("localId", Long.valueOf(PeopleGroupCreateManager.Companion.generateGroupId(System.currentTimeMillis())));
            contentValuesForPeopleFace.put("localFlag", Integer.valueOf(2));
            List twoPeopleGroups = new ArrayList<>();
            List threePeopleGroups = new ArrayList<>();
            // Only two-person (type 1) and three-person (type 2) groups are inserted, and any
            // other size returns before the insert.
            if (peopleItems.size() == 2) {
                contentValuesForPeopleFace.put("type", Integer.valueOf(1));
                twoPeopleGroups.add(new Pair(contentValuesForPeopleFace.getAsString("serverId"),
                        new Pair<>(peopleItems.get(0).getLocalId(), peopleItems.get(1).getLocalId())));
            } else {
                if (peopleItems.size() != 3) {
                    return;
                }
                contentValuesForPeopleFace.put("type", Integer.valueOf(2));
                threePeopleGroups.add(new Pair(contentValuesForPeopleFace.getAsString("serverId"),
                        new Triple<>(peopleItems.get(0).getLocalId(), peopleItems.get(1).getLocalId(), peopleItems.get(2).getLocalId())));
            }
            // After the insert, images are created for whichever list is non-empty, since the
            // other one stays empty.
            SafeDBUtil.safeInsert(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, contentValuesForPeopleFace);
            GroupCreatorHelper.Companion companion = GroupCreatorHelper.Companion;
            companion.createImageInfoFor2People(twoPeopleGroups);
            companion.createImageInfoFor3People(threePeopleGroups);
            // The INSERT event carries the fixed id "1", not the generated localId.
            GalleryForegroundEventHelper.batchNotifyPeoplePetsGroupEvent(IGalleryEventContract.Module.GROUP, IGalleryEventContract.ACTION.INSERT, Collections.singletonList("1"));
        }
    }
}
