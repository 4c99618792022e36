/*
 * Turns a batch of media persist events into collection content events for the modules that list
 * media, and posts foreground media notices for updated items. handleEvent merges the batch into
 * one ZippedModuleItemEvent. doHandleEvent then puts each item local id into at most one of three
 * buckets: insert, update or delete. Each bucket is expanded by its own handler into one event per
 * target module. Only the update path reads the database: its content ids and foreground posts
 * come from the cloud rows found for the ids, not from the raw local ids.
 */
package com.miui.gallery.bus.persist.observer.media;

import android.text.TextUtils;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.ZippedModuleItemEvent;
import com.miui.gallery.bus.persist.event.BasePersistEvent;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class MediaModulePersistObserver extends BaseModulePersistObserver {
    /**
     * Returns null, not an empty list, when the batch is null or empty. Otherwise it returns every
     * event built by doHandleEvent, in insert, update, delete order.
     */
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> events) {
        ZippedModuleItemEvent zippedEvent = zipEventById(events);
        if (zippedEvent == null) {
            return null;
        }

        Collection<CollectionPersistEvent> resultEvents = doHandleEvent(zippedEvent);
        return new ArrayList<>(resultEvents);
    }

    /**
     * Adds every event, in list order, to a fresh ZippedModuleItemEvent, whose local-id-to-action
     * map doHandleEvent reads. Null or empty input gives null.
     */
    public final ZippedModuleItemEvent zipEventById(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return null;
        }

        ZippedModuleItemEvent zippedEvent = new ZippedModuleItemEvent();
        for (IPersistEvent event : events) {
            zippedEvent.addEvent(event);
        }

        return zippedEvent;
    }

    public final List<CollectionPersistEvent> doHandleEvent(ZippedModuleItemEvent zippedEvent) {
        List<Long> insertLocalIds = new ArrayList<>();
        List<Long> updatedLocalIds = new ArrayList<>();
        List<Long> deletedLocalIds = new ArrayList<>();
        zippedEvent.getItemLocalIdActionMap().forEach((key, action) -> {
            // Each map key is parsed with Long.parseLong, so a non-numeric key throws
            // NumberFormatException out of the forEach.
            long id = Long.parseLong(key);
            // deleted has the highest priority
            if (IPersistEvent.hasDeleteAction(action)) {
                deletedLocalIds.add(id);
            } else if (IPersistEvent.hasInsertAction(action)) {
                insertLocalIds.add(id);
            } else if (IPersistEvent.hasUpdateAction(action)) {
                updatedLocalIds.add(id);
            }
        });

        List<CollectionPersistEvent> events = new ArrayList<>();
        // Handlers run only for non-empty buckets, so an empty bucket adds no events.
        if (BaseMiscUtil.isValid(insertLocalIds)) {
            events.addAll(handleInsertMedias(insertLocalIds));
        }
        if (BaseMiscUtil.isValid(updatedLocalIds)) {
            events.addAll(handleUpdatedMedias(updatedLocalIds));
        }
        if (BaseMiscUtil.isValid(deletedLocalIds)) {
            events.addAll(handleDeletedMedias(deletedLocalIds));
        }
        return events;
    }

    /**
     * Builds four insert events, for ALBUM, CARD_LICENSE, MORE and TRASH, each carrying the ids as
     * strings. Ids [3, 8] give ["3", "8"] in all four. No JOURNEY, PEOPLE_PETS_GROUP or STORY
     * event is made, and the database is not read.
     */
    public final List<CollectionPersistEvent> handleInsertMedias(List<Long> insertLocalIds) {
        List<CollectionPersistEvent> events = new ArrayList<>();
        if (!BaseMiscUtil.isValid(insertLocalIds)) {
            return events;
        }

        List<String> localIdsToInsert = insertLocalIds.stream().map(String::valueOf).collect(Collectors.toList());
        CollectionPersistEvent albumEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.ALBUM, localIdsToInsert);
        albumEvent.addInsertAction();
        events.add(albumEvent);
        CollectionPersistEvent licenseEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.CARD_LICENSE, localIdsToInsert);
        licenseEvent.addInsertAction();
        events.add(licenseEvent);
        CollectionPersistEvent moreEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.MORE, localIdsToInsert);
        moreEvent.addInsertAction();
        events.add(moreEvent);
        CollectionPersistEvent trashEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.TRASH, localIdsToInsert);
        trashEvent.addInsertAction();
        events.add(trashEvent);
        return events;
    }

    /**
     * Has no empty-input guard of its own; doHandleEvent only calls it with a non-empty list. If
     * the cloud query finds no rows, it returns an empty list and posts nothing.
     */
    public final List<CollectionPersistEvent> handleUpdatedMedias(List<Long> updatedLocalIds) {
        DefaultLogger.d("MediaModulePersistObserver", "handleUpdateMedias -> %s",TextUtils.join(",", updatedLocalIds));
        List<CollectionPersistEvent> events = new ArrayList<>();

        // 查询media对应的cloudItem
        List<CloudEventDbData> cloudEventDbDataList = CloudDbDataUtil.queryFromCloud(updatedLocalIds);
        List<Long> removeMembers = new ArrayList<>();
        List<Long> removedItems = new ArrayList<>();
        List<String> updatedContentIds = new ArrayList<>();
        List<String> toTrashIds = new ArrayList<>();
        if (BaseMiscUtil.isValid(cloudEventDbDataList)) {
            for (CloudEventDbData eventDbData : cloudEventDbDataList) {
                // Each row adds its cloud id and, when positive, its local image id. A row with
                // cloud id 5 and local image id 7 adds "5" and "7"; one with local image id 0 adds
                // only "5".
                updatedContentIds.add(String.valueOf(eventDbData.getCloudId()));
                if (eventDbData.getLocalImageId() > 0) {
                    updatedContentIds.add(String.valueOf(eventDbData.getLocalImageId()));
                }
                // Each row's cloud id goes into exactly one foreground list: rows flagged for
                // member removal are later posted as media deletes, all others as media updates.
                if (eventDbData.shouldRemoveMember()) {
                    DefaultLogger.d("MediaModulePersistObserver","found remove media %s", eventDbData.getCloudId());
                    removeMembers.add(eventDbData.getCloudId());
                } else {
                    removedItems.add(eventDbData.getCloudId());
                }
                // Trash membership does not depend on the remove decision above. The TRASH event
                // carries only the cloud ids of rows deleted to trash, never local image ids.
                if (eventDbData.isDeletedToTrash()) {
                    toTrashIds.add(String.valueOf(eventDbData.getCloudId()));
                }
            }
            // Up to seven update events share one content-id list: ALBUM, CARD_LICENSE, JOURNEY,
            // PEOPLE_PETS_GROUP, STORY and MORE, plus TRASH when toTrashIds is non-empty.
            if (BaseMiscUtil.isValid(updatedContentIds)) {
                // 同步更新相册模块的成员コレクション
                CollectionPersistEvent albumEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.ALBUM, updatedContentIds);
                albumEvent.addUpdateAction();
                events.add(albumEvent);

                CollectionPersistEvent licenseEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.CARD_LICENSE, updatedContentIds);
                licenseEvent.addUpdateAction();
                events.add(licenseEvent);

                // 同步旅程模块的成员コレクション
                CollectionPersistEvent journeyEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.JOURNEY, updatedContentIds);
                journeyEvent.addUpdateAction();
                events.add(journeyEvent);

                // 同步人物&宠物分组模块的成员コレクション
                CollectionPersistEvent peopleEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.PEOPLE_PETS_GROUP, updatedContentIds);
                peopleEvent.addUpdateAction();
                events.add(peopleEvent);

                CollectionPersistEvent storyEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.STORY, updatedContentIds);
                storyEvent.addUpdateAction();
                events.add(storyEvent);

                CollectionPersistEvent moreEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.MORE, updatedContentIds);
                moreEvent.addUpdateAction();
                events.add(moreEvent);

                if (BaseMiscUtil.isValid(toTrashIds)) {
                    CollectionPersistEvent trashEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.TRASH, toTrashIds);
                    trashEvent.addUpdateAction();
                    events.add(trashEvent);
                }
            }
        }

        // Foreground posts go out after all events are built but before the caller receives them,
        // whether or not any collection event was produced.
        if (BaseMiscUtil.isValid(removeMembers)) {
            GalleryForegroundEventHelper.postMediaDelete(removeMembers);
        }

        if (BaseMiscUtil.isValid(removedItems)) {
            GalleryForegroundEventHelper.postMediaUpdate(removedItems);
        }

        return events;
    }

    /**
     * Builds six delete events, for ALBUM, CARD_LICENSE, JOURNEY, PEOPLE_PETS_GROUP, MORE and
     * TRASH, all carrying the raw local ids as strings. STORY gets no delete event, and no cloud
     * lookup or foreground post is made.
     */
    public final List<CollectionPersistEvent> handleDeletedMedias(List<Long> deletedLocalIds) {
        List<CollectionPersistEvent> events = new ArrayList<>();
        if (!BaseMiscUtil.isValid(deletedLocalIds)) {
            return events;
        }

        List<String> localIdsToDelete = deletedLocalIds.stream().map(String::valueOf).collect(Collectors.toList());
        if (BaseMiscUtil.isValid(localIdsToDelete)) {
            // 同步更新相册模块的成员コレクション
            CollectionPersistEvent albumEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.ALBUM, localIdsToDelete);
            albumEvent.addDeleteAction();
            events.add(albumEvent);

            CollectionPersistEvent licenseEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.CARD_LICENSE, localIdsToDelete);
            licenseEvent.addDeleteAction();
            events.add(licenseEvent);

            // 同步旅程模块的成员コレクション
            CollectionPersistEvent journeyEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.JOURNEY, localIdsToDelete);
            journeyEvent.addDeleteAction();
            events.add(journeyEvent);

            // 同步人物&宠物分组模块的成员コレクション
            CollectionPersistEvent peopleEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.PEOPLE_PETS_GROUP, localIdsToDelete);
            peopleEvent.addDeleteAction();
            events.add(peopleEvent);

            CollectionPersistEvent moreEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.MORE, localIdsToDelete);
            moreEvent.addDeleteAction();
            events.add(moreEvent);

            CollectionPersistEvent trashEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.TRASH, localIdsToDelete);
            trashEvent.addDeleteAction();
            events.add(trashEvent);
        }

        return events;
    }

}
