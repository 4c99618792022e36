/*
 * Builds the people, pet and group entries for a featured people section and answers small lookups
 * that resolve media paths, names and pinned-cover details for people clusters and groups.
 * fetchPeopleFeatureData puts at most one group entry first, then the people and pet clusters,
 * each given a cover path from queryPathById and a merge flag from isSupportMerge. The two
 * handle...WhenHideMedia methods run after media is hidden: they re-check which of a person's or
 * group's media stay visible, pick a new cover when needed, drop the pin and post an update event.
 * Every query goes through static calls on the gallery database, so the class keeps no state.
 */
package com.miui.gallery.people;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.LocalPeopleFaceManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.facecover.LocalFaceCoverManager;
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Triple;

public class PeopleFeatureDataManager {
    /**
     * Returns the group entry, when one exists, ahead of the people and pet entries; the list is
     * empty when the database has neither.
     */
    public static List<PeopleAndPetsItemData> fetchPeopleFeatureData(int size, boolean isFirstUseFeature) {
        List<PeopleAndPetsItemData> rawData = new ArrayList<>();
        GroupInfo groupInfo = FaceDataManager.queryPeopleGroupFeatureData();
        if (groupInfo != null) {
            // Each non-empty id string is parsed as a long and an empty one becomes 0, so an entry
            // with no cover id asks queryPathById for _id = 0.
            long coverMediaId = TextUtils.isEmpty(groupInfo.getMGroupCoverMediaId()) ? 0L : Long.parseLong(groupInfo.getMGroupCoverMediaId());
            long localId = TextUtils.isEmpty(groupInfo.getId()) ? 0L : Long.parseLong(groupInfo.getId());
            // The parsed group id is passed to the constructor and also set through setId below;
            // the cover path is looked up from the cover media id.
            PeopleAndPetsItemData groupData = new PeopleAndPetsItemData(groupInfo.getMLocalId(), groupInfo.getMGroupServerId(), coverMediaId, null, localId);
            groupData.setAlbumGroups(true);
            long id = TextUtils.isEmpty(groupInfo.getMGroupCoverMediaId()) ? 0 : Long.parseLong(groupInfo.getMGroupCoverMediaId());
            groupData.setId(localId);
            String path = queryPathById(id);
            groupData.setTitle(TextUtils.isEmpty(groupInfo.getMName()) ? "" : groupInfo.getMName());
            groupData.setImages(Arrays.asList(path));
            groupData.setPet(false);
            rawData.add(groupData);
        }
        // Passes size + 5 for both of the first two arguments, so a size of 10 sends 15 to each.
        List<PeopleAndPetsItemData> peopleData = FaceDataManager.queryPeopleFeatureData(size + 5, size + 5, 0, isFirstUseFeature);
        DefaultLogger.w("PeopleFeatureDataManager", "peopleData: " + peopleData.size());
        if (BaseMiscUtil.isValid(peopleData)) {
            // Both merge flags are worked out once over the whole list before the loop, so every
            // pet gets the same flag and every person gets the same flag.
            boolean isPetSupportMerge = isSupportMerge(peopleData, true);
            boolean isPeopleSupportMerge = isSupportMerge(peopleData, false);
            peopleData.forEach(item -> {
                // The cover path is the first non-empty file column of the item's cover row, or ""
                // when the cover row is missing.
                item.setImages(Arrays.asList(queryPathById(item.getAlbumCoverId())));
                if (item.isPet()) {
                    item.setSupportMerge(isPetSupportMerge);
                } else {
                    item.setSupportMerge(isPeopleSupportMerge);
                }
            });

            rawData.addAll(peopleData);
        } else {
            // Runs only when the people query returned nothing usable; the cluster count check on
            // the next line runs in both cases.
            LocalPeopleFaceManager.Companion.ensureRestPeopleState();
        }
        LocalPeopleFaceManager.Companion.ensureTrackClusterCount();

        return rawData;
    }

    /**
     * Counts the entries of the asked kind. Two or more means merging is offered. Exactly one
     * defers to the database to see whether another cluster of that type exists. Zero means false.
     * For example, two pets and one person give true for pets, while the person flag depends on
     * hasOtherClusterByType.
     */
    public static boolean isSupportMerge(List<PeopleAndPetsItemData> peopleData, boolean isPet) {
        long supportMergeCount = 0;
        if (isPet) {
            supportMergeCount = peopleData.stream().filter(PeopleAndPetsItemData::isPet).count();
        } else {
            supportMergeCount = peopleData.stream().filter(item -> !item.isPet()).count();
        }

        if (supportMergeCount == 1) {
            return PeopleDBUtils.INSTANCE.hasOtherClusterByType(null, isPet);
        } else {
            return supportMergeCount > 1;
        }
    }

