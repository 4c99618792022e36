/*
 * Abstract slot view for a list of albums that keeps the content of its visible slots in step with
 * an AlbumSetSlidingWindowBase. A subclass installs the window through initializeDataWindow and
 * supplies freeSlotContent and putSlotContent. Scrolling, layout changes and the window's size
 * callbacks all lead into updateVisibleRange, which frees slots leaving the range and puts slots
 * entering it while holding RenderLock. mVisibleStart and mVisibleEnd record the half-open range
 * whose content is currently placed, and pause, resume and getItemInVisibleRange walk exactly that
 * range. Size changes also switch between the album grid and an empty-state text view.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.ModelListener;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;

/**
 * 相册列表
 */
public abstract class AlbumSetViewBase extends SlotViewWithTitle {
    protected final GalleryActivity mActivity;

    protected final int CACHE_SIZE = 32;

    /**
     * Half-open range [mVisibleStart, mVisibleEnd) of slots whose content has been put; both start
     * at 0, so the first update frees nothing and puts the whole new range.
     */
    private int mVisibleStart;
    private int mVisibleEnd;

    protected SelectionDrawer mSelectionDrawer;

    /**
     * 相册页面Header布局对应的{@link AlbumSetLabelSpecBase}对象
     */
    public static class AlbumSetLabelSpecBase {
        public Config.TextSpec titleSpec;        // 相册标题布局
        public int albumItemSize;                // 每个相册条目的大小
        public int albumItemGap;                 // 相册条目之间的间距
        public int leftMargin;                   // 左边间距
    }


    /**
     * Null until initializeDataWindow runs; updateVisibleRange, pause, resume and
     * updateSlotViewSpec dereference it, so they need the window installed first.
     */
    protected AlbumSetSlidingWindowBase mDataWindow;

    final protected int getAlbumSetViewVisibleStart() {
        return mVisibleStart;
    }

    final protected int getAlbumSetViewVisibleEnd() {
        return mVisibleEnd;
    }

    public AlbumSetViewBase(GalleryActivity galleryActivity, SelectionDrawer selectionDrawer, SlotView.Spec slotViewSpec) {
        super(galleryActivity);
        mActivity = galleryActivity;
        setSelectionDrawer(selectionDrawer);
        setSlotSpec(slotViewSpec);
    }

    /**
     * Called from the constructor before any window exists, so there it only stores the drawer;
     * later calls also forward it to the installed window.
     */
    public void setSelectionDrawer(SelectionDrawer drawer) {
        mSelectionDrawer = drawer;
        if (mDataWindow != null) {
            mDataWindow.setSelectionDrawer(drawer);
        }
    }

    /**
     * The listener is attached and the slot count set from the window's size before the current
     * visible range is filled.
     */
    protected void initializeDataWindow(AlbumSetSlidingWindowBase source) {
        mDataWindow = source;
        mDataWindow.setListener(new MyCacheListener());
        setSlotCount(mDataWindow.size());
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        // reset zeroes the recorded range, so the following update treats every visible slot as
        // new and puts all of them again.
        reset();
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    protected abstract int getAlbumSetViewId();

    protected abstract int getNoneViewId();

    @Override
    public void onScrollPositionChanged(int position) {
        super.onScrollPositionChanged(position);

        updateVisibleRange(getVisibleStart(), getVisibleEnd());
    }

    /**
     * Example: old range [10,20), new [15,25): slots 10 to 14 are freed, setActiveWindow(15,25)
     * runs, then slots 20 to 24 are put; slots 15 to 19 are left alone. If the range is unchanged,
     * only the active window is set again, with no free, put or invalidate.
     */
    protected void updateVisibleRange(int visibleStart, int visibleEnd) {
        RenderLock.lock();
        try {
            if (visibleStart == mVisibleStart && visibleEnd == mVisibleEnd) {
                mDataWindow.setActiveWindow(visibleStart, visibleEnd);
            } else {
                // Disjoint ranges, including an empty old range, free every old slot and put every
                // new one.
                if (visibleStart >= mVisibleEnd || mVisibleStart >= visibleEnd) { // No intersection between two ranges
                    AlbumSetItemBase item;
                    for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
                        item = mDataWindow.get(i);
                        freeSlotContent(i, item);
                    }
                    mDataWindow.setActiveWindow(visibleStart, visibleEnd);
                    for (int i = visibleStart, n = visibleEnd; i < n; ++i) {
                        item = mDataWindow.get(i);
                        putSlotContent(i, item);
                    }
                } else {
                    AlbumSetItemBase item;

                    for (int i = mVisibleStart; i < visibleStart; ++i) {
                        item = mDataWindow.get(i);
                        freeSlotContent(i, item);
                    }
                    for (int i = visibleEnd, n = mVisibleEnd; i < n; ++i) {
                        item = mDataWindow.get(i);
                        freeSlotContent(i, item);
                    }

                    // Freeing happens before setActiveWindow and putting after it, so old entries
                    // are fetched before the window moves and new ones after.
                    mDataWindow.setActiveWindow(visibleStart, visibleEnd);

                    for (int i = visibleStart; i < mVisibleStart; ++i) {
                        item = mDataWindow.get(i);
                        putSlotContent(i, item);
                    }
                    for (int i = mVisibleEnd; i < visibleEnd; ++i) {
                        item = mDataWindow.get(i);
                        putSlotContent(i, item);
                    }
                }
                // The range is recorded and a redraw requested only when it actually changed.
                mVisibleStart = visibleStart;
                mVisibleEnd = visibleEnd;
                invalidate();
            }
        } finally {
            RenderLock.unlock();
        }
    }

    protected abstract void freeSlotContent(int index, AlbumSetItemBase entry);

