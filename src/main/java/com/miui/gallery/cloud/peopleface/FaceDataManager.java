package com.miui.gallery.cloud.peopleface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.xiaomi.facecluster.FaceCluster;
import com.miui.gallery.cloud.peopleface.bean.PeopleFace;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.deprecated.PeopleFaceColumns;
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData;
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
    /**
     * As {@link #removeGroupIfNeed(GroupInfo, boolean)}; with {@code removeImages} the images still
     * kept under the removed group (those that a merge left behind) are removed with it.
     */
    public static boolean removeGroupIfNeed(GroupInfo groupInfo, boolean force, boolean removeImages) {
        boolean removed = removeGroupIfNeed(groupInfo, force);
        if (removed && removeImages) {
            ContentValues values = new ContentValues();
            values.put("localFlag", LOCAL_FLAG_REMOVED);
            GalleryEntityManager.getInstance().update(GroupImageInfo.class, values, "localGroupId = ?",
                    new String[]{groupInfo.getMLocalId()});
        }
        return removed;
    }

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
    /** As safeUpdateFace: the face rows that match the selection take the values. */
    public static int safeUpdateFaceInfo(ContentValues values, String selection, String[] selectionArgs) {
        return safeUpdateFace(values, selection, selectionArgs);
    }

    public static int safeUpdateFace(ContentValues values, String selection, String[] selectionArgs) {
        return SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, values,
                selection, selectionArgs);
    }

    /** Whether the group is on the server already (it has a server id): a change to it is then to be synced. */
    public static boolean groupIsServer(GroupInfo group) {
        return group != null && !TextUtils.isEmpty(group.getMGroupServerId());
    }

    /** The server id of the media row (the cloud table's serverId); null for a media that has none. */
    public static String queryImageServerIdByMediaId(long mediaId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                new String[]{"serverId"}, "_id = ?", new String[]{String.valueOf(mediaId)}, null,
                cursor -> cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
    }

    /** The server id of the person whose cluster id is localId; null when the person has none. */
    public static String queryGroupServerIdByLocalId(String localId) {
        List<FaceClusterInfo> clusters = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "clusterId = ?", new String[]{localId});
        return clusters == null || clusters.isEmpty() ? null : clusters.get(0).getServerClusterId();
    }

    /** The media id of the face with the face id; 0 when there is no such face. */
    public static long queryFaceMediaIdByFaceId(String faceId) {
        List<FaceInfo> faces = GalleryEntityManager.getInstance().query(FaceInfo.class, "faceId = ?",
                new String[]{faceId});
        return faces == null || faces.isEmpty() ? 0 : faces.get(0).getMediaId();
    }

    /** The server's tag (eTag) of the group with the local id; "" when it has none. */
    public static String queryGroupServerTagByLocalId(String localId) {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = ?",
                new String[]{localId});
        String tag = groups == null || groups.isEmpty() ? null : groups.get(0).getMServerTag();
        return tag == null ? "" : tag;
    }

    /** The server's tag (eTag) of the person whose cluster id is the local id; "" when the person has none. */
    public static String queryClusterServerTagByLocalId(String localId) {
        List<FaceClusterInfo> clusters = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "clusterId = ?", new String[]{localId});
        return clusters == null || clusters.isEmpty() || clusters.get(0).getETag() == 0 ? ""
                : String.valueOf(clusters.get(0).getETag());
    }

    /** Groups that still show: not removed (8) or being removed (32), not hidden (visibility 2 or 8). */
    public static final String VISIBLE_GROUP = "localFlag != 32 AND localFlag != 8 AND (visibilityType != 2 AND visibilityType != 8)";

    /**
     * The people group that the featured page shows first: the one changed last among the groups that
     * still show; null when there is none.
     */
    public static GroupInfo queryPeopleGroupFeatureData() {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, VISIBLE_GROUP, null,
                "clientModifyTime DESC, _id DESC", "1");
        return groups == null || groups.isEmpty() ? null : groups.get(0);
    }

    /** The people alone (no pets), up to peopleLimit, from the first. */
    public static List<PeopleAndPetsItemData> queryPeopleFeatureData(int peopleLimit) {
        return queryPeopleFeatureData(peopleLimit, 0, 0, false);
    }

    /**
     * The people (up to peopleLimit, skipping offset) and then the pets (up to petLimit) that the
     * featured page shows: clusters that are not removed or ignored (visibility 2) and still have a
     * valid face, named ones first, then by their number of faces. Each item carries its cluster id
     * (as group id and local id), server id, name, the media of its cover face and the face's region.
     * No file tells what a first use of the feature changes in the list, so isFirstUseFeature changes
     * nothing here.
     */
    public static List<PeopleAndPetsItemData> queryPeopleFeatureData(int peopleLimit, int petLimit, int offset,
            boolean isFirstUseFeature) {
        List<PeopleAndPetsItemData> result = new ArrayList<>();
        result.addAll(queryClusterFeatureData(false, peopleLimit, offset));
        result.addAll(queryClusterFeatureData(true, petLimit, 0));
        return result;
    }

    private static List<PeopleAndPetsItemData> queryClusterFeatureData(boolean isPet, int limit, int offset) {
        List<PeopleAndPetsItemData> items = new ArrayList<>();
        if (limit <= 0) {
            return items;
        }
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        String clusterTable = manager.getTableName(FaceClusterInfo.class);
        String faceTable = manager.getTableName(FaceInfo.class);
        String sql = "SELECT c.clusterId, c.serverClusterId, c.faceName, f.mediaId,"
                + " f.leftTopX, f.leftTopY, f.rightBottomX, f.rightBottomY,"
                + " (SELECT COUNT(*) FROM " + faceTable + " WHERE groupId = c.clusterId AND " + VALID_FACE + ") AS faceCount"
                + " FROM " + clusterTable + " AS c LEFT JOIN " + faceTable + " AS f ON f.faceId = c.coverFaceId"
                + " WHERE (c.localFlag IS NULL OR c.localFlag != ?) AND (c.visibilityType IS NULL OR c.visibilityType != 2)"
                + (isPet ? " AND c.clusterType = 'PET'" : " AND (c.clusterType IS NULL OR c.clusterType != 'PET')")
                + " AND faceCount > 0"
                + " ORDER BY (c.faceName IS NULL OR c.faceName = ''), faceCount DESC, c.clusterId"
                + " LIMIT ? OFFSET ?";
        try (Cursor cursor = manager.rawQueryWithArgs(sql, new Object[]{LOCAL_FLAG_REMOVED, limit, Math.max(offset, 0)})) {
            if (cursor == null) {
                return items;
            }
            while (cursor.moveToNext()) {
                String clusterId = cursor.getString(0);
                FaceRegionRectF region = cursor.isNull(4) ? null : new FaceRegionRectF(cursor.getFloat(4),
                        cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7));
                PeopleAndPetsItemData item = new PeopleAndPetsItemData(clusterId, cursor.getString(1),
                        cursor.isNull(3) ? 0L : cursor.getLong(3), region, cursor.getLong(0));
                item.setTitle(cursor.isNull(2) ? "" : cursor.getString(2));
                item.setPet(isPet);
                items.add(item);
            }
        }
        return items;
    }

    /** The faces of the cloud's person (peopleFace rows whose groupId is the person's server id). */
    public static List<PeopleFace> queryPeopleFaceByServerId(String peopleServerId) {
        List<PeopleFace> faces = new ArrayList<>();
        if (TextUtils.isEmpty(peopleServerId)) {
            return faces;
        }
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT * FROM peopleFace WHERE groupId = ? AND (localFlag IS NULL OR localFlag != ?)",
                new Object[]{peopleServerId, LOCAL_FLAG_REMOVED})) {
            while (cursor != null && cursor.moveToNext()) {
                faces.add(new PeopleFace(cursor));
            }
        }
        return faces;
    }

    /** The faces of a local person (FaceInfo rows of the cluster) that still count. */
    public static List<FaceInfo> getFaceInfoListGroupId(Context context, String groupId) {
        List<FaceInfo> faces = GalleryEntityManager.getInstance().query(FaceInfo.class,
                "groupId = ? AND " + VALID_FACE, new String[]{groupId});
        return faces == null ? new ArrayList<>() : faces;
    }

    /**
     * The image server id of each cloud face (faceToImages), keyed by the face's server id; the
     * faces are given as a comma separated list of quoted server ids ("a","b").
     */
    public static Map<String, String> getPeopleImageServerId(String quotedFaceServerIds) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(quotedFaceServerIds)) {
            return result;
        }
        String[] ids = quotedFaceServerIds.split(",");
        StringBuilder placeholders = new StringBuilder();
        Object[] args = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            args[i] = ids[i].trim().replace("\"", "");
        }
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT faceId, imageServerId FROM faceToImages WHERE faceId IN (" + placeholders + ")", args)) {
            while (cursor != null && cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return result;
    }

    /**
     * The cluster centre of two people merged into one: the sub-cluster nodes of both centres; empty
     * when neither person has a centre.
     */
    public static FaceCluster.FaceSubClusterNode[] getMergeClusterCenter(String fromClusterId, String toClusterId) {
        List<FaceCluster.FaceSubClusterNode> nodes = new ArrayList<>();
        for (String clusterId : new String[]{toClusterId, fromClusterId}) {
            List<FaceClusterInfo> clusters = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                    "clusterId = ?", new String[]{clusterId});
            if (clusters != null && !clusters.isEmpty() && clusters.get(0).getClusterCenter() != null) {
                nodes.addAll(java.util.Arrays.asList(clusters.get(0).getClusterCenter()));
            }
        }
        return nodes.toArray(new FaceCluster.FaceSubClusterNode[0]);
    }

    /** Moves every face of one person to another; returns the faces moved. */
    public static int moveFaceChildrenToAnotherGroup(String fromGroupId, String toGroupId) {
        ContentValues values = new ContentValues();
        values.put("groupId", toGroupId);
        return GalleryEntityManager.getInstance().update(FaceInfo.class, values, "groupId = ?", new String[]{fromGroupId});
    }

    /** Updates the people groups that the selection names (GroupInfo); returns the rows changed. */
    public static int safeUpdateGroupInfo(ContentValues values, String selection, String[] selectionArgs) {
        return GalleryEntityManager.getInstance().update(GroupInfo.class, values, selection, selectionArgs);
    }

    /**
     * Hides the people with the given row ids from the people album (visibilityType
     * SHOULD_INVISIBLE, 2); true when one was hidden.
     */
    public static boolean safeIgnorePeopleByIds(List<Long> peopleIds) {
        if (peopleIds == null || peopleIds.isEmpty()) {
            return false;
        }
        int updated = 0;
        for (Long id : peopleIds) {
            if (id == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("visibilityType", PeopleFaceColumns.PeopleVisibilityType.SHOULD_INVISIBLE);
            updated += GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "_id = ?",
                    new String[]{String.valueOf(id)});
        }
        return updated > 0;
    }

    /** The name of the person with the given cluster id; null when it has none. */
    public static String queryClusterFaceNameByLocalId(String clusterId) {
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceClusterInfo.class, new String[]{"faceName"},
                "clusterId = ?", new String[]{clusterId}, null, null, null, "1")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The server ids of the cloud's people (peopleFace rows of type PEOPLE that are not removed). */
    public static List<String> queryAllPeople() {
        List<String> serverIds = new ArrayList<>();
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT serverId FROM peopleFace WHERE type = ? AND serverId IS NOT NULL AND (localFlag IS NULL OR localFlag != ?)",
                new Object[]{"PEOPLE", LOCAL_FLAG_REMOVED})) {
            while (cursor != null && cursor.moveToNext()) {
                serverIds.add(cursor.getString(0));
            }
        }
        return serverIds;
    }

    /** The cloud's person (the peopleFace row) with the given server id; null when there is none. */
    public static PeopleFace queryPeopleByServerId(String serverId) {
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT * FROM peopleFace WHERE serverId = ? LIMIT 1", new Object[]{serverId})) {
            return cursor != null && cursor.moveToFirst() ? new PeopleFace(cursor) : null;
        }
    }

    /** The cluster ids of the local people that are not removed. */
    public static List<String> queryAllClusterIds(Context context) {
        List<String> clusterIds = new ArrayList<>();
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceClusterInfo.class, new String[]{"clusterId"},
                "localFlag IS NULL OR localFlag != ?", new String[]{String.valueOf(LOCAL_FLAG_REMOVED)}, null, null,
                "clusterId", null)) {
            while (cursor != null && cursor.moveToNext()) {
                clusterIds.add(cursor.getString(0));
            }
        }
        return clusterIds;
    }

    /** The media ids (the cloud table's _id) of the faces of a local person that still count. */
    public static List<String> getFaceInfoByGroupId(Context context, String groupId) {
        List<String> mediaIds = new ArrayList<>();
        for (FaceInfo face : getFaceInfoListGroupId(context, groupId)) {
            mediaIds.add(String.valueOf(face.getMediaId()));
        }
        return mediaIds;
    }

    /** The faces that still count of the local people with the given name. */
    public static List<FaceInfo> getFaceInfoListByName(String faceName) {
        List<FaceInfo> faces = new ArrayList<>();
        if (TextUtils.isEmpty(faceName)) {
            return faces;
        }
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceClusterInfo.class, new String[]{"clusterId"},
                "faceName = ? AND (localFlag IS NULL OR localFlag != ?)",
                new String[]{faceName, String.valueOf(LOCAL_FLAG_REMOVED)}, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                faces.addAll(getFaceInfoListGroupId(null, cursor.getString(0)));
            }
        }
        return faces;
    }

    /** The person or pet whose faces carry this group id (its cluster id); null when there is none. */
    public static FaceClusterInfo getFaceClusterGroupById(Context context, long groupId) {
        return GalleryEntityManager.getInstance().find(FaceClusterInfo.class, "clusterId = ?",
                new String[]{String.valueOf(groupId)});
    }

    /** The row id of the local person with the given cluster id; 0 when there is none. */
    public static long queryPeopleLocalIdByGroupId(String clusterId) {
        FaceClusterInfo person = clusterId == null ? null
                : GalleryEntityManager.getInstance().find(FaceClusterInfo.class, "clusterId = ?", new String[]{clusterId});
        return person == null ? 0 : person.getRowId();
    }

    /** The row id of the people group with the given local id; 0 when there is none. */
    public static long queryGroupLocalIdByGroupId(String groupId) {
        GroupInfo group = groupId == null ? null
                : GalleryEntityManager.getInstance().find(GroupInfo.class, "localId = ?", new String[]{groupId});
        return group == null ? 0 : group.getRowId();
    }

    private static int count(Class<? extends com.miui.gallery.dao.base.Entity> cls, String selection, String arg) {
        try (Cursor cursor = GalleryEntityManager.getInstance().rawQuery(cls, new String[]{"COUNT(*)"}, selection,
                new String[]{arg}, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The content uri of the people (face clusters) that the people sync writes. */
    public static final android.net.Uri PEOPLE_FACE_URI = GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI;

    /** The server id of the person whose cluster id is localId; null when the person has none. */
    public static String queryClusterServerIdByLocalId(String localId) {
        return queryGroupServerIdByLocalId(localId);
    }

    /** The local cluster id of the person with the server id; null when no person has it. */
    public static Long queryGroupLocalIdByServerId(String serverId) {
        List<FaceClusterInfo> clusters = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "serverClusterId = ?", new String[]{serverId});
        return clusters == null || clusters.isEmpty() ? null : clusters.get(0).getClusterId();
    }

    /** The media row (cloud _id) of the server id; 0 when there is none. */
    public static long queryImageMediaIdByServerId(String serverId) {
        Long id = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                new String[]{"_id"}, "serverId = ?", new String[]{serverId}, null,
                cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L);
        return id == null ? 0 : id;
    }

    /** The person's clientModifyTime (cluster id localId); 0 when there is no such person. */
    public static long queryClusterClientModifyTimeByLocalId(String localId) {
        List<FaceClusterInfo> clusters = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "clusterId = ?", new String[]{localId});
        return clusters == null || clusters.isEmpty() ? 0 : clusters.get(0).getClientModifyTime();
    }

    /** The group's clientModifyTime; 0 when there is no such group. */
    public static long queryGroupClientModifyTimeByLocalId(String localId) {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = ?",
                new String[]{localId});
        return groups == null || groups.isEmpty() ? 0 : groups.get(0).getMClientModifyTime();
    }

    /**
     * Whether the server's answer may be written over the person: its eTag is not older than the local one
     * (a person without a local eTag takes any answer).
     */
    public static boolean checkPeopleETagByLocalId(org.json.JSONObject record,
            com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem item) {
        return isNotOlder(record, queryClusterServerTagByLocalId(item.getAlbumLocalId()));
    }

    /** As checkPeopleETagByLocalId, for a people group. */
    public static boolean checkGroupETagByLocalId(org.json.JSONObject record,
            com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem item) {
        return isNotOlder(record, queryGroupServerTagByLocalId(item.getAlbumLocalId()));
    }

    private static boolean isNotOlder(org.json.JSONObject record, String localTag) {
        if (TextUtils.isEmpty(localTag)) {
            return true;
        }
        try {
            return record.optLong("eTag") >= Long.parseLong(localTag);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The local face id of the person's face on the media with the server id (the person's cover as the server
     * names it); null when the person has no face there.
     */
    public static String generateClusterFaceId(String clusterLocalId, String mediaServerId) {
        long mediaId = queryImageMediaIdByServerId(mediaServerId);
        List<FaceInfo> faces = GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId = ? AND mediaId = ?",
                new String[]{clusterLocalId, String.valueOf(mediaId)});
        return faces == null || faces.isEmpty() ? null : String.valueOf(faces.get(0).getFaceId());
    }

    /** Puts the local cover face id of the person (clusterId) for the server's cover into the values. */
    public static void getContentValuesForPeopleFaceId(ContentValues values, long clusterId) {
        if (values.containsKey("coverServerId")) {
            String coverFaceId = generateClusterFaceId(String.valueOf(clusterId), values.getAsString("coverServerId"));
            if (coverFaceId != null) {
                values.put("coverFaceId", coverFaceId);
            }
        }
    }
}
