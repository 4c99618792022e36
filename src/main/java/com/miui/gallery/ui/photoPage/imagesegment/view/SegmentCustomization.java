/*
 * Shows the segment action menu as a popup window inflated from a layout. Its copy, save, send and
 * change-background items forward clicks to the base class callbacks. The layout is measured once
 * at construction so that show can place the popup just above the selected rectangle. Hiding
 * simply dismisses the window.
 */
package com.miui.gallery.ui.photoPage.imagesegment.view;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * 抠图自定义菜单
 */
public class SegmentCustomization extends SegmentEditor {
    public final View mContentView;
    public PopupWindow mWindow;

    public final int mPopWindowHeight;

    public TextView mCopyTv;
    public TextView mSaveTv;
    public TextView mSendTv;
    public TextView mChangeBgTv;

    public int mTopOffsetX;
    public int mTopOffsetY;


    public SegmentCustomization(View mAnchorView, OnEditCallback callback) {
        super(mAnchorView, callback);
        mContentView = LayoutInflater.from(mAnchorView.getContext()).inflate(R.layout.image_segment_popup_window, null);
        // Measures with UNSPECIFIED specs so the natural height is known before the window is
        // first shown.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopWindowHeight = mContentView.getMeasuredHeight();
        mWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping disabled, the popup may extend past the screen edges instead of being
        // pushed inside them.
        mWindow.setClippingEnabled(false);
        DefaultLogger.d("SegmentCustomization", "use SegmentCustomization");
        initItem();
    }

    public final void initItem() {
        mCopyTv = (TextView) mContentView.findViewById(R.id.segment_copy);
        mSaveTv = (TextView) mContentView.findViewById(R.id.segment_save);
        mSendTv = (TextView) mContentView.findViewById(R.id.segment_send);
        mChangeBgTv = (TextView) mContentView.findViewById(R.id.segment_change_background);

        mCopyTv.setOnClickListener(v -> doOnCopy());
        mSaveTv.setOnClickListener(v -> doOnSave());
        mSendTv.setOnClickListener(v -> doOnSend());
        mChangeBgTv.setOnClickListener(v -> doOnChangeBg());
    }

    @Override
    public boolean isShow() {
        return mWindow != null && mWindow.isShowing();
    }

    @Override
    public void show(RectF rectF, BaseDataItem item) {
        if (rectF == null) {
            return;
        }
        mTopOffsetX = (int) rectF.left;
        mTopOffsetY = (int) rectF.top;
        // Places the popup's bottom at the rectangle's top and clamps it below the status bar.
        // Example: top 300 and height 150 give y=150. Top 200 gives 50, which is raised to a
        // status bar height of, say, 80.
        int y = mTopOffsetY - mPopWindowHeight;
        int min = MiscUtil.getStatusBarHeight(mAnchorView.getContext());
        if (y <= min) {
            y = min;

        }
        mWindow.setAnimationStyle(R.style.Gallery_Widget_PopUpWindow_PopUp);
        mWindow.showAtLocation(mAnchorView, Gravity.TOP, 0, y);
    }

    /**
     * Always reports the menu as hidden, whether or not the window was showing.
     */
    @Override
    public boolean hide() {
        mWindow.dismiss();
        return true;
    }
}
