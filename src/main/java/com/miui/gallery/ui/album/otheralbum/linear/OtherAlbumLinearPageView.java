/*
 * Sets up the grid RecyclerView for a linear-style album list page. It creates or reuses a
 * GridLayoutManager, caps the recycled-view pool per item layout, and once the view is laid out
 * derives horizontal padding and a column count from the RecyclerView's width in dp.
 * onInitRecyclerView stores the layout manager that getLayoutManager returns, so it has to run
 * first. On configuration changes the page reapplies padding, defers a column refresh to the next
 * global layout, and on foldable devices reruns setup and rebinds the adapter.
 */
package com.miui.gallery.ui.album.otheralbum.linear;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.epoxy.utils.EpoxyAdapterUtils;
import com.miui.gallery.R;
import com.miui.gallery.compat.app.ActivityCompat;
import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnUtil;
import com.miui.gallery.ui.album.common.BaseAlbumPageView;
import com.miui.gallery.ui.album.common.base.BaseAlbumPageContract$V;
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig;
import com.miui.gallery.ui.album.main.base.config.GridAlbumPageStyle;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.ConvertUtils;
import com.miui.gallery.util.ResourceUtils;

public class OtherAlbumLinearPageView extends BaseAlbumPageView {

    public GridLayoutManager mLayoutManager;
    /**
     * Pending one-shot layout listener, kept so a newer request can detach an older one, and reset
     * to null after it runs.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mRcvLayoutListener = null;
    public GridAlbumPageStyle mConfig;

    public OtherAlbumLinearPageView(BaseAlbumPageContract$V view){
        super(view);
        mConfig = AlbumPageConfig.AlbumTabPage.getGridAlbumConfig();
    }

    @Override
    public void onInitRecyclerView(RecyclerView recyclerView) {
        // An existing manager is reused, so pool limits and fixed size are applied only when the
        // manager is first created here.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            // The width may still be zero at this point, so this column count is provisional; the
            // posted block below recomputes it from the measured width.
            layoutManager = mConfig.getLayoutManager(recyclerView.getContext(),getSpanCount(),getAdapter());
            configRecyclerPool(recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
        }
        mLayoutManager = layoutManager;
        // Posted so the work runs after the view has a measured width.
        recyclerView.post(() -> {
            int recyclerViewWidth = ConvertUtils.px2dp(recyclerView.getWidth());

            // Outer padding in px minus half the item spacing and the item padding; for example,
            // 48px outer, 12px spacing and 9px padding give 48 - 6 - 9 = 33px on each side.
            int recyclerViewHorizontalPadding =
                    ConvertUtils.dp2px(GalleryGridDynamicColumnUtil.INSTANCE.getItemOutPadding(recyclerViewWidth))
                            - ResourceUtils.getDimentionPixelsSize(R.dimen.album_linear_item_vertical_spacing) / 2
                            - ResourceUtils.getDimentionPixelsSize(R.dimen.default_suggestion_item_padding);
            getParent().setRecyclerviewPadding(recyclerViewHorizontalPadding, 0, recyclerViewHorizontalPadding, mConfig.getRecyclerViewMarginBottom());
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);
            int spanCount = getSpanCount(getActivity(), recyclerViewWidth);
            // Clearing the pool drops holders built for the old column count before the limits are
            // reapplied.
            recyclerView.getRecycledViewPool().clear();
            configRecyclerPool(recyclerView);
            mLayoutManager.setSpanCount(spanCount);
            // The lookup is rebuilt for the new count so per-item span sizes match it.
            mLayoutManager.setSpanSizeLookup(getAdapter().getSpanSizeLookup(spanCount));
        });


    }


    /**
     * Each cap is keyed by the view type EpoxyAdapterUtils computes from a layout id; up to 12
     * off-screen views are also kept in the attached cache.
     */
    private void configRecyclerPool(RecyclerView recyclerView){
        recyclerView.getRecycledViewPool().setMaxRecycledViews(EpoxyAdapterUtils.calculateItemViewType(R.layout.album_coveraggregation_item_linear), 2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(EpoxyAdapterUtils.calculateItemViewType(R.layout.album_group_more_tip_linear), 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(EpoxyAdapterUtils.calculateItemViewType(R.layout.album_trash_layout_linear), 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(EpoxyAdapterUtils.calculateItemViewType(R.layout.album_common_wrapper_linear_item), 4);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(EpoxyAdapterUtils.calculateItemViewType(R.layout.album_common_wrapper_checkable_linear_item), 12);
        recyclerView.setItemViewCacheSize(12);
    }


    @Override
    public RecyclerView.ItemDecoration[] getRecyclerViewDecorations() {
        return mConfig.getItemDecorations();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AlbumPageConfig.getAlbumTabConfig().updateConfigResource(newConfig);
        onSpanCountUpdate();
        // Horizontal padding is the configured start margin less the button padding; bottom
        // padding is zero when the page has no data.
        getParent().setRecyclerviewPadding(mConfig.getRecyclerViewMarginStart() - ResourceUtils.getDimentionPixelsSize(R.dimen.list_item_button_horizontal_padding), mConfig.getRecyclerViewMarginTop(),
                mConfig.getRecyclerViewMarginStart() - ResourceUtils.getDimentionPixelsSize(R.dimen.list_item_button_horizontal_padding), getParent().isEmptyDatas() ? 0: mConfig.getRecyclerViewMarginBottom());
        // Only on foldable devices is setup rerun and the adapter set again, forcing every item to
        // rebind.
        if(BaseBuildUtil.isFoldableDevice() && getAdapter() != null){
            onInitRecyclerView(getRecyclerView());
            getRecyclerView().getRecycledViewPool().clear();
            getRecyclerView().setAdapter(getAdapter());
        }
    }

    public void onSpanCountUpdate(){
        if(mRcvLayoutListener != null){
            // Detaches the previous listener so only the latest request updates the columns.
            getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(mRcvLayoutListener);
        }
        mRcvLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so each request runs once, on the first layout after
                // registration.
                getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int recyclerViewWidth = ConvertUtils.px2dp(getRecyclerView().getWidth());
                int spanCount = getSpanCount(getActivity(), recyclerViewWidth);
                EpoxyAdapter adapter = getAdapter();
                if(adapter != null) {
                    adapter.setSpanCount(spanCount);
                }
                // Only a GridLayoutManager has a span count to update; other managers are left
                // alone.
                if(getRecyclerView() != null && getRecyclerView().getLayoutManager() instanceof GridLayoutManager){
                    ((GridLayoutManager)getRecyclerView().getLayoutManager()).setSpanCount(spanCount);
                }
                mRcvLayoutListener = null;
            }
        };
        getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(mRcvLayoutListener);
    }

    public int getSpanCount() {
        return getSpanCount(getActivity(),ConvertUtils.px2dp(getRecyclerView().getWidth()));
    }

    /**
     * recyclerViewWidth is in dp, matching the ConvertUtils.px2dp values callers pass.
     */
    public int getSpanCount(Activity activity,int recyclerViewWidth) {
        GalleryGridDynamicColumnUtil.GalleryDisplayInfo displayInfo = GalleryGridDynamicColumnUtil.INSTANCE.requestGalleryDisplayInfo
                (GalleryGridDynamicColumnUtil.INSTANCE.buildAlbumLinearDisplayInfoRequest(recyclerViewWidth));
        // Without display info the grid falls back to 3 columns; multi-window mode forces 3 as
        // well.
        if(displayInfo == null){
            return 3;
        }

        if (ActivityCompat.isInMultiWindowMode(activity)) {
            return 3;
        } else {
            return displayInfo.getColumnCount();
        }
    }

}