    protected abstract void putSlotContent(int index, AlbumSetItemBase entry);

    /**
     * With size 0 the views switch only when update is true; with any other size the grid is
     * always shown and the empty view hidden with its animation cleared. The empty view is cast to
     * TextView, so getNoneViewId must name a TextView.
     */
    protected void updateNoneViewVisibility(int size, boolean update) {
        Activity activity = mActivity.getAndroidActivity();
        View none = activity.findViewById(getNoneViewId());
        View grid = activity.findViewById(getAlbumSetViewId());
        if (size == 0) {
            if (update) {
                none.setVisibility(View.VISIBLE);
                ((TextView) none).setText(activity.getResources().getString(R.string.no_albums_alert));
                grid.setVisibility(View.GONE);
            }
        } else {
            none.setVisibility(View.GONE);
            none.clearAnimation();
            grid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees the visible slots but keeps mVisibleStart and mVisibleEnd, so resume can put the same
     * range back.
     */
    public void pause() {
        RenderLock.lock();
        try {
            for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
                freeSlotContent(i, mDataWindow.get(i));
            }
            mDataWindow.pause();
            mDataWindow.resetAnimation(mActivity.getTopActivityState());
        } finally {
            RenderLock.unlock();
        }
    }

    /**
     * The window resumes before content is put back; the redraw is requested after the lock is
     * released.
     */
    public void resume() {
        RenderLock.lock();
        try {
            mDataWindow.resume();
            for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
                putSlotContent(i, mDataWindow.get(i));
            }
        } finally {
            RenderLock.unlock();
        }
        invalidate();
    }

    public void refresh() {
        RenderLock.lock();
        try {
            pause();
            resume();
        } finally {
            RenderLock.unlock();
        }
    }

    /**
     * Matches by reference equality on the Path, not equals, skips null entries and searches only
     * the visible range.
     */
    protected final AlbumSetItemBase getItemInVisibleRange(Path path) {
        for (int i = mVisibleStart, n = mVisibleEnd; i < n; ++i) {
            AlbumSetItemBase item = mDataWindow.get(i);
            if (item != null && item.setPath == path) {
                return item;
            }
        }
        return null;
    }

    /**
     * Hook with no default action; MyCacheListener calls it before requesting a redraw.
     */
    public void handleContentShouldInvalidate(AlbumSetItemBase item) {
    }

    public interface Model {
        public void setModelListener(ModelListener listener);

        public int size();

        public void setActiveWindow(int start, int end);

        public MediaSet getMediaSet(int index);

        public MediaItem[] getCoverItems(int index);
    }

    /**
     * All cover operations do nothing when cover is null.
     */
    public abstract static class AlbumSetItemBase {
        public Path setPath;
        public AlbumSetDisplayItemBase cover;

        /**
         * Clearing cover after recycle makes a repeated call a no-op.
         */
        public void freeContent() {
            if (cover != null) {
                cover.recycle();
                cover = null;
            }
        }

        public void requestImage() {
            if (cover != null) {
                cover.requestImage();
            }
        }

        public boolean isRequestInProgress() {
            if (cover == null) {
                return false;
            }
            return cover.isRequestInProgress();
        }

        public void cancelImageRequest() {
            if (cover != null) {
                cover.cancelImageRequest();
            }
        }

        /**
         * Reports a change when the item count differs, when any position's data version differs,
         * or else when the cover says its key path changed. Example: a cover with 3 items against
         * 4 source items returns true without comparing versions. cover is read directly, so it
         * must be set.
         */
        protected boolean isCoverItemsChanged(Model source, int index) {
            MediaItem[] items = source.getCoverItems(index);
            AlbumSetDisplayItemBase original = cover;
            if (original.getItemCount() != items.length) {
                return true;
            }

            for (int i = 0, n = items.length; i < n; ++i) {
                MediaItem a = original.getMediaItem(i);
                MediaItem b = items[i];
                if (a.getDataVersion() != b.getDataVersion()) {
                    return true;
                }
            }
            return original.isMediaItemKeyPathChanged();
        }
    }

    private class MyCacheListener implements AlbumSetSlidingWindowBase.Listener {
        /**
         * When setSlotCount returns true, the range is first collapsed to an empty one at its
         * center; from [10,20) with center 15 this frees slots 10 to 19 and puts nothing. The real
         * range is then put again.
         */
        public void onSizeChanged(int size, boolean updateNoneAsUI) {
            if (setSlotCount(size)) {
                int center = (getVisibleStart() + getVisibleEnd()) / 2;
                updateVisibleRange(center, center);
            }
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
            updateNoneViewVisibility(size, updateNoneAsUI);
            invalidate();
        }

        /**
         * The old entry is freed before the new one is put at the same index.
         */
        public void onWindowContentChanged(int index, AlbumSetItemBase old, AlbumSetItemBase update) {
            freeSlotContent(index, old);
            putSlotContent(index, update);
            invalidate();
        }

        public void onItemBitmapAvailable() {
            invalidate();
        }

        @Override
        public void onContentShouldInvalidate(AlbumSetItemBase item) {
            handleContentShouldInvalidate(item);
            invalidate();
        }
    }

    public void reset() {
        mVisibleStart = 0;
        mVisibleEnd = 0;
        removeAllDisplayItems();
    }

    /**
     * The window's mSpec field is overwritten so it shares the spec the slot view now uses.
     */
    public void updateSlotViewSpec(SlotView.Spec spec) {
        setSlotSpec(spec);
        mDataWindow.mSpec = spec;
    }

    /**
     * Page lifecycle hooks with no default action.
     */
    public void onPagePause() {
    }

    public void onPageResume() {
    }

}
