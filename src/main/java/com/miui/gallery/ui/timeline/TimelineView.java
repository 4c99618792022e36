/*
 * Renders a timeline of album items on a GL canvas and keeps it in step with a TimeLineMode data
 * source. The constructor can attach a listener whose callbacks, under RenderLock, clear the
 * layout, refresh it and reload window content, then request a redraw. pause records the on-screen
 * rectangle of each album item in the item list, keyed by path, before dropping display items and
 * pausing the data window. resume resumes the window and repopulates slots and time/place labels.
 * LabelDisplayItem draws one string texture that is rebuilt whenever its text or box size changes.
 */
package com.miui.gallery.ui.timeline;

import android.content.Context;
import android.graphics.RectF;

import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.TimeLineMode;
import com.miui.gallery.app.TimeLineModeListener;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.AlbumDisplayItem;
import com.miui.gallery.ui.DisplayItem;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.RenderLock;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.StringTexture;
import com.miui.gallery.ui.Texture;
import com.miui.gallery.ui.TextureBase;
import com.miui.gallery.util.LinkedNode;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import miui.widget.ImageTextView;

public class TimelineView extends TimelineViewBase {
    /**
     * Read only in the constructor; when false no listener is attached, so the view never reacts
     * to source changes.
     */
    public static boolean USE_TRUE_DATA_NOT_TEST = true;

    /**
     * Screen-space rectangles of album items keyed by their path, refilled from scratch on each
     * pause.
     */
    private ConcurrentHashMap<Path, RectF> mPathPositionMap = new ConcurrentHashMap<Path, RectF>();
    /**
     * Height of the home page title view, used by render to size the transparent title band.
     */
    private final float mTitleHeight;

    public TimelineView(GalleryActivity activity, TimeLineMode source, boolean showPlaceInfo, SelectionProvider selectionProvider) {
        super(activity, new TimelineViewLayout(), source, showPlaceInfo, selectionProvider);
        mTitleHeight=ApplicationHelper.getConfigStrategy().getHomePageTitleViewHeight(getContext());
        if (USE_TRUE_DATA_NOT_TEST)
            mDataWindow.mSource.setModelListener(new MyDataCacheListener());
    }

    public void pause() {
        RenderLock.lock();
        try {
            // Positions are recorded before removeAllDisplayItems so the item list is read while
            // it still holds the displayed album items.
            recordPathPositionForPinchBack();
            removeAllDisplayItems();
            mDataWindow.pause();
        } finally {
            RenderLock.unlock();
        }
    }

    public void destroy() {
        RenderLock.lock();
        try {
            getLayout().destroy();
        } finally {
            RenderLock.unlock();
        }
    }

    public void resume() {
        RenderLock.lock();
        try{
            mDataWindow.resume();
            // Rebuilds slot content for the range kept in mVisibleStartPos/mVisibleEndPos, then
            // the time and place labels, reusing the positions from before the pause.
            putSlotContentFrom(mVisibleStartPos,mVisibleEndPos);
            putTimeAndPlaceItem();
        } finally {
            RenderLock.unlock();
        }
        // Redraw is requested only after the lock is released.
        this.invalidate();
    }

    @Override
    public void render(GLCanvas canvas) {
        canvas.save(8);
        if(ApplicationHelper.isBig()){
            // The band spans from two title heights above the bottom to the bottom, e.g. height
            // 1920 and title 100 give 1720 to 1920.
            canvas.enableTransparentTitle(canvas.getHeight()-2*mTitleHeight,canvas.getHeight());
        }
        super.render(canvas);
        canvas.restore();

        // The scroll title bar is drawn after restore, so it is outside the transparent-title
        // state, offset by the paddings, and only once the layout has items.
        if (mScrollTimePlaceTitleBar != null && getLayout().mItemsLayout.size() > 0) {
            canvas.save();
            canvas.translate(mPaddings.left, mPaddings.top, 0);
            mScrollTimePlaceTitleBar.render(canvas, 1);
            canvas.restore();
        }
    }

    @Override
    protected int renderItem(GLCanvas canvas, SlotView.ItemEntry itemEntry, float parentAlpha, int renderRequestFlags, boolean paperActive) {
        // The album item whose path equals mHidePath is skipped and reports 0, while all others
        // render normally.
        if (mHidePath != null && itemEntry.item instanceof AlbumDisplayItem) {
            AlbumDisplayItem item = (AlbumDisplayItem) itemEntry.item;
            if (item.cacheItem != null && item.cacheItem.getPath().equals(mHidePath)) {
                return 0;
            }
        }
        return super.renderItem(canvas, itemEntry, parentAlpha, renderRequestFlags, paperActive);
    }

