package com.miui.gallery.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The face and people queries. Smallest version: the count queries that the featured page's
 * tracking runs over the face tables (FaceClusterInfo, FaceInfo, GroupInfo, ...).
 */
public class FaceManager {
    /** A person (FaceClusterInfo row) that the user did not ignore (visibilityType 2 is an ignored person). */
    public static final String NOT_IGNORE_FACE_CONDITION = "(visibilityType IS NULL OR visibilityType != 2)";

    /**
     * Runs a "SELECT COUNT(*) ..." query and answers its first column; 0 when the query fails (no
     * such table yet) or gives no row.
     */
    public static int getTrackNum(String sql) {
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(sql);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The local id of the baby album made for this person (an album whose extra names the person's id and holds
     * its baby info); -1 when the person has none.
     */
    public static long queryBabyAlbumByPeopleId(String peopleId) {
        if (TextUtils.isEmpty(peopleId)) {
            return -1;
        }
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"_id"},
                "json_valid(extra) AND json_extract(extra, '$.peopleId') = ?"
                        + " AND json_extract(extra, '$.babyInfoJson') IS NOT NULL",
                new String[]{peopleId}, null, null, null, "1")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Marks the people (face clusters by the person's server id, the peopleId that a baby album's extra names)
     * as having a baby album or not: the cluster's extras JSON holds "babyAlbum" 1 or 0 (this build's place for
     * the mark: no file shows another). The count of clusters changed; 0 when the list is empty or the update
     * fails.
     */
    public static int safeUpdateBabyAlbumFlagByGroupId(List<Long> groupIds, boolean isBabyAlbum) {
        if (groupIds == null || groupIds.isEmpty()) {
            return 0;
        }
        int count = 0;
        try {
            for (Long groupId : groupIds) {
                if (groupId == null) {
                    continue;
                }
                String[] args = {String.valueOf(groupId)};
                FaceClusterInfo cluster = GalleryEntityManager.getInstance().find(FaceClusterInfo.class,
                        "serverClusterId = ?", args);
                if (cluster == null) {
                    continue;
                }
                JSONObject extras;
                try {
                    extras = TextUtils.isEmpty(cluster.mExtras) ? new JSONObject() : new JSONObject(cluster.mExtras);
                } catch (JSONException e) {
                    extras = new JSONObject();
                }
                extras.put("babyAlbum", isBabyAlbum ? 1 : 0);
                ContentValues values = new ContentValues();
                values.put("extras", extras.toString());
                count += GalleryEntityManager.getInstance().update(FaceClusterInfo.class, values, "serverClusterId = ?",
                        args);
            }
        } catch (Exception e) {
            DefaultLogger.e("FaceManager", "update baby album flag failed: %s", e.getMessage());
        }
        return count;
    }

    /** The time (mixedDateTime) of the oldest media that shows a face of the person; 0 when there is none. */
    public static long queryTimeOfOldestImagesOfOnePerson(String clusterId) {
        Set<String> mediaIds = new LinkedHashSet<>();
        for (FaceInfo face : FaceDataManager.getFaceInfoListGroupId(GalleryApp.sGetAndroidContext(), clusterId)) {
            mediaIds.add(String.valueOf(face.getMediaId()));
        }
        if (mediaIds.isEmpty()) {
            return 0;
        }
        // The ids go in batches of 500, under the database's limit on bound values.
        List<String> ids = new ArrayList<>(mediaIds);
        long oldest = 0;
        for (int from = 0; from < ids.size(); from += 500) {
            List<String> batch = ids.subList(from, Math.min(from + 500, ids.size()));
            String where = "_id IN (" + TextUtils.join(",", Collections.nCopies(batch.size(), "?"))
                    + ") AND mixedDateTime > 0";
            Long time = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                    new String[]{"MIN(mixedDateTime)"}, where, batch.toArray(new String[0]), null,
                    cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L);
            if (time != null && time > 0 && (oldest == 0 || time < oldest)) {
                oldest = time;
            }
        }
        return oldest;
    }

    /**
     * The file of the person's cover face (the cluster's cover face, else its first face): the media's thumbnail,
     * else its original; region[0] gets the face's rectangle in it. Null when the person has no face on the
     * device.
     */
    public static String queryCoverImageOfPeople(long clusterId, FaceRegionRectF[] region) {
        List<FaceInfo> faces = FaceDataManager.getFaceInfoListGroupId(GalleryApp.sGetAndroidContext(),
                String.valueOf(clusterId));
        if (faces.isEmpty()) {
            return null;
        }
        FaceInfo cover = faces.get(0);
        FaceClusterInfo cluster = GalleryEntityManager.getInstance().find(FaceClusterInfo.class, "clusterId = ?",
                new String[]{String.valueOf(clusterId)});
        if (cluster != null) {
            for (FaceInfo face : faces) {
                if (face.getFaceId() == cluster.mCoverFaceId) {
                    cover = face;
                    break;
                }
            }
        }
        final FaceInfo coverFace = cover;
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                new String[]{"thumbnailFile", "localFile", "exifOrientation"}, "_id = ?",
                new String[]{String.valueOf(coverFace.getMediaId())}, null, cursor -> {
                    if (cursor == null || !cursor.moveToFirst()) {
                        return null;
                    }
                    String path = TextUtils.isEmpty(cursor.getString(0)) ? cursor.getString(1) : cursor.getString(0);
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }
                    if (region != null && region.length > 0) {
                        region[0] = new FaceRegionRectF(coverFace.getLeftTopX(), coverFace.getLeftTopY(),
                                coverFace.getRightBottomX(), coverFace.getRightBottomY(), cursor.getInt(2));
                    }
                    return path;
                });
    }

    /**
     * The people (not pets) for the media editor, most faces first: one row a person with its cover face (groupId,
     * faceId, mediaId, the face's box and angle, the face's serverId) and its number of faces (faceCount).
     */
    public static String buildFaceClusterInfoQueryForMiEditor() {
        return "SELECT groupId, faceId, mediaId, leftTopX, leftTopY, rightBottomX, rightBottomY, angle, faceCount,"
                + " serverId FROM " + GalleryProvider.PEOPLE_TABLE
                + " WHERE clusterType IS NULL OR clusterType != 'PET' ORDER BY faceCount DESC, _id";
    }

    /**
     * The faces whose change waits for the people sync (faceFlag 1 added, 4/8 removed, 16 moved) of people that
     * are on the server, with the person's server id: the rows of face_info/unsynced.
     */
    public static String buildQueryUnsyncedFace() {
        return "SELECT f._id AS _id, f.serverId AS serverId, f.groupId AS groupId, c.serverClusterId AS serverClusterId,"
                + " f.originGroupId AS originGroupId, f.faceFlag AS faceFlag, f.mediaId AS mediaId"
                + " FROM FaceInfo f JOIN FaceClusterInfo c ON f.groupId = c.clusterId"
                + " WHERE f.faceFlag IN (1, 4, 8, 16) AND c.serverClusterId IS NOT NULL";
    }

    /** The baby album that a person's record links to: its server id and whether it takes the person's new faces. */
    public static class BasicBabyFaceInfo {
        public final long mAlbumServerId;
        public final boolean mAutoUpdate;

        public BasicBabyFaceInfo(long albumServerId, boolean autoUpdate) {
            mAlbumServerId = albumServerId;
            mAutoUpdate = autoUpdate;
        }
    }

    /**
     * The baby album made for the person with the server id (its extra names the person): the album's server id;
     * it takes new faces (autoUpdate) as the baby album always does. null when the person has none on the server.
     */
    public static BasicBabyFaceInfo queryBabyAlbumServerIdByPeopleId(String peopleServerId) {
        long albumId = queryBabyAlbumByPeopleId(peopleServerId);
        if (albumId <= 0) {
            return null;
        }
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"serverId"}, "_id = ?",
                new String[]{String.valueOf(albumId)}, null, null, null, "1")) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            long serverId = cursor.getLong(0);
            return serverId > 0 ? new BasicBabyFaceInfo(serverId, true) : null;
        } catch (Exception e) {
            DefaultLogger.e("FaceManager", "query baby album of %s failed: %s", peopleServerId, e.getMessage());
            return null;
        }
    }
}
