/*
 * Turns album persist events into pin update events and removes pinned entries for deleted albums.
 * Content-item ids are looked up in the cloud table to find the albums holding them. Collection
 * ids are split by whether their event carries a delete action. Albums that change without
 * deletion get an UPDATE posted to foreground listeners and one ALBUM PinPersistEvent marked for
 * update. Deleted albums only lose their pinned operations and add nothing to the result.
 */
package com.miui.gallery.bus.persist.observer.collection;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AlbumPersistObserver extends BaseCollectionModulePersistObserver {
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> eventList) {
        List<IPersistEvent> pinEventList = new ArrayList<>();
        if (!BaseMiscUtil.isValid(eventList)) {
            return pinEventList;
        }
        Set<String> mediaItemIdSet = new HashSet<>();
        Set<String> normalCollectionIdSet = new HashSet<>();
        Set<String> deleteCollectionIdSet = new HashSet<>();
        for (IPersistEvent eventData : eventList) {
            if (eventData instanceof CollectionContentItemPersistEvent) {
                mediaItemIdSet.addAll(eventData.getModuleItemContentIdList());
            } else if (eventData instanceof CollectionPersistEvent) {
                // An event whose flag includes delete sends all of its ids to the delete set, even
                // when the flag also carries other actions.
                if(IPersistEvent.hasDeleteAction(eventData.getModuleItemActionFlag())){
                    deleteCollectionIdSet.addAll(eventData.getModuleItemLocalIdList());
                }else {
                    normalCollectionIdSet.addAll(eventData.getModuleItemLocalIdList());
                }
            }
        }

        if (BaseMiscUtil.isValid(mediaItemIdSet)) {
            List<PinPersistEvent> handleList = doHandleCollectionMediaItemEvent(new ArrayList<>(mediaItemIdSet));
            if (BaseMiscUtil.isValid(handleList)) {
                pinEventList.addAll(handleList);
            }
        }

        if (BaseMiscUtil.isValid(normalCollectionIdSet)) {
            List<PinPersistEvent> handleList = doHandleCollectionItemEvent(new ArrayList<>(normalCollectionIdSet));
            if (BaseMiscUtil.isValid(handleList)) {
                pinEventList.addAll(handleList);
            }
        }

        // Deletions run last and add nothing to the returned list.
        if(BaseMiscUtil.isValid(deleteCollectionIdSet)){
            onAlbumDeleteEvent(new ArrayList<>(deleteCollectionIdSet));
        }
        return pinEventList;
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> mediaItemIdList) {
        if (!BaseMiscUtil.isValid(mediaItemIdList)) {
            return null;
        }
        // Each id is parsed as a long. A non-numeric id throws NumberFormatException, which
        // handleModulePersistEvents turns into a null result for the whole batch.
        Collection<CloudEventDbData> data = CloudDbDataUtil.queryFromCloud(mediaItemIdList.stream().map(Long::parseLong).collect(Collectors.toList()));
        if(!BaseMiscUtil.isValid(data)){
            // No cloud rows means no albums to refresh, so no pin event is made.
            DefaultLogger.d("AlbumPersistObserver", "invalidate cloudEventDataList for cloudIdList", mediaItemIdList.size());
            return null;
        }

        Stream<CloudEventDbData> dataStream = data.stream();
        // Secret items are dropped, and each album id is the row's local group id. Duplicates stay
        // in albumIdList: three items from album 7 give "7" three times. Only the foreground post
        // below removes duplicates; the pin event carries all three.
        List<String> albumIdList = dataStream.filter(item -> !item.isSecretItem()).map(item -> String.valueOf(item.getLocalGroupId())).collect(Collectors.toList());
        // The pages that show these albums (For you's albums row) hear that their content changed.
        GalleryForegroundEventHelper.postAlbumBatchAction(albumIdList.stream().distinct().map(Long::parseLong)
                .collect(Collectors.toList()), IGalleryEventContract.ACTION.UPDATE);
        return ensureAlbum(albumIdList);
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> collectionItemIdList) {
        if (!BaseMiscUtil.isValid(collectionItemIdList)) {
            return null;
        }
        // The pages that show these albums hear that the albums changed (a rename).
        GalleryForegroundEventHelper.postAlbumBatchAction(collectionItemIdList.stream().map(Long::parseLong)
                .collect(Collectors.toList()), IGalleryEventContract.ACTION.UPDATE);
        return ensureAlbum(collectionItemIdList);
    }

    /**
     * Wraps all ids in a single ALBUM PinPersistEvent marked for update; null or empty input gives
     * null.
     */
    public final List<PinPersistEvent> ensureAlbum(List<String> collectionItemIdList) {
        if (!BaseMiscUtil.isValid(collectionItemIdList)) {
            return null;
        }
        List<PinPersistEvent> eventList = new ArrayList<>();
        PinPersistEvent event = new PinPersistEvent(IGalleryEventContract.Module.ALBUM, collectionItemIdList);
        event.addUpdateAction();
        eventList.add(event);
        return eventList;
    }

    public final void onAlbumDeleteEvent(List<String> collectionItemIdList){
        if (!BaseMiscUtil.isValid(collectionItemIdList)) {
            return;
        }
        for(String albumId : collectionItemIdList){
            if(StringUtils.isEmpty(albumId)){
                continue;
            }
            // A type of -1 means the album is not pinned, so it is skipped. Any other type is
            // passed to deletePinnedOperation to remove that pin.
            int type = PinnedOperationManager.Companion.queryPinnedPhotoAlbumType(albumId);
            if(type == -1){
                continue;
            }
            boolean result = PinnedOperationManager.getInstance().deletePinnedOperation(albumId,type,null);
            DefaultLogger.d("AlbumPersistObserver","delete pinned album[%s] success:%b", albumId, result);
        }
    }
}
