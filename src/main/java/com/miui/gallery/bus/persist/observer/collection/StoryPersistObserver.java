/*
 * Handles story-module persist events along two paths. Updated media items refresh story card
 * covers through the SHA-1 values of their cloud records. Changed story collections become a
 * single STORY pin update event. handleEvent splits the events into those two id sets and merges
 * the results of each path, where the media path contributes only side effects.
 */
package com.miui.gallery.bus.persist.observer.collection;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.BasePersistEvent;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * @see IGalleryEventContract.Module#STORY
 */
public class StoryPersistObserver extends BaseCollectionModulePersistObserver {
    /**
     * Returns an empty list, never null, for a null or empty input. Content-item events count only
     * when they carry an update action, while collection events count regardless of action. Sets
     * remove ids repeated across events.
     */
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> iPersistEventList) {
        List<IPersistEvent> resultList = new ArrayList<>();

        if (!BaseMiscUtil.isValid(iPersistEventList)) {
            return resultList;
        }

        Set<String> changeMediaIds = new HashSet<>();
        Set<String> changeItemIds = new HashSet<>();
        for (IPersistEvent iPersistEvent : iPersistEventList) {
            if (iPersistEvent instanceof CollectionContentItemPersistEvent) {
                if (IPersistEvent.hasUpdateAction(iPersistEvent.getModuleItemActionFlag())) {
                    changeMediaIds.addAll(iPersistEvent.getModuleItemContentIdList());
                }
            } else if (iPersistEvent instanceof CollectionPersistEvent) {
                changeItemIds.addAll(iPersistEvent.getModuleItemLocalIdList());
            }
        }

        List<PinPersistEvent> result;
        if (BaseMiscUtil.isValid(changeMediaIds)) {
            result = doHandleCollectionMediaItemEvent(new ArrayList<>(changeMediaIds));
            if (BaseMiscUtil.isValid(result)) {
                resultList.addAll(result);
            }
        }

        if (BaseMiscUtil.isValid(changeItemIds)) {
            result = doHandleCollectionItemEvent(new ArrayList<>(changeItemIds));
            if (BaseMiscUtil.isValid(result)) {
                resultList.addAll(result);
            }
        }

        return resultList;
    }

    /**
     * Each id must be a numeric string, since it goes through Long.parseLong, which throws
     * NumberFormatException otherwise. Records that are still members (shouldRemoveMember false)
     * supply SHA-1 values for CardManager.updateCardCovers. Always returns null, so media changes
     * produce no pin event.
     */
    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> contentIdList) {
        if (!BaseMiscUtil.isValid(contentIdList)) {
            return null;
        }

        // query the cloud records of the contentIds in the list
        List<CloudEventDbData> cloudEventDbDataList = CloudDbDataUtil.queryFromCloud(contentIdList.stream().map(Long::parseLong).distinct().collect(Collectors.toList()));
        List<String> updatedSha1List = cloudEventDbDataList.stream().filter(cloudEventDbData -> !cloudEventDbData.shouldRemoveMember())
                .map(CloudEventDbData::getSha1).collect(Collectors.toList());

        if (BaseMiscUtil.isValid(updatedSha1List)) {
            // update card covers with these sha1 values
            CardManager.getInstance().updateCardCovers(updatedSha1List);
        }

        return null;
    }

    /**
     * Wraps all given local ids in one STORY pin event with the update action. Returns null for a
     * null or empty list.
     */
    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> localIdList) {
        if (!BaseMiscUtil.isValid(localIdList)) {
            return null;
        }

        List<PinPersistEvent> resultList = new ArrayList<>();
        PinPersistEvent basePersistEvent = new PinPersistEvent(IGalleryEventContract.Module.STORY, localIdList);
        basePersistEvent.addUpdateAction();
        resultList.add(basePersistEvent);

        return resultList;
    }
}
