/*
 * Builds, caches and queries the entries of the gallery's "more" page: the recently deleted tool,
 * special media-type groups such as portrait or slow motion, and AI card and document albums.
 * getMoreDataList and getMoreDataListMediaPicker gather entries from the trash count, the
 * media-group use case, and either the algorithm scene store or tag cover lists. They then merge
 * the document entries into one photo_doc entry, sort the list and store it by type in one of two
 * static maps under sLock. The other methods read those maps to pick cover media ids after
 * inserts, deletes or updates, to map changed media ids to the types they affect, to build pinned
 * albums and counts, and to open an entry's page. Until a list build has filled a map, lookups
 * against it return their empty, null or -1 results.
 */
package com.miui.gallery.util.creation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.CreationMoreActivity;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.cloudcontrol.strategies.AlbumTabToolsStrategy;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.AbstractCloudRepository;
import com.miui.gallery.model.datalayer.repository.photo.datasource.Utils;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.picker.wrapper.PickAlbumDetailWrapper;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.search.utils.algodata.AlgoDataManager;
import com.miui.gallery.search.utils.algodata.strategy.DataMergeStrategy;
import com.miui.gallery.search.utils.algodata.strategy.SceneMergeStrategy;
import com.miui.gallery.trash.TrashQueryModelImpl;
import com.miui.gallery.trash.TrashTipsUtils;
import com.miui.gallery.ui.CreationMoreFragment;
import com.miui.gallery.ui.album.aialbum.usecase.QueryMediaTypeGroupCase;
import com.miui.gallery.ui.album.aialbum.usecase.QueryTagsCoverList;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;
import com.miui.gallery.ui.album.aialbum.viewbean.LocationAndTagsAlbumItemViewBean;
import com.miui.gallery.ui.album.aialbum.viewbean.TagsAlbumItemViewBean;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;
import com.miui.gallery.ui.featured.data.MoreData;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.RequirementHelper;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;
import com.miui.gallery.util.specialtype.SpecialTypeMediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 更多页数据相关工具，包含多媒体类型、AI类型（证件、银行卡、文档）以及最近删除。
 */
public class FeatureMoreUtil {

    private static final String TAG = "FeatureMoreUtil";

    /**
     * Main-page cache keyed by MoreData type string. getMoreDataList rebuilds it when not called
     * from the picker, and resetAndNotifyAllMoreDataReset resets it. The cover, pinned, count,
     * delete and jump helpers read it.
     */
    public static ConcurrentHashMap<String, MoreData> sMoreDataHashMap = new ConcurrentHashMap<>();
    /**
     * Picker-side cache with the same layout as the main cache. Only picker builds fill it.
     * getPickerMoreData reads it, and jump falls back to it when the main cache has no entry for a
     * type.
     */
    public static ConcurrentHashMap<String, MoreData> sPickerMoreDataHashMap = new ConcurrentHashMap<>();
    /**
     * Held while either cache is cleared and refilled, and while queryMoreDataDeleteOperationByIds
     * rewrites a cached media list. Plain readers do not take it and see whatever the
     * ConcurrentHashMap holds at that moment.
     */
    public final static Object sLock = new Object();

    /**
     * Assembles the more-page list and replaces the matching cache with it. Only the main page
     * gets a recently deleted entry. When isFirstTime is true and the call is not from the picker,
     * media and AI queries are skipped, so the result holds only the trash entry. The media and AI
     * queries call blockingFirst, so this method waits for those use cases to emit.
     */
    public static List<MoreData> getMoreDataList(boolean fromPicker, PickViewModel pickViewModel, boolean isFirstTime) {

        List<MoreData> moreDataList = new ArrayList<>();
        DefaultLogger.i(TAG, "getMoreDataList start fastShow: " + isFirstTime + ",fromPicker:" + fromPicker);
        // The recently deleted entry belongs to the main page only; picker lists never contain a
        // recent_delete type.
        if(!fromPicker) {
            //最近删除
            MoreData recentlyDeleteData = getRecentlyDeleteData();
            moreDataList.add(recentlyDeleteData);
            DefaultLogger.i(TAG, "getMoreDataList getRecentlyDeleteData");
        }

        // The picker ignores isFirstTime and always runs the media-group query. The main page runs
        // it only on a non-first load.
        if (!isFirstTime || fromPicker) {
            //获取多媒体类型的Bean
            List<MoreData> mediaMoreData = getMediaGroupTypeData(fromPicker, pickViewModel);
            // getMediaGroupTypeData returns null when no group was found, so the result is
            // validated before it is added.
            if (BaseMiscUtil.isValid(mediaMoreData)) {
                moreDataList.addAll(mediaMoreData);
            }
        }
        DefaultLogger.i(TAG, "getMoreDataList getMediaGroupTypeData");

        if (!isFirstTime || fromPicker) {
            //AI更多AlbumView数据
            List<MoreData> aiMoreData = getAiMoreData(fromPicker, pickViewModel);
            if (BaseMiscUtil.isValid(aiMoreData)) {
                moreDataList.addAll(aiMoreData);
            }
        }
        DefaultLogger.i(TAG, "getMoreDataList getAiMoreData");

        // The merge must run before sorting. photo_ai_doc has no rank in sortMoreList, but after
        // the merge the entry is named photo_doc and ranks third.
        handleDocTypeData(moreDataList);
        sortMoreList(moreDataList);

        // The target cache is cleared and refilled in one locked block, so a locked writer never
        // sees half a list. If two entries share a type, the later one in sorted order overwrites
        // the earlier.
        synchronized (sLock) {
            if (!fromPicker) {
                sMoreDataHashMap.clear();
                if(BaseMiscUtil.isValid(moreDataList)) {
                    for (MoreData moreData : moreDataList) {
                        sMoreDataHashMap.put(moreData.getType(), moreData);
                    }
                }
            } else {
                sPickerMoreDataHashMap.clear();
                if(BaseMiscUtil.isValid(moreDataList)) {
                    for (MoreData moreData : moreDataList) {
                        sPickerMoreDataHashMap.put(moreData.getType(), moreData);
                    }
                }
            }
        }
        DefaultLogger.i(TAG, "getMoreDataList moreDataList:" + moreDataList.size());
        // The pinned check is skipped on the fast first load. At that point the main cache holds
        // only recent_delete, and checkAndUpdateAiTypePinnedAlbum deletes the pin of every AI type
        // it cannot find in the cache. This check reads sMoreDataHashMap, so it runs only when the
        // list was built for the main page.
        if (!isFirstTime && !fromPicker) {
            postCheckPinnedMoreAiType();
        }
        return moreDataList;
    }

    /**
     * Media-picker variant keyed by an integer media type instead of a PickViewModel. It adds no
     * trash entry, has no fast first-load path, and writes only the picker cache. For example,
     * mediaType 0 becomes query filter 1 in both the media-group and the AI tag queries.
     */
    public static List<MoreData> getMoreDataListMediaPicker(int mediaType) {

        List<MoreData> moreDataList = new ArrayList<>();
        DefaultLogger.i(TAG, "getMoreDataList start type: " + mediaType);

        // 获取多媒体类型的Bean
        List<MoreData> mediaMoreData = getMediaGroupTypeData(mediaType);
        if (BaseMiscUtil.isValid(mediaMoreData)) {
            moreDataList.addAll(mediaMoreData);
        }
        DefaultLogger.i(TAG, "getMoreDataList getMediaGroupTypeData");

        // AI更多AlbumView数据
        List<MoreData> aiMoreData = getAiMoreData(mediaType);
        if (BaseMiscUtil.isValid(aiMoreData)) {
            moreDataList.addAll(aiMoreData);
        }
        DefaultLogger.i(TAG, "getMoreDataList getAiMoreData");

        // The document merge runs before the sort, as in getMoreDataList, so the merged entry
        // sorts as photo_doc.
        handleDocTypeData(moreDataList);
        sortMoreList(moreDataList);

        synchronized (sLock) {
            sPickerMoreDataHashMap.clear();
            if(BaseMiscUtil.isValid(moreDataList)) {
                for (MoreData moreData : moreDataList) {
                    sPickerMoreDataHashMap.put(moreData.getType(), moreData);
                }
            }
        }
        DefaultLogger.i(TAG, "getMoreDataList moreDataList:" + moreDataList.size());
        return moreDataList;
    }

    /**
     * Runs the pin check for the three AI types, one after another. Each check reads
     * sMoreDataHashMap, so it only gives meaningful results after a full main-page build.
     */
    public static void postCheckPinnedMoreAiType() {
        checkAndUpdateAiTypePinnedAlbum("id_card");
        checkAndUpdateAiTypePinnedAlbum("bank_card");
        checkAndUpdateAiTypePinnedAlbum("photo_doc");
    }

