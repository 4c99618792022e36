/*
 * Copies the rows of four face and group tables from an older SQLite database, reached through a
 * SupportSQLiteOpenHelper, into the gallery database through GalleryEntityManager. ConvertRustData
 * picks the copy routine by table name. Each routine queries a fixed column list, walks the cursor
 * row by row and builds fresh ContentValues with the null-skipping setLong, setString and setReal
 * helpers. It remaps flag and visibility codes with the three mapping methods and inserts each row
 * at once. Routines share no state, and each closes its own cursor in a finally block; GroupInfo
 * rows whose member JSON fails checkPeopleIdJson are skipped.
 */
package com.miui.gallery.provider.updater;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.cloud.peopleface.bean.PeopleMemberData;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.util.GsonUtils;

import org.json.JSONObject;

public class RustFaceDBUpgradeHelper {
    /**
     * Matches the exact, case-sensitive table name; an unknown name only logs an error and copies
     * nothing, and a null name throws NullPointerException from the string switch.
     */
    public static void ConvertRustData(String oneTableName, SupportSQLiteOpenHelper rustDBHelper) {
        switch (oneTableName) {
            case "FaceClusterInfo":
                FaceClusterInfoUpgrade(rustDBHelper);
                break;
            case "GroupInfo":
                GroupInfoUpgrade(rustDBHelper);
                break;
            case "FaceInfo":
                FaceInfoUpgrade(rustDBHelper);
                break;
            case "GroupImageInfo":
                GroupImageInfoUpgrade(rustDBHelper);
                break;
            default:
                Log.e("RustFaceDBUpgradeHelper", "ConvertRustData: table " + oneTableName + " valid");
        }
    }

    /**
     * Copies every FaceClusterInfo row. It recomputes localFlag and visibilityType from the old
     * flag and visibility columns and builds a peopleContactJsonInfo JSON value from the relation
     * columns.
     */
    public static void FaceClusterInfoUpgrade(SupportSQLiteOpenHelper rustDBHelper) {
        Log.w("RustFaceDBUpgradeHelper", "FaceClusterInfoUpgrade: start convert FaceClusterInfo");
        // The source is only read here; nothing is written back to it.
        SupportSQLiteDatabase rustDataBase = rustDBHelper.getReadableDatabase();
        // The order of names in this array fixes every cursor index used in the loop, so inserting
        // or reordering a column means shifting each index after it.
        Cursor inCursor = rustDataBase.query(
                SupportSQLiteQueryBuilder.builder("FaceClusterInfo")
                        .columns(
                                new String[] {
                                    "clusterId",
                                    "clusterCenter",
                                    "version",
                                    "relationType",
                                    "faceName",
                                    "relationText",
                                    "coverFaceId",
                                    "similarityJson",
                                    "localFlag",
                                    "mergeFlag",
                                    "extras",
                                    "serverClusterId",
                                    "modifyTime",
                                    "visibilityType",
                                    "eTag",
                                    "opSource",
                                    "coverServerId",
                                    "clientModifyTime"
                                })
                        .create());
        try {
        while (inCursor.moveToNext()) {
            ContentValues values = new ContentValues();
            setLong(inCursor, 0, values, "clusterId");
            setString(inCursor, 1, values, "clusterCenter");
            setLong(inCursor, 2, values, "version");
            setLong(inCursor, 3, values, "relationType");
            setString(inCursor, 4, values, "faceName");
            setString(inCursor, 5, values, "relationText");
            setLong(inCursor, 6, values, "coverFaceId");
            setString(inCursor, 7, values, "similarityJson");
            // The old localFlag (index 8) is combined with the old visibilityType (index 13), so
            // flag 0 becomes 1 for a visible row and 0x20 for a hidden one. Unlike the setX
            // helpers, there is no null check on these reads.
            values.put(
                    "localFlag",
                    peopleFlagMapping(inCursor.getInt(8), inCursor.getInt(13) > 0));
            setLong(inCursor, 9, values, "mergeFlag");
            setString(inCursor, 10, values, "extras");
            setString(inCursor, 11, values, "serverClusterId");
            setLong(inCursor, 12, values, "modifyTime");
            // Read again after setString, because setString only fills the ContentValues and
            // returns nothing.
            String serverClusterId = inCursor.getString(11);
            // A cluster counts as cloud-backed only if it has a non-empty server id.
            boolean needCloud = serverClusterId != null && !serverClusterId.isEmpty();
            // The old visibility value is not copied; any positive value counts as visible. For
            // example, visible with a server id gives 4 below, and hidden without one gives 2.
            boolean visible = inCursor.getInt(13) > 0;
            values.put(
                    "visibilityType",
                    peopleVisibilityMapping(visible, needCloud));
            setLong(inCursor, 14, values, "eTag");
            setLong(inCursor, 15, values, "opSource");
            setLong(inCursor, 16, values, "coverServerId");
            setLong(inCursor, 17, values, "clientModifyTime");
            // The relationship JSON is built only when relationType is non-null; otherwise no
            // peopleContactJsonInfo key is set.
            if (!inCursor.isNull(3)) {
                // Turns the numeric relation code into a relation name; a null result means the
                // code has no known name.
                String relationString = PeopleContactInfo.getRelationValue(inCursor.getInt(3));
                try {
                    JSONObject peopleContactJsonInfo = new JSONObject();
                    JSONObject relationInfo = new JSONObject();
                    // A known relation stores the same name as both relation and relation text.
                    if (relationString != null) {
                        relationInfo.put(
                                PeopleContactInfo.JSON_TAG_RELATION, relationString);
                        relationInfo.put(
                                PeopleContactInfo.JSON_TAG_RELATIONTEXT, relationString);
                    } else if (!inCursor.isNull(5)) {
                        // Without a known name, the row's relationText is stored under the
                        // user-defined relation. If relationText is also null, an empty relation
                        // object is still written.
                        String relationText = inCursor.getString(5);
                        relationInfo.put(
                                PeopleContactInfo.JSON_TAG_RELATION,
                                PeopleContactInfo.Relation.userDefine.toString());
                        relationInfo.put(
                                PeopleContactInfo.JSON_TAG_RELATIONTEXT, relationText);
                    }
                    // The relation fields are nested one level down, under the relationship key.
                    peopleContactJsonInfo.put(
                            PeopleContactInfo.JSON_TAG_RELATIONSHIP, relationInfo);
                    values.put(
                            "peopleContactJsonInfo",
                            peopleContactJsonInfo.toString());
                } catch (Exception e) {
                    // A JSON failure only leaves out peopleContactJsonInfo; the row is still
                    // inserted below.
                    Log.e(
                            "RustFaceDBUpgradeHelper",
                            "FaceClusterInfoUpgrade: convert people fail, " + e);
                }
            }
            // Each row is inserted as soon as it is built, one insert per source row.
            GalleryEntityManager.getInstance()
                    .insert("FaceClusterInfo", values, 0);
        }
        } finally {
            // Runs even when an insert throws, so the cursor is released on every path.
            inCursor.close();
        }
        Log.w("RustFaceDBUpgradeHelper", "FaceClusterInfoUpgrade: convert FaceClusterInfo finish");
    }

