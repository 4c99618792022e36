/*
 * Splits incoming persist events into media-item events and collection events and handles each
 * group on its own path. Media-item events are resolved to cloud records. Uploaded images get
 * their server id copied into face and group-image rows. Secret items lose their media features.
 * Removed images are flagged in the face and group-image tables on the people operation pool,
 * after which clusters and groups are pruned and their covers re-chosen. Collection events are
 * grouped by module, and each module gets a batch of foreground UPDATE events plus one pin event;
 * these pin events form handleEvent's result.
 */
package com.miui.gallery.bus.persist.observer.collection;

import android.content.ContentValues;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.facecover.LocalFaceCoverManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PeopleGroupPersistObserver extends BaseCollectionModulePersistObserver {

    /**
     * Returns null for a null or empty list. Otherwise it returns a possibly empty list of pin
     * events built from collection events only; media-item events cause side effects but add
     * nothing to the result.
     */
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> iPersistEventList) {

        if (!BaseMiscUtil.isValid(iPersistEventList)) {
            return null;
        }

        List<IPersistEvent> collectionMediaItemEventList = iPersistEventList.stream().filter(iPersistEvent -> iPersistEvent
                instanceof CollectionContentItemPersistEvent).collect(Collectors.toList());

        List<IPersistEvent> pinPersistEventList = new ArrayList<>();
        // Removes the media-item events from the caller's own list, so handleCollectionEvent below
        // sees only the remaining events and the caller's list is shorter afterwards.
        iPersistEventList.removeAll(collectionMediaItemEventList);

        handleMediaEvent(collectionMediaItemEventList);
        List<PinPersistEvent> collectionEventResult = handleCollectionEvent(iPersistEventList);
        if (BaseMiscUtil.isValid(collectionEventResult)) {
            pinPersistEventList.addAll(collectionEventResult);
        }

        return pinPersistEventList;
    }

    /**
     * Every content id is looked up. Ids from events carrying a delete action are also checked for
     * having no cloud record at all. Both kinds of removal end up in one list of local cloud ids
     * that drives the cleanup.
     */
    public final void handleMediaEvent(List<IPersistEvent> mediaEventList) {

        if (!BaseMiscUtil.isValid(mediaEventList)) {
            return;
        }
        // Sets drop ids repeated across events, so each id is queried and processed once.
        Set<String> mediaIdSet = new HashSet<>();
        Set<String> deletedMediaIdSet = new HashSet<>();
        for (IPersistEvent persistEvent : mediaEventList) {
            mediaIdSet.addAll(persistEvent.getModuleItemContentIdList());
            if (IPersistEvent.hasDeleteAction(persistEvent.getModuleItemActionFlag())) {
                deletedMediaIdSet.addAll(persistEvent.getModuleItemContentIdList());
            }
        }

        // empty ids are mapped to 0 instead of being passed to Long.parseLong()
        List<Long> mediaIdList = mediaIdSet.stream().map(mediaId -> TextUtils.isEmpty(mediaId) ? 0 : Long.parseLong(mediaId)).collect(Collectors.toList());
        // Collected into an explicit ArrayList because addFilteredDeletedCloudIds removes elements
        // from it, and Collectors.toList gives no guarantee of a mutable list.
        List<Long> deletedMediaIdList = deletedMediaIdSet.stream().map(mediaId -> TextUtils.isEmpty(mediaId) ? 0 : Long.parseLong(mediaId)).collect(Collectors.toCollection(ArrayList::new));
        List<CloudEventDbData> cloudEventDbDataList = CloudDbDataUtil.queryFromCloud(mediaIdList);
        List<CloudEventDbData> deletedCloudEventDbDataList = CloudDbDataUtil.queryFromCloud(deletedMediaIdList);
        List<Long> deletedCloudIdList = new ArrayList<>();
        List<String> secretCloudIdList = new ArrayList<>();
        for (CloudEventDbData cloudEventDbData : cloudEventDbDataList) {
            // people face upload images and delete from local-need to replenish serverId
            checkIfImageUploaded(cloudEventDbData);
            // A record that should lose its membership is removed by its local cloud id. For a
            // secret item its server id is also kept, because handleSecretMedia matches media
            // features by that id.
            if (cloudEventDbData.shouldRemoveMember()) {
                if (cloudEventDbData.isSecretItem()) {
                    secretCloudIdList.add(cloudEventDbData.getCloudServerId());
                }
                deletedCloudIdList.add(cloudEventDbData.getCloudId());
            }
        }
        // Adds deleted ids whose cloud record no longer exists. For example, deleted id 42 with no
        // row returned by the second query stays in the list and is treated as removed.
        addFilteredDeletedCloudIds(deletedMediaIdList, deletedCloudEventDbDataList, deletedCloudIdList);

        if (BaseMiscUtil.isValid(secretCloudIdList)) {
            // Secret media features are deleted on the calling thread, before the asynchronous
            // cleanup below starts.
            handleSecretMedia(secretCloudIdList);
        }
        if (BaseMiscUtil.isValid(deletedCloudIdList)) {
            // People rows are handled before group rows inside one task. The list is local to this
            // call and is not changed after this point.
            ThreadManager.getPeopleOperationPool().asExecutorService().execute(() -> {
                //try to refresh small people album
                handleImageDeleteForPeople(deletedCloudIdList);
                //try to refresh group
                handleImageDeleteForGroup(deletedCloudIdList);
            });
        }
    }

    /**
     * Leaves in deletedMediaIdList only the ids that have no matching record in
     * deletedCloudEventDbData, then appends those ids to deletedCloudIdList. The first list is
     * modified in place, so it must be mutable.
     */
    public final void addFilteredDeletedCloudIds(List<Long> deletedMediaIdList, List<CloudEventDbData> deletedCloudEventDbData, List<Long> deletedCloudIdList) {
        if (!BaseMiscUtil.isValid(deletedMediaIdList)) {
            return;
        }
        for (CloudEventDbData deletedCloudEvent : deletedCloudEventDbData) {
            if (deletedMediaIdList.contains(deletedCloudEvent.getCloudId())) {
                // Boxing explicitly makes this a remove-by-value call on the Long element, not a
                // removal by index.
                deletedMediaIdList.remove(Long.valueOf(deletedCloudEvent.getCloudId()));
            }
        }
        if (BaseMiscUtil.isValid(deletedMediaIdList)) {
            deletedCloudIdList.addAll(deletedMediaIdList);
            DefaultLogger.d("PeopleGroupPersistObserver", "deletedCloudIdList:" + deletedMediaIdList);
        }
    }

    /**
     * Acts only on records whose server status is "custom" and that have a server id. The local
     * media id then selects FaceInfo rows, which receive the server id as serverId, and
     * GroupImageInfo rows, which receive it as cloudId.
     */
    public final void checkIfImageUploaded(CloudEventDbData cloudEventDbData) {
        if (!"custom".equals(cloudEventDbData.getServerStatus()) || TextUtils.isEmpty(cloudEventDbData.getCloudServerId())) {
            return;
        }
        long mediaId = cloudEventDbData.getCloudId();
        String serverId = cloudEventDbData.getCloudServerId();
        DefaultLogger.i("PeopleGroupPersistObserver", "sync mediaId "  + mediaId + ", serverId " + serverId);
        if (TextUtils.isEmpty(serverId)) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("serverId", serverId);
        GalleryEntityManager.getInstance().update(FaceInfo.class, contentValues, "mediaId = " + mediaId, null);

        // Clearing keeps the serverId key out of the GroupImageInfo update, so only cloudId is
        // written there.
        contentValues.clear();
        contentValues.put("cloudId", serverId);
        GalleryEntityManager.getInstance().update(GroupImageInfo.class, contentValues, "mediaId = " + mediaId, null);
    }

    /**
     * Finds face rows for the removed media ids and flags those faces. Only if that update changed
     * at least one row does it let FaceDataManager drop affected clusters and re-choose covers for
     * clusters whose cover face was flagged.
     */
    public final void handleImageDeleteForPeople(List<Long> deleteImageIds) {
        // Ids are quoted, so [12, 15] gives mediaId in ("12","15"). Callers pass a non-empty list.
        String selection = "mediaId in (" + TextUtils.join(",", deleteImageIds.stream().map(aLong -> "\"" + String.valueOf(aLong) + "\"").collect(Collectors.toList())) + ")";
        Collection<FaceInfo> faceInfoList = GalleryEntityManager.getInstance().query(FaceInfo.class, selection, null);
        if (!BaseMiscUtil.isValid(faceInfoList)) {
            return;
        }

        List<Long> deletedFaceIds = faceInfoList.stream().map(faceInfo -> faceInfo.mFaceId).collect(Collectors.toList());
        if (!BaseMiscUtil.isValid(deletedFaceIds)) {
            return;
        }

        //mark the faces as deleted in the faceInfo table
        ContentValues values = new ContentValues();
        values.put("faceFlag", 4);
        String deletedFaceIdsStr = TextUtils.join(",", deletedFaceIds);
        int updateCount = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, values,
                "faceId in (" + deletedFaceIdsStr + ")", null);
        //try to refresh face cluster and album
        if (updateCount > 0) {
            // The group id of each flagged face is matched against clusterId, so the clusters that
            // may now be empty are queried before removeAllPeopleIfNeed decides.
            List<Long> groupIdsFormFaceInfo = faceInfoList.stream().map(FaceInfo::getGroupId).collect(Collectors.toList());
            if (BaseMiscUtil.isValid(groupIdsFormFaceInfo)) {
                DefaultLogger.i("PeopleGroupPersistObserver", "delete cluster if need");
                String groupIdsStr = TextUtils.join(",", groupIdsFormFaceInfo);
                String clusterSelection = "clusterId in (" + groupIdsStr + ")";
                List<FaceClusterInfo> clusterInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter(clusterSelection, null, null, null, null);
                FaceDataManager.removeAllPeopleIfNeed(clusterInfoList);
            }
            //choose a new cover when old cover be deleted
            List<FaceClusterInfo> clusterInfoList = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter(
                    "coverFaceId in (" + deletedFaceIdsStr + ")"+" ", null, null, null, null);

            // Each cluster whose cover face was among those just flagged gets a default cover
            // chosen again.
            if (BaseMiscUtil.isValid(clusterInfoList)) {
                for (FaceClusterInfo clusterInfo : clusterInfoList) {
                    LocalFaceCoverManager.Companion.chooseDefaultCover(clusterInfo.getClusterId());
                }
            }
        }
    }

    /**
     * Works like handleImageDeleteForPeople but for group images. Rows are matched on the quoted
     * media ids and flagged by row _id. Groups are then checked for removal, and groups whose
     * cover media was deleted get a new cover.
     */
    public final void handleImageDeleteForGroup(List<Long> deleteImageIds) {
        List<String> deletedCloudIds = deleteImageIds.stream().map(aLong -> "\"" + String.valueOf(aLong) + "\"").collect(Collectors.toList());
        String deletedCloudIdsStr = TextUtils.join(",", deletedCloudIds);

        String selection = "mediaId in (" + deletedCloudIdsStr + ")";
        Collection<GroupImageInfo> imageInfoList = GalleryEntityManager.getInstance().query(GroupImageInfo.class, selection, null);
        if (!BaseMiscUtil.isValid(imageInfoList)) {
            return;
        }

        // Row ids, not media ids, address the flag update, because the provider update selects by
        // _id.
        List<Long> deletedImageIds = imageInfoList.stream().map(GroupImageInfo::getRowId).collect(Collectors.toList());
        if (!BaseMiscUtil.isValid(deletedImageIds)) {
            return;
        }

        //mark the images as to be deleted in the imageInfo table
        ContentValues values = new ContentValues();
        values.put("localFlag", 8);
        String deletedImageIdsStr = TextUtils.join(",", deletedImageIds);
        int updateCount = SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI,
                values, "_id in (" + deletedImageIdsStr + ")", null);
        //try to refresh group
        if (updateCount > 0) {
            // The local group ids of the flagged images select GroupInfo rows by localId for
            // removeAllGroupIfNeed.
            List<String> localGroupIdsFormFaceInfo = imageInfoList.stream().map(GroupImageInfo::getMGroupLocalId).collect(Collectors.toList());
            if (BaseMiscUtil.isValid(localGroupIdsFormFaceInfo)) {
                DefaultLogger.i("PeopleGroupPersistObserver", "delete cluster if need");
                String groupIdsStr = TextUtils.join(",", localGroupIdsFormFaceInfo);
                String clusterSelection = "localId in (" + groupIdsStr + ")";
                Collection<GroupInfo> groupInfos = GalleryEntityManager.getInstance().query(GroupInfo.class, clusterSelection, null);
                FaceDataManager.removeAllGroupIfNeed(groupInfos);
            }
            //choose a new cover when old cover be deleted
            String coverMediaIdSelection = "coverMediaId in (" + deletedCloudIdsStr + ")";
            // Reuses the quoted media id string, because coverMediaId holds media ids rather than
            // row ids.
            Collection<GroupInfo> groupInfos = GalleryEntityManager.getInstance().query(GroupInfo.class, coverMediaIdSelection, null);
            if (BaseMiscUtil.isValid(groupInfos)) {
                for (GroupInfo groupInfo : groupInfos) {
                    // An empty local id falls back to 0 instead of reaching Long.parseLong, which
                    // throws on an empty string.
                    long localGroupId = 0L;
                    if (!TextUtils.isEmpty(groupInfo.getMLocalId())) {
                        localGroupId = Long.parseLong(groupInfo.getMLocalId());
                    }
                    LocalFaceCoverManager.Companion.chooseDefaultCoverForGroup(localGroupId);
                }
            }
        }
    }

    /**
     * Deletes MediaFeature rows whose mediaId equals one of the given server ids, each quoted as a
     * string literal in the IN clause.
     */
    public final void handleSecretMedia(List<String> secretCloudIdList) {
        if (!BaseMiscUtil.isValid(secretCloudIdList)) {
            return;
        }
        String selection =
                "mediaId in (" + TextUtils.join(",", secretCloudIdList.stream().map(cloudId -> "\"" + cloudId + "\"").collect(Collectors.toList())) + ")";
        GalleryEntityManager.getInstance().delete(MediaFeature.class, selection, null);
    }

    /**
     * Returns null for a null or empty list. Otherwise events without a content module are
     * dropped, and the rest are grouped per module; each group yields the pin events from
     * handlePeople.
     */
    public final List<PinPersistEvent> handleCollectionEvent(List<IPersistEvent> iPersistEventList) {

        if (!BaseMiscUtil.isValid(iPersistEventList)) {
            return null;
        }

        List<PinPersistEvent> pinPersistEventList = new ArrayList<>();
        Map<IGalleryEventContract.Module, List<IPersistEvent>> moduleListMap = iPersistEventList.stream()
                .filter(iPersistEvent -> iPersistEvent.getContentModule() != null).collect(
                Collectors.groupingBy(IPersistEvent::getContentModule));
        for (Map.Entry<IGalleryEventContract.Module, List<IPersistEvent>> entry : moduleListMap.entrySet()) {
            if (entry.getKey() == null || !BaseMiscUtil.isValid(entry.getValue())) {
                continue;
            }
            List<PinPersistEvent> moduleResult = handlePeople(entry.getValue(), entry.getKey());
            if (BaseMiscUtil.isValid(moduleResult)) {
                pinPersistEventList.addAll(moduleResult);
            }
        }
        return pinPersistEventList;
    }

    /**
     * Collects the distinct local ids from all events of one module and posts one foreground
     * UPDATE event per id in a single batch. It returns one pin event carrying the same ids as
     * both local ids and content item ids. The pin event is created even when no event has local
     * ids.
     */
    public final List<PinPersistEvent> handlePeople(List<IPersistEvent> iPersistEventList, IGalleryEventContract.Module module) {
        if (!BaseMiscUtil.isValid(iPersistEventList)) {
            return null;
        }
        List<String> moduleLocalIdList = iPersistEventList.stream()
                .map(IPersistEvent::getModuleItemLocalIdList)
                .filter(BaseMiscUtil::isValid)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<GalleryForegroundEvent> galleryForegroundEventList = new ArrayList<>();

        for (String modelLocalId : moduleLocalIdList) {
            galleryForegroundEventList.add(GalleryForegroundEventFactory.createCollectionChangeEvent(module, modelLocalId, IGalleryEventContract.ACTION.UPDATE));
        }

        if (BaseMiscUtil.isValid(galleryForegroundEventList)) {
            GalleryEventBus.getInstance().postBatchForegroundEvent(galleryForegroundEventList);
        }
        List<PinPersistEvent> pinPersistEventList = new ArrayList<>();

        PinPersistEvent pinPersistEvent = new PinPersistEvent(module, moduleLocalIdList);
        pinPersistEvent.setModuleContentItemIds(moduleLocalIdList);
        pinPersistEvent.addUpdateAction();
        pinPersistEventList.add(pinPersistEvent);
        return pinPersistEventList;
    }

    /**
     * Returns null for any input. handleEvent in this class sends media-item events through
     * handleMediaEvent instead.
     */
    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> contentIdList) {
        BaseMiscUtil.isValid(contentIdList);
        return null;
    }

    /**
     * Returns null; collection events in this class go through handleCollectionEvent.
     */
    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> localIdList) {
        return null;
    }
}
