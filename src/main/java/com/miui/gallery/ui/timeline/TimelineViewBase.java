/*
 * Shows a scrolling timeline where media is grouped by date, with each group laid out as a
 * GroupLayout stacked vertically, and fills the visible part from a sliding data window. onLayout
 * rebuilds the group layouts from the adapter's group infos and then re-applies the scroll offset.
 * Each scroll change goes to updateVisibleRange. Under RenderLock, that method sends the visible
 * range to the foreground downloader, moves the data window, places a display item for each
 * visible slot, and then places the group titles. The first visible group uses the shared
 * ScrollTimePlaceTitleBar, and the other groups get plain GroupTitles that are tracked in
 * mPlaceLabelMap so touches can reach them. In selection or multi-select picker mode, the place
 * names in titles are replaced by select-all or cancel text.
 */
package com.miui.gallery.ui.timeline;

import android.graphics.RectF;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.TimeLineDataAdapterBase;
import com.miui.gallery.app.TimeLineMode;
import com.miui.gallery.cloud.ForegroundDownloadPusher;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.TimeLineGroupInfo;
import com.miui.gallery.ui.AlbumDisplayItem;
import com.miui.gallery.ui.AlbumShowManager;
import com.miui.gallery.ui.GLFastScroller;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.RegularLayout;
import com.miui.gallery.ui.RenderLock;
import com.miui.gallery.ui.SelectionDrawer;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.GalleryUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The view passes itself to ForegroundDownloadPusher and to each GroupTitle it creates, which is
 * why it implements both callback interfaces.
 */
