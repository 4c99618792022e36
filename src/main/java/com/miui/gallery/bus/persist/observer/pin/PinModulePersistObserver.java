/*
 * Keeps pinned collections in step with the albums, journeys, stories, and people, pet and group
 * collections they point to, in reaction to persist events; handleEvent always returns null.
 * Events are grouped by content module, and each group goes to one handler; GROUP, PEOPLE and PETS
 * share a handler that switches again per event. The album, journey and story handlers remove a
 * pin when its source can't be found or fails a check, and otherwise copy cover, name and server
 * id onto it. A changed pin is saved through PinnedOperationManager. When nothing changed, the
 * journey, story and people paths post a pin-update notice instead.
 */
package com.miui.gallery.bus.persist.observer.pin;

import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils;
import com.miui.gallery.biz.story.all.data.StoryRepository;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.observer.AlbumEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseModulePersistObserver;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.people.PeopleFeatureDataManager;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Triple;

public class PinModulePersistObserver extends BaseModulePersistObserver {
    /**
     * Null is returned for every input, so callers get no follow-up events; all the work is side
     * effects in handleEvents.
     */
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return null;
        }
        handleEvents(events);
        return null;
    }

    public final void handleEvents(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }
        // groupingBy throws NullPointerException if any event's module is null. Groups come out of
        // a HashMap, so modules are handled in no fixed order.
        Map<IGalleryEventContract.Module, List<IPersistEvent>> persistEventMap = events.stream().collect(Collectors.groupingBy(IPersistEvent::getContentModule));
        for (Map.Entry<IGalleryEventContract.Module, List<IPersistEvent>> entry : persistEventMap.entrySet()) {
            handleModulePersistEvent(entry.getKey(), entry.getValue());
        }
    }

    public final void handleModulePersistEvent(IGalleryEventContract.Module module, List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }

        // CARD_LICENSE, TRASH, PEOPLE_PETS_GROUP and any other module without a case reach the
        // default and are only logged.
        switch (module) {
            case ALBUM:
                handleAlbumPersistEventByAlbumIds(events);
                break;

            case JOURNEY:
                handleJourneyCollectionPersistEvent(events);
                break;

            case STORY:
                handleStoryPersistEvent(events);
                break;

            case MORE:
                handleMoreCollectionPersistEvent(events);
                break;

            case GROUP:
            case PEOPLE:
            case PETS:
                handlePeopleGroupCollectionPersistEvent(events);
                break;

            default:
                DefaultLogger.d("PinModulePersistObserve", "handleModulePersistEvent => unsupported module[%s]", module);
        }

    }

    public final void handleAlbumPersistEventByAlbumIds(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }

        // Unparseable ids become 0 and duplicates are dropped, so ["4", "4", "x"] becomes [4, 0].
        List<Long> albumLocalIds = events.stream().map(IPersistEvent::getModuleItemLocalIdList)
                .filter(BaseMiscUtil::isValid).flatMap(Collection::stream)
                .filter(id -> !StringUtils.isEmpty(id))
                .map(id -> {
                    try {
                        return Long.parseLong(id);
                    } catch (Exception e) {
                        return 0L;
                    }
                }).distinct().mapToLong(Long::longValue)
                .boxed().collect(Collectors.toList());
        if (!BaseMiscUtil.isValid(albumLocalIds)) {
            return;
        }

        // pin cache可以命中时需要先Album DB判断是否存在
        for (long albumLocalId : albumLocalIds) {
            // query PIN
            int types = PinnedOperationManager.Companion.queryPinnedPhotoAlbumType(String.valueOf(albumLocalId));
            // -1 means the pin cache holds no pin for this album, so unpinned albums cost no
            // database query. Any other value is the pin type used for the later lookup and
            // deletes.
            if (types == -1) {
                DefaultLogger.i("PinModulePersistObserve", "no pinnedAlbum found from cache for albumId[%s]", albumLocalId);
                continue;
            }
            // Hidden is checked straight after the cache hit, so a hidden album is unpinned
            // without reading the pin table or the album table.
            if (AlbumCacheManager.getInstance().isHidden(albumLocalId)) {
                // 隐藏相册不应该存在与PIN中
                DefaultLogger.d("PinModulePersistObserve", "albumId[%s] is hidden, remove pin", albumLocalId);
                PinnedOperationManager.getInstance().deletePinnedOperation(String.valueOf(albumLocalId), types, null);
                continue;
            }

            PinnedCollections pinnedCollection = PinnedCollectionsDbUtils.querySingle(String.valueOf(albumLocalId), types);
            if (pinnedCollection == null) {
                DefaultLogger.e("PinModulePersistObserve", "no pinnedAlbum found from db for albumId[%s]", albumLocalId);
                continue;
            }

            boolean shouldUpdate = false;

            // Shared albums are forced to pin type 16. The new type is written only by the update
            // at the end, so it is dropped if the album turns out to be missing or deleted below.
            boolean shareAlbum = Album.isShareAlbum(albumLocalId);
            if (shareAlbum) {
                if (pinnedCollection.getType() != 16) {
                    shouldUpdate = true;
                    // update PIN type
                    DefaultLogger.d("PinModulePersistObserve", "update album[%s] is share", albumLocalId);
                    pinnedCollection.setType(16);
                }
            }

            // query album
            AlbumEventDbData album = AlbumEventDbData.queryByAlbumId(albumLocalId);
            if (album == null) {
                DefaultLogger.d("PinModulePersistObserve", "query albumId[%s] is null", albumLocalId);
                continue;
            }

            // Deletion uses the type found in the cache, not a type 16 set just above.
            if (album.isDeleted()) {
                // update pin with album deleted
                PinnedOperationManager.getInstance().deletePinnedOperation(String.valueOf(albumLocalId), types, null);
                DefaultLogger.d("PinModulePersistObserve", "found Album[%s][%s] deleted, remove pin"
                        , albumLocalId
                        , album.getAlbumName());
                continue;
            }

            // Name and server id are compared ignoring case, so a rename from "trip" to "Trip" is
            // not written to the pin.
            if (!StringUtils.equalsIgnoreCase(album.getAlbumName(), pinnedCollection.getName())) {
                shouldUpdate = true;
                pinnedCollection.setName(album.getAlbumName());
            }
            if (!StringUtils.equalsIgnoreCase(album.getAlbumServerId(), pinnedCollection.getServerCollectionId())) {
                shouldUpdate = true;
                pinnedCollection.setServerCollectionId(album.getAlbumServerId());
            }

            // When nothing differs, the album path saves nothing and posts no notice.
            if (shouldUpdate) {
                PinnedOperationManager.getInstance().update(pinnedCollection.getType(), pinnedCollection.getLocalCollectionId(), pinnedCollection.getCoverId(), pinnedCollection.getName(), pinnedCollection.getServerCollectionId());
            }
        }
    }

    public final void handleJourneyCollectionPersistEvent(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }

        // Ids are kept as raw strings in a set: duplicates are dropped, but nothing is parsed or
        // checked for emptiness. Each id is then looked up as a pin of type 9.
        Set<String> itemLocalIds = events.stream().map(IPersistEvent::getModuleItemLocalIdList)
                .filter(BaseMiscUtil::isValid).flatMap(Collection::stream)
                .collect(Collectors.toSet());

        for (String journeyId : itemLocalIds) {
            PinnedCollections journeyPinnedCollections = PinnedCollectionsDbUtils
                    .querySingle(journeyId, 9);
            if (journeyPinnedCollections == null) {
                continue;
            }

            JourneyCollections journeyCollection = JourneyDBUtils.INSTANCE.querySingleByLocalId(journeyId);
            // A journey that can't be found, or whose local status is anything but 0, loses its
            // pin.
            if (journeyCollection == null || journeyCollection.getMLocalStatus() != 0) {
                // journey item不存在就直接取消固定
                PinnedOperationManager.getInstance().deletePinnedOperation(journeyPinnedCollections);
                continue;
            }

            boolean shouldUpdate = false;
            // An empty cover id leaves the pin's cover as it is. A non-empty, non-numeric one
            // throws NumberFormatException, which this method does not catch.
            if (!StringUtils.isEmpty(journeyCollection.getMCoverId())) {
                long currentCoverId = Long.parseLong(journeyCollection.getMCoverId());
                if (currentCoverId != journeyPinnedCollections.getCoverId()) {
                    shouldUpdate = true;
                    journeyPinnedCollections.setCoverId(Long.parseLong(journeyCollection.getMCoverId()));
                }
            }

            // The server id is compared only when the journey has a non-empty one, and the
            // comparison is case-sensitive, unlike the album path.
            if (!StringUtils.isEmpty(journeyCollection.getMServerCollectionId())
                    && !journeyCollection.getMServerCollectionId().equals(journeyPinnedCollections.getServerCollectionId())) {
                shouldUpdate = true;
                journeyPinnedCollections.setServerCollectionId(journeyCollection.getMServerCollectionId());
            }

            // The save passes the journey's name, which is never compared, so a name change alone
            // triggers no save; it is written only together with a cover or server id change.
            if (shouldUpdate) {
                PinnedOperationManager.getInstance().update(9, journeyId, journeyPinnedCollections.getCoverId(), journeyCollection.getMName(), journeyCollection.getMServerCollectionId());
            } else {
                GalleryForegroundEventHelper.postPinUpdate(journeyPinnedCollections.getLocalCollectionId(), journeyPinnedCollections.getType());
            }
        }
    }

    public final void handleStoryPersistEvent(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }

        // Card ids are parsed like album ids: unparseable ones become 0 and duplicates are
        // dropped.
        List<Long> storyCardIds = events.stream().map(IPersistEvent::getModuleItemLocalIdList)
                .filter(BaseMiscUtil::isValid).flatMap(Collection::stream)
                .filter(id -> !StringUtils.isEmpty(id))
                .map(id -> {
                    try {
                        return Long.parseLong(id);
                    } catch (Exception e) {
                        return 0L;
                    }
                }).distinct().collect(Collectors.toList());
        if (!BaseMiscUtil.isValid(storyCardIds)) {
            return;
        }

        for (Long storyCardId : storyCardIds) {
            // Each card id is looked up as a pin of type 10 through querySingleDB, so an unpinned
            // card is never loaded.
            PinnedCollections pinnedCollections = PinnedCollectionsDbUtils.querySingleDB(String.valueOf(storyCardId), 10);
            if (pinnedCollections == null) {
                DefaultLogger.d("PinModulePersistObserve", "cardId[%s] is not pinned, skip", storyCardId);
                continue;
            }

            Card card = CardManager.getInstance().getCardByCardId(storyCardId);
            // A pinned card that is null, empty or locally deleted loses its pin.
            if (card == null || card.isEmpty() || card.isLocalDeleted()) {
                PinnedOperationManager.getInstance().deletePinnedOperation(pinnedCollections);
                continue;
            }

            // The card's cover items go through checkCoversSync. If it returns none, the pin is
            // removed; otherwise the first item returned becomes the pin cover.
            List<MediaFeatureItem> mediaFeatureItems = StoryRepository.getINSTANCE().checkCoversSync(card.getCoverMediaFeatureItems());
            if(!BaseMiscUtil.isValid(mediaFeatureItems)){
                PinnedOperationManager.getInstance().deletePinnedOperation(pinnedCollections);
                continue;
            }

            MediaFeatureItem newCoverItem = mediaFeatureItems.get(0);

            boolean shouldUpdate = false;

            // The cover is compared by media id; title and server id ignore case, as in the album
            // path.
            if (newCoverItem.getMediaId() != pinnedCollections.getCoverId()) {
                shouldUpdate = true;
                pinnedCollections.setCoverId(newCoverItem.getMediaId());
            }

            if (!StringUtils.equalsIgnoreCase(card.getTitle(), pinnedCollections.getName())) {
                shouldUpdate = true;
                pinnedCollections.setName(card.getTitle());
            }

            if (!StringUtils.equalsIgnoreCase(card.getServerId(), pinnedCollections.getServerCollectionId())) {
                shouldUpdate = true;
                pinnedCollections.setServerCollectionId(card.getServerId());
            }

            if (shouldUpdate) {
                PinnedOperationManager.getInstance().update(pinnedCollections);
            } else {
                GalleryForegroundEventHelper.postPinUpdate(pinnedCollections.getLocalCollectionId(), pinnedCollections.getType());
            }
        }
    }

    public final void handlePeopleGroupCollectionPersistEvent(List<IPersistEvent> events) {
        if (!BaseMiscUtil.isValid(events)) {
            return;
        }
        // Ids come from getModuleItemContentIdList, not the local id list the other handlers read.
        // Duplicates are dropped only within one event, so an id in two events is processed twice.
        Set<PinnedCollections> notifyModifiedCollections = new HashSet<>();

        for (IPersistEvent persistEvent : events) {
            switch (persistEvent.getContentModule()) {
                case GROUP:
                    List<String> groupIds = persistEvent.getModuleItemContentIdList();
                    if (BaseMiscUtil.isValid(groupIds)) {
                        Set<String> collectionIds = new HashSet<>(groupIds);
                        for (String localId : collectionIds) {
                            // Groups are looked up as pins of type 13, and their info is read by
                            // the same id.
                            PinnedCollections pinnedCollections = PinnedCollectionsDbUtils.querySingle(localId, 13);
                            if (pinnedCollections == null) {
                                continue;
                            }
                            Triple<Long, String, String> groupPinnedInfo = PeopleFeatureDataManager.queryGroupPinnedInfoByGroupId(localId);
                            notifyPinnedPeopleGroupUpdateIfNeed(pinnedCollections, groupPinnedInfo);
                        }
                    }
                    break;
                case PEOPLE:
                case PETS:
                    List<String> collectionIds = persistEvent.getModuleItemContentIdList();
                    if (BaseMiscUtil.isValid(collectionIds)) {
                        Set<String> peopleIds = new HashSet<>(collectionIds);
                        for (String localId : peopleIds) {
                            // PEOPLE ids use pin type 12 and PETS ids type 14. Both read their
                            // info through queryPeoplePinnedInfoByGroupId with the same local id.
                            int type = persistEvent.getContentModule() == IGalleryEventContract.Module.PEOPLE ? 12 : 14;
                            PinnedCollections pinnedCollections = PinnedCollectionsDbUtils.querySingle(localId, type);
                            if (pinnedCollections == null) {
                                continue;
                            }
                            Triple<Long, String, String> groupPinnedInfo = PeopleFeatureDataManager.queryPeoplePinnedInfoByGroupId(localId);
                            notifyPinnedPeopleGroupUpdateIfNeed(pinnedCollections, groupPinnedInfo);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Copies the Triple onto the pin: the first value is compared with the cover id, the second
     * with the name, the third with the server id. A null pin or null info does nothing, with no
     * save and no notice. TextUtils.equals treats two nulls as equal and is case-sensitive, so a
     * case-only rename is saved here. Example: pin cover 10, name "mom", and info (10, "Mom",
     * null) with a null server id give name "Mom" and a save.
     */
    public final void notifyPinnedPeopleGroupUpdateIfNeed(PinnedCollections pinnedCollections, Triple<Long, String, String> groupPinnedInfo) {
        if (groupPinnedInfo == null || pinnedCollections == null) {
            return;
        }

        long groupId = groupPinnedInfo.getFirst();
        String groupName = groupPinnedInfo.getSecond();
        String groupServerId = groupPinnedInfo.getThird();

        boolean shouldUpdate = false;
        if (pinnedCollections.getCoverId() != groupId) {
            shouldUpdate = true;
            pinnedCollections.setCoverId(groupId);
        }

        if (!TextUtils.equals(groupName, pinnedCollections.getName())) {
            shouldUpdate = true;
            pinnedCollections.setName(groupName);
        }

        if (!TextUtils.equals(groupServerId, pinnedCollections.getServerCollectionId())) {
            shouldUpdate = true;
            pinnedCollections.setServerCollectionId(groupServerId);
        }

        if (shouldUpdate) {
            PinnedOperationManager.getInstance().update(pinnedCollections);
        } else {
            GalleryForegroundEventHelper.postPinUpdate(pinnedCollections.getLocalCollectionId(), pinnedCollections.getType());
        }
    }

    public final void handleMoreCollectionPersistEvent(List<IPersistEvent> events) {
    }

}