    /**
     * Counts rows behind the ignored-face URI. A null cursor, an empty result or any exception
     * while querying all give false.
     */
    public static boolean hasIgnoredPeople(Context context) {
        final String[] SINGLE_COLUMN = {"COUNT(*) AS count"};
        try (Cursor cursor = context.getContentResolver().query(GalleryContract.FaceClusterInfo.IGNORE_FACE_URI,
                SINGLE_COLUMN, null, null, null)) {
            return (cursor != null && cursor.moveToFirst()) && (cursor.getInt(0) > 0);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Looks up the cloud row whose _id equals coverId and returns a file path for it, or "" when
     * no row matches or all three columns are empty. The handler closes the cursor itself in its
     * finally block.
     */
    public static String queryPathById(long coverId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                new String[]{"localFile", "thumbnailFile", "microthumbfile"}, "_id = " + coverId,
                null, null, new SafeDBUtil.QueryHandler<String>() {
                    @Override
                    public String handle(Cursor cursor) {
                        String result = "";
                        if (cursor != null && !cursor.isClosed()) {
                            try {
                                // Prefer the local file, then the thumbnail, then the micro thumbnail
                                if (cursor.moveToFirst()) {
                                    result = cursor.getString(0);
                                    if (TextUtils.isEmpty(result)) {
                                        result = cursor.getString(1);
                                    }
                                    if (TextUtils.isEmpty(result)) {
                                        result = cursor.getString(2);
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }

                        return result;
                    }
                });
    }

    public static List<String> queryGroupMediaById(String localId) {
        // Rows whose localFlag is 4 or 8 are left out; every other row of the group counts.
        Collection<GroupImageInfo> groupList = GalleryEntityManager.getInstance().query(GroupImageInfo.class, "localGroupId = ? AND (localFlag != 4 AND localFlag != 8 )", new String[]{localId});
        if (BaseMiscUtil.isValid(groupList)) {
            // Media ids are turned into strings by concatenation, so the id 42 becomes "42".
            return groupList.stream().map(groupItem -> groupItem.getMMediaId() + "").collect(Collectors.toList());
        }

        // Returns null rather than an empty list when the group has no qualifying rows, so callers
        // must check for null.
        return null;
    }

    public static String queryPeopleNameByAlbumId(String clusterId) {
        // The cluster id is placed inside double quotes in the selection text instead of being
        // passed as a selection argument.
        List<FaceClusterInfo> list = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("clusterId = \"" + clusterId + "\"", null, null, null, null);

        String result = "";
        if (!BaseMiscUtil.isValid(list)) {
            return result;
        }

        // Only the first matching cluster is read; an empty face name comes back as "" just like a
        // missing cluster.
        FaceClusterInfo faceClusterInfo = list.get(0);
        if (StringUtils.isEmpty(faceClusterInfo.getFaceName())) {
            result = "";
        } else {
            result = faceClusterInfo.getFaceName();
        }

        return result;
    }

    /**
     * Returns the groupName of the first group row whose localId matches, or "" when the cursor is
     * null or closed, no row matches, or the name is empty.
     */
    public static String queryGroupNameByAlbumId(String localGroupId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI,
                new String[]{"groupName"}, "localId = \"" + localGroupId + "\"", null, null, new SafeDBUtil.QueryHandler<String>() {
                    @Override
                    public String handle(Cursor cursor) {
                        if (cursor == null || cursor.isClosed()) {
                            return "";
                        }

                        if (cursor.moveToFirst()) {
                            String result = cursor.getString(cursor.getColumnIndex("groupName"));
                            if (StringUtils.isEmpty(result)) {
                                return "";
                            } else {
                                return result;
                            }
                        }

                        return "";
                    }
                });
    }

    /**
     * No selection string is sent; the group id goes in as the only selection argument. The result
     * is built from the first row, or is null when the cursor is null, closed or empty.
     */
    public static Triple<Long, String, String> queryPeoplePinnedInfoByGroupId(String localId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.COVER_FACE_URI,
                new String[]{"coverFaceId", "faceName", "serverClusterId"},
                null, new String[]{localId}, null, new SafeDBUtil.QueryHandler<Triple<Long, String, String>>() {
                    @Override
                    public Triple<Long, String, String> handle(Cursor cursor) {
                        if (cursor == null || cursor.isClosed()) {
                            return null;
                        }

                        if (cursor.moveToFirst()) {
                            // The first element is read from the mediaId column of the returned
                            // row.
                            Triple<Long, String, String> result = new Triple<Long, String, String>(cursor.getLong(cursor.getColumnIndex("mediaId")),
                                    cursor.getString(cursor.getColumnIndex("faceName")), cursor.getString(cursor.getColumnIndex("serverClusterId")));
                            return result;
                        }

                        return null;
                    }
                });
    }

    /**
     * Returns (coverMediaId, groupName, coverServerId) from the first group row with this localId,
     * or null when the cursor is null or has no row.
     */
    public static Triple<Long, String, String> queryGroupPinnedInfoByGroupId(String localId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI,
                new String[]{"coverMediaId", "groupName", "coverServerId"},
                "localId =\"" + localId + "\"", null, null, new SafeDBUtil.QueryHandler<Triple<Long, String, String>>() {
                    @Override
                    public Triple<Long, String, String> handle(Cursor cursor) {
                        if (cursor == null) {
                            return null;
                        } else {
                            if (cursor.moveToFirst()) {
                                Triple<Long, String, String> result = new Triple<Long, String, String>(cursor.getLong(cursor.getColumnIndex("coverMediaId")),
                                        cursor.getString(cursor.getColumnIndex("groupName")), cursor.getString(cursor.getColumnIndex("coverServerId")));
                                return result;
                            }

                            return null;
                        }
                    }
                });
    }


    /**
     * Same lookup keyed by the server id instead; the third element here is the group's localId,
     * so a caller holding only a server id can get back the local id.
     */
    public static Triple<Long, String, String> queryGroupPinnedInfoByServerId(String serverId) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI,
                new String[]{"coverMediaId", "groupName", "localId"},
                "serverId =\"" + serverId + "\"", null, null, new SafeDBUtil.QueryHandler<Triple<Long, String, String>>() {
                    @Override
                    public Triple<Long, String, String> handle(Cursor cursor) {
                        if (cursor == null) {
                            return null;
                        } else {
                            if (cursor.moveToFirst()) {
                                Triple<Long, String, String> result = new Triple<Long, String, String>(cursor.getLong(cursor.getColumnIndex("coverMediaId")),
                                        cursor.getString(cursor.getColumnIndex("groupName")),
                                        cursor.getString(cursor.getColumnIndex("localId")));
                                return result;
                            }

                            return null;
                        }
                    }
                });
    }

    /**
     * Works in two steps: the cluster found by its server id gives the cover face id and name,
     * then that face row gives the media id. The result is (mediaId, faceName, clusterId as a
     * string), or null when either lookup finds nothing.
     */
    public static Triple<Long, String, String> queryPeoplePinnedInfoByServerId(String serverClusterId) {
        List<FaceClusterInfo> list = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("serverClusterId = \"" + serverClusterId + "\"", null, null, null, null);
        if (!BaseMiscUtil.isValid(list)) {
            return null;
        }

        FaceClusterInfo faceClusterInfo = list.get(0);

        List<FaceInfo> faceInfos = GalleryEntityManager.getInstance().query(FaceInfo.class, "faceId = \"" + faceClusterInfo.getCoverFaceId() + "\"", null);
        if (!BaseMiscUtil.isValid(faceInfos)) {
            return null;
        }

        Triple<Long, String, String> result = new Triple<Long, String, String>(faceInfos.get(0).getMediaId(),
                faceClusterInfo.getFaceName(), String.valueOf(faceClusterInfo.getClusterId()));

        return result;
    }

    public static void handlePeopleWhenHideMedia(String groupId, String serverClusterId, long mediaId) {
        // Faces whose faceFlag is 4, 8 or 512 are skipped; a null faceFlag still counts as a live
        // face.
        Collection<FaceInfo> faceInfos = GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId = \"" + groupId + "\" AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))", null);
        if (!BaseMiscUtil.isValid(faceInfos)) {
            return;
        }

        // Turns the face media ids into an IN list limited to media not hidden, e.g. faces on
        // media 5, 7 and 9 give "_id in (5,7,9) AND alias_hidden = 0".
        String mediaIdSelection = "_id in (" + TextUtils.join(",",
                faceInfos.stream().map(info -> info.getMediaId()).collect(Collectors.toList())) + ") AND alias_hidden = 0";

        List<Long> mediaList = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI_ALL,
                new String[]{"_id"}, mediaIdSelection, null, null, new SafeDBUtil.QueryHandler<List<Long>>() {
                    @Override
                    public List<Long> handle(Cursor cursor) {
                        // An empty result comes back as an empty list, which the check below
                        // treats like having no visible media.
                        if (cursor == null || !cursor.moveToFirst()) {
                            return Collections.emptyList();
                        }

                        List<Long> result = new ArrayList<>();
                        do {
                            result.add(cursor.getLong(0));
                        } while (cursor.moveToNext());

                        return result;
                    }
                });

        // No visible media left for this person: unpin it and notify
        if (!BaseMiscUtil.isValid(mediaList)) {
            // The person is unpinned only if it is pinned under type 12. The update event is
            // posted even when it was not pinned.
            if (PinnedOperationManager.Companion.isAlbumPinned(12, groupId)) {
                PinnedOperationManager.getInstance().deletePinnedOperation(groupId, 12, serverClusterId);
            }

            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(groupId, IGalleryEventContract.Module.PEOPLE);
            return;
        }

        // Media still remain visible. If mediaId is not among them, a default cover is chosen for
        // the cluster. In the 5, 7, 9 example, hiding 7 leaves {5, 9}, so mediaId 7 triggers a new
        // cover.
        if (!mediaList.contains(mediaId)) {
            // An empty group id maps to 0. Any other value must parse as a long.
            long groupIdLong = TextUtils.isEmpty(groupId) ? 0 : Long.parseLong(groupId);
            LocalFaceCoverManager.Companion.chooseDefaultCover(groupIdLong);
        }
    }


    public static void handleGroupWhenHideMedia(String groupId, String serverClusterId, long mediaId) {
        // Unlike the people case, every image row of the group is read with no flag filter.
        Collection<GroupImageInfo> groupImageInfos = GalleryEntityManager.getInstance().query(GroupImageInfo.class, "localGroupId = \"" + groupId + "\" ", null);
        if (!BaseMiscUtil.isValid(groupImageInfos)) {
            return;
        }

        String mediaIdSelection = "_id in (" + TextUtils.join(",",
                groupImageInfos.stream().map(info -> info.getMMediaId()).collect(Collectors.toList())) + ") AND alias_hidden = 0 AND alias_rubbish = 0";

        Set<Long> mediaSet = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI_ALL,
                new String[]{"_id"}, mediaIdSelection, null, null, new SafeDBUtil.QueryHandler<Set<Long>>() {
                    @Override
                    public Set<Long> handle(Cursor cursor) {
                        if (cursor == null || !cursor.moveToFirst()) {
                            return Collections.emptySet();
                        }

                        // Collected into a set, so a media id that appears in several rows counts
                        // once for the contains check and the update below.
                        Set<Long> result = new ArraySet<>();
                        do {
                            result.add(cursor.getLong(0));
                        } while (cursor.moveToNext());

                        return result;
                    }
                });

        if (BaseMiscUtil.isValid(mediaSet)) {
            // A new default cover is picked for the group only when mediaId is not among its
            // remaining visible media.
            if (!mediaSet.contains(mediaId)) {
                long id = TextUtils.isEmpty(groupId) ? 0 : Long.parseLong(groupId);
                LocalFaceCoverManager.Companion.chooseDefaultCoverForGroup(id);
            }

            ContentValues groupMediaValues = new ContentValues();
            // Sets localFlag back to 0 on the group-image rows whose mediaId is in the visible
            // set. This runs only when at least one visible media id was found, so the IN list is
            // never empty.
            groupMediaValues.put("localFlag", 0);
            SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                    groupMediaValues, "mediaId in (" + TextUtils.join(",", mediaSet) + ")", null);
        }

        // Unlike the people case, the unpin check for type 13 and the event below run whether or
        // not any visible media was found.
        if (PinnedOperationManager.Companion.isAlbumPinned(13, groupId)) {
            PinnedOperationManager.getInstance().deletePinnedOperation(groupId, 13, serverClusterId);
        }

        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(groupId, IGalleryEventContract.Module.GROUP);
    }

}