    private void recordPathPositionForPinchBack() {
        mPathPositionMap.clear();
        RenderLock.lock();
        try {
            LinkedNode.List<SlotView.ItemEntry> list = mItemList;
            // Walks from last to first; since put overwrites, a path appearing twice keeps the
            // rectangle of its earlier list entry.
            for (SlotView.ItemEntry e = list.getLast(); e != null; e = list.previousOf(e)) {
                if (e.item != null && e.item instanceof AlbumDisplayItem) {
                    AlbumDisplayItem item = (AlbumDisplayItem) e.item;
                    if (item != null && item.cacheItem != null && item.cacheItem.getPath() != null) {
                        // Item x/y are centres: subtract scroll, add the view bounds offset, then
                        // subtract half the size, e.g. x=300, scrollX=0, bounds.left=0, width=200
                        // gives left 200 and right 400.
                        float left = item.x - getScrollX() + bounds().left - item.mWidth * 0.5f,
                                top = item.y - ((float)getScrollY()) + bounds().top - item.mHeight * 0.5f,
                                right = left + item.mWidth,
                                bottom = top + item.mHeight;
                        mPathPositionMap.put(item.cacheItem.getPath(), new RectF(left, top, right, bottom));
                    }
                }
            }
        } finally {
            RenderLock.unlock();
        }
    }

    private void updateActionBarCountText(String text) {
        ImageTextView countText = ApplicationHelper.getPhotoCountViewOfTitleViewInHomePage(mActivity);
        if (countText != null) {
            countText.setText(text);
        }
    }

    public static class LabelDisplayItem extends DisplayItem {
        private Texture mTextureTitle;

        protected String mStr = "";

        protected Context mContext;

        public LabelDisplayItem(float boxWidth, Context context) {
            mBoxWidth = (int) boxWidth;
            mContext = context;
        }

        private boolean updateContent(String title, boolean forceUpdate) {
            if (title == null) {
                title = "";
            }
            // A null title counts as empty; the texture is rebuilt only for different text or a
            // forced update, so "A" followed by "A" returns false and keeps the old texture.
            if (forceUpdate || title.compareTo(mStr) != 0) {
                mStr = title;
                mTextureTitle = newStringTextureInstance();
                return true;
            }
            return false;
        }

        public boolean updateContent(String title) {
            return updateContent(title, false);
        }

        protected StringTexture newStringTextureInstance() {
            // Text width is limited to the box width minus the configured left margin, so box
            // changes need a rebuild.
            return StringTexture.newInstance(mStr, Config.TimelineViewConfig.get().titlefontSize,
                    -469762049, mBoxWidth - Config.TimelineViewConfig.get().leftMargin, false, null, "");
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            if (mTextureTitle == null) {
                return 0;
            }
            mTextureTitle.draw(canvas, 0, 0);

            // Returns 2 while the title is a TextureBase still animating, otherwise 0.
            return mTextureTitle instanceof TextureBase && ((TextureBase) mTextureTitle).isAnimating()
                    ? 2
                    : 0;
        }

        @Override
        public long getIdentity() {
            // Identity is per instance, so two labels with equal text stay distinct.
            return System.identityHashCode(this);
        }

        public int getContentWidth() {
            // Assumes updateContent has already created a StringTexture; before that the texture
            // is null.
            return ((StringTexture) mTextureTitle).getWidth();
        }

        protected int getContentHeight() {
            return ((StringTexture) mTextureTitle).getHeight();
        }

        @Override
        public void setBoxWidth(float width) {
            super.setBoxWidth(width);
            // Forced rebuild because the wrap width changed even though the text did not.
            updateContent(mStr, true);
        }

        @Override
        public void setBox(float width, float height) {
            super.setBox(width, height);
            updateContent(mStr, true);
        }

    }

    private class MyDataCacheListener implements TimeLineModeListener {
        @Override
        public void onGroupChanged() {
            // Nothing is rebuilt until the layout has a positive width and height.
            if (TimelineView.this.getLayout().getWidth() <= 0 || TimelineView.this.getLayout().getHeight() <= 0) {
                return;
            }
            RenderLock.lock();
            try {
                // Items are cleared first so refreshLayout starts empty, and window content is
                // loaded against the new layout.
                TimelineView.this.getLayout().mItemsLayout.clear();
                TimelineView.this.refreshLayout();
                TimelineView.this.initializeWindowContent();
            } finally {
                RenderLock.unlock();
            }
            TimelineView.this.invalidate();
        }

        @Override
        public void onWindowContentChanged(int index) {
        }

        @Override
        public void onPageContentUpdate() {
            onGroupChanged();
        }

        @Override
        public void onSizeChanged(int size) {
            onGroupChanged();
            // The count is read after onGroupChanged, so it comes from the rebuilt layout when one
            // was built.
            TimelineView.this.updateActionBarCountText(String.valueOf(TimelineView.this.getLayout().getSlotCount()));
        }

        @Override
        public void onFirstPageReady() {
            onGroupChanged();
        }

        @Override
        public void onGroupLocInfoChanged(List<Integer> groupIndexList) {
            if (TimelineView.this.getLayout().getWidth() <= 0 || TimelineView.this.getLayout().getHeight() <= 0) {
                return;
            }
            RenderLock.lock();
            try {
                if (groupIndexList != null) {
                    // Refresh the time/place labels once if any changed group is visible
                    for (Integer i : groupIndexList) {
                        // With visible groups 3 to 5 and changes [1, 4], group 1 is skipped and
                        // group 4 triggers a single label refresh.
                        if (TimelineView.this.mVisibleStartPos.groupIndex <= i && TimelineView.this.mVisibleEndPos.groupIndex >= i) {
                            TimelineView.this.putTimeAndPlaceItem();
                            break;
                        }
                    }
                }
            } finally {
                RenderLock.unlock();
            }
            TimelineView.this.invalidate();
        }
    }
}
