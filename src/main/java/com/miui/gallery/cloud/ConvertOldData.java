/*
 * Moves the gallery's pending cloud rows across a change of sync host, then replays them once
 * cloud has been synced again. checkSyncVersion copies rows with localFlag 8, 6 or 2 into
 * temp_cloud along with the server ids of the group and source image they point to. It then
 * empties cloud and cloudSetting and sets a preference asking for restoration.
 * restoreLocalOperations later asks the server for new ids in batches of ten, rewrites temp_cloud
 * with them, re-links local ids against the synced cloud table, writes the rows back into cloud
 * and empties temp_cloud. The two calls share only temp_cloud and the preferences.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.collect.Lists;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import miui.net.ExtendedAuthToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class ConvertOldData {
    /**
     * Converts only when the configured host is the V2_1 host; for any other host it just records
     * the host the first time. An empty stored URL, or one of V1, V1_1 or V2, runs a full save and
     * clean. A stored V2_1 URL whose clean is not recorded only repeats the clean.
     */
    public static void checkSyncVersion(GalleryDBHelper dbHelper, int oldVersion) {
        if (CloudUtils.HTTPHOST_GALLERY_URL.equals(CloudUtils.HTTPHOST_GALLERY_V2_1)) {
            // A missing or closed database skips everything, including the preference reset below,
            // so nothing is recorded on this call.
            if (dbHelper == null || !dbHelper.isDbOpened()) {
                return;
            }
            // Databases older than version 21 have the conversion preferences reset before the
            // stored URL is read below.
            if (oldVersion < 21) {
                Log.d("ConvertOldData", "old version is :"+oldVersion+", should remove convert old data preferences.");
                PreferenceHelper.sRemoveConvertOldDataPreferences();
            }
            if (TextUtils.isEmpty(PreferenceHelper.getCurrentSyncBaseUrl()) ||
                    PreferenceHelper.getCurrentSyncBaseUrl().equals(CloudUtils.HTTPHOST_GALLERY_V1) ||
                    PreferenceHelper.getCurrentSyncBaseUrl().equals(CloudUtils.HTTPHOST_GALLERY_V1_1) ||
                    PreferenceHelper.getCurrentSyncBaseUrl().equals(CloudUtils.HTTPHOST_GALLERY_V2)) {
                long start = System.currentTimeMillis();
                Log.d("ConvertOldData", "currentSyncBaseUrl is :"+PreferenceHelper.getCurrentSyncBaseUrl()+", convert old data.");
                // The new URL is stored only after saving and cleaning succeed. If either throws,
                // the next call enters this branch again.
                try {
                    saveOldData(dbHelper);
                    cleanOldData(dbHelper);
                    // The restore flag and the new URL are both written before requestSync is
                    // issued, so a sync started here sees them.
                    PreferenceHelper.setShouldRestoreLocalOperationAfterSync(true);
                    PreferenceHelper.setCurrentSyncBaseUrl(CloudUtils.HTTPHOST_GALLERY_URL);

                    // A sync is requested only when an application context is available; the
                    // preferences are already written either way.
                    Context context = GalleryAppImpl.sGetAndroidContext();
                    if (context != null) {
                        GalleryCloudUtils.requestSync(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.d("ConvertOldData", "check sync version finished, cost time: "+(System.currentTimeMillis()-start));
                }
            } else if (PreferenceHelper.getCurrentSyncBaseUrl().equals(CloudUtils.HTTPHOST_GALLERY_V2_1)
                    && !PreferenceHelper.isCleanedOldData()) {
                cleanOldData(dbHelper);
            }
        } else {
            if (TextUtils.isEmpty(PreferenceHelper.getCurrentSyncBaseUrl())) {
                PreferenceHelper.setCurrentSyncBaseUrl(CloudUtils.HTTPHOST_GALLERY_URL);
            }
        }
    }

    /**
     * The restore flag is cleared before any work, so this runs at most once per conversion even
     * if a step throws. In that case the exception is only printed and temp_cloud keeps its rows.
     */
    public static void restoreLocalOperations(Context context, Account xmAccount, ExtendedAuthToken authToken,
                                              GalleryDBHelper dbHelper) {
        long start = System.currentTimeMillis();
        Log.d("ConvertOldData", "restore local operations after sync owner cloud.");
        PreferenceHelper.setShouldRestoreLocalOperationAfterSync(false);
        try {
            ArrayList<Pair<String,String>> idReferences = getRightIdPairs(xmAccount, authToken, dbHelper);
            // The id map is applied only when the server returned at least one pair; otherwise the
            // add-back still runs with the saved ids.
            if (idReferences != null && idReferences.size() > 0) {
                // 用新旧serverId对应关系替换临时表中的旧serverId
                fillRightServerId(idReferences, context, dbHelper);
            }
            // 添加本地修改
            addBackOldData(dbHelper);
            // Only the rows are deleted; the table and its two added columns remain.
            cleanTempCloud(dbHelper);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d("ConvertOldData", "restore local operations finished, cost time: "+(System.currentTimeMillis()-start));
        }
    }

    /**
     * Copies the pending rows of cloud into temp_cloud, adds two text columns and fills them with
     * the serverId of the rows each copy points to through localGroupId and localImageId. Those
     * local _id values lose their meaning once cloud is emptied, so restoration re-links by server
     * id. A copy whose local id matches no cloud row gets NULL from the subquery.
     */
    private static void saveOldData(GalleryDBHelper dbHelper) {
        long start = System.currentTimeMillis();
        // The format yields: CREATE TABLE IF NOT EXISTS temp_cloud AS SELECT * FROM cloud WHERE
        // localFlag = 8 OR localFlag = 6 OR localFlag = 2.
        String sql =  String.format("CREATE TABLE IF NOT EXISTS %s AS SELECT * FROM %s WHERE %s = %d OR %s = %d OR %s = %d",
                "temp_cloud", "cloud",
                "localFlag", 8, "localFlag", 6, "localFlag", 2);
        dbHelper.execSQL(sql);
        sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", "temp_cloud",
                "targetGroupServerId", "text");
        dbHelper.execSQL(sql);
        sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", "temp_cloud",
                "sourceImageServerId", "text");
        dbHelper.execSQL(sql);
        // Correlated subqueries: a temp_cloud row with localGroupId 5 gets the serverId of the
        // cloud row with _id 5 as targetGroupServerId, and sourceImageServerId is found the same
        // way from localImageId. This must run before cleanOldData empties cloud.
        sql = String.format(" UPDATE %s SET %s = (SELECT %s FROM %s WHERE %s.%s = %s.%s), " +
                        " %s = (SELECT %s FROM %s WHERE %s.%s = %s.%s) ",
                "temp_cloud", "targetGroupServerId", "serverId",
                "cloud", "temp_cloud", "localGroupId",
                "cloud", "_id",
                "sourceImageServerId", "serverId", "cloud",
                "temp_cloud", "localImageId", "cloud", "_id");
        dbHelper.execSQL(sql);
        Log.d("ConvertOldData", "save old data finished, cost time: "+(System.currentTimeMillis()-start));
    }

    /**
     * Deletes every row of cloud and cloudSetting; the cleaned flag is written only if both
     * deletes return normally.
     */
    private static void cleanOldData(GalleryDBHelper dbHelper) {
        dbHelper.delete("cloud", null, null);
        dbHelper.delete("cloudSetting", null, null);
        PreferenceHelper.setCleanedOldData(true);
        Log.d("ConvertOldData", "clean old data finished.");
    }

    private static void cleanTempCloud(GalleryDBHelper dbHelper) {
        dbHelper.delete("temp_cloud", null, null);
    }

    /**
     * Gathers distinct ids from four temp_cloud columns and asks the server for their new ids ten
     * at a time. Returns null when temp_cloud holds no such id, otherwise a possibly empty list of
     * (old, new) pairs; a failed batch adds nothing. Example: 23 ids are sent as the slices 0-9,
     * 10-19 and 20-22.
     */
    private static ArrayList<Pair<String,String>> getRightIdPairs(Account xmAccount, ExtendedAuthToken authToken,
                                                                  GalleryDBHelper dbHelper) {
        long start = System.currentTimeMillis();
        ArrayList<Pair<String, String>> idPairs = null;
        // A set, so an id found in several columns or rows is sent only once.
        HashSet<String> oldIdsSet = new HashSet<String>();
        fillOldIdSet(oldIdsSet, dbHelper, "targetGroupServerId");
        fillOldIdSet(oldIdsSet, dbHelper, "sourceImageServerId");
        fillOldIdSet(oldIdsSet, dbHelper, "groupId");
        fillOldIdSet(oldIdsSet, dbHelper, "serverId");
        if (!oldIdsSet.isEmpty()) {
            idPairs = Lists.newArrayList();
            final int OLD_ID_MAX_COUNT_IN_ONE_BATCH = 10;
            ArrayList<String> allOldIds = Lists.newArrayList();
            allOldIds.addAll(oldIdsSet);
            Log.d("ConvertOldData", "getRightIdPairs oldIdsList: "+allOldIds.toString());
            for (int index = 0; index < allOldIds.size(); index+=OLD_ID_MAX_COUNT_IN_ONE_BATCH) {
                // Clamps the last batch to the end of the list, so subList never runs past its
                // size.
                int endIndex = Math.min(allOldIds.size(), index+OLD_ID_MAX_COUNT_IN_ONE_BATCH);
                List<String> ids = allOldIds.subList(index, endIndex);
                ArrayList<Pair<String, String>> serverIdsInOneBatch =
                        getRightIdPairsFromServerInOneBatch(xmAccount, authToken, ids);
                if (serverIdsInOneBatch != null) {
                    idPairs.addAll(serverIdsInOneBatch);
                }
            }
            Log.d("ConvertOldData", "getRightIdPairs idPairs: "+idPairs.toString());
            Log.d("ConvertOldData", "getRightIdPairs finished, cost time: "+(System.currentTimeMillis()-start));
        }
        return idPairs;
    }

    /**
     * Posts the comma-joined ids, encoded with the token's security value, as the ids parameter to
     * /user/<account name>/idmap. It reads data.content as a JSON object keyed by old id. Returns
     * null on a non-Ok result, on an exception (only printed), or when content is empty. Ids
     * missing from content, or mapped to an empty string, are left out.
     */
    private static ArrayList<Pair<String, String>> getRightIdPairsFromServerInOneBatch(Account xmAccount, ExtendedAuthToken authToken,
                                                                                       List<String> oldIdsInOneBatch) {
        String url = String.format(CloudUtils.HTTPHOST_GALLERY_URL+"/user/%s/idmap", xmAccount.name);
        JSONObject result = null;
        JSONObject contentObj = null;
        CheckResult.GallerySyncResult syncResult = CheckResult.GallerySyncResult.Ok;
        ArrayList<NameValuePair> ps = Lists.newArrayList();
        try {
            ps.add(new BasicNameValuePair("ids",
                    NetworkUtils.encodeData(authToken.security, GalleryUtils.concatAll(oldIdsInOneBatch, ","))));
            // Stops early on Ok or on any result other than RetryError; after three RetryError
            // results the else branch below returns null.
            for (int retryTimes = 0; retryTimes < 3; retryTimes++) {
                result = CloudUtils.getFromXiaomi(url, ps, xmAccount, authToken, 0, false);
                syncResult = CheckResult.checkXMResultCode(result, null, null);
                if (syncResult == CheckResult.GallerySyncResult.Ok || syncResult != CheckResult.GallerySyncResult.RetryError) {
                    break;
                }
            }

            if (syncResult == CheckResult.GallerySyncResult.Ok) {
                contentObj = result.getJSONObject("data").getJSONObject("content");
            } else {
                Log.e("ConvertOldData", "get id mapping error:"+result);
                return null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        ArrayList<Pair<String, String>> idPairs = null;
        if (contentObj != null && contentObj.length() > 0) {
            idPairs = Lists.newArrayList();
            for (String oldId : oldIdsInOneBatch) {
                // optString gives an empty string for a missing key, which the isEmpty check then
                // drops.
                String newId = contentObj.optString(oldId);
                if (!TextUtils.isEmpty(newId)) {
                    Pair<String, String> idPair = new Pair<String, String>(oldId, newId);
                    idPairs.add(idPair);
                }
            }
        }
        return idPairs;
    }

    /**
     * Adds each distinct value of the given temp_cloud column that is not NULL and not equal to
     * the bound arguments "0", "1" or "2". The cursor is closed even if reading throws.
     */
    private static void fillOldIdSet(HashSet<String> oldIdsSet, GalleryDBHelper dbHelper, String oldIdName) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(true, "temp_cloud",
                    new String[] { oldIdName },
                    oldIdName+" IS NOT NULL AND "+oldIdName+" != ? AND "+oldIdName+" != ? AND "+oldIdName+" != ? ",
                    new String[]{String.valueOf(0L), String.valueOf(1L), String.valueOf(2L)},
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    oldIdsSet.add(cursor.getString(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewrites the four id columns of temp_cloud from old to new ids. Each pair costs one UPDATE
     * per column, so 3 pairs issue 12 updates.
     */
    private static void fillRightServerId(ArrayList<Pair<String, String>> idPairs, Context context, GalleryDBHelper dbHelper) {
        Log.d("ConvertOldData", "fillRightServerId.");
        fillRightServerId(context, idPairs, "targetGroupServerId", dbHelper);
        fillRightServerId(context, idPairs, "sourceImageServerId", dbHelper);
        fillRightServerId(context, idPairs, "serverId", dbHelper);
        fillRightServerId(context, idPairs, "groupId", dbHelper);
    }

    /**
     * For each pair, rows whose column equals pair.first are set to pair.second, using a fresh
     * ContentValues per pair.
     */
    private static void fillRightServerId(Context context, ArrayList<Pair<String, String>> idPairs,
                                          String columnName, GalleryDBHelper dbHelper) {
        for (Pair<String, String> pair : idPairs) {
            ContentValues values = new ContentValues();
            values.put(columnName, pair.second);
            dbHelper.update("temp_cloud", values, columnName+" = ? ", new String[]{pair.first});
        }
    }

    /**
     * Re-links local references against the newly synced cloud table, then replays the saved
     * operations in a fixed order. Deletes go first, then rows with localFlag 8 and serverType 0,
     * then localFlag 8 and serverType 1, then localFlag 6 and serverType 1. The serverType 0
     * inserts rewrite localGroupId in temp_cloud, and the later inserts copy that value, so they
     * must come first.
     */
    private static void addBackOldData(GalleryDBHelper dbHelper) {
        long start = System.currentTimeMillis();
        Log.d("ConvertOldData", "add back old data.");
        String sql = null;
        // Rows with a source image server id get as localImageId the _id of the cloud row now
        // holding that serverId, or NULL if none does. Rows whose helper column is NULL keep their
        // saved localImageId.
        sql = String.format("UPDATE %s SET %s = (SELECT %s FROM %s WHERE %s.%s = %s.%s) WHERE %s IS NOT NULL",
                "temp_cloud", "localImageId", "_id", "cloud",
                "temp_cloud", "sourceImageServerId",
                "cloud", "serverId", "sourceImageServerId");
        dbHelper.execSQL(sql);

        // As above for groups; localGroupId stays unchanged only where targetGroupServerId is
        // NULL, and addBackCreateGroupData depends on that.
        sql = String.format("UPDATE %s SET %s = (SELECT %s FROM %s WHERE %s.%s = %s.%s) WHERE %s IS NOT NULL",
                "temp_cloud", "localGroupId", "_id", "cloud",
                "temp_cloud", "targetGroupServerId",
                "cloud", "serverId", "targetGroupServerId");
        dbHelper.execSQL(sql);
        addBackDeleteData(dbHelper);
        addBackCreateGroupData(dbHelper);
        addBackCreateImageData(dbHelper);
        addBackCopyImageData(dbHelper);
        Log.d("ConvertOldData", "add back old data finished, cost time: "+(System.currentTimeMillis()-start));
    }

    /**
     * Sets localFlag 2 on each cloud row whose serverId matches a temp_cloud row saved with
     * localFlag 2, using the mapped ids when the server returned them. No rows are inserted here.
     */
    private static void addBackDeleteData(GalleryDBHelper dbHelper) {
        Log.d("ConvertOldData", "add back delete data.");
        String sql = String.format("UPDATE %s SET %s = %s WHERE %s IN (SELECT %s FROM %s WHERE %s = %s)",
                "cloud", "localFlag", 2,
                "serverId", "serverId", "temp_cloud",
                "localFlag", 2);
        dbHelper.execSQL(sql);
    }

    private static void addBackCreateGroupData(GalleryDBHelper dbHelper) {
        ArrayList<ContentValues> cloudsContentValues = getContentValuesFromTempTable(
                dbHelper, 8, 0, null);
        for (ContentValues cloudValues : cloudsContentValues) {
            String oldId = cloudValues.getAsString("_id");
            cloudValues.putNull("_id");
            cloudValues.remove("targetGroupServerId");
            cloudValues.remove("sourceImageServerId");
            // insert returns the new row id; as text it is spliced into the UPDATE below.
            String newId = String.valueOf(dbHelper.insert("cloud", cloudValues));
            // Saved rows still pointing at the old group _id (their group had no server id) are
            // redirected to the new one before images are inserted. '' in the helper column marks
            // them, so a later group whose old _id equals this new one does not match them again.
            String sql = String.format("UPDATE %s SET %s = %s, %s = '' WHERE %s = %s AND %s IS NULL",
                    "temp_cloud", "localGroupId", newId, "targetGroupServerId",
                    "localGroupId", oldId, "targetGroupServerId");
            dbHelper.execSQL(sql);
            Log.d("ConvertOldData", "add back create group data, oldCloudId:"+oldId+", newCloudId:"+newId);
        }
    }

    /**
     * Inserts each row with localFlag 8 and serverType 1 under a new _id. Its localGroupId has
     * already been redirected, either by the group step or by the server-id relink.
     */
    private static void addBackCreateImageData(GalleryDBHelper dbHelper) {
        ArrayList<ContentValues> cloudsContentValues = getContentValuesFromTempTable(
                dbHelper, 8, 1, null);
        for (ContentValues cloudValues : cloudsContentValues) {
            String oldId = cloudValues.getAsString("_id");
            cloudValues.putNull("_id");
            cloudValues.remove("targetGroupServerId");
            cloudValues.remove("sourceImageServerId");
            String newId = String.valueOf(dbHelper.insert("cloud", cloudValues));
            Log.d("ConvertOldData", "add back create image data, newCloudId:"+newId);
        }
    }

    /**
     * Inserts rows with localFlag 6 and serverType 1 in ascending old _id order. After each
     * insert, each later row whose localImageId equals the inserted row's old _id is pointed at
     * the new _id and tagged. Example: rows 7 and 9, where row 9 has localImageId 7. Inserting row
     * 7 as 120 gives row 9 localImageId 120.
     */
    private static void addBackCopyImageData(GalleryDBHelper dbHelper) {
        ArrayList<ContentValues> cloudsContentValues = getContentValuesFromTempTable(
                dbHelper, 6, 1, null);
        for (int i = 0; i < cloudsContentValues.size(); ++i) {
            ContentValues cloudValues = cloudsContentValues.get(i);
            String oldId = cloudValues.getAsString("_id");
            cloudValues.putNull("_id");
            cloudValues.remove("targetGroupServerId");
            cloudValues.remove("sourceImageServerId");
            // Drops the in-memory tag so it never reaches cloud as a column.
            cloudValues.remove("tempValue_isCompared");
            String newId = String.valueOf(dbHelper.insert("cloud", cloudValues));

            // Only later rows are scanned, and a tagged row is skipped, so each row is re-pointed
            // at most once.
            for (int compareIndex = i+1; compareIndex < cloudsContentValues.size(); ++compareIndex) {
                ContentValues compareCloudValues = cloudsContentValues.get(compareIndex);
                if (!compareCloudValues.containsKey("tempValue_isCompared")) {
                    String compareImageId = compareCloudValues.getAsString("localImageId");
                    if (TextUtils.equals(oldId, compareImageId)) {
                        compareCloudValues.put("localImageId", newId);
                        compareCloudValues.put("tempValue_isCompared", true);
                    }
                }
            }
            Log.d("ConvertOldData", "add back copy server image data, oldCloudId:"+oldId+", newCloudId:"+newId);
        }
    }

    /**
     * Reads distinct temp_cloud rows with the given localFlag and serverType, ordered by _id, as
     * ContentValues. additionSelection is appended straight after the serverType clause, so it
     * must begin with its own connective such as AND; each caller in this class passes null.
     * Returns null only when the query gives no cursor.
     */
    private static ArrayList<ContentValues> getContentValuesFromTempTable(
            GalleryDBHelper dbHelper, int localFlag, int serverType, String additionSelection) {
        ArrayList<ContentValues> cloudsContentValues = null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(
                    true,
                    "temp_cloud",
                    new String[]{ "*" },
                    "localFlag = ? AND serverType = ? "
                            + (TextUtils.isEmpty(additionSelection) ? "" : additionSelection),
                    new String[] { String.valueOf(localFlag), String.valueOf(serverType) },
                    null, null, "_id", null);
            if (cursor != null) {
                cloudsContentValues = Lists.newArrayList();
                while (cursor.moveToNext()) {
                    cloudsContentValues.add(GalleryUtils.getContentValuesByCursor(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudsContentValues;
    }
}
