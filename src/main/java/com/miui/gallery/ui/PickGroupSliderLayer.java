/*
 * Hosts a horizontal RecyclerView of people groups inflated from a layout, backed by a
 * PickPeopleGroupAdapter that callers fill through bindData and wire to click and scroll
 * listeners. After the first global layout, the item width is derived from this view's width, a
 * 12dp gap and the picker column count, and the adapter is refreshed with it. Scrolling is
 * switched through the shared NoScrollLayoutManager.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.NoScrollLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.adapter.PickPeopleGroupAdapter;
import com.miui.gallery.picker.helper.PickerCommonHelper;
import com.miui.gallery.search.navigationpage.SearchHorizontalItemDecoration;
import com.miui.gallery.util.ConvertUtils;

import java.util.List;

public class PickGroupSliderLayer extends FrameLayout {
    public RecyclerView mRecyclerView;
    public PickPeopleGroupAdapter mGroupAdapter;
    public NoScrollLayoutManager noScrollLayoutManager;

    public PickGroupSliderLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickGroupSliderLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pick_people_group_content_lyt, this);

        mRecyclerView = findViewById(R.id.group_content);
        // No item animations and no offscreen view cache, so items that return to the screen are
        // rebound by the adapter.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setItemViewCacheSize(0);

        mGroupAdapter = new PickPeopleGroupAdapter();
        noScrollLayoutManager = new NoScrollLayoutManager(context);
        noScrollLayoutManager.setCanScroll(true);
        noScrollLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(noScrollLayoutManager);
        mRecyclerView.setAdapter(mGroupAdapter);
        // 12dp gap between items, the same spacing the width calculation below subtracts.
        mRecyclerView.addItemDecoration(new SearchHorizontalItemDecoration(ConvertUtils.dp2px(12)));
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the item width is computed only once, from the
                // first global layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int availableWidth = getWidth();
                int space = ConvertUtils.dp2px(12);
                int column = PickerCommonHelper.getPickerAlbumColumns(getContext());
                // Gaps sit only between columns, hence column - 1; for example a width of 1080px,
                // a 36px gap and 4 columns give (1080 - 108) / 4 = 243, with integer division
                // dropping any remainder.
                int pictureSize = (availableWidth - space * (column - 1)) / column;
                mGroupAdapter.setpictureWidth(pictureSize);
                mGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setRecyclerViewCanScroll(Boolean canScroll) {
        if (noScrollLayoutManager != null && mRecyclerView != null) {
            // Updates the scroll flag on the same layout manager instance; the null check covers
            // calls made before initView has set both fields.
            noScrollLayoutManager.setCanScroll(canScroll);
            mRecyclerView.setLayoutManager(noScrollLayoutManager);
        }
    }

    public NoScrollLayoutManager getNoScrollLayoutManager() {
        return noScrollLayoutManager;
    }


    /**
     * Forwards to the adapter, so it needs initView to have created mGroupAdapter, which the
     * constructors do.
     */
    public void setOnItemClickListener(final IPeopleItemClickListener listener) {
        mGroupAdapter.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }

    /**
     * Hands the list to the adapter's swapData; item width comes from the layout pass above, not
     * from here.
     */
    public void bindData(List<PeopleDataFactory.PeopleAlbum> albumList) {
        mGroupAdapter.swapData(albumList);
    }

    public void attach(FragmentActivity activity) {
    }
}
