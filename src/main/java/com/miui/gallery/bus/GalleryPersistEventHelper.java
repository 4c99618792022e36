/*
 * Builds persist events from ids and posts each one through GalleryEventBus.postPersistEvent,
 * which hands it to the persist producer as a one-element list. Batch methods convert every Long
 * id to a String and put the whole list into one event, so they post one event per call, not one
 * per id. The single-id variants reject negative ids and delegate with a one-element list.
 */
package com.miui.gallery.bus;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.BasePersistEvent;
import com.miui.gallery.bus.persist.event.CollectionContentItemPersistEvent;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class GalleryPersistEventHelper {

    public static void postAlbumBatchUpdatePersistEvent(List<Long> albumIdList) {
        if (!BaseMiscUtil.isValid(albumIdList)) {
            return;
        }
        // For ids [3, 7] this posts one ALBUM CollectionPersistEvent holding ["3", "7"].
        CollectionPersistEvent contentPersistEvent = new CollectionPersistEvent(IGalleryEventContract.Module.ALBUM, albumIdList.stream().map(String::valueOf).collect(Collectors.toList()));
        GalleryEventBus.getInstance().postPersistEvent(contentPersistEvent);
    }

    public static void postAlbumUpdatePersistEvent(long albumId) {
        // Only negative ids are rejected; zero passes through.
        if (albumId < 0) {
            // invalid id
            return;
        }
        // The singleton list cannot be modified, which is fine because it is only streamed and
        // copied.
        postAlbumBatchUpdatePersistEvent(Collections.singletonList(albumId));
    }

    public static void postTrashBinItemUpdatePersistEvent(List<Long> trashBinItemIdList) {
        if (!BaseMiscUtil.isValid(trashBinItemIdList)) {
            return;
        }

        // Trash ids go into a CollectionContentItemPersistEvent rather than a
        // CollectionPersistEvent, still one event for the whole list.
        CollectionContentItemPersistEvent itemPersistEvent = new CollectionContentItemPersistEvent(IGalleryEventContract.Module.TRASH, trashBinItemIdList.stream().map(String::valueOf).collect(Collectors.toList()));
        GalleryEventBus.getInstance().postPersistEvent(itemPersistEvent);
    }

    public static void postStoryBatchUpdatePersistEvent(List<Long> storyIdList) {
        if (!BaseMiscUtil.isValid(storyIdList)) {
            return;
        }
        // Same conversion as the album batch, but tagged with the STORY module.
        CollectionPersistEvent contentPersistEvent = new CollectionPersistEvent(IGalleryEventContract.Module.STORY, storyIdList.stream().map(String::valueOf).collect(Collectors.toList()));
        GalleryEventBus.getInstance().postPersistEvent(contentPersistEvent);
    }

    public static void postStoryUpdatePersistEvent(long storyId) {
        // Same rule as postAlbumUpdatePersistEvent: zero is accepted, negative ids are dropped.
        if (storyId < 0) {
            // invalid id
            return;
        }
        postStoryBatchUpdatePersistEvent(Collections.singletonList(storyId));
    }

    public static void postPeoplePetGroupCollectionUpdateEvent(String cloudId, IGalleryEventContract.Module module) {
        DefaultLogger.i("GalleryPersistEventHelper", "post people group collection update event");
        // The event module is fixed to PEOPLE_PETS_GROUP; the caller's module is attached
        // afterwards as the content module, so one event carries both.
        BasePersistEvent peopleGroupCollectionPersistEvent = new CollectionPersistEvent(IGalleryEventContract.Module.PEOPLE_PETS_GROUP, Collections.singletonList(cloudId));
        peopleGroupCollectionPersistEvent.setContentModule(module);
        GalleryEventBus.getInstance().postPersistEvent(peopleGroupCollectionPersistEvent);
    }
}