    /**
     * Copies every FaceInfo row column by column. Only faceFlag changes value, through
     * peopleImageFlagMapping.
     */
    public static void FaceInfoUpgrade(SupportSQLiteOpenHelper rustDBHelper) {
        Log.w("RustFaceDBUpgradeHelper", "FaceInfoUpgrade: start convert FaceInfo");
        SupportSQLiteDatabase rustDataBase = rustDBHelper.getReadableDatabase();
        // The cursor indexes in the loop follow this column order exactly.
        Cursor inCursor = rustDataBase.query(
                SupportSQLiteQueryBuilder.builder("FaceInfo")
                        .columns(new String[] {
                            "faceId",
                            "mediaId",
                            "serverId",
                            "mediaType",
                            "startTime",
                            "endTime",
                            "keyFaceFrame",
                            "keyPoint",
                            "angle",
                            "confidence",
                            "age",
                            "smile",
                            "leftTopX",
                            "leftTopY",
                            "rightBottomX",
                            "rightBottomY",
                            "groupId",
                            "version",
                            "faceFlag",
                            "originGroupId",
                        })
                        .create());
        try {
        while (inCursor.moveToNext()) {
            ContentValues values = new ContentValues();
            setLong(inCursor, 0, values, "faceId");
            setLong(inCursor, 1, values, "mediaId");
            setLong(inCursor, 2, values, "serverId");
            setLong(inCursor, 3, values, "mediaType");
            // Times, confidence and box corners are read as doubles so fractional values survive.
            setReal(inCursor, 4, values, "startTime");
            setReal(inCursor, 5, values, "endTime");
            setLong(inCursor, 6, values, "keyFaceFrame");
            setString(inCursor, 7, values, "keyPoint");
            setString(inCursor, 8, values, "angle");
            setReal(inCursor, 9, values, "confidence");
            setLong(inCursor, 10, values, "age");
            setLong(inCursor, 11, values, "smile");
            setReal(inCursor, 12, values, "leftTopX");
            setReal(inCursor, 13, values, "leftTopY");
            setReal(inCursor, 14, values, "rightBottomX");
            setReal(inCursor, 15, values, "rightBottomY");
            setLong(inCursor, 16, values, "groupId");
            setLong(inCursor, 17, values, "version");
            // For example, old flag 2 becomes 0x10. A flag of 1 and any unlisted value both become
            // 0.
            values.put(
                    "faceFlag",
                    peopleImageFlagMapping(inCursor.getInt(18)));
            // Copied as text; an empty string is dropped and the key left unset.
            setString(inCursor, 19, values, "originGroupId");
            GalleryEntityManager.getInstance().insert("FaceInfo", values, 0);
        }
        } finally {
            inCursor.close();
        }
        Log.w("RustFaceDBUpgradeHelper", "FaceInfoUpgrade: convert FaceInfo finish");
    }

