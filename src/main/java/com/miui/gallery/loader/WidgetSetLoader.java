/*
 * Loads the photos a gallery widget shows. It turns the widget's collection type and id from the
 * launch bundle into an "_id IN (...)" filter, adds a base filter, and lets the parent loader run
 * the query. If the media cache has finished its full load, it reads the cached media URI;
 * otherwise it reads the cloud table, with a different projection. Custom widgets also get an
 * ordering from their stored id list. The data set it returns sends add-to-album results through a
 * shared listener that records the added ids, and a later load of a custom widget leaves those ids
 * out.
 */
package com.miui.gallery.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.gallerywidget.common.CollectionWidgetDataHelper;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBManager;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.model.CursorDataSet;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.MediaCursorHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 小部件图片数据加载器
 */
public class WidgetSetLoader extends CloudSetLoader {

    private static final String TAG = "WidgetSetLoader";

    /** The photo page's argument that names the widget's collection type (a {@link WidgetAlbumType}). */
    public static final String EXTRA_WIDGET_COLLECTION_TYPE = "widget_collection_type";

    //基础 media 筛选条件
    public final String BASE_MEDIA_SELECTION = "serverType = 1 AND mimeType != 'image/gif' AND localGroupId != -1000 AND alias_hidden = 0 AND alias_rubbish = 0 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND "
            + InternalContract.Cloud.ALIAS_FILE_VALID;

    //基础 cloud 筛选条件
    public final String BASE_CLOUD_SELECTION = "serverType = 1 AND mimeType != 'image/gif' AND (localGroupId!=-1000) AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 2064 != 0))) AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND "
            + InternalContract.Cloud.ALIAS_FILE_VALID;

    /**
     * Starts as the cache projection; loadInBackground replaces it to match the chosen source, and
     * getProjection hands it to the parent query.
     */
    public String[] mProjection = MediaCursorHelper.PROJECTION; //查询列
    public final String mMamlId; //小部件id
    public final String mCollectionType; //小部件数据类型
    public final String mCollectionId; //专辑id
    /**
     * Comma-joined ids set by getCustomPhotoSelection, or null when none remain; useCustomOrderBy
     * builds the sort from it, so the selection must be built first.
     */
    public String mCustomSortIds; // 自定义专辑数据排序
    /**
     * One instance is shared by every WidgetDataSet this loader wraps, so ids added to albums
     * persist across reloads of the same loader.
     */
    public final AddAlbumListenerWrapper mAddAlbumWrapper = new AddAlbumListenerWrapper(); //选择专辑回调监听代理类

    /**
     * The bundle must not be null, since its values are read directly.
     */
    public WidgetSetLoader(Context context, Uri uri, Bundle bundle) {
        super(context, uri, bundle);

        //取上小组件id
        mMamlId = bundle.getString("localId");
        //取上小部件数据类型和id
        mCollectionType = bundle.getString(EXTRA_WIDGET_COLLECTION_TYPE);
        mCollectionId = bundle.getString("widget_collection_id");
    }

