/*
 * Splits a batch of collection persist events into content-item ids and collection ids and removes
 * duplicates in each group through a set. Each non-empty group goes once to its subclass hook. The
 * pin events returned by both hooks are joined into one list for the caller.
 */
package com.miui.gallery.bus.persist.observer.base;

import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseCollectionModulePersistObserver extends BaseModulePersistObserver {
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> eventList) {
        List<IPersistEvent> pinEventList = new ArrayList<>();
        // Null or empty input gives a fresh empty list, not null.
        if (!BaseMiscUtil.isValid(eventList)) {
            return pinEventList;
        }
        Set<String> mediaItemIdSet = new HashSet<>();
        Set<String> collectionItemIdSet = new HashSet<>();
        // Events of any other type are ignored. Content events give their content ids and
        // collection events their local ids. The content type is tested first, so an event
        // matching both types counts only as content.
        for (IPersistEvent eventData : eventList) {
            if (eventData instanceof CollectionContentItemPersistEvent) {
                mediaItemIdSet.addAll(eventData.getModuleItemContentIdList());
            } else if (eventData instanceof CollectionPersistEvent) {
                collectionItemIdSet.addAll(eventData.getModuleItemLocalIdList());
            }
        }

        if (BaseMiscUtil.isValid(mediaItemIdSet)) {
            // HashSet order is not kept, so the hooks get ids in no fixed order. The media hook
            // always runs before the collection hook.
            List<PinPersistEvent> handleList = doHandleCollectionMediaItemEvent(new ArrayList<>(mediaItemIdSet));
            if (BaseMiscUtil.isValid(handleList)) {
                pinEventList.addAll(handleList);
            }
        }

        if (BaseMiscUtil.isValid(collectionItemIdSet)) {
            List<PinPersistEvent> handleList = doHandleCollectionItemEvent(new ArrayList<>(collectionItemIdSet));
            if (BaseMiscUtil.isValid(handleList)) {
                pinEventList.addAll(handleList);
            }
        }
        return pinEventList;
    }

    public abstract List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> collectionItemIdList);
    public abstract List<PinPersistEvent> doHandleCollectionItemEvent(List<String> collectionItemIdList);
}
