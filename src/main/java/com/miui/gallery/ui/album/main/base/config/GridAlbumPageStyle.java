package com.miui.gallery.ui.album.main.base.config;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnUtil;
import com.miui.gallery.util.ConvertUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The look of the album pages that lay their albums out in a grid. Its floating add button comes and goes with a
 * fade: {@link #startAppearAnim} shows the view and fades it in, {@link #startDisappearAnim} fades it out and
 * hides it (the caller's tag names who asked, for the log). The list sits inside the outer padding of the album
 * grid for the screen width (start and end), with an item spacing below its last row; each item keeps half the
 * item spacing at its sides and the whole spacing below it.
 */
public class GridAlbumPageStyle extends BaseAlbumPageStyle {
    private static final String TAG = "GridAlbumPageStyle";
    private static final long ANIM_DURATION = 200L;
    private int mRecyclerViewMarginStart;
    private int mRecyclerViewMarginBottom;
    private int mItemSpacing;

    public GridAlbumPageStyle() {
        initResource();
    }

    @Override
    public void initResource() {
        super.initResource();
        int screenWidthDp = GalleryApp.sGetAndroidContext().getResources().getConfiguration().screenWidthDp;
        mRecyclerViewMarginStart = ConvertUtils.dp2px(GalleryGridDynamicColumnUtil.INSTANCE.getItemOutPadding(screenWidthDp));
        mItemSpacing = ResourceUtils.getDimentionPixelsSize(R.dimen.album_linear_item_vertical_spacing);
        mRecyclerViewMarginBottom = mItemSpacing;
    }

    public int getRecyclerViewMarginStart() {
        return mRecyclerViewMarginStart;
    }

    public int getRecyclerViewMarginTop() {
        return 0;
    }

    public int getRecyclerViewMarginBottom() {
        return mRecyclerViewMarginBottom;
    }

    /** A grid of that many columns whose item spans are the adapter's. */
    public GridLayoutManager getLayoutManager(Context context, int spanCount, EpoxyAdapter<?> adapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(spanCount));
        return layoutManager;
    }

    public RecyclerView.ItemDecoration[] getItemDecorations() {
        int spacing = mItemSpacing;
        return new RecyclerView.ItemDecoration[]{new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                outRect.set(spacing / 2, 0, spacing / 2, spacing);
            }
        }};
    }

    public void startAppearAnim(View view, String from) {
        if (view == null) {
            return;
        }
        DefaultLogger.d(TAG, "appear from %s", from);
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(ANIM_DURATION).start();
    }

    public void startDisappearAnim(View view, String from) {
        if (view == null) {
            return;
        }
        DefaultLogger.d(TAG, "disappear from %s", from);
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