    /**
     * Copies GroupInfo rows whose peopleIdJson passes checkPeopleIdJson and remaps localFlag and
     * visibilityType the same way as for clusters.
     */
    public static void GroupInfoUpgrade(SupportSQLiteOpenHelper rustDBHelper) {
        Log.w("RustFaceDBUpgradeHelper", "GroupInfoUpgrade: start convert GroupInfo");
        SupportSQLiteDatabase rustDataBase = rustDBHelper.getReadableDatabase();
        Cursor inCursor = rustDataBase.query(
                SupportSQLiteQueryBuilder.builder("GroupInfo")
                        .columns(
                                new String[] {
                                    "groupName",
                                    "localId",
                                    "serverId",
                                    "type",
                                    "localFlag",
                                    "visibilityType",
                                    "coverMediaId",
                                    "coverServerId",
                                    "eTag",
                                    "peopleIdJson",
                                    "serverStatus",
                                    "clientModifyTime"
                                })
                        .create());
        try {
        while (inCursor.moveToNext()) {
            ContentValues values = new ContentValues();

            // Validation comes before any copying, so a group with missing or inconsistent member
            // JSON is left out entirely rather than inserted partly.
            if (!checkPeopleIdJson(inCursor.getString(9))) continue;

            setString(inCursor, 0, values, "groupName");
            setString(inCursor, 1, values, "localId");
            setString(inCursor, 2, values, "serverId");
            setLong(inCursor, 3, values, "type");
            // These two columns are read raw and do not go through the setX helpers, because both
            // feed the mappings.
            int groupLocalFlag = inCursor.getInt(4);
            int groupVisible = inCursor.getInt(5);
            // For example, old flag 1 gives 0x80 whether or not the group is visible; only flag 0
            // depends on visibility.
            values.put(
                    "localFlag",
                    peopleFlagMapping(groupLocalFlag, groupVisible > 0));
            String serverId = inCursor.getString(2);
            // The cloud test uses the group's serverId, the same way clusters use serverClusterId.
            boolean groupNeedCloud = (serverId != null && !serverId.isEmpty());
            boolean visible = groupVisible > 0;
            values.put(
                    "visibilityType",
                    peopleVisibilityMapping(visible, groupNeedCloud));
            setString(inCursor, 6, values, "coverMediaId");
            setString(inCursor, 7, values, "coverServerId");
            setString(inCursor, 8, values, "eTag");
            // Copied as-is once validated; the parsed member data itself is not stored.
            setString(inCursor, 9, values, "peopleIdJson");
            setString(inCursor, 10, values, "serverStatus");
            setLong(inCursor, 11, values, "clientModifyTime");
            GalleryEntityManager.getInstance()
                    .insert("GroupInfo", values, 0);
        }
        } finally {
            inCursor.close();
        }
        Log.w("RustFaceDBUpgradeHelper", "GroupInfoUpgrade: convert GroupInfo finish");
    }

    /**
     * Returns true only when the JSON is non-null, parses to PeopleMemberData, has a member list,
     * and the list size equals the stated count. For example, a count of 3 with two members
     * returns false.
     */
    public static boolean checkPeopleIdJson(String peopleIdJson) {
        if (peopleIdJson == null) {
            Log.w(
                    "RustFaceDBUpgradeHelper",
                    "GroupInfoUpgrade: invalid peopleIdJson json is null");
            return false;
        }

        // A null result from the parse is treated as malformed JSON.
        PeopleMemberData memberData =
                GsonUtils.fromJson(peopleIdJson, PeopleMemberData.class);
        if (memberData == null) {
            Log.w(
                    "RustFaceDBUpgradeHelper",
                    "GroupInfoUpgrade: invalid peopleIdJson parse to bean failed");
            return false;
        }

        // The null check is evaluated first, so a missing member list never reaches size().
        if (memberData.getMember() == null
                || memberData.getMember().size() != memberData.getCount()) {
            Log.w(
                    "RustFaceDBUpgradeHelper",
                    "GroupInfoUpgrade: invalid peopleIdJson count not match member len");
            return false;
        }

        return true;
    }