    public static MoreData getPickerMoreData(String type) {
        // The null guard is required because ConcurrentHashMap.get throws NullPointerException for
        // a null key.
        if (type == null) {
            return null;
        }
        return sPickerMoreDataHashMap.get(type);
    }

    /**
     * 更新Pinned页中的AI类型相册：证件、银行卡、文档
     * 逻辑：若更多页对应数据存在，则仅更新封面。若更多页对应数据不存在，则直接删除Pinned页的对应数据。
     */
    public static void checkAndUpdateAiTypePinnedAlbum(String type) {
        // Nothing happens unless an album with this type name is pinned under collection type 15.
        if(!PinnedOperationManager.Companion.isAlbumPinned(15, type)) {
            return;
        }
        MoreData moreData = sMoreDataHashMap.get(type);
        // Only an entry whose tag bean carries a non-empty comma-joined id string can supply a new
        // cover.
        if (moreData != null && moreData.getTagsAlbumItemViewBean() != null &&
            !TextUtils.isEmpty(moreData.getTagsAlbumItemViewBean().getMediaIds())) {
            // The cover is the first id in the list. For example, "42,17,9" gives coverId 42. A
            // first element that is not a number makes Long.parseLong throw NumberFormatException,
            // which is not caught here.
            String[] ids = moreData.getTagsAlbumItemViewBean().getMediaIds().split(",");
            // The string is known to be non-empty, but it can still start with a comma. For
            // example, ",17" splits into "" and "17", so ids[0] is empty and the pin is removed.
            if(ids.length < 1 || StringUtils.isEmpty(ids[0])) {
                PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, type);
            } else {
                long coverId = Long.parseLong(ids[0]);

                //更新Pinned页中的封面ID
                PinnedOperationManager.getInstance().update(
                    15, type, coverId, type, null);
            }
        } else {
            // A document entry can exist only as a media-group bean, without a tag bean. In that
            // case the pin is kept rather than deleted.
            if (type == "photo_doc"
                    && moreData != null
                    && moreData.getMediaGroupTypeViewBean() != null) {
                //文档仍有多媒体类型数据，保留Pinned页数据
            } else {
                //更多页数据不存在，则直接删除
                PinnedOperationManager.getInstance().deletePinnedOperation(null, 15, type);
                DefaultLogger.w(TAG, "checkAndUpdateAiTypePinnedAlbum  type : " + type);
            }
        }
    }


    /**
     * Returns a new list holding the main cache's values. The order follows the map's iteration,
     * not the sorted page order, and an empty cache gives an empty list.
     */
    public static ArrayList<MoreData> getMoreDataListSync() {
        ArrayList<MoreData> sMoreDataList = new ArrayList<>();
        if(!sMoreDataHashMap.isEmpty()) {
            sMoreDataList.addAll(sMoreDataHashMap.values());
        }

        return sMoreDataList;
    }

    /**
     * 清空更多页缓存数据（仅保留最近删除），通知刷新，并删除Pinned页中所有AI更多类型的数据。
     */
    public static void resetAndNotifyAllMoreDataReset() {
        // Everything below runs while holding sLock: both caches are cleared, the trash entry is
        // added back, both events are posted, and every active pin of collection type 15 is
        // deleted.
        synchronized (sLock) {
            sMoreDataHashMap.clear();
            sPickerMoreDataHashMap.clear();
            
            // The trash count is queried again, so after a reset the main cache holds exactly one
            // entry, recent_delete.
            MoreData recentlyDeleteData = getRecentlyDeleteData();
            sMoreDataHashMap.put(recentlyDeleteData.getType(), recentlyDeleteData);

            GalleryForegroundEventHelper.postTrashCountChange();
            GalleryForegroundEventHelper.postModuleUpdate(IGalleryEventContract.Module.MORE);
            // Each returned pin is deleted by name. Since AI pins are named by their type string,
            // this removes every AI-type pin.
            List<PinnedCollections> list = PinnedCollectionsDbUtils.queryAllActivePinnedByCollectionType(15);
            if(BaseMiscUtil.isValid(list)) {
                for(PinnedCollections collections : list) {
                    if(collections.getType() == 15) {
                        PinnedOperationManager.getInstance().
                            deletePinnedOperation(null, 15, collections.getName());
                    }
                }
            }
        }
    }

    /**
     * Returns the more-page types that contain any of the given media ids: media-group types
     * first, then AI types. No duplicates are removed, so a type found by both lookups appears
     * twice.
     */
    public static List<String> queryByMediaIds(long[] mediaIds) {

        List<String> moreType = new ArrayList<>();
        moreType.addAll(queryMediaGroupByMediaIds(mediaIds));
        moreType.addAll(queryAiMoreByMediaIds(mediaIds));

        return moreType;
    }

    /**
     * Every more-page type except recent_delete, filled once in the static block below.
     * getAllMoreType hands out this same list, so changes a caller makes to it are seen
     * everywhere.
     */
    public static List<String> sAllMoreTypeWithoutTrashList = new ArrayList<>();
    static {
        sAllMoreTypeWithoutTrashList.add("portrait");
        sAllMoreTypeWithoutTrashList.add("photo_front");
        sAllMoreTypeWithoutTrashList.add("slow_motion");
        sAllMoreTypeWithoutTrashList.add("gif");
        sAllMoreTypeWithoutTrashList.add("photo_motion");
        sAllMoreTypeWithoutTrashList.add("photo_pano");
        sAllMoreTypeWithoutTrashList.add("video_fast_motion");
        sAllMoreTypeWithoutTrashList.add("photo_burst");
        sAllMoreTypeWithoutTrashList.add("photo_raw");
        sAllMoreTypeWithoutTrashList.add("video_live_vv");
        sAllMoreTypeWithoutTrashList.add("clone");
        sAllMoreTypeWithoutTrashList.add("photo_hd");
        sAllMoreTypeWithoutTrashList.add("video_cinematic");
        sAllMoreTypeWithoutTrashList.add("id_card");
        sAllMoreTypeWithoutTrashList.add("bank_card");
        sAllMoreTypeWithoutTrashList.add("photo_doc");
    }

    public static List<String> getAllMoreType() {
        return sAllMoreTypeWithoutTrashList;
    }

    /**
     * Returns the media id to use as the new cover after inserting media into a type. It returns 0
     * for empty input or an unknown type, and -1 when the main cache is empty. For example,
     * inserting ["105","98"] into gif gives 105. An id that is not an integer, or does not fit in
     * an int, makes Integer.valueOf throw.
     */
    public static int queryMoreDataInsertOperationByIds(List<String> insertMediaIds, String type) {
        if (insertMediaIds == null || insertMediaIds.size() <= 0) {
            return 0;
        }
        if (!BaseMiscUtil.isValid(sMoreDataHashMap)) {
            //出现异常的时候需要返回一个负数表示异常
            return -1;
        }

        MoreData moreData = sMoreDataHashMap.get(type);
        // photo_doc maps to a MediaType, so it takes this branch. The AI branch below is reached
        // only by types without a media mapping, such as id_card and bank_card.
        if (getMediaTypeFromType(type) != null) {
            //插入数据时直接使用第一个插入的mediaId更新封面
            return Integer.valueOf(insertMediaIds.get(0));
        } else if (isAiAlbumType(type)) {
            return Integer.valueOf(insertMediaIds.get(0));
        }
        return 0;
    }

    /**
     * Returns the cover media id that remains after deleting ids from a type. It returns 0 for
     * empty input or a type that neither branch accepts, and -1 when the cache is empty, the type
     * is missing, or no ids remain. For example, a cached AI id list of "7,9,12" with
     * deleteMediaIds ["7"] gives 9.
     */
    public static int queryMoreDataDeleteOperationByIds(List<String> deleteMediaIds, String type) {
        if (deleteMediaIds == null || deleteMediaIds.size() <= 0) {
            return 0;
        }
        if (!BaseMiscUtil.isValid(sMoreDataHashMap)) {
            return -1;
        }
        MoreData moreData = sMoreDataHashMap.get(type);
        // The AI branch is tested first, so a type accepted by both tests is handled here. Its
        // cached media list is read but not trimmed.
        if (isAiAlbumType(type)) { //Ai更多页数据删除

            if (moreData == null) {
                return -1;
            }
            TagsAlbumItemViewBean tagsBean = moreData.getTagsAlbumItemViewBean();
            MediaGroupTypeViewBean groupTypeViewBean = moreData.getMediaGroupTypeViewBean();
            boolean mediaIdIsNullOrEmpty = tagsBean == null || TextUtils.isEmpty(tagsBean.getMediaIds());
            boolean mediaInfoMapIsEmpty = groupTypeViewBean == null ||
                    groupTypeViewBean.getMediaInfos().isEmpty();
            // -1 is returned only when neither the tag bean's id string nor the media-group info
            // list has anything to offer.
            if (mediaIdIsNullOrEmpty && mediaInfoMapIsEmpty) {
                return -1;
            }

            // Prefers the tag bean's comma-joined ids. Otherwise it joins the media-group infos'
            // ids, for example infos with ids 3 and 8 become "3,8".
            String shortcutStr = mediaIdIsNullOrEmpty
                    ? groupTypeViewBean.getMediaInfos().stream()
                    .map(mediaTypeInfoBean -> mediaTypeInfoBean.getMediaId())
                    .map(String::valueOf)
                    .collect(Collectors.joining(","))
                    : tagsBean.getMediaIds();
            if (TextUtils.isEmpty(shortcutStr)) {
                return -1;
            }

            String[] ids = shortcutStr.split(",");
            if (ids.length == 0) {
                return -1;
            }
            // Matching is by exact string, so the delete ids must be written the same way as the
            // cached ids. The remaining ids keep their cached order, and the first survivor
            // becomes the cover.
            List<String> remainingMediaIds =
                    Arrays.stream(ids).filter(s -> !deleteMediaIds.contains(s)).collect(Collectors.toList());
            if (!BaseMiscUtil.isValid(remainingMediaIds)) {
                return -1;
            }

            // Integer.parseInt throws for an id that is not an integer or does not fit in an int.
            return Integer.parseInt(remainingMediaIds.get(0));
        } else if (getMediaTypeFromType(type) != null) { //多媒体类型删除

            if (moreData != null && moreData.getMediaGroupTypeViewBean() != null
                && BaseMiscUtil.isValid(moreData.getMediaGroupTypeViewBean().getMediaInfos())) {

                // The filtered list is written back into the cached bean. This makes later deletes
                // and cover lookups see the reduced set. The lock keeps two locked deletes from
                // overwriting each other's result.
                synchronized (sLock) {
                    //删除掉已完成删除操作的mediaId
                    List<MediaTypeInfoBean> mediaInfoList =
                        moreData.getMediaGroupTypeViewBean().getMediaInfos().stream()
                            .filter(mediaTypeInfoBean -> !deleteMediaIds.contains(String.valueOf(mediaTypeInfoBean.getMediaId())))
                            .collect(Collectors.toList());

                    // The write-back happens before the empty check, so a type whose media were
                    // all deleted keeps an empty list in the cache.
                    moreData.getMediaGroupTypeViewBean().setMediaInfos(mediaInfoList);
                    if (!BaseMiscUtil.isValid(mediaInfoList)) {
                        return -1;
                    }

                    // For example, cached ids 4, 6, 8 with deleteMediaIds ["4"] leave 6 and 8, and
                    // 6 is returned.
                    return mediaInfoList.get(0).getMediaId();
                }
            }

            DefaultLogger.w(TAG, "queryMoreDataDeleteOperationByIds type = " + type + " mediaIds.size = " + deleteMediaIds.size());
            return -1;
        }
        return 0;
    }

    /**
     * Returns the first media id of the cached media group for the type. Apart from checking for
     * emptiness, coverIds is not read. The type must be cached and have a media-group bean:
     * requireNonNull throws for a missing entry, and an entry without that bean fails when the
     * list is read.
     */
    public static int queryMoreUpdateOperationByIds(List<String> coverIds, String type) {
        if (coverIds == null || coverIds.size() <= 0) {
            return 0;
        }
        if (!BaseMiscUtil.isValid(sMoreDataHashMap)) {
            return -1;
        }

        MoreData moreData = sMoreDataHashMap.get(type);
        Objects.requireNonNull(moreData);
        if (!BaseMiscUtil.isValid(moreData.getMediaGroupTypeViewBean().getMediaInfos())){
            return -1;
        }

        return moreData.getMediaGroupTypeViewBean().getMediaInfos().get(0).getMediaId();
    }

    /**
     * Lists the cached media-group types that contain any of the ids. Arrays.binarySearch expects
     * mediaIds sorted in ascending order; with an unsorted array, matches can be missed. Each type
     * is added at most once because the loop breaks on the first hit.
     */
    public static List<String> queryMediaGroupByMediaIds(long[] mediaIds) {
        if (BaseMiscUtil.isValid(mediaIds)) {

            List<String> moreList = new ArrayList<>();
            if (BaseMiscUtil.isValid(sMoreDataHashMap)) {
                for (Map.Entry<String, MoreData> entry : sMoreDataHashMap.entrySet()) {
                    String key = entry.getKey();
                    MoreData value = entry.getValue();
                    if (value != null && value.getMediaGroupTypeViewBean() != null &&
                        BaseMiscUtil.isValid(value.getMediaGroupTypeViewBean().getMediaInfos())) {
                        List<MediaTypeInfoBean> mediaTypeInfoBeans = value.getMediaGroupTypeViewBean().getMediaInfos();
                        for (MediaTypeInfoBean mediaTypeInfoBean : mediaTypeInfoBeans) {
                            if (Arrays.binarySearch(mediaIds, mediaTypeInfoBean.getMediaId()) >= 0) {
                                moreList.add(key);
                                break;
                            }
                        }
                    }
                }
            }

            // The database is queried only when the cache gives no match, including when the cache
            // is empty. This covers media that are not yet reflected in the cached lists.
            if(moreList.isEmpty()) {
                moreList = queryNeedUpdateFromDbByMediaIds(
                        Arrays.stream(mediaIds).mapToObj(Long::toString).collect(Collectors.toList()));

                DefaultLogger.d(TAG, "queryMediaGroupByMediaIds -> reQuery from db");
            }

            return moreList;
        }

        return Collections.emptyList();
    }


    /**
     * Lists the cached AI types whose comma-joined id string contains any of the ids. It uses a
     * linear string match, so the array need not be sorted. There is no database fallback, and an
     * empty cache gives an empty list.
     */
    public static List<String> queryAiMoreByMediaIds(long[] mediaIds) {

        List<String> moreList = new ArrayList<>();
        if(BaseMiscUtil.isValid(sMoreDataHashMap)) {
            for (Map.Entry<String, MoreData> entry : sMoreDataHashMap.entrySet()) {
                String key = entry.getKey();
                MoreData value = entry.getValue();
                if (value != null && value.getTagsAlbumItemViewBean() != null &&
                        !TextUtils.isEmpty(value.getTagsAlbumItemViewBean().getMediaIds())) {
                    String mediaIdStrs = value.getTagsAlbumItemViewBean().getMediaIds();
                    List<String> mediaIdList = Arrays.asList(mediaIdStrs.split(","));
                    for (long mediaId : mediaIds) {
                        if (mediaIdList.contains(String.valueOf(mediaId))) {
                            moreList.add(key);
                            break;
                        }
                    }
                }
            }
        }

        return moreList;
    }

    /**
     * The query handler returns null when no rows or groups are found. That null is turned into an
     * empty list here, so callers can add the result without checking it.
     */
    public static List<String> queryNeedUpdateFromDbByMediaIds(List<String> mediaIds) {

        List<String> moreList = queryMediaGroupNeedUpdateFromDbByMediaIds(mediaIds);
        if(moreList != null) {
            return moreList;
        }

        return Collections.emptyList();
    }

    /**
     * Builds a selection of the form _id IN (...) from the given ids, with each id quoted. For
     * example, ["12","30"] gives _id IN ('12','30'). This is combined with the media-group
     * selection for the album-tab scene's special-type flags. The more-page types found among the
     * matched rows are returned.
     */
    public static List<String> queryMediaGroupNeedUpdateFromDbByMediaIds(List<String> recentlyDeleteMediaId) {

        String effectiveJoinedDeletedIds = TextUtils.join("','", recentlyDeleteMediaId);
        String conditionForDeletedIds = String.format("%s IN ('%s')", "_id", effectiveJoinedDeletedIds);

        // The column order matters: groupMediaByType below receives the column indices 0 through 7
        // in this same order.
        String projection[] = {
                "_id", "specialTypeFlags", "mimeType", "title",
                "localFile", "thumbnailFile", "specialTypeFlagsNew", "serverType"};

        String selection = conditionForDeletedIds +
                " AND " + String.format(Locale.US, InternalContract.Media.SELECTION_FORMAT_QUERY_MEDIA_GROUP, SpecialTypeHelper.generateSelectionSqlForSpecialTypeFlags(AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE));

        List<String> moreDataList = GalleryUtils.safeQuery(
                GalleryContract.Media.URI, projection, selection, null, null, new GalleryUtils.QueryHandler<List<String>>() {
                    @Override
                    public List<String> handle(Cursor cursor) {

                        // Returns null when there are no rows. queryNeedUpdateFromDbByMediaIds
                        // turns that null into an empty list.
                        if (cursor == null || cursor.getCount() <= 0) {
                            return null;
                        }

                        // 列索引与projection顺序一致
                        final Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> mediaTypeInfoBeanListMap =
                                Utils.groupMediaByType(
                                        cursor, 0, 1, 2, 3, 4, 5, 6, 7, AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE, false);
                        if (!BaseMiscUtil.isValid(mediaTypeInfoBeanListMap)) {
                            return null;
                        }

                        List<String> list = new ArrayList<>();
                        for (Map.Entry<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>> each : mediaTypeInfoBeanListMap.entrySet()) {

                            // Media types with no more-page string map to null and are skipped.
                            String queryType = getTypeFromMediaType(each.getKey());
                            if(TextUtils.isEmpty(queryType)) {
                                continue;
                            }

                            List<MediaTypeInfoBean> beans = each.getValue();
                            // Only groups that hold at least one media item add their type, so
                            // each type appears once per query.
                            if (beans == null || !BaseMiscUtil.isValid(beans)) {
                                continue;
                            }

                            list.add(queryType);
                        }
                        return list;
                    }
                });

        return moreDataList;
    }


    //查询多媒体的类型
    public static List<MoreData> getMediaGroupTypeData(int mediaType) {

        AbstractCloudRepository cloudModel = ModelManager.getInstance().getModel(ModelConfig.ModelNames.CLOUD_REPOSITORY);

        QueryMediaTypeGroupCase queryMediaTypeGroupCase = new QueryMediaTypeGroupCase(cloudModel);

        //将选择器的媒体类型转换为查询的过滤类型
        int filterType = -1;
        if (Integer.valueOf(mediaType).equals(0)) {
            filterType = 1;
        } else if (Integer.valueOf(mediaType).equals(1)) {
            filterType = 2;
        }

        QueryMediaTypeGroupCase.RequestBean requestBean =
                new QueryMediaTypeGroupCase.RequestBean(AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE, filterType, null, false);

        Optional<List<MediaGroupTypeViewBean>> option = queryMediaTypeGroupCase.buildFlowable(requestBean).blockingFirst();
        if (option == null || option.get() == null || !BaseMiscUtil.isValid(option.get())) {
            return Collections.emptyList();
        }

        List<MediaGroupTypeViewBean> mediaGroupTypeViewBeans = option.get();
        List<MoreData> moreDataList = new ArrayList<>();
        for (MediaGroupTypeViewBean mediaGroupTypeViewBean : mediaGroupTypeViewBeans) {

            MoreData moreData = new MoreData();
            // The type is null for a media type that getTypeFromMediaType does not map. Such an
            // entry then has no sort rank and cannot be looked up by type.
            moreData.setmType(getTypeFromMediaType(mediaGroupTypeViewBean.getMediaType()));
            moreData.setMediaGroupTypeViewBean(mediaGroupTypeViewBean);

            moreDataList.add(moreData);
        }
        return moreDataList;
    }


    /**
     * Returns Optional.empty when the picker asks without a view model. The main page queries the
     * album-tab scene with no filters. The picker converts its media type the same way as the
     * integer overload and adds its mime-type filter. blockingFirst makes the call wait for the
     * first emission.
     */
    public static Optional<List<MediaGroupTypeViewBean>> getMediaGroupTypeViewBeans(boolean fromPicker, PickViewModel pickViewModel) {
        if (fromPicker && pickViewModel == null) {
            return Optional.empty();
        }

        AbstractCloudRepository cloudModel = ModelManager.getInstance().getModel(ModelConfig.ModelNames.CLOUD_REPOSITORY);

        QueryMediaTypeGroupCase queryMediaTypeGroupCase = new QueryMediaTypeGroupCase(cloudModel);

        QueryMediaTypeGroupCase.RequestBean requestBean = null;
        if(!fromPicker) {
            requestBean = new QueryMediaTypeGroupCase.RequestBean(AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE, false);
        } else {
            //将选择器的媒体类型转换为查询的过滤类型
            int filterType = -1;
            if (pickViewModel.getMMediaType() == 0) {
                filterType = 1;
            } else if (pickViewModel.getMMediaType() == 1) {
                filterType = 2;
            }

            requestBean = new QueryMediaTypeGroupCase.RequestBean(AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE,
                    filterType, pickViewModel.getMFilterMimeTypes(), false);
        }

        return queryMediaTypeGroupCase.buildFlowable(requestBean).blockingFirst();
    }

    /**
     * Wraps each media-group bean in a MoreData keyed by its mapped type string. It returns null
     * when the Optional is empty or the list is empty, so callers must check the result.
     */
    public static List<MoreData> getMediaGroupTypeData(boolean fromPicker, PickViewModel pickViewModel) {

        Optional<List<MediaGroupTypeViewBean>> option = getMediaGroupTypeViewBeans(fromPicker, pickViewModel);
        if (option.isPresent() && option.get() != null && BaseMiscUtil.isValid(option.get())) {

            List<MediaGroupTypeViewBean> mediaGroupTypeViewBeans = option.get();
            List<MoreData> moreDataList = new ArrayList<>();
            for (MediaGroupTypeViewBean mediaGroupTypeViewBean : mediaGroupTypeViewBeans) {
                MoreData moreData = new MoreData();
                moreData.setmType(getTypeFromMediaType(mediaGroupTypeViewBean.getMediaType()));
                moreData.setMediaGroupTypeViewBean(mediaGroupTypeViewBean);
                moreDataList.add(moreData);
            }
            return moreDataList;
        }

        return null;
    }

    //获取最近删除数据
    public static MoreData getRecentlyDeleteData() {
        TrashQueryModelImpl trashQueryModel = new TrashQueryModelImpl();
        long queryContentSize = trashQueryModel.queryTrashCount();

        TrashTipsUtils.refreshTrashSize();
        AlbumTabToolsStrategy albumTabToolsStrategy = CloudControlStrategyHelper.getAlbumTabToolsStrategy();
        AlbumTabToolItemBean recentlyDeleteData = albumTabToolsStrategy != null
                ? albumTabToolsStrategy.getToolById(2147483638L)
                : null;

        // The entry is still created when no strategy is available; its trash bean is then null.
        // queryMediaCount reads the subtitle back as a number.
        if(albumTabToolsStrategy != null) {
            recentlyDeleteData.setSubTitle(StringUtils.getNumberStringInRange(queryContentSize));
        }

        MoreData moreData = new MoreData();
        moreData.setmType("recent_delete");
        moreData.setTrashTypeViewBean(recentlyDeleteData);

        return moreData;
    }

    //获取AI更多的数据
    public static List<MoreData> getAiMoreData(boolean fromPicker, PickViewModel pickViewModel) {
        //判断算法版本是否可用
        if (!MediaFeatureManager.isImageFeatureCalculationEnable()) {
            // Each early exit returns null rather than an empty list. All callers here check the
            // result with BaseMiscUtil.isValid.
            return null;
        }

        //判断是海外版本，云端的AI相册不可用
        if(SearchUtils.useCloudAIAlbum() && BaseBuildUtil.isInternational()) {
            return null;
        }

        if(fromPicker) {
            //mediaPicker页下，媒体类型为1时不展示AI类型
            if (pickViewModel == null || pickViewModel.getMMediaType() == 1) {
                return null;
            }
        }

        // The algorithm scene store is used whenever it can be read. That path does not apply the
        // picker's media-type or mime filters; only the local tag path does.
        if(AlgoDataManager.getInstance().isAlgoSupportReadScene()) {
            return getMoreListFromAlgo();
        } else {
            return getMoreListFromLocal(fromPicker, pickViewModel);
        }
    }

    /**
     * Turns tag cover beans into AI entries using their tag knowledge keys. Cards are added only
     * on non-international builds, and documents are added on all builds. The matched beans are
     * changed in place to carry the more-page icon and album name. The result is an empty list,
     * not null, when nothing matches.
     */
    public static List<MoreData> getMoreListFromLocal(boolean fromPicker, PickViewModel pickViewModel) {

        List<MoreData> moreDataList = new ArrayList<>();

        AbstractAlbumRepository albumModel =
                ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);

        Optional<AIAlbumPageViewBean.TagList> optionalTagList = getLocationAndTagsAlbumItemViewBeans(fromPicker, pickViewModel, albumModel);
        // The Optional is checked before get, so an empty query result gives an empty list instead
        // of throwing.
        if(optionalTagList.isPresent() && BaseMiscUtil.isValid(optionalTagList.get())) {

            List<LocationAndTagsAlbumItemViewBean> tagsAlbumItemViewBeans = optionalTagList.get();
            for(LocationAndTagsAlbumItemViewBean tagLocationBean : tagsAlbumItemViewBeans) {
                // Location beans from the same query are ignored; only tag beans can become AI
                // entries.
                if(tagLocationBean instanceof TagsAlbumItemViewBean) {
                    TagsAlbumItemViewBean viewBean = (TagsAlbumItemViewBean) tagLocationBean;
                    DefaultLogger.d(TAG, viewBean.getTitle() + "," + viewBean.getIconRes() + "," + viewBean.getMediaIds()
                            + "," + viewBean.getIntentActionURI() + "," + viewBean.getCoverUri());
                    if(!BaseBuildUtil.isInternational() && TextUtils.equals(viewBean.getTagKnowledge(), "/m/01_v7j")) {
                        MoreData moreData = new MoreData();
                        moreData.setmType("id_card");
                        viewBean.setIconRes(getIconResFromType("id_card"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("id_card")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                    else if(!BaseBuildUtil.isInternational() && TextUtils.equals(viewBean.getTagKnowledge(), "/m/011bm38q")) {
                        MoreData moreData = new MoreData();
                        moreData.setmType("bank_card");
                        viewBean.setIconRes(getIconResFromType("bank_card"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("bank_card")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                    else if(TextUtils.equals(viewBean.getTagKnowledge(), "/mi/0")) {
                        MoreData moreData = new MoreData();
                        // The document entry is created as photo_ai_doc but uses photo_doc's icon
                        // and title. handleDocTypeData or queryMediaCount later rename it to
                        // photo_doc.
                        moreData.setmType("photo_ai_doc");
                        viewBean.setIconRes(getIconResFromType("photo_doc"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("photo_doc")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                }
            }
        }

        return moreDataList;
    }

    /**
     * Builds and runs the tag cover query. The main page passes only the value 6. The picker also
     * passes the converted media-type filter and its mime types, so pickViewModel must be non-null
     * when fromPicker is true. It blocks until the first emission.
     */
    public static Optional<AIAlbumPageViewBean.TagList> getLocationAndTagsAlbumItemViewBeans(
        boolean fromPicker,
        PickViewModel pickViewModel,
        AbstractAlbumRepository albumModel) {

        QueryTagsCoverList queryTagsCoverList = new QueryTagsCoverList(albumModel);

        QueryTagsCoverList.RequestBean requestBean = null;
        if(!fromPicker) {
            requestBean = new QueryTagsCoverList.RequestBean(6);
        } else {
            //将选择器的媒体类型转换为查询的过滤类型
            int filterType = -1;
            if (pickViewModel.getMMediaType() == 0) {
                filterType = 1;
            } else if (pickViewModel.getMMediaType() == 1) {
                filterType = 2;
            }
            requestBean = new QueryTagsCoverList.RequestBean(filterType, pickViewModel.getMFilterMimeTypes(),
                6);
        }
        return queryTagsCoverList.buildUseCaseFlowable(requestBean).blockingFirst();
    }

    /**
     * Reads document scene rows from the algorithm store and groups them by flag. It creates one
     * AI entry per flag with a tag bean that holds the grouped ids, an album-page action URI, a
     * file cover, and an icon and title. An exception while reading is logged, and whatever was
     * grouped before it is still returned. HashMap order makes the output order arbitrary until
     * sortMoreList runs.
     */
    public static List<MoreData> getMoreListFromAlgo() {
        List<MoreData> moreDataList = new ArrayList<>();
        Map<String, List<MediaTypeInfoBean>> mapList = new HashMap<>();

        String flag;
        int tag, mediaId, mediaType;
        String filePath;
        // try-with-resources closes the cursor even when reading throws; querySceneData leaves
        // closing to this caller.
        try (Cursor cursor = querySceneData()) {
            if (cursor != null && cursor.moveToFirst()) {
                int tagIndex = cursor.getColumnIndex("tag");
                int mediaIdIndex = cursor.getColumnIndex("mediaId");
                int filePathIndex = cursor.getColumnIndex("file_path");
                int mediaTypeIndex = cursor.getColumnIndex("mediaType");

                // If any required column is missing, the error is logged, no rows are read, and an
                // empty list results.
                if (tagIndex == -1 || mediaIdIndex == -1 || filePathIndex == -1 || mediaTypeIndex == -1) {
                    DefaultLogger.e(TAG, "getMoreListFromAicr cursor index error: "
                            + tagIndex + mediaIdIndex + filePathIndex + mediaTypeIndex);
                } else {
                    do {
                        tag = cursor.getInt(tagIndex);
                        mediaId = cursor.getInt(mediaIdIndex);
                        filePath = cursor.getString(filePathIndex);
                        mediaType = cursor.getInt(mediaTypeIndex);

                        // Inside a do-while loop, continue jumps to the moveToNext condition, so a
                        // row with a zero tag, a zero media id or a null path is skipped without
                        // ending the loop.
                        if (tag == 0 || mediaId == 0 || filePath == null) {
                            continue;
                        }

                        flag = getFlagByTag(tag);
                        if (flag == null) {
                            DefaultLogger.w(TAG, "getMoreListFromAlgo error tag's flag is null");
                            continue;
                        }

                        // getFlagByTag returns only photo_ai_doc, which has no MediaType mapping.
                        // So this lookup yields null and the three-argument constructor is used.
                        AlbumConstants.MedidTypeScene.MediaType mediaType1 = getMediaTypeFromType(flag);
                        MediaTypeInfoBean typeInfoBean = (mediaType1 == null)
                            ? new MediaTypeInfoBean(mediaId, filePath, mediaType)
                            : new MediaTypeInfoBean(mediaType1, mediaId, filePath, mediaType);

                        List<MediaTypeInfoBean> list = mapList.get(flag);
                        if (list == null) {
                            list = new ArrayList<>();
                            list.add(typeInfoBean);
                            mapList.put(flag, list);
                        } else {
                            list.add(typeInfoBean);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            DefaultLogger.d(TAG, "getMoreListFromAicr error\n" + e);
        }

        for (Map.Entry<String, List<MediaTypeInfoBean>> entry : mapList.entrySet()) {
            String type = entry.getKey();
            List<MediaTypeInfoBean> valueList = entry.getValue();
            if (valueList == null || valueList.isEmpty()) {
                continue;
            }

            MoreData moreDataItem = new MoreData();
            moreDataItem.setmType(type);

            TagsAlbumItemViewBean tagsBean = new TagsAlbumItemViewBean();
            // The bean's ids come from every grouped row, and the cover comes from the first row
            // read for that flag.
            tagsBean.appendMediaIds(valueList);
            tagsBean.setIntentActionURI(
                    buildActionUri(
                            GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType(type))));
            // The cover URI is built straight from the stored file path, without checking whether
            // the file exists.
            tagsBean.setCoverUri(buildCoverUri(valueList.get(0).getFilePath()));
            tagsBean.setIconRes(getIconResFromType(type));
            tagsBean.setAlbumName(GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType(type)));
            DefaultLogger.d(TAG, tagsBean.getTitle() + "," + tagsBean.getIconRes() + "," + tagsBean.getMediaIds()
                    + "," + tagsBean.getIntentActionURI() + "," + tagsBean.getCoverUri());

            moreDataItem.setTagsAlbumItemViewBean(tagsBean);
            moreDataList.add(moreDataItem);
        }
        return moreDataList;
    }

    /**
     * Builds the card and document scene query: non-negative tags, result_flag null or not -1, and
     * confidence above the cloud-configured common threshold. Rows are ordered by confidence
     * descending, batched over the configured tag list, with no limit. The caller owns and must
     * close the returned cursor.
     */
    public static Cursor querySceneData() {
        String[] projection = SceneMergeStrategy.PROJECTION_CARD_DOC;
        String[] tagArray = SceneMergeStrategy.CARD_DOC_TAG;

        String selectionStrAlgo = "tag >= 0 AND ( result_flag is NULL or result_flag != -1)" +
                " AND confidence > " + CloudControlStrategyHelper.
                getAlgorithmConfig().sceneTagCommonThreshould;
        DataMergeStrategy.QueryBuilder queryBuilder = new DataMergeStrategy.QueryBuilder()
                .projection(projection)
                .selectionAlgo(selectionStrAlgo)
                .orderByAlgo("confidence DESC")
                .batchQuery(true, "tag", Arrays.asList(tagArray))
                .limit(null);
        return AlgoDataManager.getInstance().queryCursor(MediaScene.class, queryBuilder);
    }

    /**
     * Builds the album-page URI an AI entry opens. It carries the album name as query, a fixed id,
     * a fixed extra_from_type and tag=true. For example, the name Document gives the page URI
     * followed by ?query=Document&id=2147383644&extra_from_type=1016&tag=true.
     */
    public static String buildActionUri(String albumName) {
        return GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                .appendQueryParameter("query", albumName)
                .appendQueryParameter("id",
                        String.valueOf(2147383644))
                .appendQueryParameter("extra_from_type",
                        String.valueOf(1016))
                .appendQueryParameter("tag", String.valueOf(true))
                .toString();
    }

    public static Uri buildCoverUri(String coverPath) {
        return Uri.parse("file://" + coverPath);
    }

    /**
     * Maps the scene tags 0, 113, 199 and 200 to photo_ai_doc. Any other tag gives null, and
     * getMoreListFromAlgo skips that row with a warning.
     */
    public static String getFlagByTag(int tag) {
        switch (tag) {
            case 0:
            case 113:
            case 199:
            case 200:
                return "photo_ai_doc";

            default:
                break;
        }
        return null;
    }


    /**
     * AI entries for the integer picker media type. It has the same gates and tag-key matching as
     * getMoreListFromLocal but always uses tag cover lists. Media type 1 returns null before any
     * query runs.
     */
    public static List<MoreData> getAiMoreData(int mediaType) {
        //判断算法版本是否可用
        if (!MediaFeatureManager.isImageFeatureCalculationEnable()) {
            return null;
        }

        //判断是海外版本，云端的AI相册不可用
        if(SearchUtils.useCloudAIAlbum() && BaseBuildUtil.isInternational()) {
            return null;
        }

        if(Integer.valueOf(mediaType).equals(1)) {
            //媒体类型为1时不展示AI类型
            return null;
        }

        List<MoreData> moreDataList = new ArrayList<>();

        AbstractAlbumRepository albumModel =
                ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        QueryTagsCoverList queryTagsCoverList = new QueryTagsCoverList(albumModel);

        //将选择器的媒体类型转换为查询的过滤类型
        int filterType = -1;
        if (Integer.valueOf(mediaType).equals(0)) {
            filterType = 1;
        } else if (Integer.valueOf(mediaType).equals(1)) {
            filterType = 2;
        }

        QueryTagsCoverList.RequestBean requestBean = new QueryTagsCoverList.RequestBean(filterType, null,
                6);

        Optional<AIAlbumPageViewBean.TagList> optionalTagList = queryTagsCoverList.buildUseCaseFlowable(requestBean).blockingFirst();
        // Location beans and unmatched tag beans are dropped. Matched beans get their icon and
        // album name rewritten in place.
        if(optionalTagList != null && BaseMiscUtil.isValid(optionalTagList.get())) {
            List<LocationAndTagsAlbumItemViewBean> tagsAlbumItemViewBeans = optionalTagList.get();
            for(LocationAndTagsAlbumItemViewBean tagLocationBean : tagsAlbumItemViewBeans) {
                if(tagLocationBean instanceof TagsAlbumItemViewBean) {
                    TagsAlbumItemViewBean viewBean = (TagsAlbumItemViewBean) tagLocationBean;
                    DefaultLogger.d(TAG, viewBean.getTitle() + "," + viewBean.getIconRes() + "," + viewBean.getMediaIds()
                            + "," + viewBean.getIntentActionURI() + "," + viewBean.getCoverUri());
                    if(!BaseBuildUtil.isInternational() && TextUtils.equals(viewBean.getTagKnowledge(), "/m/01_v7j")) {
                        MoreData moreData = new MoreData();
                        moreData.setmType("id_card");
                        viewBean.setIconRes(getIconResFromType("id_card"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("id_card")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                    else if(!BaseBuildUtil.isInternational() && TextUtils.equals(viewBean.getTagKnowledge(), "/m/011bm38q")) {
                        MoreData moreData = new MoreData();
                        moreData.setmType("bank_card");
                        viewBean.setIconRes(getIconResFromType("bank_card"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("bank_card")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                    else if(TextUtils.equals(viewBean.getTagKnowledge(), "/mi/0")) {
                        MoreData moreData = new MoreData();
                        // As in the local path, the document entry starts as photo_ai_doc and is
                        // renamed to photo_doc by the merge or count code.
                        moreData.setmType("photo_ai_doc");
                        viewBean.setIconRes(getIconResFromType("photo_doc"));
                        viewBean.setAlbumName( GalleryApp.sGetAndroidContext().getResources().getString(getTitleResFromType("photo_doc")));
                        moreData.setTagsAlbumItemViewBean(viewBean);

                        moreDataList.add(moreData);
                    }
                }
            }
        }

        return moreDataList;
    }

    /**
     * Chooses the drawable for a type. Card and document types use fixed drawables; any other type
     * is mapped to its MediaType and passed to SpecialTypeMediaUtils. A null type throws, because
     * a switch on a null String throws NullPointerException.
     */
    public static int getIconResFromType(String type) {
        int iconRes = 0;

        switch(type) {
            case "id_card":
                iconRes = R.drawable.icon_id_card;
                break;
            case "bank_card":
                iconRes = R.drawable.icon_bank_card;
                break;
            case "photo_doc":
            case "photo_ai_doc":
                iconRes = R.drawable.icon_media_type_doc;
                break;
            default:
                iconRes = SpecialTypeMediaUtils.parseSpecialTypeCoverRes(getMediaTypeFromType(type));
                break;
        }
        return iconRes;
    }

    /**
     * Chooses the title string resource for a type. Cards, documents and recent_delete use fixed
     * strings; media types go through SpecialTypeMediaUtils. A null type throws for the same
     * reason as getIconResFromType.
     */
    public static int getTitleResFromType(String type) {

        int titleRes = 0;
        switch(type) {
            case "id_card":
                titleRes = R.string.id_card;
                break;
            case "bank_card":
                titleRes = R.string.bank_card;
                break;
            case "photo_ai_doc":
            case "photo_doc":
                titleRes = R.string.document;
                break;
            case "recent_delete":
                titleRes = R.string.recently_deleted;
                break;
            default:
                titleRes = SpecialTypeMediaUtils.parseMediaTypeNameRes(getMediaTypeFromType(type));
                break;
        }
        return titleRes;
    }

    /**
     * 将多媒体类型转换为更多页数据类型
     */
    public static String getTypeFromMediaType(AlbumConstants.MedidTypeScene.MediaType mediaType) {
        String iMoreDataType = null;
        switch (mediaType) {
            case PORTRAIT:
                iMoreDataType = "portrait";
                break;
            case PHOTO_FRONT:
                iMoreDataType = "photo_front";
                break;
            case GIF:
                iMoreDataType = "gif";
                break;
            case SLOW_MOTION:
                iMoreDataType = "slow_motion";
                break;
            case VIDEO_FAST_MOTION:
                iMoreDataType = "video_fast_motion";
                break;
            case PHOTO_MOTION:
                iMoreDataType = "photo_motion";
                break;
            case PHOTO_PANO:
                iMoreDataType = "photo_pano";
                break;
            case PHOTO_BURST:
                iMoreDataType = "photo_burst";
                break;
            case PHOTO_RAW:
                iMoreDataType = "photo_raw";
                break;
            case VIDEO_LIVE_VV:
                iMoreDataType = "video_live_vv";
                break;
            case CLONE:
                iMoreDataType = "clone";
                break;
            case PHOTO_HD:
                iMoreDataType = "photo_hd";
                break;
            case VIDEO_CINEMATIC:
                iMoreDataType = "video_cinematic";
                break;
            case PHOTO_DOC:
                iMoreDataType = "photo_doc";
                break;
            default:
                break;
        }
        return iMoreDataType;
    }

    /**
     * Ai的更多页数据类型（证件、银行卡、文档）
     */
    public static boolean isAiAlbumType(String type) {

        // Compares the type against the three AI type literals id_card, bank_card and photo_doc;
        // any other value gives false.
        return type == "id_card"
               || type == "bank_card"
               || type == "photo_doc";
    }

    public static AlbumConstants.MedidTypeScene.MediaType getMediaTypeFromType(String type) {
        // The guard is needed because a switch on a null String throws NullPointerException.
        if (type == null) {
            return null;
        }

        switch (type) {
            case "portrait":
                return AlbumConstants.MedidTypeScene.MediaType.PORTRAIT;
            case "photo_front":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_FRONT;
            case "gif":
                return AlbumConstants.MedidTypeScene.MediaType.GIF;
            case "slow_motion":
                return AlbumConstants.MedidTypeScene.MediaType.SLOW_MOTION;
            case "video_fast_motion":
                return AlbumConstants.MedidTypeScene.MediaType.VIDEO_FAST_MOTION;
            case "photo_motion":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_MOTION;
            case "photo_pano":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_PANO;
            case "photo_burst":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_BURST;
            case "photo_raw":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_RAW;
            case "video_live_vv":
                return AlbumConstants.MedidTypeScene.MediaType.VIDEO_LIVE_VV;
            case "clone":
                return AlbumConstants.MedidTypeScene.MediaType.CLONE;
            case "photo_hd":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_HD;
            case "video_cinematic":
                return AlbumConstants.MedidTypeScene.MediaType.VIDEO_CINEMATIC;
            case "photo_doc":
                return AlbumConstants.MedidTypeScene.MediaType.PHOTO_DOC;
            default:
                // Unmapped strings, including id_card, bank_card, photo_ai_doc and recent_delete,
                // give null. Callers use that null to tell media types apart from other types.
                return null;
        }
    }

    /**
     * 处理文档类型的数据：将多媒体文档数据合并到AI文档数据中，统一为photo_doc类型
     */
    public static void handleDocTypeData(List<MoreData> moreDataList) {
        // If the list holds several entries of one document type, the last one found is the one
        // merged or renamed.
        MoreData yesDocTypeData = null;
        MoreData aIDocTypeData = null;
        for (MoreData data : moreDataList) {
            if(data.getType() == "photo_doc") {
                yesDocTypeData = data;
            }
            if(data.getType() == "photo_ai_doc") {
                aIDocTypeData = data;
            }
        }
        // When both document entries exist, the media-group entry is removed, its media infos are
        // appended into the AI bean's ids, and the AI entry takes the photo_doc type. The list
        // passed in is changed in place.
        if(yesDocTypeData != null && aIDocTypeData != null) {
            moreDataList.remove(yesDocTypeData);
            aIDocTypeData.getTagsAlbumItemViewBean()
                    .appendMediaIds(yesDocTypeData.getMediaGroupTypeViewBean().getMediaInfos());
            aIDocTypeData.setmType("photo_doc");

        } else if (aIDocTypeData != null) {
            aIDocTypeData.setmType("photo_doc");
        }
    }

    /**
     * Sorts in place by a fixed rank per type, from recent_delete (0) up to video_cinematic (16).
     * For example, photo_doc (3) sorts before gif (7). Null entries and types missing from the map
     * compare as equal to any other entry.
     */
    public static void sortMoreList(List<MoreData> moreDataList) {
        Map<String, Integer> sortTagMap = new HashMap<>();
        sortTagMap.put("recent_delete", 0);
        sortTagMap.put("id_card", 1);
        sortTagMap.put("bank_card", 2);
        sortTagMap.put("photo_doc", 3);
        sortTagMap.put("portrait", 4);
        sortTagMap.put("photo_front", 5);
        sortTagMap.put("photo_motion", 6);
        sortTagMap.put("gif", 7);
        sortTagMap.put("photo_raw", 8);
        sortTagMap.put("photo_burst", 9);
        sortTagMap.put("slow_motion", 10);
        sortTagMap.put("video_fast_motion", 11);
        sortTagMap.put("photo_pano", 12);
        sortTagMap.put("video_live_vv", 13);
        sortTagMap.put("photo_hd", 14);
        sortTagMap.put("clone", 15);
        sortTagMap.put("video_cinematic", 16);

        Collections.sort(moreDataList, new Comparator<MoreData>() {
            @Override
            public int compare(MoreData o1, MoreData o2) {
                if(o1 == null || o2 == null) {
                    return 0;
                }
                if (!sortTagMap.containsKey(o1.getType()) || !sortTagMap.containsKey(o2.getType())) {
                    return 0;
                }
                // Subtracting the ranks cannot overflow, because every rank is between 0 and 16.
                return sortTagMap.get(o1.getType()) - sortTagMap.get(o2.getType());
            }
        });
    }

    /**
     * Returns the cached cover id for a type as a string. The media-group bean is preferred over
     * the tag bean. It returns null when the cache is empty, the type is missing, or the entry has
     * neither bean, as with the trash entry.
     */
    public static String getCoverMediaIdFromType(String type) {
        if(!BaseMiscUtil.isValid(sMoreDataHashMap)) {
            return null;
        }
        MoreData moreData = sMoreDataHashMap.get(type);
        if(moreData != null) {
            if(moreData.getMediaGroupTypeViewBean() != null) {
                return String.valueOf(moreData.getMediaGroupTypeViewBean().getCoverId());
            } else if (moreData.getTagsAlbumItemViewBean() != null) {
                return moreData.getTagsAlbumItemViewBean().getCoverId();
            }
        }
        return null;
    }

    /**
     * 钉住时根据更多页数据类型构造相册数据
     */
    public static Album queryAlbumForPinnedFromMoreType(String type) {
        if(!BaseMiscUtil.isValid(sMoreDataHashMap)) {
            return null;
        }
        MoreData moreData = sMoreDataHashMap.get(type);
        Album album = null;
        if(moreData != null) {
            album = new Album();
            album.setAlbumName(moreData.getType());
            // 设置不同的封面信息
            if(moreData.getMediaGroupTypeViewBean() != null) {
                album.setCoverId(moreData.getMediaGroupTypeViewBean().getCoverId());
                album.setCoverPath(moreData.getMediaGroupTypeViewBean().getCoverPath());

            } else if (moreData.getTagsAlbumItemViewBean() != null) {
                //Ai类型的封面id为字符串，需转换为long
                album.setCoverId(Long.valueOf(moreData.getTagsAlbumItemViewBean().getCoverId()));
                album.setCoverPath(moreData.getTagsAlbumItemViewBean().getCoverPath());
            }
        }
        return album;
    }

    /**
     * Counts per type from a snapshot of the main cache. It uses the media-group count first, then
     * the tag bean count, then the trash subtitle read as an integer. Every cached type gets a
     * key, even one whose count is 0.
     */
    public static Map<String, Integer> queryMediaCount() {
        ArrayList<MoreData> sMoreDataList = getMoreDataListSync();

        Map<String, Integer> moreDataCount = new HashMap<>();
        for (int i = 0; i < sMoreDataList.size(); i++) {
            MediaGroupTypeViewBean mediaGroupTypeViewBean = sMoreDataList.get(i).getMediaGroupTypeViewBean();
            TagsAlbumItemViewBean tagsAlbumItemViewBean = sMoreDataList.get(i).getTagsAlbumItemViewBean();
            AlbumTabToolItemBean trashTypeViewBean = sMoreDataList.get(i).getTrashTypeViewBean();

            int mediaNumVal = 0;
            if (mediaGroupTypeViewBean != null) {
                mediaNumVal = mediaGroupTypeViewBean.getMediaNum();
            } else if (tagsAlbumItemViewBean != null) {
                mediaNumVal = tagsAlbumItemViewBean.getMediaCount();
            } else if (trashTypeViewBean != null) {
                try {
                    // Integer.valueOf works only on plain integer subtitles, for example "12"
                    // gives 12. Any other text, or a null subtitle, leaves the count at 0.
                    mediaNumVal = Integer.valueOf(trashTypeViewBean.getSubTitle());
                } catch (Exception e) {
                    // 副标题不是数字时计为0
                }
            }

            moreDataCount.put(sMoreDataList.get(i).getType(), mediaNumVal);
        }

        return moreDataCount;
    }

    /**
     * Counts per type from fresh queries; neither cache is read or written. A null typeList
     * queries both sources. Otherwise only the needed sources run: ["gif"] queries only media
     * groups, ["id_card"] only AI, and ["photo_doc"] both. Only types with a count above zero are
     * put in the map.
     */
    public static Map<String, Integer> queryMediaCount(boolean fromPicker, PickViewModel pickViewModel, List<String> typeList) {

        Map<String, Integer> moreDataCount = new HashMap<>();

        boolean queryMediaGroup = true;
        boolean queryAi = true;
        if(typeList != null) {
            queryMediaGroup = false;
            queryAi = false;
            for(String type : typeList) {
                if(getMediaTypeFromType(type) != null) {
                    // A document count can come from either source, so photo_doc turns on both
                    // queries.
                    if(TextUtils.equals(type, "photo_doc")) {
                        queryAi = true;
                        queryMediaGroup = true;
                    } else {
                        queryMediaGroup = true;
                    }
                }
                if(TextUtils.equals(type, "id_card") ||
                    TextUtils.equals(type, "bank_card") ||
                    TextUtils.equals(type, "photo_doc")) {

                    queryAi = true;
                }
            }
        }

        MoreData yesDocTypeData = null;
        if(queryMediaGroup) {
            List<MoreData> moreDataList = getMediaGroupTypeData(fromPicker, pickViewModel);
            if(BaseMiscUtil.isValid(moreDataList)) {
                for(MoreData moreData : moreDataList) {
                    // getMediaGroupTypeData always sets a media-group bean, so the bean is read
                    // without a null check.
                    if(moreData.getMediaGroupTypeViewBean().getMediaNum() > 0) {

                        moreDataCount.put(moreData.getType(), moreData.getMediaGroupTypeViewBean().getMediaNum());

                        if(moreData.getType() == "photo_doc") {
                            yesDocTypeData = moreData;
                        }
                    }
                }
            }

        }

        // getAiMoreData may return null when AI is unavailable; isValid then skips the loop and
        // only media-group counts remain.
        if(queryAi) {
            List<MoreData> aiMoreDataList = getAiMoreData(fromPicker, pickViewModel);
            if (BaseMiscUtil.isValid(aiMoreDataList)) {
                for (MoreData moreData : aiMoreDataList) {
                    if (moreData.getTagsAlbumItemViewBean().getMediaCount() > 0) {

                        // When the media-group source also had documents, its photo_doc count is
                        // removed and its media infos are appended to the AI bean. The AI count is
                        // then stored under photo_doc, so the map ends up with one document key.
                        if (moreData.getType() == "photo_ai_doc") {
                            if(yesDocTypeData != null) {
                                moreDataCount.remove("photo_doc");
                                moreData.getTagsAlbumItemViewBean()
                                        .appendMediaIds(yesDocTypeData.getMediaGroupTypeViewBean().getMediaInfos());
                            }
                            moreData.setmType("photo_doc");
                        }

                        moreDataCount.put(moreData.getType(), moreData.getTagsAlbumItemViewBean().getMediaCount());
                    }
                }
            }
        }

        return moreDataCount;
    }

    /**
     * Same flow as the picker overload, but it uses the integer media-type query methods. Its AI
     * counts therefore always come from tag cover lists, and media type 1 yields no AI counts.
     */
    public static Map<String, Integer> queryMediaCount(int mediaType, List<String> typeList) {

        Map<String, Integer> moreDataCount = new HashMap<>();

        boolean queryMediaGroup = true;
        boolean queryAi = true;
        if(typeList != null) {
            queryMediaGroup = false;
            queryAi = false;
            for(String type : typeList) {
                if(getMediaTypeFromType(type) != null) {
                    if(TextUtils.equals(type, "photo_doc")) {
                        queryAi = true;
                        queryMediaGroup = true;
                    } else {
                        queryMediaGroup = true;
                    }
                }
                if(TextUtils.equals(type, "id_card") ||
                    TextUtils.equals(type, "bank_card") ||
                    TextUtils.equals(type, "photo_doc")) {

                    queryAi = true;
                }
            }
        }

        MoreData yesDocTypeData = null;
        if(queryMediaGroup) {
            List<MoreData> moreDataList = getMediaGroupTypeData(mediaType);
            if(BaseMiscUtil.isValid(moreDataList)) {
                for(MoreData moreData : moreDataList) {
                    if(moreData.getMediaGroupTypeViewBean().getMediaNum() > 0) {

                        moreDataCount.put(moreData.getType(), moreData.getMediaGroupTypeViewBean().getMediaNum());

                        if(moreData.getType() == "photo_doc") {
                            yesDocTypeData = moreData;
                        }
                    }
                }
            }

        }

        if(queryAi) {
            List<MoreData> aiMoreDataList = getAiMoreData(mediaType);
            if (BaseMiscUtil.isValid(aiMoreDataList)) {
                for (MoreData moreData : aiMoreDataList) {
                    if (moreData.getTagsAlbumItemViewBean().getMediaCount() > 0) {

                        if (moreData.getType() == "photo_ai_doc") {
                            if(yesDocTypeData != null) {
                                moreDataCount.remove("photo_doc");
                                moreData.getTagsAlbumItemViewBean()
                                        .appendMediaIds(yesDocTypeData.getMediaGroupTypeViewBean().getMediaInfos());
                            }
                            moreData.setmType("photo_doc");
                        }

                        moreDataCount.put(moreData.getType(), moreData.getTagsAlbumItemViewBean().getMediaCount());
                    }
                }
            }
        }

        return moreDataCount;
    }

    /**
     * Looks the type up in the main cache first, then in the picker cache. If neither holds it,
     * nothing happens.
     */
    public static void jump(Context context, String type) {
        if(BaseMiscUtil.isValid(sMoreDataHashMap)) {
            MoreData moreData = sMoreDataHashMap.get(type);
            if (moreData != null) {
                jump(context, moreData);
                return;
            }
        }
        if(BaseMiscUtil.isValid(sPickerMoreDataHashMap)) {
            MoreData moreData = sPickerMoreDataHashMap.get(type);
            if (moreData != null) {
                jump(context, moreData);
            }
        }
    }

    /**
     * Opens the page for an entry. The media-group bean is checked first, then the trash bean,
     * then the tag bean. The media-group and AI branches cast the context to FragmentActivity, so
     * they need an activity context.
     */
    public static void jump(Context context, MoreData moreData) {
        if(moreData == null) {
            return;
        }

        if(moreData.getMediaGroupTypeViewBean() != null) {
            //多媒体类型跳转
            Bundle bundle = new Bundle();
            // The bundle passes the group id, the more-page type and a forced activity mode to
            // whatever handles the group's goto link.
            bundle.putLong("media_type", moreData.getMediaGroupTypeViewBean().getId());
            bundle.putString("more_media_type", moreData.getType());
            bundle.putBoolean("force_activity_mode", true);
            ActionURIHandler.handleUri((FragmentActivity) context, Uri.parse(moreData.getMediaGroupTypeViewBean().getGotoLink()), bundle);

            trackItemClickEvent(moreData.getMediaGroupTypeViewBean());
        } else if ( moreData.getTrashTypeViewBean() != null) {
            //最近删除页面
            IntentUtil.gotoTrashBin(context, TAG, null);
        } else if(moreData.getTagsAlbumItemViewBean() != null) {
            //Ai类型跳转
            Uri intentUri = Uri.parse(moreData.getTagsAlbumItemViewBean().getIntentActionURI());
            // Builds the AI album page intent from the bean's action URI and comma-joined ids.
            // When the intent is null, nothing is opened.
            Intent intent = IntentUtil.getAIAlbumPageIntent(
                1213, (FragmentActivity) context, intentUri,
                moreData.getTagsAlbumItemViewBean().getMediaIds(), true, moreData.getType());
            if(intent != null) {
                intent.putExtra("more_media_type", moreData.getType());

                // Only album-detail intents are rerouted. When opened from a picker, the detail is
                // shown inside the picker through PickAlbumDetailWrapper instead of starting a new
                // activity.
                if("com.miui.gallery.action.VIEW_ALBUM_DETAIL".equals(intent.getAction())) {
                    if(PickerRouterKt.isFromPick(context)) {
                        PickerRouterKt.routeWrapperFromActivity((FragmentActivity) context,
                            new PickAlbumDetailWrapper(intent.getExtras(), intent.getData()), "PickAlbumDetailWrapper");
                        return;
                    }
                }

                context.startActivity(intent);
            }
        }
    }

    /**
     * Only media-group items are tracked. The bean's id is cast to int to look up its event tip,
     * and any other item type is ignored.
     */
    public static void trackItemClickEvent(Object item) {
        //多媒体类型item点击埋点统计
        if(item instanceof MediaGroupTypeViewBean) {
            String tip = RequirementHelper.MediaTypeGroup.getEventTipById((int) ((MediaGroupTypeViewBean) item).getId());
            TrackController.trackClick(tip, "403.7.0.1.10328");
        }
    }

    /**
     * Opens the more page through FragmentJumpUtil. The page_type value is set both as an intent
     * extra and in the fragment extras. A null context is ignored, and any other context is cast
     * to FragmentActivity.
     */
    public static void launchMorePage(Context context) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, CreationMoreActivity.class);
        intent.putExtra("page_type", "more");

        Bundle extras = new Bundle();
        extras.putString("page_type", "more");
        FragmentJumpUtil.navigateByAutoNavInfo(1220, intent, extras, CreationMoreFragment.class,
                context, (FragmentActivity)context);
    }
}
