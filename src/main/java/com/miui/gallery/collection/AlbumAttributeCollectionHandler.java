/*
 * Keeps derived collections consistent after media move into or out of hidden albums. One job runs
 * on a single background thread, in this order: card-license refresh, journey pins and updates,
 * people and group covers, creative-story and widget refreshes, and finally the "more" albums. For
 * the "more" albums, a hide uses the delete path and an unhide uses the insert path. The two
 * "more" handlers are public, take media ids as decimal strings, and update or remove "more" pins
 * by the sign of a queried operation.
 */
package com.miui.gallery.collection;

import android.text.TextUtils;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils;
import com.miui.gallery.biz.journey.data.repository.IJourneyCollectionRepository;
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.people.PeopleFeatureDataManager;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.FeatureMoreUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * @Description 相册属性或状态变化引起的Collection数据变化，使用该类专项处理。
 */
public class AlbumAttributeCollectionHandler {

    /**
     * A single worker runs jobs one at a time in submission order, so two quick hide/unhide
     * changes never overlap their database updates.
     */
    public static final ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "AlbumAttributeCollectionHandler"));


    /**
     * Returns at once; the work runs later on the single worker thread, and any exception the job
     * throws stays inside the discarded Future.
     */
    public static void checkCollectionOnAlbumHideChange(List<Long> mediaIds, Set<String> albumIds, boolean hide) {
        mSingleExecutor.submit(() -> checkJob(mediaIds, albumIds, hide));
    }

    /**
     * Can also be called directly, but it then runs on the caller's thread, and the caller must
     * keep it off the UI thread because every step queries the database.
     */
    public static void checkJob(List<Long> mediaIds, Set<String> albumIds, boolean hide) {
        //virtualAlbum check data
        VirtualAlbumUtil.checkIfRefreshCardLicense(mediaIds);
        // handle journey & people
        IJourneyCollectionRepository repository = new JourneyCollectionRepositoryImpl();

        Collection<JourneyMember> journeyMembers = JourneyMemberDBUtils.INSTANCE.batchQueryByMediaIds(mediaIds);
        if (BaseMiscUtil.isValid(journeyMembers)) {
            // Several members can share one journey, so distinct() keeps each journey id to one
            // check and one entry in the later update event.
            List<String> journeyIds = journeyMembers.stream().map(JourneyMember::getMLocalCollectionId).distinct().collect(Collectors.toList());
            for (String journeyId : journeyIds) {
                Collection<?> listOfJourneyId = repository.queryJourneyMembersByCollectionId(journeyId);
                // A journey that still has members stays as it is; only a journey left with no
                // members reaches the pin check below.
                if (BaseMiscUtil.isValid(listOfJourneyId)) {
                    continue;
                }
                PinnedCollections pinnedCollection = PinnedCollectionsDbUtils.querySingle(journeyId, 9);
                // Only pins of type 9 whose localFlag is 0 are removed; a pin with any other flag
                // is left alone even if the journey is now empty.
                if (pinnedCollection != null && pinnedCollection.getLocalFlag() == 0) {
                    DefaultLogger.i("AlbumAttributeCollectionHandler", "found journey[%s] hide, remove pin", journeyId);
                    PinnedOperationManager.getInstance().deletePinnedOperation(pinnedCollection);
                }
            }

            // Every journey that is touched is posted for update, whether it still has members or
            // not.
            GalleryForegroundEventHelper.postJourneyCollectionAction(journeyIds, IGalleryEventContract.ACTION.UPDATE);
        }

        long t = System.currentTimeMillis();
        Collection<FaceInfo> faceInfos = GalleryEntityManager.getInstance().query(FaceInfo.class, "mediaId in (" + TextUtils.join(",", mediaIds) + ")", null);
        if (BaseMiscUtil.isValid(faceInfos)) {
            // Keeps only clusters whose localFlag is neither -1 nor 0. The cluster ids come from
            // each face's group id, and a cluster id can repeat, for example 5,5,9 when two hidden
            // photos show the same person.
            String faceClusterInfoSelection = "clusterId in ("
                    + TextUtils.join(",", faceInfos.stream().map(FaceInfo::getGroupId).collect(Collectors.toList()))
                    + ") AND (localFlag != -1 AND localFlag != 0)";

            List<FaceClusterInfo> faceClusterInfos = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter(faceClusterInfoSelection, null, null, null, null);
            if (BaseMiscUtil.isValid(faceClusterInfos)) {
                for (FaceClusterInfo faceClusterInfo : faceClusterInfos) {
                    // A cluster can match several hidden faces, but only the media id of the first
                    // match is passed on. For example, faces (media 10, group 5) and (media 11,
                    // group 5) hand on media 10 for cluster 5.
                    List<FaceInfo> faces = faceInfos.stream().filter(faceInfo -> faceClusterInfo.getClusterId() == faceInfo.getGroupId()).collect(Collectors.toList());
                    if (BaseMiscUtil.isValid(faces)) {
                        long faceMediaId = faces.get(0).getMediaId();
                        PeopleFeatureDataManager.handlePeopleWhenHideMedia(String.valueOf(faceClusterInfo.getClusterId()), faceClusterInfo.getFaceName(), faceMediaId);
                    }
                }
            }
        }
        Collection<GroupImageInfo> groupImageInfos = GalleryEntityManager.getInstance().query(GroupImageInfo.class, "mediaId in (" + TextUtils.join(",", mediaIds) + ")", null);
        if (BaseMiscUtil.isValid(groupImageInfos)) {
            List<String> groupInfoMIds = groupImageInfos.stream().map(GroupImageInfo::getMGroupLocalId).collect(Collectors.toList());
            if (BaseMiscUtil.isValid(groupInfoMIds)) {
                String groupInfoSelection = "localId in (" + TextUtils.join(",", groupInfoMIds) + ")";
                List<GroupInfo> groupInfos = GalleryEntityManager.getInstance().query(GroupInfo.class, groupInfoSelection, null);
                if (BaseMiscUtil.isValid(groupInfos)) {
                    for (GroupInfo groupInfo : groupInfos) {
                        String groupCoverMediaId = groupInfo.getMGroupCoverMediaId();
                        // Groups without a cover media id are skipped; the cover id must be
                        // decimal text, because Long.parseLong throws on anything else and ends
                        // the rest of the job.
                        if (!TextUtils.isEmpty(groupCoverMediaId)) {
                            PeopleFeatureDataManager.handleGroupWhenHideMedia(groupInfo.getMLocalId(), groupInfo.getMName(), Long.parseLong(groupCoverMediaId));
                        }
                    }
                }
            }
        }
        DefaultLogger.i("AlbumAttributeCollectionHandler", "handle hidden media cost: " + (System.currentTimeMillis() - t));

        // 图片所属创意故事相册被隐藏或取消隐藏
        if (BaseMiscUtil.isValid(mediaIds)) {
            boolean needUpdateStory;
            boolean needUpdatePinned;
            Map<Long, List<String>> mediaStoryAlbumMap = CardManager.getInstance().getAllCardSha1s();
            Set<String> allAffectedAlbums = new HashSet<>();
            List<Long> needUpdatePinnedStory = new ArrayList<>();
            // Each story id maps to the strings it is built from. Those strings are compared
            // directly against the changed album ids, so a story counts as affected when any of
            // its entries equals a changed album id.
            mediaStoryAlbumMap.forEach((storyId, relatedSha1s) -> {
                if (BaseMiscUtil.isValid(relatedSha1s)) {
                    // Only stories pinned as type 10 that overlap the changed albums go into the
                    // persisted batch update; unpinned stories still add to the overall affected
                    // set.
                    if (PinnedOperationManager.Companion.isAlbumPinned(10, storyId.toString()) && !Collections.disjoint(albumIds, relatedSha1s)) {
                        needUpdatePinnedStory.add(storyId);
                    }
                    allAffectedAlbums.addAll(relatedSha1s);
                }
            });
            needUpdatePinned = BaseMiscUtil.isValid(needUpdatePinnedStory);
            if (needUpdatePinned) {
                DefaultLogger.i("AlbumAttributeCollectionHandler", "album hide status changed, update pinned");
                GalleryPersistEventHelper.postStoryBatchUpdatePersistEvent(needUpdatePinnedStory);
            }
            // For example, if the story entries are {a, b} and the changed albums are {b}, the
            // sets overlap: a story-module update and an album-hide event are posted.
            needUpdateStory = !Collections.disjoint(allAffectedAlbums, albumIds);
            if (needUpdateStory) {
                DefaultLogger.i("AlbumAttributeCollectionHandler", "album hide status changed, update story");
                GalleryEventBus.getInstance().postForegroundEvent(GalleryForegroundEventFactory.createCollectionUpdateEvent(IGalleryEventContract.Module.STORY, ""));
                GalleryForegroundEventHelper.postAlbumHideChanged(albumIds, hide);
            }
            // Widgets are refreshed only when albums are hidden, not when they are unhidden, and
            // only after the job posts to the work handler.
            if (hide) {
                DefaultLogger.i("AlbumAttributeCollectionHandler", "hide album, update widget");
                final boolean needUpdateWidget = needUpdateStory;
                ThreadManager.getWorkHandler().post(() -> {
                    // The recommend widgets refresh only when a story was affected, but the
                    // collection widgets refresh on every hide.
                    if (needUpdateWidget) {
                        GalleryWidgetUtils.updateRecommendWidgetStatus("story_change_update", 0L);
                        MamlWidgetUpdater.refreshAllRecommendWidget("album_hide");
                    }
                    MamlWidgetUpdater.refreshAllCollectionWidget("album_hide");
                });
            }
        }

        // 清理用户隐藏删除的媒体触发的more相册更新
        if (hide) {
            // Hidden media leave the "more" albums as if deleted, and unhidden media come back as
            // if inserted; both paths take decimal strings.
            doHandleCollectionItemDeleteEvent(convertLongToString(mediaIds));
        } else {
            doHandleCollectionMediaItemInsertEvent(convertLongToString(mediaIds));
        }
    }


    /**
     * Null entries are dropped. For example, [3, null, 7] gives ["3", "7"], so the result can be
     * shorter than the input.
     */
    public static List<String> convertLongToString(List<Long> values) {
        List<String> result = new ArrayList<>();
        for (Long value : values) {
            if (value != null) {
                result.add(String.valueOf(value));
            }
        }
        return result;
    }

    public static void doHandleCollectionMediaItemInsertEvent(List<String> mediaIds) {
        // Null or empty input returns without querying anything.
        if (!BaseMiscUtil.isValid(mediaIds)) {
            return;
        }
        DefaultLogger.i("AlbumAttributeCollectionHandler", "doHandleCollectionMediaItemInsertEvent mediaIds:" + TextUtils.join(",", mediaIds));
        List<String> needUpdateMoreModuleType = FeatureMoreUtil.queryNeedUpdateFromDbByMediaIds(mediaIds);
        if (BaseMiscUtil.isValid(needUpdateMoreModuleType)) {
            for (String type : needUpdateMoreModuleType) {
                // Only types pinned as type 15 get a pin change; the rest only receive the batch
                // update event at the end.
                if (PinnedOperationManager.Companion.isAlbumPinned(15, type)) {
                    int operation = FeatureMoreUtil.queryMoreDataInsertOperationByIds(mediaIds, type);
                    // The sign of the operation decides the pin change: below zero removes the
                    // pin, above zero updates it with that number as its value, and zero leaves it
                    // unchanged.
                    if (operation < 0) {
                        PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, type);
                    } else if (operation > 0) {
                        PinnedOperationManager.getInstance().update(15, type, Long.valueOf(operation), type, null);
                    }
                }
            }

            // Posted for every type that needs an update, whether or not it is pinned.
            GalleryForegroundEventHelper.postMoreModuleTypeBatchUpdate(needUpdateMoreModuleType);
        }
    }

    public static void doHandleCollectionItemDeleteEvent(List<String> mediaIds) {
        if (!BaseMiscUtil.isValid(mediaIds)) {
            return;
        }
        // Each id must be decimal text; Long.parseLong throws on anything else, and then no pin or
        // event is processed.
        long[] filePathMediaIds = mediaIds.stream().mapToLong(Long::parseLong).toArray();
        DefaultLogger.d("AlbumAttributeCollectionHandler", "doHandleCollectionItemDeleteEvent mediaIds:" + Arrays.toString(filePathMediaIds));
        List<String> needUpdateMoreModuleType = FeatureMoreUtil.queryByMediaIds(filePathMediaIds);
        List<String> allMoreType = FeatureMoreUtil.getAllMoreType();
        // Unlike the insert path, every known "more" type is checked for a pin, not only the types
        // the deleted media belong to.
        for (String moreType : allMoreType) {
            if (PinnedOperationManager.Companion.isAlbumPinned(15, moreType)) {
                int operation = FeatureMoreUtil.queryMoreDataDeleteOperationByIds(mediaIds, moreType);
                DefaultLogger.i("AlbumAttributeCollectionHandler", "doHandleCollectionItemDeleteEvent album pinned needUpdateType:" + moreType + ",operation:" + operation);
                // Follows the same sign rule as insertion: a negative result removes the pin, a
                // positive one updates its value, and zero changes nothing.
                if (operation < 0) {
                    PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, moreType);
                } else if (operation > 0) {
                    PinnedOperationManager.getInstance().update(15, moreType, Long.valueOf(operation), moreType, null);
                }
            }
        }

        // The update event goes only to the types the deleted media belonged to, and nothing is
        // posted when that query finds none.
        if (BaseMiscUtil.isValid(needUpdateMoreModuleType)) {
            GalleryForegroundEventHelper.postMoreModuleTypeBatchUpdate(needUpdateMoreModuleType);
        }
    }
}