    @Override
    public CursorDataSet loadInBackground() {
        // Without both values no filter can be built, so the load ends early and leaves the widget
        // untouched.
        if (TextUtils.isEmpty(mCollectionType) || TextUtils.isEmpty(mCollectionId)) {
            DefaultLogger.w(TAG, "widget image data load failed, invalid params -> mCollectionType[%s], mCollectionId[%s]",
                    mCollectionType, mCollectionId);
            return null;
        }

        WidgetAlbumType widgetType = WidgetAlbumType.valueOfIgnoreCase(mCollectionType);
        // An unmatched type also ends the load without resetting the widget, unlike a null
        // selection further down.
        if (widgetType == null) {
            DefaultLogger.e(TAG, "widget type %s mismatch", mCollectionType);
            return null;
        }

        // Must run before useCustomOrderBy, because for CUSTOM it is what sets mCustomSortIds.
        String widgetImageSelection = getSelectionByType(widgetType, mCollectionId); //获取sql语句
        DefaultLogger.d(TAG, "selection = %s", widgetImageSelection);

        if (widgetImageSelection != null) {
            try {
                // A finished cache is queried through the media URI; otherwise the cloud table is
                // queried directly, with its own base filter and projection.
                if (MediaManager.getInstance().isFullLoadFinished()) {//加载完毕
                    DefaultLogger.d(TAG, "load widget image data from cache, mCollectionType[%s], mCollectionId[%s]",
                            mCollectionType, mCollectionId);

                    // mUri, mSelection and mOrderBy are parent fields that super.loadInBackground
                    // reads.
                    mUri = GalleryContract.Media.URI_ALL; //读缓存
                    mProjection = MediaCursorHelper.PROJECTION;
                    mSelection = BASE_MEDIA_SELECTION + " AND " + widgetImageSelection;

                    if (isCustomImageWidget(widgetType)) {
                        /* 自定义专辑数据按指定顺序排序查询 */
                        useCustomOrderBy(false);
                    }
                } else {
                    DefaultLogger.d(TAG, "load widget image data from db, mCollectionType[%s], mCollectionId[%s]",
                            mCollectionType, mCollectionId);

                    mUri = GalleryContract.Cloud.CLOUD_URI; //读数据库
                    mProjection = MediaCursorHelper.CLOUD_PROJECTION;
                    mSelection = BASE_CLOUD_SELECTION + " AND " + widgetImageSelection;

                    if (isCustomImageWidget(widgetType)) {
                        /* 自定义专辑数据按指定顺序排序查询 */
                        useCustomOrderBy(true);
                    }
                }

                // The parent runs the query with getProjection, mSelection and getOrder, then
                // wraps the cursor through wrapDataSet.
                return super.loadInBackground();
            } catch (Exception e) {
                // Any failure is logged and falls through to the final null return.
                DefaultLogger.e(TAG, "widget image data load error -> %s", e);
            } finally {
                DefaultLogger.d(TAG, "widget image data load end");
            }
        } else {
            // A null selection means the collection yielded no ids, a custom entity was missing,
            // or building the selection threw; each case drops the widget's stored record.
            resetWidget(widgetType);
            DefaultLogger.w(TAG, "widget image data load failed then reset widget, invalid widgetImageSelection -> " + "mCollectionType[%s], mCollectionId[%s]", mCollectionType, mCollectionId);
        }

        return null;
    }

    @Override
    public String[] getProjection() {
        return mProjection;
    }

    @Override
    public String getOrder() {
        // With no custom order, the newest ids come first.
        return TextUtils.isEmpty(mOrderBy) ? "_id DESC " : mOrderBy;
    }

    /*
     * 根据选择专辑的type的和id来获取sql语句
     * */
    public final String getSelectionByType(WidgetAlbumType type, String widgetCollectionId) {
        // Any exception from the id queries is swallowed and returns null, which makes
        // loadInBackground reset the widget.
        try {
            switch (type) {
                case ALBUM:
                    return getAlbumPhotoSelection(widgetCollectionId);
                case SHARE_ALBUM:
                    return getShareAlbumPhotoSelection(widgetCollectionId);
                case FAVORITE_ALBUM:
                    return getFavoriteAlbumPhotoSelection(widgetCollectionId);
                case JOURNEY:
                    return getJourneyPhotoSelection(widgetCollectionId);
                case PEOPLE:
                    return getPeoplePhotoSelection(widgetCollectionId);
                case PEOPLE_GROUP:
                    return getPeopleGroupPhotoSelection(widgetCollectionId);
                case CUSTOM:
                    return getCustomPhotoSelection(widgetCollectionId);
                default:
            }
        } catch (Exception ignore) {
            //ignore
        }
        return null;
    }

