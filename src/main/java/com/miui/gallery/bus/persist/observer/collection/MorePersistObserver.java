/*
 * Reacts to media changes that affect the "More" album group, album type 15 in the pinned store.
 * handleEvent keeps only CollectionContentItemPersistEvent instances, and doHandleMediaItemEvent
 * gathers their media ids. It sorts the ids into delete, update and insert sets, using the cloud
 * table's remove flag and each event's action flag. It then runs the delete, update and insert
 * handlers in that order. Each handler asks FeatureMoreUtil which More types are affected, updates
 * or deletes the pinned entry of each pinned type according to a queried operation value, and
 * posts a batch foreground update for the affected types. The two base-class hooks return null, so
 * the work runs through handleEvent instead.
 */
package com.miui.gallery.bus.persist.observer.collection;

import android.text.TextUtils;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.creation.FeatureMoreUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MorePersistObserver extends BaseCollectionModulePersistObserver {
    private static final String TAG = "MorePersistObserver";

    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> persistEvents) {
        // A null or empty input returns an empty list rather than null.
        if (!BaseMiscUtil.isValid(persistEvents)) return Collections.emptyList();
        List<CollectionContentItemPersistEvent> mediaPersistEventList = new ArrayList<>();
        for (IPersistEvent persistEvent : persistEvents) {
            // Other event types are ignored; if none match, an empty list is returned.
            if (persistEvent instanceof CollectionContentItemPersistEvent) {
                mediaPersistEventList.add((CollectionContentItemPersistEvent) persistEvent);
            }
        }
        if (mediaPersistEventList.isEmpty()) return Collections.emptyList();
        return doHandleMediaItemEvent(mediaPersistEventList);
    }

    public final List<IPersistEvent> doHandleMediaItemEvent(List<CollectionContentItemPersistEvent> mediaPersistEventList) {
        // A set merges ids shared by several events; events with a null or empty id list add
        // nothing.
        Set<String> cloudIds = new HashSet<>();
        for (IPersistEvent persistEvent : mediaPersistEventList) {
            if (BaseMiscUtil.isValid(persistEvent.getModuleItemContentIdList())) {
                cloudIds.addAll(persistEvent.getModuleItemContentIdList());
            }
        }
        if (cloudIds.isEmpty()) {
            DefaultLogger.i(TAG, "doHandleMediaItemEvent -> no validate mediaId, skip handle");
            return Collections.emptyList();
        }

        List<IPersistEvent> result = new ArrayList<>();
        // Empty strings become 0 and are dropped along with other non-positive ids; a non-numeric
        // id makes parseLong throw. These long ids feed only the cloud query below.
        List<Long> mediaIds = cloudIds.stream()
                .map(id -> TextUtils.isEmpty(id) ? 0L : Long.parseLong(id))
                .filter(mediaId -> mediaId > 0)
                .collect(Collectors.toList());
        // 1.查询媒体事件在云表下的数据
        List<CloudEventDbData> cloudEventDbDataList = CloudDbDataUtil.queryFromCloud(mediaIds);
        Set<String> deleteCloudIds = new HashSet<>();
        Set<String> updateCloudIds = new HashSet<>();
        Set<String> insertCloudIds = new HashSet<>();
        // Media flagged for removal in the cloud table is treated as deleted, whatever action its
        // event carries.
        cloudEventDbDataList.forEach(cloudEventDbData -> {
            if (cloudEventDbData.shouldRemoveMember()) {
                deleteCloudIds.add(String.valueOf(cloudEventDbData.getCloudId()));
            }
        });
        for (IPersistEvent persistEvent : mediaPersistEventList) {
            if (persistEvent instanceof CollectionContentItemPersistEvent) {
                // The flag is tested in order: insert, then update, then delete. Only the first
                // matching action counts, so an insert-and-delete flag is handled as an insert.
                if (IPersistEvent.hasInsertAction(persistEvent.getModuleItemActionFlag())) {
                    insertCloudIds.addAll(persistEvent.getModuleItemContentIdList());
                } else if (IPersistEvent.hasUpdateAction(persistEvent.getModuleItemActionFlag())) {
                    updateCloudIds.addAll(persistEvent.getModuleItemContentIdList());
                } else if (IPersistEvent.hasDeleteAction(persistEvent.getModuleItemActionFlag())) {
                    deleteCloudIds.addAll(persistEvent.getModuleItemContentIdList());
                }
            }
        }
        // Deletion wins over update, but the insert set is not trimmed, so one id can go through
        // both the delete and the insert handler.
        updateCloudIds.removeAll(deleteCloudIds);

        // The handlers run delete first, then update, then insert; any non-empty pin event list
        // they return is collected into the result.
        if (BaseMiscUtil.isValid(deleteCloudIds)) {
            List<PinPersistEvent> pinPersistEventList = doHandleCollectionItemDeleteEvent(new ArrayList<>(deleteCloudIds));
            if (BaseMiscUtil.isValid(pinPersistEventList)) {
                result.addAll(pinPersistEventList);
            }
        }
        if (BaseMiscUtil.isValid(updateCloudIds)) {
            List<PinPersistEvent> pinPersistEventList = doHandleCollectionItemUpdateEvent(new ArrayList<>(updateCloudIds));
            if (BaseMiscUtil.isValid(pinPersistEventList)) {
                result.addAll(pinPersistEventList);
            }
        }
        if (BaseMiscUtil.isValid(insertCloudIds)) {
            List<PinPersistEvent> pinPersistEventList = doHandleCollectionMediaItemInsertEvent(new ArrayList<>(insertCloudIds));
            if (BaseMiscUtil.isValid(pinPersistEventList)) {
                result.addAll(pinPersistEventList);
            }
        }
        return result;
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> cloudIds) {
        // Returns null so the base-class media path does nothing for this module.
        return null;
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> collectionIds) {
        // Returns null so the base-class collection path does nothing for this module.
        return null;
    }

    // 相册类型 15 为“更多”相册
    public final List<PinPersistEvent> doHandleCollectionMediaItemInsertEvent(List<String> insertMediaIds) {
        if (!BaseMiscUtil.isValid(insertMediaIds)) {
            return null;
        }
        DefaultLogger.i(TAG, "doHandleCollectionMediaItemInsertEvent mediaIds:" + TextUtils.join(",", insertMediaIds));
        // Only the More types found for the inserted ids are checked against the pin state.
        List<String> needUpdateList = FeatureMoreUtil.queryNeedUpdateFromDbByMediaIds(insertMediaIds);
        if (BaseMiscUtil.isValid(needUpdateList)) {
            for (String needUpdateType : needUpdateList) {
                // For a pinned type, a negative operation removes the pinned entry and a positive
                // one updates it with the operation as its long value; 0 leaves it unchanged.
                if (PinnedOperationManager.Companion.isAlbumPinned(15, needUpdateType)) {
                    int operation = FeatureMoreUtil.queryMoreDataInsertOperationByIds(insertMediaIds, needUpdateType);
                    if (operation < 0) {
                        PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, needUpdateType);
                    } else if (operation > 0) {
                        PinnedOperationManager.getInstance().update(15, needUpdateType, (long) operation, needUpdateType, null);
                    }
                }
            }
            // The foreground update covers every affected type, pinned or not.
            GalleryForegroundEventHelper.postMoreModuleTypeBatchUpdate(needUpdateList);
        }
        return null;
    }

    public final List<PinPersistEvent> doHandleCollectionItemDeleteEvent(List<String> deleteMediaIds) {
        if (!BaseMiscUtil.isValid(deleteMediaIds)) {
            return null;
        }
        // Every id must parse as a long or the stream throws before anything is queried.
        long[] deletes = deleteMediaIds.stream().mapToLong(Long::parseLong).toArray();
        DefaultLogger.i(TAG, "doHandleCollectionItemDeleteEvent mediaIds:" + Arrays.toString(deletes));
        List<String> needUpdateList = FeatureMoreUtil.queryByMediaIds(deletes);
        // Unlike the insert path, every More type is checked against the pin state, not only those
        // in needUpdateList.
        List<String> allMoreTypes = FeatureMoreUtil.getAllMoreType();
        for (String needUpdateType : allMoreTypes) {
            if (PinnedOperationManager.Companion.isAlbumPinned(15, needUpdateType)) {
                // The same sign rule applies: negative deletes the pinned entry, positive updates
                // it, 0 does nothing.
                int operation = FeatureMoreUtil.queryMoreDataDeleteOperationByIds(deleteMediaIds, needUpdateType);
                DefaultLogger.i(TAG, "doHandleCollectionItemDeleteEvent album pinned needUpdateType:" + needUpdateType + ",operation:" + operation);
                if (operation < 0) {
                    PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, needUpdateType);
                } else if (operation > 0) {
                    PinnedOperationManager.getInstance().update(15, needUpdateType, (long) operation, needUpdateType, null);
                }
            }
        }
        // Only types that the ids map to are sent in the foreground update.
        if (BaseMiscUtil.isValid(needUpdateList)) {
            GalleryForegroundEventHelper.postMoreModuleTypeBatchUpdate(needUpdateList);
        }
        return null;
    }

    public List<PinPersistEvent> doHandleCollectionItemUpdateEvent(List<String> updateMediaIds) {
        if (!BaseMiscUtil.isValid(updateMediaIds)) {
            return null;
        }
        // Mirrors the delete handler but asks for the update operation; the ids must parse as
        // longs.
        long[] updates = updateMediaIds.stream().mapToLong(Long::parseLong).toArray();
        DefaultLogger.i(TAG, "doHandleCollectionItemUpdateEvent mediaIds:" + Arrays.toString(updates));
        List<String> needUpdateList = FeatureMoreUtil.queryByMediaIds(updates);
        List<String> allMoreTypes = FeatureMoreUtil.getAllMoreType();
        for (String needUpdateType : allMoreTypes) {
            if (PinnedOperationManager.Companion.isAlbumPinned(15, needUpdateType)) {
                // Negative removes the pinned entry, positive updates it with this value, and 0
                // leaves it unchanged.
                int operation = FeatureMoreUtil.queryMoreUpdateOperationByIds(updateMediaIds, needUpdateType);
                DefaultLogger.i(TAG, "doHandleCollectionItemUpdateEvent album pinned needUpdateType:" + needUpdateType + ",operation:" + operation);
                if (operation < 0) {
                    PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, needUpdateType);
                } else if (operation > 0) {
                    PinnedOperationManager.getInstance().update(15, needUpdateType, (long) operation, needUpdateType, null);
                }
            }
        }
        // The foreground update covers only the types found for the updated ids.
        if (BaseMiscUtil.isValid(needUpdateList)) {
            GalleryForegroundEventHelper.postMoreModuleTypeBatchUpdate(needUpdateList);
        }
        return null;
    }
}
