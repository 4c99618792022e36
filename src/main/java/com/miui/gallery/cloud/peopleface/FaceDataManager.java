package com.miui.gallery.cloud.peopleface;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people album's data on the gallery's databases: faces (FaceInfo) and the people they are
 * clustered into (FaceClusterInfo), the people groups (GroupInfo) and their images
 * (GroupImageInfo), and the media rows of the cloud table that they point at. A face with
 * faceFlag 4, 8 or 512 no longer counts; a person, a group or a group image with localFlag 8 is
 * removed.
 */
public class FaceDataManager {
    private static final String TAG = "FaceDataManager";

    /** Faces that still count. */
    static final String VALID_FACE = "((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512) OR (faceFlag IS NULL))";
    /** Group images that still count. */
    static final String VALID_GROUP_IMAGE = "(localFlag != 4 AND localFlag != 8)";
    /** The localFlag of a removed person, group or group image. */
    public static final int LOCAL_FLAG_REMOVED = 8;

    /**
     * Removes each person that has no valid face left: its FaceClusterInfo row gets localFlag 8.
     * A person that still has a face stays.
     */
    public static void removeAllPeopleIfNeed(Collection<FaceClusterInfo> clusterInfos) {
        if (clusterInfos == null) {
            return;
        }
        for (FaceClusterInfo clusterInfo : clusterInfos) {
            if (clusterInfo == null) {
                continue;
            }
            String clusterId = String.valueOf(clusterInfo.getClusterId());
            if (count(FaceInfo.class, "groupId = ? AND " + VALID_FACE, clusterId) > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("localFlag", LOCAL_FLAG_REMOVED);
            int updated = GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "clusterId = ?",
                    new String[]{clusterId});
            DefaultLogger.i(TAG, "removeAllPeopleIfNeed: person %s has no face left, removed %d", clusterId, updated);
        }
    }

    /**
     * Removes each group that has no valid image left: its GroupInfo row gets localFlag 8.
     */
    public static void removeAllGroupIfNeed(Collection<GroupInfo> groupInfos) {
        if (groupInfos == null) {
            return;
        }
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo != null) {
                removeGroupIfNeed(groupInfo, false);
            }
        }
    }

    /**
     * Removes the group (localFlag 8) when it has no valid image left, or at once when force is set
     * (a group merged into another or broken up).
     */
    public static boolean removeGroupIfNeed(GroupInfo groupInfo, boolean force) {
        String localId = groupInfo.getMLocalId();
        if (localId == null) {
            return false;
        }
        if (!force && count(GroupImageInfo.class, "localGroupId = ? AND " + VALID_GROUP_IMAGE, localId) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("localFlag", LOCAL_FLAG_REMOVED);
        int updated = GalleryEntityManager.getInstance().update(GroupInfo.class, values, "localId = ?",
                new String[]{localId});
        DefaultLogger.i(TAG, "removeGroupIfNeed: group %s removed %d", localId, updated);
        return updated > 0;
    }

    /**
     * The local media ids (cloud _id) of the given server ids, keyed by server id; a server id
     * without a media row is not in the map.
     */
    public static Map<Long, Long> queryCloudIdByServerId(List<Long> serverIds) {
        Map<Long, Long> result = new HashMap<>();
        if (serverIds == null || serverIds.isEmpty()) {
            return result;
        }
        List<String> args = new ArrayList<>(serverIds.size());
        StringBuilder placeholders = new StringBuilder();
        for (Long serverId : serverIds) {
            if (serverId == null) {
                continue;
            }
            placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(serverId));
        }
        if (args.isEmpty()) {
            return result;
        }
        try (Cursor cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                new String[]{"serverId", "_id"}, "serverId IN (" + placeholders + ")", args.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    result.put(cursor.getLong(0), cursor.getLong(1));
                }
            }
        }
        return result;
    }

    /** Updates the faces that the selection names through the main provider; returns the rows changed. */
    public static int safeUpdateFace(ContentValues values, String selection, String[] selectionArgs) {
        return SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, values,
                selection, selectionArgs);
    }

    private static int count(Class<? extends com.miui.gallery.dao.base.Entity> cls, String selection, String arg) {
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(cls, new String[]{"COUNT(*)"}, selection,
                new String[]{arg}, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
