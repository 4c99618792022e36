/*
 * Forwards changes to people and pet clusters to an external content provider so that AI search
 * stays in step with the gallery. Each public call checks its strings on the caller's thread, then
 * queues a task on one shared single-thread executor. Updates from every caller therefore run one
 * at a time, in submission order. The task builds a JSON object with handleTypeSpecificParameters
 * and passes it to processFaceSearch, which calls the provider method and logs the returned
 * status. Exceptions inside a task are caught and logged, so one failure does not stop later
 * updates.
 */
package com.miui.gallery.search;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleForAiSearchManager {
    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from creating
     * separate instances.
     */
    public static PeopleForAiSearchManager instance;
    // 单线程执行器，按顺序处理请求
    public static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static final String TAG = "PeopleForAiSearchManager";

    public static synchronized PeopleForAiSearchManager getInstance() {
        if (instance == null) {
            instance = new PeopleForAiSearchManager();
        }
        return instance;
    }

    /**
     * @param isPet whether the cluster is a pet
     * @param type operation type
     * Cetegories:
     *  delete（groupId, peopleName）,
     *  merged (srcGroupId, groupId),
     *  faceRelationType (gd, relationType),
     *  faceAdd（gd,nn）,
     *  rename（gd,nn)
     *  faceIgnore（gd,nn）
     *  faceRecovery（gd,nn）
     *  batchFaceUpdate（gd）
     * @param gd  groupId
     * @param nn  peopleName
     */
    public void setFaceForSearch(final boolean isPet, String type, String gd, String nn) {
        // All three strings must be non-empty for every type, including batchFaceUpdate, which
        // ignores nn. A rejected call is only logged.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(gd) || TextUtils.isEmpty(nn)) {
            DefaultLogger.e(TAG, "check_function_ai_search_param error type:+" + type + " param1:" + gd + " param2:" + nn + " isPet:" + isPet);
            return;
        }
        mExecutor.execute(() -> {
            JSONObject jsonObject = new JSONObject();

            try {
                handleTypeSpecificParameters(type, gd, nn, jsonObject, isPet);
                processFaceSearch(jsonObject);
            } catch (JSONException e) {
                DefaultLogger.e(TAG, "Error building JSON object: " + e.getMessage());
            } catch (Exception e) {
                DefaultLogger.e(TAG, "Error processing face search: " + e.getMessage());
            }
        });
    }

    /**
     * Same as setFaceForSearch, but it also sends the previous name as oldFaceName when on is
     * non-empty; an empty on is simply left out of the JSON.
     */
    public void setFaceForSearchWhenRename(boolean isPet, String type, String gd, String on, String nn) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(gd) || TextUtils.isEmpty(nn)) {
            DefaultLogger.e(TAG, "setFaceForSearchWhenRename error type:+" + type + " gd:" + gd + " nn:" + nn + " ip:" + isPet + ",on:" + on);
            return;
        }
        mExecutor.execute(() -> {
            JSONObject jsonObject = new JSONObject();

            try {
                handleTypeSpecificParameters(type, gd, nn, jsonObject, isPet);
                if (!TextUtils.isEmpty(on)) {
                    jsonObject.put("oldFaceName", on);
                }

                processFaceSearch(jsonObject);
            } catch (JSONException e) {
                DefaultLogger.e(TAG, "Error building JSON object: " + e.getMessage());
            } catch (Exception e) {
                DefaultLogger.e(TAG, "Error processing face search: " + e.getMessage());
            }
        });
    }

    /**
     * Puts type and clusterType for every call, then maps gd and nn onto keys chosen by type.
     * Example: type merged, gd 12, nn 34 and isPet false give {type: merged, clusterType: PEOPLE,
     * srcGroupId: 12, groupId: 34}. An unknown type keeps only the first two keys.
     */
    public final void handleTypeSpecificParameters(String type, String gd, String nn, JSONObject jsonObject, boolean isPet) throws JSONException {
        jsonObject.put("type", type);
        jsonObject.put("clusterType", isPet ? "PET" : "PEOPLE");
        switch (type) {
            case "delete":
            case "faceAdd":
            case "rename":
            case "faceIgnore":
            case "faceRecovery":
                jsonObject.put("groupId", gd);
                jsonObject.put("peopleName", nn);
                break;

            case "merged":
                jsonObject.put("srcGroupId", gd);
                jsonObject.put("groupId", nn);
                break;

            case "faceRelationType":
                jsonObject.put("groupId", gd);
                jsonObject.put("relationType", nn);
                break;

            case "batchFaceUpdate":
                jsonObject.put("content", gd);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the JSON string under the key result, with the app's package name as the argument of
     * ContentResolver.call. Nothing is returned to the original caller, and a null reply is only
     * logged.
     */
    public final void processFaceSearch(JSONObject jsonObject) {
        Uri parse = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider");
        ContentResolver contentResolver = GalleryApp.sGetAndroidContext().getContentResolver();

        if (contentResolver == null) {
            DefaultLogger.e(TAG, "ContentResolver is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("result", jsonObject.toString());

        Bundle result = contentResolver.call(
                parse,
                "method_updatePeopleInfo",
                GalleryApp.sGetAndroidContext().getPackageName(),
                bundle
        );

        if (result != null) {
            DefaultLogger.i(TAG, "check_function_ai_search result:" + result.getString("status"));
        } else {
            DefaultLogger.e(TAG, "check_function_ai_search result is null");
        }
    }
}
