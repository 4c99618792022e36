/*
 * Backs a page that shows one media collection as a tiled grid with a slider strip, and handles
 * opening, selecting, sharing, deleting and removing its items. loadData asks the helper for the
 * collection on a worker thread and publishes it through LiveData. It also indexes the rows and
 * slider items in two maps keyed by id strings. Deletes made from the action bar go through
 * refreshView, and media-delete events from the event bus go through refreshData; both mutate the
 * same list and maps while holding this object's monitor. The multi-choice listener stores the
 * live ActionMode, which later callbacks finish.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.TileLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.Config;
import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.arch.viewmodel.BaseViewModel;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver;
import com.miui.gallery.card.model.BaseMedia;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.DeletionTask;
import com.miui.gallery.ui.renameface.FaceAlbumHandlerBase;
import com.miui.gallery.ui.thatyear.tile.SinglePageTileSizeStrategy;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.PhotoPageIntent;
import com.miui.gallery.util.SoundUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.photoview.ItemViewInfo;
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper;
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import miuix.core.util.EnvStateManager;
import miuix.core.util.MiuixUIUtils;
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy;
import miuix.flexible.tile.DefaultTileFullStrategy;
import miuix.flexible.tile.DefaultTileSizeStrategy;
import miuix.os.DeviceHelper;

/**
 * View model for the collection page; construction subscribes to the gallery event bus and starts
 * a single worker thread, and onCleared releases both.
 */
@Deprecated
public class MediaCollectionViewModel extends BaseViewModel {

    /**
     * 标题栏是否显示
     */
    public MutableLiveData<Boolean> isVisibilityTitle = new MutableLiveData<>();
    /**
     * ActionBar是否显示
     */
    public MutableLiveData<Boolean> isVisibilityActionBar = new MutableLiveData<>();
    /**
     * 内容栏的数据
     */
    public final MutableLiveData<List<MediaCollectionInfo>> mRecyclerViewData = new MutableLiveData<>();
    /**
     * Slider组件的数据
     */
    public final MutableLiveData<List<BaseMedia>> mSliderData = new MutableLiveData<>();
    /**
     * 回退组件的名称
     */
    public final MutableLiveData<String> mCollectionName = new MutableLiveData<>();
    /**
     * 回退组件的类型
     */
    public final MutableLiveData<String> mCollectionType = new MutableLiveData<>();
    /**
     * 从人脸相册中移除
     */
    public final MutableLiveData<FaceAlbumHandlerBase.FaceAlbumHandlerListener> mRemoveFromFaceAlbumListener = new MutableLiveData<>();
    /**
     * 最外层容器MediaCollection的Item列表的数据源
     */
    public LinkedHashMap<String, MediaCollectionInfo> mMediaHashMap;
    /**
     * 数据处理策略接口
     */
    public IMediaCollectionFragmentHelper helper;
    /**
     * 结束Fragment,关闭页面
     */
    public MutableLiveData<Boolean> isFinishActivity = new MutableLiveData<>(false);
    /**
     * 控制显示顶部的背景颜色
     */
    public boolean isShowBarBg = false;
    /**
     * actionBar
     */
    public ActionMode mActionMode;
    /**
     * 动态调整数据的顺序
     */
    public MutableLiveData<int[]> mAdapterNotifyItemMoved = new MutableLiveData<>();
    /**
     * 记录总的数据相片的数量
     */
    public int mItemCount = 0;
    /**
     * 长按触发的actionBar
     */
    public boolean isLongPress = false;
    /**
     * 关系人相册
     */
    public MutableLiveData<String> relationShip = new MutableLiveData<>();
    /**
     * 真删除的时候，如果数据清空了，需要将slider组件的你数据也清空
     */
    public LinkedHashMap<String, BaseMedia> mSliderHashMap;
    /**
     * 监听媒体库事件
     */
    public final GalleryForegroundEventObserver foregroundEventObserver = new GalleryForegroundEventObserver.Builder()
            .withModule(IGalleryEventContract.Module.Media)
            .onModuleDelete(new GalleryForegroundEventObserver.ForegroundEventListener() {
                // Fires for delete events of the Media module; the event's item id is handed on so
                // the matching row can be dropped off the main thread.
                @Override
                public void onModuleEvent(IGalleryEventContract.Module module, String moduleItemId, int extra) {
                    refreshData(module, moduleItemId);
                }
            }).build();

    /**
     * Single-thread executor that runs refreshData tasks one at a time, in the order the events
     * arrive; it is shut down in onCleared.
     */
    public ExecutorService mThreadPool;