    /**
     * An empty id list leaves mOrderBy unchanged, so getOrder falls back to descending _id.
     */
    public final void useCustomOrderBy(boolean isCloud) {
        if(TextUtils.isEmpty(mCustomSortIds)) {
            return;
        }
        if(isCloud){
            // For ids "5,3,9" this gives INSTR (',5,3,9,', ','|| _id ||','), so each row sorts by
            // where its id sits in the list; the wrapping commas keep id 3 from matching inside
            // 13.
            mOrderBy = String.format("INSTR (',%s,', ','|| %s ||',')", mCustomSortIds, "_id");
        } else {
            // The cache branch writes "INSTR " followed by the bare list, e.g. "INSTR 5,3,9".
            mOrderBy = "INSTR " + mCustomSortIds;
        }
    }

    // 获取本地专辑根据选择存储的专辑id查询专辑sql语句
    public final String getAlbumPhotoSelection(String albumId) {
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryAlbumMediaIds(albumId));
    }

    // 共享专辑查询专辑sql语句
    public final String getShareAlbumPhotoSelection(String albumId) {
        // Shared-album ids are converted with ShareMediaManager::convertToMediaId before they are
        // joined.
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryShareAlbumMediaIds(albumId), ShareMediaManager::convertToMediaId);
    }

    // 收藏专辑查询专辑sql语句
    public final String getFavoriteAlbumPhotoSelection(String albumId) {
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryFavoriteAlbumMediaIds(albumId));
    }

    // 人物查询专辑sql语句
    public final String getPeoplePhotoSelection(String albumId) {
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryPeopleMediaIds(albumId));
    }

    // 人物小组查询专辑sql语句
    public final String getPeopleGroupPhotoSelection(String groupId) {
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryPeopleGroupMediaIds(groupId));
    }

    // 根据multiID查询旅行相册sql语句
    public final String getJourneyPhotoSelection(String multiId) {
        return mapToSelection(CollectionWidgetDataHelper.INSTANCE.queryJourneyMediaIds(multiId));
    }

    // 获取本地数据的排序查询专辑的sql语句
    public final String getCustomPhotoSelection(String mamlId) {
        // loadInBackground passes mCollectionId here, so it is used as the key for the custom
        // widget entity.
        CustomWidgetDBEntity entity = CustomWidgetDBManager.getInstance().findWidgetEntityByMamlId(mamlId);
        if (entity == null) {
            return null;
        }

        // The order of this list becomes the query's sort order through mCustomSortIds.
        List<Long> picIDList = GalleryWidgetUtils.getDataLongList(entity.getPicIDList());

        Set<Long> addCompleteIds = mAddAlbumWrapper.getAddCompleteIds();
        // Leaves out ids that this loader's data set has already added to an album.
        if (BaseMiscUtil.isValid(addCompleteIds)) {
            //剔除已添加到专辑的id
            picIDList.removeAll(addCompleteIds);
        }

        if (BaseMiscUtil.isValid(picIDList)) {
            // For stored ids [5,3,9] with 3 already added, this gives "5,9" and the selection "_id
            // IN (5,9)".
            mCustomSortIds = TextUtils.join(",", picIDList);
            return String.format("%s IN (%s)", "_id", mCustomSortIds);
        }
        // Cleared so that useCustomOrderBy cannot reuse an order from an earlier load.
        mCustomSortIds = null;
        return null;
    }

    // 用id数据存储用特定的语句转化
    public final <T> String mapToSelection(List<T> list, Function<? super T, Long> mapper) {
        // A list that BaseMiscUtil.isValid rejects gives null, which callers treat as having no
        // photos.
        if (!BaseMiscUtil.isValid(list)) {
            return null;
        }

        // Each element is mapped to a long id before joining.
        final List<Long> idList = list.stream().map(mapper).collect(Collectors.toList());
        return String.format("%s IN (%s)", "_id", TextUtils.join(",", idList));
    }

    // 用id数据存储用特定的语句转化
    public final String mapToSelection(List<Long> list) {
        if (!BaseMiscUtil.isValid(list)) {
            return null;
        }

        // For [1,2] this returns "_id IN (1,2)".
        return String.format("%s IN (%s)", "_id", TextUtils.join(",", list));
    }

    // 判断是否是自定义专辑
    public final boolean isCustomImageWidget(WidgetAlbumType type) {
        return (WidgetAlbumType.CUSTOM == type);
    }

    /**
     * Custom widgets are deleted from CustomWidgetDBManager, others from
     * CustomAlbumWidgetDBManager, both keyed by mCollectionId; the widget named by mMamlId is then
     * refreshed with the reason "photo_page_invalid".
     */
    public final void resetWidget(WidgetAlbumType type) {
        if (isCustomImageWidget(type)) {
            CustomWidgetDBManager.getInstance().delete(mCollectionId);
        } else {
            CustomAlbumWidgetDBManager.getInstance().delete(mCollectionId);
        }
        MamlWidgetUpdater.refreshWidget(mMamlId, "photo_page_invalid");
    }

    // 重写wrapDataSet，用于返回WidgetDataSet
    @Override
    public CursorDataSet wrapDataSet(Cursor data) {
        // Passes the shared wrapper so that album additions reach this loader's id set.
        return new WidgetDataSet(data, mInitPos, mAlbumId, mAlbumName, mAddAlbumWrapper);
    }

    /**
     * A cloud data set that routes add-to-album completions through the loader's shared listener.
     */
    public static class WidgetDataSet extends CloudDataSet {

        public final AddAlbumListenerWrapper mAddAlbumListenerWrapper;

        // 初始化WidgetDataSet
        public WidgetDataSet(Cursor cursor, int initPos, long albumId, String albumName, AddAlbumListenerWrapper addAlbumListenerWrapper) {
            super(cursor, initPos, albumId, albumName);
            mAddAlbumListenerWrapper = addAlbumListenerWrapper;
        }

        // 重写CursorDataSet的addToAlbum，在其中包装添加专辑的回调
        @Override
        public boolean addToAlbum(FragmentActivity activity, int albumId, boolean copyTime, boolean finishActivity,
                                  final MediaAndAlbumOperations.OnAddAlbumListener onCompleteListener) {

            // Only one delivery target is kept, so each call replaces the listener from the
            // previous call.
            mAddAlbumListenerWrapper.setDeliverListener(onCompleteListener);
            // The parent sees the wrapper, so completion records the ids before the caller's
            // listener runs.
            return super.addToAlbum(activity, albumId, copyTime, finishActivity, mAddAlbumListenerWrapper);
        }
    }

    /**
     * 用于保存添加专辑成功的id，并将回调转发
     */
    public static class AddAlbumListenerWrapper implements MediaAndAlbumOperations.OnAddAlbumListener {

        /**
         * Ids recorded here build up over the loader's lifetime, and getCustomPhotoSelection reads
         * this same set.
         */
        public final Set<Long> addCompleteIds = new HashSet<>();
        public MediaAndAlbumOperations.OnAddAlbumListener deliverListener;

        // 加入到以添加集合中的id中
        @Override
        public void onComplete(long[] ids, boolean success) {
            // Only the first id is checked: when it is positive, all ids are recorded, whatever
            // the success flag says.
            if (ids != null && ids[0] > 0) {
                addCompleteIds.addAll(Arrays.stream(ids).boxed().collect(Collectors.toSet()));
            }
            // The result is passed on whether or not any ids were recorded.
            if (deliverListener != null) {
                deliverListener.onComplete(ids, success);
            }
        }

        public void setDeliverListener(MediaAndAlbumOperations.OnAddAlbumListener deliverListener) {
            this.deliverListener = deliverListener;
        }

        public Set<Long> getAddCompleteIds() {
            // Returns the live set rather than a copy, so callers see later additions.
            return addCompleteIds;
        }
    }

}
