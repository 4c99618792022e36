/*
 * Controls when a floating card view is visible, with instant and animated show and hide, and
 * places it at the bottom or top of a FrameLayout. The instant and animated show methods run only
 * after setShowEnable(true), while hides always run and also cancel any pending mShowRunnable
 * posted on the card. A pause can hide the card when it overlaps a given rect, and records that in
 * mHideByPause so that a later resume brings the card back with a fade-and-scale animation.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.gallery.R;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.cardview.HyperCardView;

public class SwitchViewWrapper {
    public Context mContext;
    public HyperCardView mCardView;
    public boolean mShowEnable;
    public Runnable mShowRunnable;
    /**
     * Set only by hideSwitchViewByPause and cleared by showSwitchViewByResume, so a resume
     * re-shows the card only if the pause hid it.
     */
    public boolean mHideByPause=false;
    /**
     * Start and end states, reused across calls by the animated show and hide.
     */
    public AnimState animState = new AnimState();
    public AnimState to = new AnimState();
    public AnimConfig showConfig = new AnimConfig().setEase(1, 200.0F);
    public AnimConfig hideConfig = new AnimConfig().setEase(1, 80.0F);

    public SwitchViewWrapper(Context context, HyperCardView cardView) {
        mContext = context;
        mCardView = cardView;
    }

    public void setShowEnable(boolean showEnable) {
        mShowEnable = showEnable;
    }


    public void showSwitchView() {
        if (!mShowEnable) {
            return;
        }
        if (mCardView.getVisibility() == View.GONE) {
            // Resets the Y position to the layout top and the alpha to 1, so the card reappears in
            // place even after an earlier animation.
            mCardView.setY(mCardView.getTop());
            mCardView.setVisibility(View.VISIBLE);
            mCardView.setAlpha(1);
        }
    }

    public void hideSwitchView() {
        if (mShowRunnable != null)
            mCardView.removeCallbacks(mShowRunnable);

        if (mCardView.getVisibility() == View.VISIBLE) {
            mCardView.setVisibility(View.GONE);
        }
    }

    public void showSwitchViewWithAnima() {
        if (!mShowEnable) {
            return;
        }
        if (mCardView.getVisibility() == View.GONE) {
            mCardView.setVisibility(View.VISIBLE);
            animState.add(ViewProperty.AUTO_ALPHA, 0.0);
            to.add(ViewProperty.AUTO_ALPHA, 1.0);
            Folme.useAt(mCardView).state().setTo(animState).to(to, showConfig);
        }
    }

    public void hideSwitchViewWithAnima() {
        if (mShowRunnable != null)
            mCardView.removeCallbacks(mShowRunnable);

        if (mCardView.getVisibility() == View.VISIBLE) {
            animState.add(ViewProperty.AUTO_ALPHA, 1.0);
            to.add(ViewProperty.AUTO_ALPHA, 0.0);
            // Visibility switches to GONE only in the completion callback, so the card stays
            // visible while it fades out.
            Folme.useAt(mCardView).state().setTo(animState).to(to, hideConfig,
                    new AnimConfig().addListeners(new TransitionListener() {
                        @Override
                        public void onComplete(Object toTag) {
                            mCardView.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    public boolean isShow(){
        return mCardView!=null && mCardView.getVisibility()==View.VISIBLE;
    }

    public void hideSwitchViewByPause(Rect pausedRecyclerViewVisibleRect) {
        if (pausedRecyclerViewVisibleRect == null) {
            return;
        }
        // Returns early when the card is not visible, so mHideByPause is never set for a card that
        // was already hidden.
        if (!isShow()) {
            return;
        }

        Rect target = new Rect();
        // The paused rect must use the same global coordinates that getGlobalVisibleRect returns,
        // or the overlap test compares unrelated positions.
        mCardView.getGlobalVisibleRect(target);
        if (isRectsIntersect(pausedRecyclerViewVisibleRect, target)) {
            mHideByPause=true;
            hideSwitchView();
        }
    }

    public void showSwitchViewByResume() {
        // Unlike the other show methods, this does not check mShowEnable.
        if (mHideByPause && mCardView!=null) {
            mHideByPause=false;
            // show anim
            AnimState from = new AnimState();
            from.add(ViewProperty.AUTO_ALPHA,0.0);
            from.add(ViewProperty.SCALE_X,(double) 0.9f);
            from.add(ViewProperty.SCALE_Y,(double) 0.9f);
            AnimState to = new AnimState();
            to.add(ViewProperty.AUTO_ALPHA,1.0);
            to.add(ViewProperty.SCALE_X,1.0);
            to.add(ViewProperty.SCALE_Y,1.0);
            AnimConfig config = new AnimConfig();
            Folme.useAt(mCardView).state().setTo(from).to(to,config);
        }
    }

    /**
     * With autoPlay, the card is pinned from the top so that its bottom sits margin pixels above
     * the window bottom. For example, window height 2400, height 150 and margin 100 +
     * bottomPadding 50 = 150 give topMargin 2100. If the window is not taller than margin +
     * height, no gravity or margin is set. Without autoPlay, the card is anchored to the bottom
     * with that margin.
     */
    public void refreshSwitchViewPosition(boolean autoPlay,int bottomPadding) {
        if (mCardView != null) {
            int height=mContext.getResources().getDimensionPixelOffset(R.dimen.switch_view_height);
            int width=mContext.getResources().getDimensionPixelOffset(R.dimen.switch_view_width);
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width,height);
            int margin=mContext.getResources().getDimensionPixelOffset(R.dimen.switch_view_margin_bottom)+bottomPadding;
            if (autoPlay) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // getCurrentWindowMetrics needs API level 30 or higher.
                int windowHeight = wm.getCurrentWindowMetrics().getBounds().height();
                DefaultLogger.d("SwitchViewWrapper", "refreshSwitchViewPosition  height %S", windowHeight);
                if(windowHeight>margin+height) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    layoutParams.topMargin = windowHeight - margin - height;
                }
            } else {
                layoutParams.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.bottomMargin=margin;
            }
            mCardView.setLayoutParams(layoutParams);
        }
    }

    public final boolean isRectsIntersect(Rect r1, Rect r2) {
        // Uses strict comparisons, so rects that only share an edge (r1.right == r2.left) do not
        // count as intersecting. A null rect on either side gives false.
        return (r1 != null && r2 != null && r1.right > r2.left && r1.left < r2.right && r1.bottom > r2.top && r1.top < r2.bottom);
    }
}
