/*
 * Static helpers that turn common gallery changes into foreground events and post them through the
 * GalleryEventBus singleton. Methods taking an id list build one event per id and post the whole
 * list as a single batch, returning silently when the list fails BaseMiscUtil.isValid so no empty
 * batch reaches the bus. Other methods build one event from GalleryForegroundEventFactory, or a
 * custom event subclass, and post it directly. For trash, one method delegates the check to
 * TrashPersistObserver and another posts a MORE-module update for "recent_delete".
 */
package com.miui.gallery.bus;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;
import com.miui.gallery.bus.foreground.custom.AlbumCoversLoadFinishEvent;
import com.miui.gallery.bus.foreground.custom.AlbumHideChangeEvent;
import com.miui.gallery.bus.foreground.custom.CardLicenseSwitchStateEvent;
import com.miui.gallery.bus.foreground.custom.MediaAddRemoveFavoriteEvent;
import com.miui.gallery.bus.foreground.custom.MoreAddPinEvent;
import com.miui.gallery.bus.persist.observer.collection.TrashPersistObserver;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GalleryForegroundEventHelper {

    /**
     * Id and collection type are forwarded unchanged to the factory; a null event from the factory
     * would be logged and dropped by the bus.
     */
    public static void postPinUpdate(String pinedId, int collectionType) {
        GalleryForegroundEvent event = GalleryForegroundEventFactory.createPinedCollectionUpdateEvent(pinedId, collectionType);
        GalleryEventBus.getInstance().postForegroundEvent(event);
    }

    /**
     * Uses the same factory method as postPinUpdate but with a null id and type -1 instead of a
     * specific collection.
     */
    public static void postPinModuleUpdate() {
        GalleryForegroundEvent event = GalleryForegroundEventFactory.createPinedCollectionUpdateEvent(null, -1);
        GalleryEventBus.getInstance().postForegroundEvent(event);
    }

    /**
     * A single module-level event; the module is not checked for null here.
     */
    public static void postModuleUpdate(IGalleryEventContract.Module module) {
        GalleryForegroundEvent event = GalleryForegroundEventFactory.createModuleUpdateEvent(module);
        GalleryEventBus.getInstance().postForegroundEvent(event);
    }

    /**
     * A null or zero-length varargs array returns early. Each module becomes a collection update
     * event with id "-1", so passing ALBUM and STORY posts one batch of two events.
     */
    public static void postModuleBatchRefresh(IGalleryEventContract.Module... modules) {
        if (modules == null || modules.length == 0) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>(modules.length);
        for (IGalleryEventContract.Module module : modules) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionUpdateEvent(module, "-1");
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * The add flag only picks which factory method runs; the same id and type are passed either
     * way.
     */
    public static void postAddRemovePin(String albumId, int type, boolean add) {
        GalleryForegroundEvent event;
        if (add) {
            event = GalleryForegroundEventFactory.createAddPinCollectionEvent(albumId, type);
        } else {
            event = GalleryForegroundEventFactory.createRemovePinCollectionEvent(albumId, type);
        }
        GalleryEventBus.getInstance().postForegroundEvent(event);
    }

    /**
     * For ids [5, 9] this posts one batch of two Media DELETE events with ids "5" and "9" and type
     * -1. A null element becomes the string "null", because String.valueOf picks the Object
     * overload for a Long.
     */
    public static void postMediaDelete(List<Long> deleteMediaIdList) {
        if (!BaseMiscUtil.isValid(deleteMediaIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (Long mediaId : deleteMediaIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.create(IGalleryEventContract.Module.Media, IGalleryEventContract.ACTION.DELETE, String.valueOf(mediaId), -1);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * Same shape as postMediaDelete, but with the UPDATE action.
     */
    public static void postMediaUpdate(List<Long> updateMediaIdList) {
        if (!BaseMiscUtil.isValid(updateMediaIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (Long mediaId : updateMediaIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.create(IGalleryEventContract.Module.Media, IGalleryEventContract.ACTION.UPDATE, String.valueOf(mediaId), -1);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * The caller's action is applied to every id in the list, so mixed actions need separate
     * calls.
     */
    public static void postPeopleAction(List<Long> updatePeopleIdList, IGalleryEventContract.ACTION action) {
        if (!BaseMiscUtil.isValid(updatePeopleIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (Long peopleId : updatePeopleIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.create(IGalleryEventContract.Module.PEOPLE, action, String.valueOf(peopleId), -1);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * Album events go through createCollectionChangeEvent rather than create, so no type argument
     * is passed.
     */
    public static void postAlbumBatchAction(List<Long> albumIdList, IGalleryEventContract.ACTION action) {
        if (!BaseMiscUtil.isValid(albumIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (Long albumId : albumIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionChangeEvent(IGalleryEventContract.Module.ALBUM, String.valueOf(albumId), action);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * Entries are already strings and are used directly as the event ids, each with the UPDATE
     * action.
     */
    public static void postMoreModuleTypeBatchUpdate(List<String> updateMorePageTypeList) {
        if (!BaseMiscUtil.isValid(updateMorePageTypeList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (String moreModuleType : updateMorePageTypeList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionChangeEvent(IGalleryEventContract.Module.MORE, moreModuleType, IGalleryEventContract.ACTION.UPDATE);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * Journey ids are strings already, so no conversion is needed before building the events.
     */
    public static void postJourneyCollectionAction(List<String> collectionIdList, IGalleryEventContract.ACTION action) {
        if (!BaseMiscUtil.isValid(collectionIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (String collectionId : collectionIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionChangeEvent(IGalleryEventContract.Module.JOURNEY, collectionId, action);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    /**
     * Custom events take postCustomForegroundEvent on the bus instead of postForegroundEvent, so
     * they skip the null check and logging there.
     */
    public static void postMediaAddRemoveFavorite(long mediaId, boolean isAdd) {
        MediaAddRemoveFavoriteEvent addRemoveFavoriteEvent = new MediaAddRemoveFavoriteEvent(mediaId, isAdd);
        GalleryEventBus.getInstance().postCustomForegroundEvent(addRemoveFavoriteEvent);
    }

    /**
     * The set is passed to the event constructor as given, with isAdd telling which way the hide
     * state changed.
     */
    public static void postAlbumHideChanged(Set<String> hiddenAlbumSet, boolean isAdd) {
        AlbumHideChangeEvent hideChangeEvent = new AlbumHideChangeEvent(hiddenAlbumSet, isAdd);
        GalleryEventBus.getInstance().postCustomForegroundEvent(hideChangeEvent);
    }

    /**
     * Carries no payload.
     */
    public static void postAlbumCoversLoadFinishChanged() {
        AlbumCoversLoadFinishEvent loadFinishEvent = new AlbumCoversLoadFinishEvent();
        GalleryEventBus.getInstance().postCustomForegroundEvent(loadFinishEvent);
    }

    /**
     * The MORE page type string is wrapped in a custom event and posted on its own, not batched.
     */
    public static void postMoreAddPinEvent(String addMorePageType) {
        MoreAddPinEvent moreAddPinEvent = new MoreAddPinEvent(addMorePageType);
        GalleryEventBus.getInstance().postCustomForegroundEvent(moreAddPinEvent);
    }

    /**
     * Unlike the other batch helpers, the module comes from the caller, so one method serves
     * several modules with the same per-id loop.
     */
    public static void batchNotifyPeoplePetsGroupEvent(IGalleryEventContract.Module module, IGalleryEventContract.ACTION action, List<String> cloudIdList) {
        if (!BaseMiscUtil.isValid(cloudIdList)) {
            return;
        }
        List<GalleryForegroundEvent> eventList = new ArrayList<>();
        for (String cloudId : cloudIdList) {
            GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionChangeEvent(module, cloudId, action);
            eventList.add(event);
        }
        GalleryEventBus.getInstance().postBatchForegroundEvent(eventList);
    }

    public static void postCardLicenseAlbumUpdateEvent() {
        // Posts a single ALBUM update for a fixed id converted to a string, not a batch.
        GalleryForegroundEvent event = GalleryForegroundEventFactory.createCollectionUpdateEvent(IGalleryEventContract.Module.ALBUM, String.valueOf(2147383643));
        GalleryEventBus.getInstance().postForegroundEvent(event);
    }

    /**
     * Filters null here because the bus passes custom events straight to the dispatcher without
     * checking.
     */
    public static void postCustomEvent(BaseCustomForegroundEvent event) {
        if (event == null) {
            return;
        }
        GalleryEventBus.getInstance().postCustomForegroundEvent(event);
    }

    /**
     * Posts nothing itself; TrashPersistObserver decides whether an update is needed.
     */
    public static void postCheckIfTrashCountChange() {
        TrashPersistObserver.postIfNeedUpdateTrashCount();
    }

    /**
     * Reuses the MORE batch path with one entry, giving a single MORE UPDATE event with id
     * "recent_delete".
     */
    public static void postTrashCountChange() {
        List<String> moreModuleTypeList = new ArrayList<>();
        moreModuleTypeList.add("recent_delete");
        postMoreModuleTypeBatchUpdate(moreModuleTypeList);
    }

    /**
     * The flag is carried in the custom event unchanged.
     */
    public static void postCardLicenseSwitchEvent(boolean isDisabled) {
        CardLicenseSwitchStateEvent stateEvent = new CardLicenseSwitchStateEvent(isDisabled);
        GalleryEventBus.getInstance().postCustomForegroundEvent(stateEvent);
    }
}