    /**
     * Copies every GroupImageInfo row and remaps only localFlag, through peopleImageFlagMapping.
     */
    public static void GroupImageInfoUpgrade(SupportSQLiteOpenHelper rustDBHelper) {
        Log.w(
                "RustFaceDBUpgradeHelper",
                "GroupImageInfoUpgrade: start convert GroupImageInfo");
        SupportSQLiteDatabase rustDataBase = rustDBHelper.getReadableDatabase();
        Cursor inCursor = rustDataBase.query(
                SupportSQLiteQueryBuilder.builder("GroupImageInfo")
                        .columns(
                                new String[] {
                                    "cloudId",
                                    "mediaId",
                                    "serverGroupId",
                                    "localGroupId",
                                    "localFlag",
                                    "serverTag",
                                    "serverStatus"
                                })
                        .create());
        try {
        while (inCursor.moveToNext()) {
            ContentValues values = new ContentValues();
            setString(inCursor, 0, values, "cloudId");
            setLong(inCursor, 1, values, "mediaId");
            setString(inCursor, 2, values, "serverGroupId");
            setString(inCursor, 3, values, "localGroupId");
            // For example, old flag 4 becomes 0x200, and old flag 1 becomes 0, the same as an
            // unknown value.
            values.put(
                    "localFlag",
                    peopleImageFlagMapping(inCursor.getInt(4)));
            setLong(inCursor, 5, values, "serverTag");
            setLong(inCursor, 6, values, "serverStatus");
            // Inserted per row, like the other tables.
            GalleryEntityManager.getInstance()
                    .insert("GroupImageInfo", values, 0);
        }
        } finally {
            inCursor.close();
        }
        Log.w("RustFaceDBUpgradeHelper", "GroupImageInfoUpgrade: convert GroupImageInfo finish");
    }

    /**
     * A null source value leaves the key out of the ContentValues, so the insert sets no value for
     * that column.
     */
    public static void setLong(Cursor cursor, int index, ContentValues values, String key) {
        if (!cursor.isNull(index)) {
            values.put(key, cursor.getLong(index));
        }
    }

    /**
     * Both null and empty strings are dropped, so an empty text value in the source arrives as an
     * absent key.
     */
    public static void setString(
            Cursor cursor, int index, ContentValues values, String key) {
        if (!cursor.isNull(index)) {
            String value = cursor.getString(index);
            if (value != null && !value.isEmpty()) {
                values.put(key, value);
            }
        }
    }

    /**
     * Same null rule as setLong, but keeps the value as a double.
     */
    public static void setReal(Cursor cursor, int index, ContentValues values, String key) {
        if (!cursor.isNull(index)) {
            values.put(key, cursor.getDouble(index));
        }
    }

    // Maps a local flag of the old database to the flag used by the gallery database.
    public static int peopleFlagMapping(int flag, boolean visible) {
        // -1 is kept, 1 becomes 0x80, 2 stays 2 and 3 becomes 8; any other value becomes 0. Only 0
        // uses the visibility argument.
        switch (flag) {
            case -1:
                return -1;
            case 0:
                if (visible) {
                    return 1;
                } else {
                    return 0x20;
                }
            case 1:
                return 0x80;
            case 2:
                return 2;
            case 3:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Translates old per-image or per-face flags; the result for 1 equals the default, so 1 and
     * unknown codes cannot be told apart afterwards.
     */
    public static int peopleImageFlagMapping(int flag) {
        switch (flag) {
            case 1:
                return 0;
            case 2:
                return 0x10;
            case 3:
                return 8;
            case 4:
                return 0x200;
            default:
                return 0;
        }
    }

    /**
     * Covers all four cases of the two booleans: visible and cloud gives 4, visible only gives 1,
     * hidden and cloud gives 8, and hidden only gives 2, so 0 is never returned.
     */
    public static int peopleVisibilityMapping(boolean visible, boolean needCloud) {
        if (visible) {
            if (needCloud) {
                return 4;
            } else {
                return 1;
            }
        }
        if (needCloud) {
            return 8;
        } else {
            return 2;
        }
    }
}
