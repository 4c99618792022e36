package com.miui.gallery.cloud.peopleface;

import android.content.ContentValues;
import android.text.TextUtils;

import com.miui.gallery.assistant.manager.AlgoProgressManager;

import org.json.JSONObject;

/**
 * Whether the people album is made on the device: faces are found and clustered by the gallery's
 * own face analysis (AlgoProgressManager.isGalleryFaceSupport), not taken from the cloud. Pets are
 * found by the same analysis (faces of type PET); no file gives them a switch of their own.
 */
public class FaceAlbumUtil {

    public static boolean isLocalPeopleIsEnable() {
        return AlgoProgressManager.isGalleryFaceSupport();
    }

    public static boolean isLocalPetEnable() {
        return isLocalPeopleIsEnable();
    }

    /**
     * The row values of a people record of the server (a person "PEOPLE" into the face-cluster table, a group
     * "PEOPLE_GROUP" into the groups table): its id, eTag, name, cover, clientModifyTime and status; a person's
     * relation, a group's members ("groupFeature", the members' JSON) from its contentJson. Fields
     * that the record lacks are left out.
     */
    public static ContentValues getContentValuesForPeopleFace(JSONObject record) {
        ContentValues values = new ContentValues();
        if (record == null) {
            return values;
        }
        boolean isPeople = !TextUtils.equals("PEOPLE_GROUP", record.optString("type"));
        if (record.has("id")) {
            values.put(isPeople ? "serverClusterId" : "serverId", record.optString("id"));
        }
        if (record.has("eTag")) {
            values.put("eTag", record.optLong("eTag"));
        }
        if (record.has("albumName")) {
            values.put(isPeople ? "faceName" : "groupName", record.optString("albumName"));
        }
        if (record.has("clientModifyTime")) {
            values.put("clientModifyTime", record.optLong("clientModifyTime"));
        }
        if (!isPeople && record.has("status")) {
            values.put("serverStatus", record.optString("status"));
        }
        JSONObject cover = parse(record.opt("coverInfo"));
        if (cover != null && !TextUtils.isEmpty(cover.optString("coverId"))) {
            values.put("coverServerId", cover.optString("coverId"));
        }
        JSONObject content = parse(record.opt("contentJson"));
        if (content != null) {
            if (isPeople) {
                JSONObject peopleInfo = parse(content.opt("peopleInfo"));
                JSONObject relation = peopleInfo != null ? parse(peopleInfo.opt("relationShip")) : null;
                if (relation != null) {
                    values.put("relationType", relation.optInt("relationType"));
                    values.put("relationText", relation.optString("relationText"));
                }
            } else if (content.has("groupMember")) {
                values.put("groupFeature", content.optString("groupMember"));
            }
        }
        return values;
    }

    /** A JSON object given as an object or as its text; null for anything else. */
    private static JSONObject parse(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                return new JSONObject((String) value);
            } catch (org.json.JSONException e) {
                return null;
            }
        }
        return null;
    }
}
