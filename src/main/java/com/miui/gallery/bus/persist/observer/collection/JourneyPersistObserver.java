/*
 * Keeps local journey collections in step with the cloud state of their media.
 * doHandleCollectionMediaItemEvent takes the cloud ids of changed media and matches each against
 * the cloud table and the local journey member table. It then deletes, blocks (status 2) or
 * restores (status 1) each member, posts one UPDATE foreground event per touched collection, and
 * schedules a widget refresh for collections whose members were blocked. It finishes by passing
 * the touched collection ids to ensureJourneyCollectionStatus, which doHandleCollectionItemEvent
 * also calls directly. That method recomputes each collection's cover from its status 1 members,
 * switches the collection between status 1 and 0 by member count, persists and posts any change,
 * and returns one PinPersistEvent with an UPDATE action for the ids.
 */
package com.miui.gallery.bus.persist.observer.collection;

import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils;
import com.miui.gallery.biz.prefer.data.db.PreferMember;
import com.miui.gallery.biz.prefer.util.PreferUtil;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.bus.persist.observer.util.CloudDbDataUtil;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 旅行模块相对于其他模块的特殊处理：
 * 1.同时需要处理动态展示逻辑
 * 2.封面需要计算
 */
public class JourneyPersistObserver extends BaseCollectionModulePersistObserver {
    private static final String TAG = "JourneyPersistObserver";

    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> cloudIds) {
        // A null or empty list returns null, so no pin event is produced.
        if (!BaseMiscUtil.isValid(cloudIds)) {
            return null;
        }
        Map<Long, JourneyMember> journeyMemberMap = new HashMap<>();
        Map<Long, CloudEventDbData> cloudEventDbDataMap = new HashMap<>();
        // Each id must be a decimal long or parseLong throws NumberFormatException; distinct()
        // makes each media item processed once even if the event repeats it.
        List<Long> mediaIds =
                cloudIds.stream().map(Long::parseLong).distinct().collect(Collectors.toList());
        // 1.查询媒体事件在云表下的数据
        List<CloudEventDbData> cloudEventDbDataList = CloudDbDataUtil.queryFromCloud(mediaIds);
        // 2.查询本地旅行member表对应的数据
        List<JourneyMember> journeyMemberList =
                JourneyMemberDBUtils.INSTANCE.batchQueryByMediaIds(mediaIds);
        // Members are keyed by media id; if the query returns two members for one media id, the
        // later one replaces the earlier in the map.
        journeyMemberList.forEach(
                journeyMember ->
                        journeyMemberMap.put(journeyMember.getMMediaId(), journeyMember));
        // 3.云表数据整理
        cloudEventDbDataList.forEach(
                cloudEventDbData ->
                        cloudEventDbDataMap.put(
                                cloudEventDbData.getCloudId(), cloudEventDbData));

        // 4.遍历数据集，处理相应状态（member 状态：1 正常，2 屏蔽）
        Set<String> localCollectionIds = new HashSet<>();
        // This is a list, not a set, so a collection id appears once per blocked member; it is
        // passed unchanged to the widget refresh.
        List<String> deletedJourneyMemberCollectionIds = new ArrayList<>();
        mediaIds.forEach(
                mediaId -> {
                    CloudEventDbData cloudEventDbData = cloudEventDbDataMap.get(mediaId);
                    JourneyMember journeyMember = journeyMemberMap.get(mediaId);
                    // Media with no local member belongs to no journey and is skipped, even if the
                    // cloud table has a row for it.
                    if (journeyMember == null) {
                        return;
                    }
                    // 云表数据为空，端侧直接删除
                    if (cloudEventDbData == null) {
                        // The member is marked 2 before deleteSingle, and its collection is still
                        // recorded so its cover and status are recomputed without it.
                        journeyMember.setMLocalStatus(2);
                        JourneyMemberDBUtils.INSTANCE.deleteSingle(journeyMember);
                        localCollectionIds.add(journeyMember.getMLocalCollectionId());
                        return;
                    }
                    // 处于黑名单的数据，进行屏蔽
                    if (cloudEventDbData.shouldRemoveMember()) {
                        // Only a change from another status to 2 writes the row and records the
                        // collection; an already blocked member causes no write and no event.
                        if (journeyMember.getMLocalStatus() != 2) {
                            journeyMember.setMLocalStatus(2);
                            JourneyMemberDBUtils.INSTANCE.update(journeyMember);
                            localCollectionIds.add(journeyMember.getMLocalCollectionId());
                            deletedJourneyMemberCollectionIds.add(
                                    journeyMember.getMLocalCollectionId());
                        }
                        return;
                    }
                    // 白名单的数据，如果是屏蔽，恢复
                    if (journeyMember.getMLocalStatus() == 2) {
                        // 恢复正常状态 1
                        journeyMember.setMLocalStatus(1);
                        // The row is written only when the member was blocked; a member already at
                        // 1 is left unwritten.
                        JourneyMemberDBUtils.INSTANCE.update(journeyMember);
                    }
                    // The collection is recorded even when nothing changed, so an updated media
                    // item still triggers a cover recheck.
                    localCollectionIds.add(journeyMember.getMLocalCollectionId());
                });
        // 5.最后刷新collection
        List<GalleryForegroundEvent> foregroundEventList = new ArrayList<>();
        new HashSet<>(localCollectionIds)
                .forEach(
                        collectionId -> {
                            // One UPDATE event is built per distinct collection id, whichever
                            // branch recorded it.
                            foregroundEventList.add(
                                    GalleryForegroundEventFactory.createCollectionChangeEvent(
                                            IGalleryEventContract.Module.JOURNEY,
                                            collectionId,
                                            IGalleryEventContract.ACTION.UPDATE));
                        });
        if (BaseMiscUtil.isValid(foregroundEventList)) {
            GalleryEventBus.getInstance().postBatchForegroundEvent(foregroundEventList);
        }
        // 刷新删除的桌面
        if (BaseMiscUtil.isValid(deletedJourneyMemberCollectionIds)) {
            // The widget refresh is posted to the work handler, so it runs after the member
            // updates above have been issued on this thread.
            ThreadManager.getWorkHandler()
                    .post(
                            () ->
                                    MamlWidgetUpdater.refreshCollectionWidgetByAlbum(
                                            WidgetAlbumType.JOURNEY,
                                            deletedJourneyMemberCollectionIds,
                                            "journey_member_remove"));
        }
        // 6.保证合集封面、状态正确
        return ensureJourneyCollectionStatus(localCollectionIds);
    }

    /**
     * Collection ids are passed straight on for the cover and status check; the HashSet drops
     * duplicates.
     */
    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> collectionIds) {
        if (!BaseMiscUtil.isValid(collectionIds)) {
            return null;
        }
        return ensureJourneyCollectionStatus(new HashSet<>(collectionIds));
    }

    /**
     * Returns null for a null or empty set; otherwise always a one-element list whose
     * PinPersistEvent covers every given id, including ids with no stored collection.
     */
    public final List<PinPersistEvent> ensureJourneyCollectionStatus(Set<String> collectionIds) {
        if (!BaseMiscUtil.isValid(collectionIds)) {
            return null;
        }
        // Copied into a list because both the batch query and the PinPersistEvent take a list.
        List<String> validatedCollectionIds = new ArrayList<>(collectionIds);

        List<GalleryForegroundEvent> foregroundEventList = new ArrayList<>();
        List<JourneyCollections> journeyCollectionsList =
                JourneyDBUtils.INSTANCE.batchQueryByLocalCollectionIds(validatedCollectionIds);
        // Ids with no collection row yield no foreground event, but they still appear in the
        // returned pin event.
        if (BaseMiscUtil.isValid(journeyCollectionsList)) {
            for (JourneyCollections journeyCollection : journeyCollectionsList) {
                boolean updateCollection = false;
                // Rows without a local collection id cannot be queried for members, so they are
                // logged and skipped.
                if (StringUtils.isEmpty(journeyCollection.getMLocalCollectionId())) {
                    DefaultLogger.e(TAG, "ensureJourneyCollectionStatus => invalidate collectionId");
                    continue;
                }
                // 只统计正常状态的member
                List<JourneyMember> journeyMembers =
                        JourneyMemberDBUtils.INSTANCE
                                .queryAllMemberByCollectionId(
                                        journeyCollection.getMLocalCollectionId())
                                .stream()
                                .filter(
                                        member ->
                                                member.getMLocalStatus()
                                                        == 1)
                                .collect(Collectors.toList());
                if (BaseMiscUtil.isValid(journeyMembers)) {
                    // The default cover is the first status 1 member in the order the query
                    // returns them.
                    long targetCoverId = journeyMembers.get(0).getMMediaId();
                    // With the crop algorithm available, the cover becomes the member with the
                    // highest IAA score. The comparator compares o2 to o1, so entries sort in
                    // descending order. Example: scores 0.4, 0.9, 0.7 put 0.9 first. If the score
                    // map is empty, the first member stays the cover.
                    if (AiCoreSupportHelper.INSTANCE.isAiCoreSupportIaaCropAlgo()) {
                        List<Long> validMediaIds =
                                journeyMembers.stream()
                                        .map(JourneyMember::getMMediaId)
                                        .collect(Collectors.toList());
                        Map<Long, PreferMember> preferMemberMap =
                                PreferUtil.Companion.getImageIaaCropByIds(
                                        validMediaIds, true, false);
                        if (BaseMiscUtil.isValid(preferMemberMap)) {
                            List<Map.Entry<Long, PreferMember>> entryList =
                                    new ArrayList<>(preferMemberMap.entrySet());
                            entryList.sort(
                                    (o1, o2) ->
                                            Float.compare(
                                                    o2.getValue().getIaaScore(),
                                                    o1.getValue().getIaaScore()));
                            targetCoverId = entryList.get(0).getKey();
                        }
                    }
                    // The stored cover id is parsed as a long; a non-numeric stored value throws.
                    // The cover is written only when missing or different, e.g. stored "12" and
                    // target 12 cause no write.
                    if (StringUtils.isEmpty(journeyCollection.getMCoverId())
                            || Long.parseLong(journeyCollection.getMCoverId()) != targetCoverId) {
                        journeyCollection.setMCoverId(String.valueOf(targetCoverId));
                        updateCollection = true;
                        DefaultLogger.d(
                                TAG,
                                "update journey[%s] coverId[%s]",
                                journeyCollection.getMLocalCollectionId(),
                                journeyCollection.getMCoverId());
                    }

                    // 默认开始为普通合集（status = 1），如果item不少于7个 更新为显示合集（status = 0）
                    if (journeyCollection.getMLocalStatus() == 1
                            && journeyMembers.size()
                                    >= 7) {
                        // Promotion only goes one way here. At 7 or more status 1 members, status
                        // moves from 1 to 0. A shown collection that later drops to 6 members
                        // stays at 0 and is only demoted once no status 1 member is left.
                        updateCollection = true;
                        DefaultLogger.d(
                                TAG,
                                "update journey[%s] normal to show because member count >= %s",
                                journeyCollection.getMLocalCollectionId(),
                                7);
                        journeyCollection.setMLocalStatus(0);
                    }

                    // Cover and status changes share one write and one UPDATE event per
                    // collection.
                    if (updateCollection) {
                        foregroundEventList.add(
                                GalleryForegroundEventFactory.createCollectionChangeEvent(
                                        IGalleryEventContract.Module.JOURNEY,
                                        journeyCollection.getMLocalCollectionId(),
                                        IGalleryEventContract.ACTION.UPDATE));
                        JourneyDBUtils.INSTANCE.update(journeyCollection);
                    }
                } else {
                    // 没数据了，显示合集退回普通合集
                    if (journeyCollection.getMLocalStatus() == 0) {
                        // Demotion happens only for a shown collection (status 0) left with no
                        // status 1 members. It posts DELETE instead of UPDATE and leaves the
                        // stored cover id unchanged; an empty collection already at 1 is not
                        // touched.
                        journeyCollection.setMLocalStatus(1);
                        JourneyDBUtils.INSTANCE.update(journeyCollection);
                        foregroundEventList.add(
                                GalleryForegroundEventFactory.createCollectionChangeEvent(
                                        IGalleryEventContract.Module.JOURNEY,
                                        journeyCollection.getMLocalCollectionId(),
                                        IGalleryEventContract.ACTION.DELETE));
                        DefaultLogger.d(
                                TAG,
                                "update journey[%s] delete_all_items",
                                journeyCollection.getMLocalCollectionId());
                    }
                }
            }
        }
        // All collection events are sent as one batch, and nothing is posted when no collection
        // changed.
        if (BaseMiscUtil.isValid(foregroundEventList)) {
            GalleryEventBus.getInstance().postBatchForegroundEvent(foregroundEventList);
        }
        // 默认通知外部有数据变化，不管集合本身有没有变化
        List<PinPersistEvent> persistEventList = new ArrayList<>();
        // Built whether or not any collection changed, so callers are always told the ids were
        // touched.
        PinPersistEvent pinPersistEvent =
                new PinPersistEvent(IGalleryEventContract.Module.JOURNEY, validatedCollectionIds);
        pinPersistEvent.addUpdateAction();
        persistEventList.add(pinPersistEvent);
        return persistEventList;
    }
}