    /**
     * Returns the count recorded by setmItemCount, which is 0 until an action mode starts or a
     * caller sets it; it is passed as the total count to the photo and preview pages.
     */
    public int getmItemCount() {
        return mItemCount;
    }

    public void setmItemCount(int mItemCount) {
        this.mItemCount = mItemCount;
    }

    public MediaCollectionViewModel() {
        // The thread name is only a label; a single thread keeps event-driven removals strictly
        // ordered against each other.
        mThreadPool = Executors.newSingleThreadExecutor(r -> new Thread(r, "AlbumDetailsViewModel"));
        // The observer field is initialised before this body runs, so a fully built observer is
        // subscribed; onCleared removes the same instance.
        GalleryEventBus.getInstance().subscribeForegroundEvent(foregroundEventObserver);
    }

    /**
     * 获取内容栏的数据
     */
    public void loadData() {
        if (mRecyclerViewData == null) {
            return;
        }
        // A non-empty list means data was already loaded, for example after a configuration
        // change, so the helper is not queried again.
        if (mRecyclerViewData.getValue() != null && !mRecyclerViewData.getValue().isEmpty()) {
            return;
        }
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the shared work handler because the helper may query storage; a null
                // result leaves every LiveData unchanged.
                MediaCollectionBean data = getHelper().getData();
                if (data == null) {
                    return;
                }
                // The list is posted before the maps are built, so observers can receive rows a
                // moment before mMediaHashMap exists; refreshData returns early while that map is
                // still null.
                mRecyclerViewData.postValue(data.getMediaList());
                // Locks the same monitor as refreshView and the refreshData task, so an event
                // cannot read half-built maps; rebuilding replaces both maps outright.
                synchronized (MediaCollectionViewModel.this) {
                    mMediaHashMap = new LinkedHashMap<>();
                    mSliderHashMap = new LinkedHashMap<>();
                    // Rows are keyed by their media id string; when two rows share an id, the
                    // later row replaces the earlier one in the map while both stay in the list.
                    for (MediaCollectionInfo mediaCollectionInfo : data.getMediaList()) {
                        mMediaHashMap.put(mediaCollectionInfo.getMediaId(), mediaCollectionInfo);
                    }
                    // Slider data is an untyped list; only BaseMedia entries are indexed, keyed by
                    // String.valueOf(getItemId()), so item id 42 becomes key "42" and can match a
                    // media id of "42".
                    for (Object sliderItem : data.getSliderDatas()) {
                        if (sliderItem instanceof BaseMedia) {
                            String itemId = String.valueOf(((BaseMedia) sliderItem).getItemId());
                            mSliderHashMap.put(itemId, (BaseMedia) sliderItem);
                        }
                    }
                }
                // Slider data, album type, name and subtitle are posted after the maps are built;
                // getAlbumType and getName read these values back, so they return "" until this
                // post is delivered.
                mSliderData.postValue(data.getSliderDatas());
                mCollectionType.postValue(data.getAlbumType());
                mCollectionName.postValue(data.getName());
                relationShip.postValue(data.getSubTitle());
            }
        });
    }

    /**
     * 获取处理策略接口
     */
    public IMediaCollectionFragmentHelper getHelper() {
        // Lazily fetches the helper from the shared supplier on first use and keeps it, so later
        // calls return the same instance.
        if (helper == null) {
            helper = MediaCollectionFragmentHelperImp.getHelper().get();
        }
        return helper;
    }

    /**
     * 获取图片加载的配置
     */
    public RequestOptions getRequestOption(int initPosition) {
        RequestOptions options;
        // Face-centred cropping applies only to PEOPLE albums with face mode on;
        // Boolean.TRUE.equals treats an unset face-mode value as off.
        if ("PEOPLE".equals(getAlbumType())
                && Boolean.TRUE.equals(getHelper().getIsFaceMode().getValue())) {
            // Needs a loaded media list with a row at initPosition whose four corner strings parse
            // as floats, otherwise parsing throws.
            FaceRegionRectF faceRegionRectF = getFaceRegionRectF(initPosition);
            options = GlideOptions.largeThumbOf()
                    .autoClone()
                    .centerCrop()
                    .apply(GlideOptions.peopleFaceOf(faceRegionRectF));
        } else {
            options = GlideOptions.largeThumbOf()
                    .autoClone()
                    .centerCrop();
        }
        return options;
    }

    /**
     * 获取人脸图片加载的配置
     */
    private FaceRegionRectF getFaceRegionRectF(int initPosition) {
        // Builds the face rectangle from the row's left-top and right-bottom corner strings, each
        // parsed with Float.parseFloat, so "0.25" becomes 0.25f; the final argument is passed as
        // 0.
        float lt_x = Float.parseFloat(getMediaList().get(initPosition).getLeftTopX());
        float lt_y = Float.parseFloat(getMediaList().get(initPosition).getLeftTopY());
        float rr_x = Float.parseFloat(getMediaList().get(initPosition).getRightBottomX());
        float rr_y = Float.parseFloat(getMediaList().get(initPosition).getRightBottomY());
        return new FaceRegionRectF(lt_x, lt_y, rr_x, rr_y, 0);
    }

    /**
     * 获取关系人相册数据
     */
    public void setRelationShip() {
        // Lets the helper fill the relationShip LiveData, which loadData otherwise sets from the
        // collection subtitle.
        if (getHelper() != null) {
            getHelper().setRelationShip(relationShip);
        }
    }

    /**
     * 处理Recyclerview的Item点击事件
     */
    public boolean itemClickListener(BaseFragment view,
                                     EditableListViewWrapper editableWrapper,
                                     RecyclerView recyclerView,
                                     View itemView,
                                     int position,
                                     float x,
                                     float y) {
        // Returns false with no list loaded; otherwise the tapped row must exist at position, and
        // its media id must parse as a long.
        if (getMediaList() == null) {
            return false;
        }
        MediaCollectionInfo mediaCollectionInfo = getMediaList().get(position);
        if (mediaCollectionInfo == null) {
            return false;
        }

        // The thumbnail path prefers the local file and falls back to the thumbnail file, as
        // getBindImagePath does.
        ImageLoadParams imageLoadParams = new ImageLoadParams.Builder()
                .setKey_2(Long.parseLong(mediaCollectionInfo.getMediaId()))
                .setFilePath_2(getBindImagePath(position))
                .setTargetSize_2(Config.ThumbConfig.get().sMicroTargetSize)
                .setInitPosition_2(position)
                .setMimeType_2(String.valueOf(mediaCollectionInfo.getMediaType()))
                .build();

        // Passes the ids of rows checked in choice mode, in checked-position order, so the photo
        // page can show the same selection.
        List<Long> checkItemIdList = Arrays.stream(getSelectedPhotoIds(editableWrapper)).boxed().collect(Collectors.toList());
        // Offsets are the item's pivot minus the touch point, so a tap at (40, 60) on an item with
        // pivot (100, 100) gives (60, 40).
        ItemViewInfo itemViewInfo = ItemViewInfo.getImageInfo((int) (itemView.getPivotX() - x), (int) (itemView.getPivotY() - y), itemView, position);
        ArrayList<ItemViewInfo> infoList = new ArrayList<>(1);
        infoList.add(itemViewInfo);
        // The page is opened on a Media query bounded to this collection: the single placeholder
        // is bound to the comma-joined id string, and the same string drives the INSTR ordering so
        // that the photo page follows the grid order.
        new PhotoPageIntent.Builder(view, InternalPhotoPageActivity.class)
                .setAdapterView(recyclerView)
                .setUri(GalleryContract.Media.URI)
                .setSelection(
                        "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))")
                .setSelectionArgs(new String[]{getMediaIdSelectionStr()})
                .setOrderBy(String.format("INSTR %s", getMediaIdSelectionStr()))
                .setAlbumName(getName())
                .setUnfoldBurst(true)
                .setInitPosition(position)
                .setCount(getmItemCount())
                .setIsInChoice(editableWrapper.isInChoiceMode())
                .setCheckedItemIdsWhenMultipleChoice(checkItemIdList)
                .setImageLoadParams(imageLoadParams)
                .setSpecialItemViewInfos(infoList)
                .build()
                .gotoPhotoPage();
        return true;
    }

    /**
     * 获取当前所有媒体的mediaId的集合
     */
    private String getMediaIdSelectionStr() {
        // Joins every row's media id with a comma after each, so ids 12 and 34 give "12,34,"; with
        // no list loaded the result is "".
        StringBuilder mediaIdSelectionStr = new StringBuilder();
        if (getMediaList() != null) {
            for (MediaCollectionInfo media : getMediaList()) {
                mediaIdSelectionStr.append(media.getMediaId());
                mediaIdSelectionStr.append(",");
            }
            return mediaIdSelectionStr.toString();
        }
        return "";
    }

    /**
     * 拿到选中的实体集合
     */
    public long[] getSelectedPhotoIds(EditableListViewWrapper editableWrapper) {
        // Maps checked adapter positions to parsed media ids in checked order; returns null when
        // no list is loaded or a checked position holds a null row.
        List<Integer> checkedItemPositions = editableWrapper.getCheckedPositions();
        List<Long> list = new ArrayList<>(checkedItemPositions.size());
        if (getMediaList() == null) {
            return null;
        }
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            int itemPosition = checkedItemPositions.get(i);
            if (getMediaList().get(itemPosition) == null) {
                return null;
            }
            list.add(Long.parseLong(getMediaList().get(itemPosition).getMediaId()));
        }

        // Copies the boxed ids into a primitive array for callers that need long[].
        long[] keys = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            keys[i] = list.get(i);
        }
        return keys;
    }


    /**
     * 获取选中的Item的数量
     */
    public int getSelectedItemCount(EditableListViewWrapper editableWrapper) {
        // A null wrapper counts as zero selected items.
        if (editableWrapper == null) {
            return 0;
        }
        return editableWrapper.getCheckedCount();
    }

    /**
     * 响应长按事件，并处理操作
     */
    public MultiChoiceModeListener getMultiChoiceModeListener(BaseFragment fragment, TileAdapter adapter, EditableListViewWrapper editableWrapper) {
        return new MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Keeps the mode so getRemoveFromFaceAlbumListener's doRemove can finish it after
                // the user confirms the dialog.
                mActionMode = mode;
                initCreateActionMode(mode, menu);
                // Records the adapter's item count at the start of selection; itemClickListener
                // and doSend pass it on as the total count.
                setmItemCount(adapter.getItemCount());
                return true;
            }

            /**
             * 设置actionBar的状态
             */
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu is not changed here; it only shows the action bar
                // and marks the long-press state.
                prepareActionMode();
                return false;
            }

            /**
             * 响应item选择事件的状态
             *
             * @param checked  Whether the item is now checked false otherwise
             */
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Menu actions are enabled only while at least one item is checked, so doSend and
                // getCheckItemGroupId can rely on a first checked position.
                int count = editableWrapper.getCheckedItemCount();
                enableOrDisableMenuItem(count > 0, mode);
            }

            /**
             * 响应全部选择的状态
             */
            @Override
            public void onAllItemsCheckedStateChanged(ActionMode mode, boolean isChecked) {
                int count = editableWrapper.getCheckedItemCount();
                enableOrDisableMenuItem(count > 0, mode);
            }

            /**
             * actionbar的操作
             *
             * @param item The item that was clicked
             */
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Taps on any item except the two ids android.R.id.button1 and button2 give light
                // haptic feedback.
                if (item.getItemId() != android.R.id.button1 && item.getItemId() != android.R.id.button2) {
                    LinearMotorHelper.performHapticFeedback(fragment.getContext(), LinearMotorHelper.HAPTIC_TAP_LIGHT);
                }
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Selected ids, the first checked row's group id and the checked count are
                        // all read before the delete dialog opens.
                        doDelete(fragment, mode, getSelectedPhotoIds(editableWrapper), getCheckItemGroupId(editableWrapper), getSelectedItemCount(editableWrapper));
                        break;
                    case R.id.action_produce:
                        // Creation needs a live activity and a non-null checked-item list; if any
                        // is missing, the click is reported as unhandled.
                        if (fragment == null) {
                            return false;
                        }
                        if (fragment.getActivity() == null) {
                            return false;
                        }
                        List<CheckableAdapter.CheckedItem> items = getCheckedItems(editableWrapper);
                        if (items == null) {
                            return false;
                        }
                        MediaAndAlbumOperations.doProduceCreation(fragment.getActivity(), new MediaAndAlbumOperations.OnCompleteListener() {
                            @Override
                            public void onComplete(long[] keys) {
                                // The action mode ends only when the creation flow reports
                                // completion.
                                mode.finish();
                            }
                        }, items);
                        break;
                    case R.id.action_remove_from_face_album:
                        // Posts the listener rather than running it, so the observing fragment
                        // decides when to start face-album handling with it.
                        mRemoveFromFaceAlbumListener.postValue(getRemoveFromFaceAlbumListener(fragment, editableWrapper));
                        break;
                    case R.id.action_send:
                        doSend(fragment, editableWrapper, mode);
                        break;
                    default:
                        // Unknown ids return false, so other handlers can take the click.
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
                // Restores the action bar visibility to isShowBarBg after 200 ms, and only if the
                // fragment is still attached, since setValue must not reach a detached page.
                ThreadManager.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            isVisibilityActionBar.setValue(isShowBarBg);
                        }
                    }
                }, 200);
                // Cleared at once while the bar visibility is restored later, so isLongPress is
                // false before the delayed callback runs.
                isLongPress = false;
            }
        };
    }

    /**
     * 人脸移除
     */
    private FaceAlbumHandlerBase.FaceAlbumHandlerListener getRemoveFromFaceAlbumListener(BaseFragment fragment, EditableListViewWrapper editableWrapper) {
        return new FaceAlbumHandlerBase.FaceAlbumHandlerListener() {
            @Override
            public void onGetFolderItem(FaceAlbumHandlerBase.FaceFolderItem targetItem) {
                // Shows the confirmation only when something is checked; with nothing checked the
                // callback does nothing.
                if (editableWrapper.getCheckedItemIds().length > 0) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doRemove(targetItem);
                        }
                    };
                    DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    };
                    String title = "";
                    String ok;
                    Spanned message;
                    // not target item, just remove from current album
                    if (targetItem == null) {
                        // Without a target folder, the dialog offers plain removal from the
                        // current album with its own title.
                        title = fragment.getString(R.string.remove_from_album_title);
                        ok = fragment.getString(R.string.operation_remove_face);
                        message = Html.fromHtml(fragment.getResources().getString(R.string.remove_from_album_message));
                    } else { // have target item to decide which sub album to move in
                        // With a target folder, the dialog confirms a merge into that folder by
                        // name and keeps the empty title.
                        ok = fragment.getString(android.R.string.ok);
                        message = Html.fromHtml(fragment.getString(R.string.confirm_merge_many_face_albums, targetItem.getName()));
                    }
                    DialogUtil.showConfirmAlertWithCancel(fragment.getContext(), onClickListener, onCancelListener, title, message, ok, android.R.string.cancel);
                }
            }

            private void doRemove(FaceAlbumHandlerBase.FaceFolderItem targetItem) {
                // Moves the selected faces to the target, which is null for plain removal, using
                // the first checked row's group id, then ends the current action mode.
                NormalPeopleFaceMediaSet.doMoveFacesToAnotherWithMediaId(
                        targetItem,
                        (getSelectedPhotoIds(editableWrapper)),
                        getCheckItemGroupId(editableWrapper));
                mActionMode.finish();
            }
        };
    }

    /**
     * 设置工具栏的按钮是否可用
     */
    public void enableOrDisableMenuItem(boolean enabled, ActionMode mode) {
        if (mode == null)
            return;
        Menu menu = mode.getMenu();
        if (menu == null)
            return;
        menu.findItem(R.id.action_remove_from_face_album).setEnabled(enabled);
        menu.findItem(R.id.action_delete).setEnabled(enabled);
        menu.findItem(R.id.action_produce).setEnabled(enabled);
        MenuItem sendItem = menu.findItem(R.id.action_send);

        // When sharing is unsupported, the send item is hidden and disabled whatever the selection
        // state; otherwise it follows enabled like the other items.
        if (!BaseBuildUtil.isSupportShare()) {
            sendItem.setEnabled(false);
            sendItem.setVisible(false);
        } else {
            sendItem.setVisible(true);
            sendItem.setEnabled(enabled);
        }
    }

    /**
     * 初始化actionbar选项按钮
     */
    public void initCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.face_page_action_menu, menu);
        // Starts with every action disabled, because a new action mode has no checked items yet.
        enableOrDisableMenuItem(false, mode);
        menu.findItem(R.id.action_produce).setVisible(GalleryPreferences.Assistant.isCreativityFunctionOn());
        // The remove-from-face-album item is hidden only for JOURNEY_DETAIL albums; the creation
        // item follows the assistant preference.
        boolean isShowRemove = !("JOURNEY_DETAIL".equals(getAlbumType()));
        menu.findItem(R.id.action_remove_from_face_album).setVisible(isShowRemove);
        Log.e("AlbumDetailsViewModel", "editwrapper.MultiChoiceModeListener onCreateActionMode()");
    }

    /**
     * 设置标题栏的是否显示
     */
    public void prepareActionMode() {
        isVisibilityActionBar.setValue(true);
        isLongPress = true;
    }

    /**
     * 处理出品事件
     */
    @Nullable
    public List<CheckableAdapter.CheckedItem> getCheckedItems(EditableListViewWrapper editableListViewWrapper) {
        List<Integer> checkedItemPositions = editableListViewWrapper.getCheckedPositions();
        // Returns null for an empty selection, but an empty list when no media list is loaded.
        if (checkedItemPositions.isEmpty()) {
            return null;
        }
        List<CheckableAdapter.CheckedItem> items = new ArrayList<>(checkedItemPositions.size());
        if (getMediaList() == null) {
            return items;
        }
        for (int position : checkedItemPositions) {
            MediaCollectionInfo mediaCollectionInfo = getMediaList().get(position);
            // Each checked row becomes a CheckedItem with its parsed id; the thumbnail file is
            // used for both thumbnail sizes, and the local file is the origin.
            items.add(new CheckableAdapter.CheckedItem.Builder()
                    .setId(Long.parseLong(mediaCollectionInfo.getMediaId()))
                    .setMicroThumbnailFile(mediaCollectionInfo.getThumbnailFile())
                    .setThumbnailFile(mediaCollectionInfo.getThumbnailFile())
                    .setOriginFile(mediaCollectionInfo.getLocalFile())
                    .setMimeType(mediaCollectionInfo.getMediaType())
                    .build());
        }
        return items;
    }


    /**
     * 处理分享事件
     */
    public void doSend(BaseFragment fragment, EditableListViewWrapper editableListViewWrapper, ActionMode mode) {
        List<Integer> checkedItemPositions = editableListViewWrapper.getCheckedPositions();

        int[] selectItemIds = new int[checkedItemPositions.size()];
        long[] mediaIds = new long[checkedItemPositions.size()];
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            selectItemIds[i] = checkedItemPositions.get(i);
            // A row with an empty media id leaves 0 in its slot of mediaIds, while its position is
            // still recorded.
            String mediaId = getMediaList().get(checkedItemPositions.get(i)).getMediaId();
            if (!TextUtils.isEmpty(mediaId)) {
                mediaIds[i] = Long.parseLong(mediaId);
            }
        }
        // The first checked position is the preview's start item and supplies its load parameters;
        // at least one checked item is required here.
        MediaCollectionInfo mediaCollectionInfo = getMediaList().get(selectItemIds[0]);
        ImageLoadParams imageLoadParams = new ImageLoadParams.Builder()
                .setKey_2(Long.parseLong(mediaCollectionInfo.getMediaId()))
                .setFilePath_2(mediaCollectionInfo.getLocalFile())
                .setTargetSize_2(Config.ThumbConfig.get().sMicroTargetSize)
                .setInitPosition_2(selectItemIds[0])
                .setMimeType_2(String.valueOf(mediaCollectionInfo.getMediaType()))
                .setCreateTime_2(System.currentTimeMillis())
                .build();
        // Uses the same bounded Media query and INSTR ordering as itemClickListener, plus the
        // selected ids and positions.
        IntentUtil.gotoPreviewSelectPage(fragment, GalleryContract.Media.URI, selectItemIds[0], getmItemCount(),
                "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                new String[]{getMediaIdSelectionStr()}, String.format("INSTR %s", getMediaIdSelectionStr()),
                imageLoadParams, mediaIds, selectItemIds);
        // Ends selection right after the preview page is requested.
        mode.finish();
    }

    /**
     * 获取选中Item的groupId
     */
    public long getCheckItemGroupId(EditableListViewWrapper editableListViewWrapper) {
        List<Integer> checkedItemPositions = editableListViewWrapper.getCheckedPositions();
        if (getMediaList() == null) {
            return 0;
        }
        // Only the first checked row's group id is used; it is 0 when no list is loaded or that
        // row has an empty group id.
        if (TextUtils.isEmpty(getMediaList().get(checkedItemPositions.get(0)).getGroupId())) {
            return 0;
        }
        return Long.parseLong(getMediaList().get(checkedItemPositions.get(0)).getGroupId());
    }

    public String getName() {
        // Returns "" until loadData has posted the collection name.
        if (mCollectionName.getValue() == null) {
            return "";
        }
        return StringUtils.nullToEmpty(mCollectionName.getValue());
    }

    /**
     * 获取内容栏的数据
     */
    public List<MediaCollectionInfo> getMediaList() {
        // Returns the list held by the LiveData itself, not a copy; refreshView and refreshData
        // remove rows from this same instance.
        if (mRecyclerViewData.getValue() != null) {
            return mRecyclerViewData.getValue();
        }
        return null;
    }

    /**
     * 处理删除事件
     */
    public void doDelete(BaseFragment fragment, ActionMode mode, long[] keys, long groupId, int size) {
        // The number 28 is forwarded unchanged to MediaAndAlbumOperations.delete, followed by the
        // checked count and selected ids.
        MediaAndAlbumOperations.delete(fragment.getActivity(),
                "AlbumDetailsViewModelDeleteMediaDialogFragment",
                false,
                new DeletionTask.OnDeletionCompleteListener() {
                    @Override
                    public void onDeleted(int count, long[] uiGroupIds) {
                        // Deletion can finish after the page is gone; with no activity, no toast
                        // is shown and the list is not refreshed.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        // show as toast
                        ToastUtils.makeText(fragment.getContext(),
                                fragment.getResources().getQuantityString(
                                        R.plurals.delete_finish_format,
                                        count, count));

                        // play music
                        if (count > 0) {
                            // A sound plays only when at least one item was deleted, while the
                            // toast shows even for zero.
                            SoundUtils.playSoundForOperation(fragment.getContext(), 0);
                        }
                        // finish mode
                        mode.finish();

                        // refresh
                        getHelper().setDeleteMediaIds(uiGroupIds);
                        // Removal uses the ids reported by the deletion, not the original
                        // selection, after the helper is told which ids were deleted.
                        refreshView(fragment.getContext(), uiGroupIds);
                    }
                },
                null,
                groupId,
                getName(),
                28,
                size, keys);
    }

    /**
     * 刷新页面
     */
    private synchronized void refreshView(Context context, long[] keys) {
        // Boxes the deleted ids into a list so each row's parsed media id can be tested with
        // contains.
        List<Long> mediaIds = Arrays.asList(Arrays.stream(keys).boxed().toArray(Long[]::new));
        List<Integer> selectItemIds = new ArrayList<>();
        if (getMediaList() == null) {
            return;
        }
        // Slider entries are removed from the current slider list in place, matched by object, and
        // that same list is posted again.
        List<BaseMedia> sliderDatas = mSliderData.getValue();
        for (int i = 0; i < getMediaList().size(); i++) {
            String mediaId = getMediaList().get(i).getMediaId();
            // Rows with empty media ids are skipped; the matched row is dropped from
            // mMediaHashMap, and the slider entry whose item id string equals the media id is
            // dropped from the slider map and list.
            if (!TextUtils.isEmpty(mediaId) && mediaIds.contains(Long.parseLong(mediaId))) {
                if (mMediaHashMap != null && mMediaHashMap.containsKey(mediaId)) {
                    mMediaHashMap.remove(mediaId);
                }
                if (mSliderHashMap != null && mSliderHashMap.containsKey(mediaId)) {
                    BaseMedia baseMedia = mSliderHashMap.remove(mediaId);
                    if (sliderDatas != null && !sliderDatas.isEmpty()) {
                        sliderDatas.remove(baseMedia);
                    }
                }
                selectItemIds.add(i);
            }
        }
        if (!selectItemIds.isEmpty()) {
            int start = selectItemIds.get(0);
            int end = selectItemIds.get(selectItemIds.size() - 1);
            // Removes indices from last to first so earlier indices stay valid; matches at 1, 3
            // and 4 are removed as 4, 3, then 1.
            for (int j = selectItemIds.size() - 1; j >= 0; j--) {
                getMediaList().remove(selectItemIds.get(j).intValue());
            }
            // Posts the first and last removed positions, such as [1, 4] for the example above,
            // and nothing when no row matched.
            mAdapterNotifyItemMoved.postValue(new int[]{start, end});
            mSliderData.postValue(sliderDatas);
        }
    }

    /**
     * 获取回退组件的类型
     */
    public String getAlbumType() {
        // Returns "" until loadData has posted the album type, so PEOPLE and JOURNEY_DETAIL checks
        // fail before then.
        if (mCollectionType.getValue() == null) {
            return "";
        }
        return mCollectionType.getValue();
    }

    public String getBindImagePath(int initPosition) {
        String filePath = "";
        if (getMediaList() == null) {
            return filePath;
        }
        // Prefers the local file and falls back to the thumbnail path when the local path is
        // empty; with no list loaded, the result is "".
        filePath = getMediaList().get(initPosition).getLocalFile();
        if (!StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        return getMediaList().get(initPosition).getThumbnailFile();
    }

    /**
     * 获取网格化布局
     */
    public TileLayoutManager getTileLayoutManager(RecyclerView recyclerView) {
        TileLayoutManager.TileLayoutParamsGetter mParamsGetter = new TileLayoutManager.TileLayoutParamsGetter() {

            // Starts at 3 and is overwritten by each getColumnCount call; getTileSize reads
            // whatever value was computed last.
            public int columnCount = 3;

            // When it reports itself available for the current item count, it supplies the aspect
            // ratio, tile sizes and column count in place of the defaults.
            private final SinglePageTileSizeStrategy singlePageTileSizeStrategy = new SinglePageTileSizeStrategy(recyclerView);

            @Override
            public boolean isShowHeader() {
                return false;
            }

            @Override
            public int getHeaderHeight() {
                return super.getHeaderHeight();
            }

            @Override
            public float getAspectRatio() {
                // Uses the single-page ratio when that strategy applies to the current count, else
                // the layout manager's default.
                if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    return singlePageTileSizeStrategy.getAspectRatio(getItemCount());
                }
                return super.getAspectRatio();
            }

            @Override
            public int getItemCount() {
                if (getMediaList() != null) {
                    return getMediaList().size();
                }
                return 0;
            }

            @SuppressLint("RestrictedApi")
            @Override
            public int[] getTileSize(int position) {
                // Single-page sizing receives the full item count; the default strategy receives
                // the count without a header, which is the same value here because no header is
                // shown.
                if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    return singlePageTileSizeStrategy.getTileSize(position, columnCount, this.getItemCount());
                } else {
                    return DefaultTileSizeStrategy.getTileSize(position, columnCount, getItemCountExclusiveHeader());
                }
            }

            @SuppressLint("RestrictedApi")
            public int getColumnCount() {
                if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    // The single-page strategy fixes the column count from the item count alone.
                    this.columnCount = singlePageTileSizeStrategy.getColumnCount(getItemCount());
                } else {
                    // Otherwise columns are fitted into the width inside the padding, using a 150
                    // dp value on tablets in window mode 0 and 130 dp elsewhere.
                    columnCount = DynamicColumnFixedSpacingGridStrategy.getConfiguration(recyclerView.getMeasuredWidth() - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd(),
                            0, MiuixUIUtils.dp2px(recyclerView.getContext(), DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(recyclerView.getContext()).windowMode == 0 ? 150 : 130),
                            Integer.MAX_VALUE, 0).columnCount;
                }
                // Clamps to one column, for example when the view is not yet measured and its
                // width is 0.
                if (columnCount < 1) {
                    columnCount = 1;
                }
                return columnCount;
            }

            private int getItemCountExclusiveHeader() {
                // Subtracts one for a header row, which never applies here because isShowHeader
                // returns false.
                return this.getItemCount() - (this.isShowHeader() ? 1 : 0);
            }
        };
        // The getter reads getMediaList on each call, so the layout follows rows removed by
        // refreshView and refreshData.
        return new TileLayoutManager(mParamsGetter, new DefaultTileFullStrategy());
    }

    /**
     * 监听媒体库数据变化
     */
    private void refreshData(IGalleryEventContract.Module module, @Nullable String moduleItemId) {
        // Queued on the single worker so events are handled in order and off the event bus's
        // thread.
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (!IGalleryEventContract.Module.Media.equals(module)) {
                    return;
                }
                Log.e("AlbumDetailsViewModel", "moduleItemId = " + moduleItemId);
                // Shares the monitor with loadData's map building and with refreshView, so removal
                // never sees partly rebuilt maps.
                synchronized (MediaCollectionViewModel.this) {
                    if (mMediaHashMap == null) {
                        return;
                    }
                    // Emptiness is checked before anything is removed. The event that removes the last
                    // entry posts an empty list, on which the page closes itself. refreshView also
                    // empties this map after a delete from the action bar.
                    if (mMediaHashMap.isEmpty()) {
                        isFinishActivity.postValue(true);
                        return;
                    }
                    // Ids not in the map, including a null id, are ignored, so a repeated event
                    // for an already removed item changes nothing.
                    if (mMediaHashMap.containsKey(moduleItemId)) {
                        MediaCollectionInfo removeItem = mMediaHashMap.remove(moduleItemId);
                        if (mRecyclerViewData.getValue() != null) {
                            List<MediaCollectionInfo> values = mRecyclerViewData.getValue();
                            // Removes the row object from the LiveData's own list and posts that
                            // same list so observers redraw.
                            values.remove(removeItem);
                            mRecyclerViewData.postValue(values);
                        }
                    }
                }
            }
        });
    }

    /**
     * 如果actionbar显示的时候，不需要开启actionbar背景图层的显示
     */
    public void setShowBar(boolean showBar) {
        // Stored for onDestroyActionMode, which restores the action bar visibility to this value
        // after the action mode ends.
        isShowBarBg = showBar;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unsubscribes the same observer subscribed in the constructor, then stops the worker so
        // queued refreshData tasks stop being accepted.
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(foregroundEventObserver);
        mThreadPool.shutdown();
    }

    /**
     * 初始化Menu选项
     */
    public void initMenuItem(Menu menu) {
        // Menu setup is delegated entirely to the helper strategy.
        if (getHelper() != null) {
            getHelper().initMenuItem(menu);
        }
    }

    public boolean menuItemClick(MenuItem item, int itemId) {
        if (getHelper() != null) {
            // Returns the helper's handled flag; false is returned only when getHelper returns
            // null.
            return getHelper().onMenuItemClick(item, itemId);
        }
        return false;
    }
}