public class TimelineViewBase extends SlotView implements ForegroundDownloadPusher.PushDownloadInterface,
        GroupTitle.ScrollYProvider {

    /**
     * Holds the last range that updateVisibleRange actually applied, which is compared with each
     * new range so unchanged ranges skip the rebuild; (-1, -1) means nothing has been placed yet.
     */
    protected ItemPoint mVisibleStartPos;// used for storing data
    protected ItemPoint mVisibleEndPos;

    /**
     * A scratch point whose value is overwritten on every iteration of the putSlotContentFrom
     * loops, so no point is allocated per slot.
     */
    private ItemPoint mTempPoint;// temp space

    /**
     * Maps a group index to the title currently recorded for it; it is used to remove a title's
     * old display item when the title is replaced and to route title touches, and it is emptied
     * whenever all display items are removed.
     */
    private ConcurrentHashMap<Integer, GroupTitle> mPlaceLabelMap;//groupindex<->one item placeLabel

    // This is the data window we've selected.
    protected TimelineViewSlidingWindow mDataWindow;

    protected GalleryActivity mActivity;
    private final ForegroundDownloadPusher mForegroundDownloader;
    private final boolean mShowPlaceInfo;

    protected ScrollTimePlaceTitleBar mScrollTimePlaceTitleBar;
    private SelectionProvider mSelectionProvider;
    private boolean mInSelectionMode;
    private Listener mListenerWrapper;
    /**
     * The fast scroller is only fed scroll updates when the layout holds at least this many slots.
     */
    private final int mShowMinCount = 200;

    public TimelineViewBase(GalleryActivity activity, TimelineViewLayout timelineLayout,
                            TimeLineMode source, boolean enablePlaceInfo, SelectionProvider selectionProvider) {
        super(activity.getAndroidContext(), timelineLayout);

        mVisibleStartPos = ItemPoint.produceOneItem();
        mVisibleEndPos = ItemPoint.produceOneItem();
        mTempPoint = ItemPoint.produceOneItem();
        mPlaceLabelMap = new ConcurrentHashMap<>();
        // The singleton is created with this view here, because setSelectionDrawer later fetches
        // it with the no-argument getInstance.
        AlbumShowManager.getInstance(activity, this);//init AlbumShowManager singleton

        mDataWindow = new TimelineViewSlidingWindow(this, source);

        setSlotSpec(Config.AlbumPageConfig.get(activity.getAndroidContext()).slotViewSpec);
        mSelectionProvider = selectionProvider;
        mForegroundDownloader = new ForegroundDownloadPusher(activity, this);
        mActivity = activity;
        mShowPlaceInfo = enablePlaceInfo;
    }

    public TimelineViewLayout getLayout() {
        return (TimelineViewLayout) mLayout;
    }

    @Override
    protected void onLayout(boolean changeSize, float left, float top, float right, float bottom) {
        super.onLayout(changeSize, left, top, right, bottom);
        getLayout().setTopPadding(0);
        refreshLayout();

        initializeWindowContent();
    }

    /**
     * Walks every group info, reusing existing GroupLayout objects by index and creating new ones
     * only past the old count, then stacks each group at the running nextY. For example, groups
     * with content lengths 500, 300 and 400 get tops of 0, 500 and 800, giving a content length of
     * 1200.
     */
    protected void refreshLayout() {
        class LayoutInitializer implements TimeLineDataAdapterBase.HandleOneItem {
            private int i = 0;
            public float nextY = getLayout().getTopPadding();
            private final int oldSize = getLayout().mItemsLayout.size();

            @Override
            public void handleOneItem(TimeLineGroupInfo info) {
                // When TimelineView.USE_TRUE_DATA_NOT_TEST is false, every group gets 9 slots
                // whatever its info says.
                int slotsize = 9;
                if (TimelineView.USE_TRUE_DATA_NOT_TEST) {
                    slotsize = info.getSize();
                }
                GroupLayout aGroupLayout;

                // A reused layout keeps its earlier slot spec; only a newly created layout is
                // given the spec from the album page config.
                if (i < oldSize) { /* reuse aGroupLayout, not create a new one */
                    aGroupLayout = getLayout().mItemsLayout.get(i);
                    aGroupLayout.setLeftTopPosition(0, nextY);
                    aGroupLayout.setSize(getLayout().getWidth(), getLayout().getHeight());
                    aGroupLayout.setTopPadding(Config.TimelineViewConfig.get().groupGap);
                    aGroupLayout.setSlotCount(slotsize);
                } else {
                    aGroupLayout = new GroupLayout(TimelineViewBase.this, i);
                    aGroupLayout.setLeftTopPosition(0, nextY);

                    aGroupLayout.setSlotSpec(Config.AlbumPageConfig.get(GalleryAppImpl
                            .sGetAndroidContext()).slotViewSpec);
                    aGroupLayout.setSize(getLayout().getWidth(), getLayout().getHeight());
                    aGroupLayout.setSlotCount(slotsize);
                    aGroupLayout.setTopPadding(Config.TimelineViewConfig.get().groupGap);

                    getLayout().mItemsLayout.add(aGroupLayout);
                }
                nextY += aGroupLayout.getContentLength();
                i++;
            }
        }
        LayoutInitializer layoutInitializer = new LayoutInitializer();
        mDataWindow.mSource.traverseGroupInfosAll(layoutInitializer);
        // Drops the trailing layouts that are left over from a longer previous group list, so
        // mItemsLayout ends up with exactly one entry per group.
        while (getLayout().mItemsLayout.size() > layoutInitializer.i) {
            getLayout().mItemsLayout.remove(getLayout().mItemsLayout.size() - 1);
        }
        getLayout().setContentLengthExludePadding(layoutInitializer.nextY - getLayout().getTopPadding());
        // With no groups, the view does a full reset. Otherwise the title widths follow the first
        // slot width: with a width of 90 the time title gets 360 and the place title 180.
        // resetPositionOnly then makes the next visible-range update count as a change.
        if (getLayout().mItemsLayout.size() == 0) {
            reset();
        } else {
            getLayout().setTimeTitleWidth((getLayout().mItemsLayout.get(0)).getSlotWidth(0) * 4);
            getLayout().setPlaceTitleWidth((getLayout().mItemsLayout.get(0)).getSlotWidth(0) * 2);
            resetPositionOnly();
        }
    }


    public void initializeWindowContent() {
        // Moves the stored end point off its previous value, then clamps the scroll offset and
        // re-applies it so the visible range is worked out again.
        mVisibleEndPos.set(0, 0);
        resetScrollYIfNotValid();
        updateScrollPosition(mScrollY, true);
    }


    /**
     * Returns the range the layout currently computes, which can differ from mVisibleStartPos, the
     * range last applied.
     */
    public ItemPoint getVisibleStartPos() {
        return getLayout().getVisibleStartPos();
    }


    public ItemPoint getVisibleEndPos() {
        return getLayout().getVisibleEndPos();
    }


    private void resetScrollYIfNotValid() {
        // An offset the layout rejects is replaced by the scroll end limit.
        if (getLayout().ifNotValidScrollY(mScrollY)) {
            setScrollPosition(getScrollLimitEnd());
        }
    }

    @Override
    public void onScrollPositionChanged(int scrollPosition) {
        super.onScrollPositionChanged(scrollPosition);
        updateVisibleRange(getVisibleStartPos(), getVisibleEndPos());
    }

    /**
     * The whole body runs under RenderLock. It stops early when the end point is before the start
     * or there are no groups. The downloader gets the flat item indices on every call, even when
     * the range is unchanged. On a change, all display items are cleared and rebuilt, and the new
     * bounds are copied into the stored points with set, so the caller's objects are not aliased.
     */
    protected void updateVisibleRange(ItemPoint startPos, ItemPoint endPos) {
        RenderLock.lock();
        try {
            if (isPointABeforeB(endPos, startPos) || getLayout().mItemsLayout.size() == 0) {
                return;
            }
            mForegroundDownloader.sendDownloadMessage(mDataWindow.mSource.computeItemIndex(startPos),
                    mDataWindow.mSource.computeItemIndex(endPos));
            final boolean visibleRangeChanged = !startPos.equals(mVisibleStartPos)
                    || !endPos.equals(mVisibleEndPos);
            if (visibleRangeChanged) {
                removeAllDisplayItems();

                mDataWindow.setActiveWindow(startPos, endPos);

                putSlotContentFrom(startPos, endPos);
                //for time and place title
                mVisibleStartPos.set(startPos.groupIndex, startPos.itemIndexInGroup);
                mVisibleEndPos.set(endPos.groupIndex, endPos.itemIndexInGroup);

                putTimeAndPlaceItem();
            }

            // Needs a group after the first visible one; its top minus scrollY gives its on-screen
            // position. For example, a group top of 1500 with scrollY 1200 passes 300 to the title
            // bar.
            if (mScrollTimePlaceTitleBar != null &&
                    (visibleRangeChanged || mScrollTimePlaceTitleBar.needRefresh()) &&
                    mVisibleStartPos.groupIndex + 1 < getLayout().mItemsLayout.size()) {
                float nextGroupTop = getLayout().mItemsLayout.get(mVisibleStartPos.groupIndex + 1).getLeftTopPosition().y - getScrollY();
                mScrollTimePlaceTitleBar.updateContentAndPosition(nextGroupTop);
            }
        } finally {
            RenderLock.unlock();
        }
    }

    // Put time and place titles for the visible groups
    protected void putTimeAndPlaceItem() {
        if (getLayout().mItemsLayout.size() != 0 && mVisibleStartPos.groupIndex >= 0) {
            mDataWindow.mSource.traverseGroupInfos(new TimeLineDataAdapterBase.HandleOneItem() {
                private int i = mVisibleStartPos.groupIndex;

                @Override
                public void handleOneItem(TimeLineGroupInfo info) {
                    // In multi-select, a group's title shows select-all or cancel text instead of
                    // its date and places.
                    if (isSelectMultiple()) {
                        updateGroupTitleForPicker(info, i);
                    } else {
                        String date = null;
                        String[] cityIds = null;
                        // When there is no info, or test data is in use, the date and city IDs
                        // stay null.
                        if (TimelineView.USE_TRUE_DATA_NOT_TEST && info != null) {
                            date = info.getDateString();
                            cityIds = info.getLocations();
                        }
                        String[] cities = null;
                        // City names are looked up only when place info is enabled, the view is
                        // not in picker mode and the group has IDs; the IDs are passed on as extra
                        // data, parallel to the names.
                        if (mShowPlaceInfo && !mSelectionProvider.isInPickerMode() && cityIds != null && cityIds.length > 0) {
                            cities = new String[cityIds.length];
                            int j = 0;
                            for (String cityId : cityIds) {
                                cities[j] = GalleryUtils.CityNameGetter.getCityNameById(cityId);
                                j++;
                            }
                        }
                        putTimeAndPlaceItem(date, cities, cityIds, i);
                    }
                    i++;
                }
            }, mVisibleStartPos.groupIndex, Math.min(mVisibleEndPos.groupIndex + 1, getLayout().mItemsLayout.size()));
        }
    }

    /**
     * The first visible group takes the shared title bar, and any other group still holding the
     * bar gets a fresh GroupTitle. The bar is created lazily on the first call. The bar is
     * recorded in the map for touch routing but is never added as a display item, while a normal
     * title replaces whatever display item the map held for that group.
     */
    protected void putTimeAndPlaceItem(String time, String[] placeNames, Object[] extraDatas, int groupIndex) {
        GroupLayout groupLayout = getLayout().mItemsLayout.get(groupIndex);
        if (mScrollTimePlaceTitleBar == null) {
            mScrollTimePlaceTitleBar = new ScrollTimePlaceTitleBar(this, groupLayout, mVisibleStartPos.groupIndex);
        }
        if (groupIndex == mVisibleStartPos.groupIndex) {
            groupLayout.setGroupTitle(mScrollTimePlaceTitleBar);
            mScrollTimePlaceTitleBar.setLayout(groupLayout, mVisibleStartPos.groupIndex);
        } else if (groupLayout.getGroupTitle() == mScrollTimePlaceTitleBar) {
            groupLayout.setGroupTitle(new GroupTitle(this, groupLayout, groupIndex));
        }
        PositionRepository.Position pos = groupLayout.layoutTitle(mActivity.getAndroidActivity(), time, placeNames, extraDatas, mListenerWrapper);
        GroupTitle insertItem = groupLayout.getGroupTitle();
        GroupTitle removeItem = mPlaceLabelMap.put(groupIndex, insertItem);

        if (groupLayout.getGroupTitle() != mScrollTimePlaceTitleBar) { // only add normal title
            if (removeItem != null) {
                removeDisplayItem(removeItem);
            }
            putDisplayItem(pos, pos, insertItem, -1);
        }
    }

    /**
     * Only in multi-select, this rebuilds the title of the picked group under RenderLock so its
     * select-all or cancel text follows the new selection.
     */
    public void onItemPicked(final ItemPoint index) {
        if (isSelectMultiple()) {
            RenderLock.lock();
            final TimeLineDataAdapterBase.HandleOneItem handleOneItem = new TimeLineDataAdapterBase.HandleOneItem() {
                @Override
                public void handleOneItem(TimeLineGroupInfo groupInfo) {
                    updateGroupTitleForPicker(groupInfo, index.groupIndex);
                }
            };
            mDataWindow.mSource.traverseGroupInfo(handleOneItem, index.groupIndex);
            RenderLock.unlock();
        }
    }

    private boolean isSelectMultiple() {
        return mSelectionProvider.isPickerSelectMultiple() || mInSelectionMode;
    }

    private void updateGroupTitleForPicker(TimeLineGroupInfo info, int groupIndex) {
        // The title shows cancel when every item in the group is selected and select all
        // otherwise, with a single empty string as its extra data.
        int resID = mSelectionProvider.isAllSelected(groupIndex)
                ? R.string.cancel
                : R.string.select_all;
        String text = getContext().getResources().getString(resID);
        putTimeAndPlaceItem(info == null ? null : info.getDateStartString(), new String[]{text},
                new Object[]{""}, groupIndex);
    }


    /**
     * Both ends are inclusive. The groups strictly between the two ends are filled first, then the
     * tail of A's group and the head of B's group. For example, A=(1,3) and B=(3,2), where group 1
     * has 6 slots and group 2 has 4, places group 2 slots 0 to 3, then group 1 slots 3 to 5, then
     * group 3 slots 0 to 2. If A and B share a group, only A through B is placed.
     */
    protected void putSlotContentFrom(ItemPoint slotPointA, ItemPoint slotPointB) {
        //default A before B
        if (slotPointA.groupIndex < 0 || isPointABeforeB(slotPointB, slotPointA)
                || slotPointB.groupIndex < 0) {
            return;
        }

        // If either group index is beyond the layout list, nothing is placed.
        if (slotPointA.groupIndex < getLayout().mItemsLayout.size()
                && slotPointB.groupIndex < getLayout().mItemsLayout.size()) {

            int i;
            int n;
            for (i = slotPointA.groupIndex + 1, n = slotPointB.groupIndex - 1; i <= n; i++) {
                for (int f = 0; f < getLayout().mItemsLayout.get(i).getSlotCount(); f++) {
                    mTempPoint.set(i, f);
                    putSlotContent(mTempPoint);
                }
            }

            if (slotPointA.groupIndex != slotPointB.groupIndex) {
                for (i = slotPointA.itemIndexInGroup; i < getLayout().mItemsLayout.get(slotPointA.groupIndex).getSlotCount(); i++) {
                    mTempPoint.set(slotPointA.groupIndex, i);
                    putSlotContent(mTempPoint);
                }
                for (i = 0; i <= slotPointB.itemIndexInGroup; i++) {
                    mTempPoint.set(slotPointB.groupIndex, i);
                    putSlotContent(mTempPoint);
                }
            } else {
                for (i = slotPointA.itemIndexInGroup; i <= slotPointB.itemIndexInGroup; i++) {
                    mTempPoint.set(slotPointA.groupIndex, i);
                    putSlotContent(mTempPoint);
                }
            }

        }
    }


    /**
     * Skips slots the data window has no item for. The item is positioned at the centre of its
     * slot rect: a rect from 0 to 200 across and 100 to 300 down gives the point (100, 200). Items
     * that are not ready yet ask the window to update their content.
     */
    public void putSlotContent(ItemPoint itemPointRef) {
        AlbumDisplayItem albumData = mDataWindow.getAlbumData(itemPointRef);
        if (albumData == null || getLayout().mItemsLayout.size() == 0) {
            return;
        }
        RegularLayout itemLayout = getLayout().mItemsLayout.get(itemPointRef.groupIndex);
        RectF rectF = itemLayout.getSlotRect(itemPointRef.itemIndexInGroup);
        float left = (rectF.left + rectF.right) / 2;
        float top = rectF.top + (rectF.bottom - rectF.top) / 2;

        albumData.x = left;
        albumData.y = top;
        albumData.mWidth = rectF.width();
        albumData.mHeight = rectF.height();
        PositionRepository.Position pos = new PositionRepository.Position(left, top, 0);
        insertDisplayItem2List(pos, pos, albumData);
        if (albumData.isjustNotReady()) {
            mDataWindow.updateSlotContent(albumData);
        }
    }

    /**
     * Return true if point a is before point b
     */
    private boolean isPointABeforeB(ItemPoint a, ItemPoint b) {
        return TimelineViewSlidingWindow.isPointABeforeB(a, b);
    }

    /**
     * A full reset clears the display items and the window data; resetPositionOnly keeps both and
     * only invalidates the stored range, so the next update rebuilds.
     */
    public void reset() {
        if (mVisibleStartPos != null) {
            mVisibleStartPos.set(-1, -1);
        }
        if (mVisibleEndPos != null) {
            mVisibleEndPos.set(-1, -1);
        }
        removeAllDisplayItems();
        mDataWindow.resetData();
    }

    @Override
    public void removeAllDisplayItems() {
        // Clearing the map here means no stale title can still receive routed touches.
        super.removeAllDisplayItems();
        mPlaceLabelMap.clear();
    }

    private void resetPositionOnly() {
        if (mVisibleStartPos != null) {
            mVisibleStartPos.set(-1, -1);
        }
        if (mVisibleEndPos != null) {
            mVisibleEndPos.set(-1, -1);
        }
        mDataWindow.resetPositionOnly();
    }


    /**
     * Returns the date-for-compare of the slot's cached media item, or null when the slot has no
     * data or no cached item.
     */
    public Object getRowKey(ItemPoint itemPointRef) {
        AlbumDisplayItem data = this.mDataWindow.getAlbumData(itemPointRef);
        if (data != null) {
            MediaItem item = data.cacheItem;
            return item == null ? null : item.getDateForCompare();
        }
        return null;
    }

    @Override
    public boolean setSelectionFromTop(float itemPos, int itemOffset) {
        // set the scroll position exactly.
        mForceUpdateIndex = true;
        if (setScrollPosition((int) itemPos)) {
            invalidate();
        } else {
            return false;
        }
        return true;
    }

    // type 0 means no fast scroller
    @Override
    public void setFastScrollerType(int type) {
        // A type of 0 stops and drops the scroller. For any other type, a new scroller with the
        // timeline strategy is built only when none exists or its thumb type differs.
        if (type == 0) {
            if (mFastScroller != null) {
                mFastScroller.stop();
                mFastScroller = null;
            }
        } else if (mFastScroller == null || mFastScroller.getThumbType() != type) {
            mFastScroller = new GLFastScroller(GalleryAppImpl.sGetAndroidContext(), this, type);
            mFastScroller.setSpecialScrollerStrategy(mFastScroller.new TimeLineScrollerStrategy());
        }
    }

    @Override
    protected void handleVisiblePositionChanged() {
        if (mFastScroller != null) {
            // The scroller is updated only when there is no animation manager or the last
            // animation state equals 2; otherwise it fades out.
            if (mScrollAnimationManager == null || mScrollAnimationManager.getLastAnimationState() == 2) {
                if (getLayout().getSlotCount() >= mShowMinCount) {
                    mFastScroller.onScroll(getVisibleStartPos(), getVisibleEndPos(),
                            0, getLayout().getSlotCount(), getLayout());
                }
            } else {
                mFastScroller.fadeOut();
            }
        }
    }

    public void setSelectionDrawer(SelectionDrawer selectionDrawer) {
        AlbumShowManager.getInstance().setSelectionDrawer(selectionDrawer);
    }

    @Override
    public MediaItem getItem(int index) {
        return mDataWindow.getItem(index);
    }

    @Override
    public void setListener(final Listener listener) {
        mListenerWrapper = null;
        if (listener != null) {
            mListenerWrapper = new Listener() {
                // itemIndexInGroup -2 marks a touch on the group title
                @Override
                public void onDown(ItemPoint index) {
                    if (index.itemIndexInGroup == -2) {
                        GroupTitle groupTitle = mPlaceLabelMap.get(index.groupIndex);
                        if (groupTitle != null) {
                            groupTitle.onDown(index);
                            invalidate();
                        }
                        return;
                    }
                    listener.onDown(index);
                }

                @Override
                public void onUp(ItemPoint index) {
                    if (index.itemIndexInGroup == -2) {
                        GroupTitle groupTitle = mPlaceLabelMap.get(index.groupIndex);
                        if (groupTitle != null) {
                            groupTitle.onUp(index);
                            invalidate();
                        }
                        return;
                    }
                    listener.onUp(index);
                }


                @Override
                public void onSingleTapUp(ItemPoint index) {
                    if (index.itemIndexInGroup == -2) {
                        GroupTitle groupTitle = mPlaceLabelMap.get(index.groupIndex);
                        if (groupTitle != null) {
                            groupTitle.onSingleTapUp(index);
                            invalidate();
                        }
                    }
                    listener.onSingleTapUp(index);
                }

                @Override
                public void onLongTap(ItemPoint index) {
                    listener.onLongTap(index);
                }

                @Override
                public void onScrollPositionChanged(int position, int total) {
                    listener.onScrollPositionChanged(position, total);
                }
            };
        }
        super.setListener(mListenerWrapper);
        ((TimelineViewLayout) getLayout()).setListener(mListenerWrapper);
    }

    public void onSelectionModeChange(int state) {
        // States 1 and 3 turn selection mode on, 2 turns it off, and any other value is ignored.
        switch (state) {
            case 1:
            case 3:
                onSelectionModeChange(true);
                break;
            case 2:
                onSelectionModeChange(false);
                break;
            default:
                break;
        }
    }

    private void onSelectionModeChange(boolean inSelectionMode) {
        // The flag is set before the titles are rebuilt, so isSelectMultiple already reflects the
        // new mode, and the rebuild holds RenderLock as updateVisibleRange does.
        mInSelectionMode = inSelectionMode;
        RenderLock.lock();
        try {
            putTimeAndPlaceItem();
        } finally {
            RenderLock.unlock();
        }
        invalidate();
    }

    /**
     * Supplied at construction; it is queried for picker mode, for whole-group selection and for
     * picker multi-select.
     */
    public interface SelectionProvider {

        boolean isInPickerMode();

        boolean isAllSelected(int groupIndex);

        boolean isPickerSelectMultiple();
    }
}
