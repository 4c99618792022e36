/*
 * Grows (and optionally fades) a pressed view, then animates it back on release, driven by the
 * touch actions passed to onTouchItemView. The Builder's four flags choose which down and up
 * animations run. The last pressed view is held through a weak reference, so reductionTouchView
 * can put it back from outside the touch stream without keeping a detached view alive.
 */
package com.miui.gallery.widget.editwrapper;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The press feedback of a list's items: pressed (down), an item grows a little (and with the alpha variant
 * fades a little), released (up or cancel) it goes back. Made by its {@link Builder} with the down and up
 * animations wanted.
 */
public class EditableListViewItemAnimHelper {
    public static final float DOWN_SCALE = 1.05f;
    public static final float DOWN_ALPHA = 0.8f;
    public static final long DURATION = 150L;

    private final boolean mDownEnlarge;
    private final boolean mDownAlpha;
    private final boolean mUpNarrow;
    private final boolean mUpAlpha;
    /**
     * The view of the last down not yet released; null after an up or cancel on it, or after
     * reductionTouchView.
     */
    private WeakReference<View> mTouchView;

    private EditableListViewItemAnimHelper(Builder builder) {
        mDownEnlarge = builder.mDownEnlarge;
        mDownAlpha = builder.mDownAlpha;
        mUpNarrow = builder.mUpNarrow;
        mUpAlpha = builder.mUpAlpha;
    }

    /** The item plays the press feedback of its own touches. */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListenerForItemView(View itemView) {
        if (itemView == null) {
            return;
        }
        itemView.setOnTouchListener((v, event) -> {
            onTouchItemView(v, event.getActionMasked());
            // Returns false so the touch still reaches the item's own click and long-press
            // handling.
            return false;
        });
    }

    /** As {@link #setTouchListenerForItemView}, for an item that is more than 2/3 visible when pressed. */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListenerForExceedsTwoThirdsItemView(View itemView) {
        if (itemView == null) {
            return;
        }
        itemView.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            // Only the down is filtered; up and cancel always restore, so an item that never grew
            // still runs the animation back to scale 1.
            if (action != MotionEvent.ACTION_DOWN || exceedsTwoThirds(v)) {
                onTouchItemView(v, action);
            }
            return false;
        });
    }

    /** Plays the feedback of a touch action (down, up, cancel) on the item. */
    public void onTouchItemView(View view, int action) {
        if (view == null) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchView = new WeakReference<>(view);
                press(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restore(view);
                // Clears the reference only if it still points at this view, so a late up on an
                // older item keeps the newer pressed one.
                if (mTouchView != null && mTouchView.get() == view) {
                    mTouchView = null;
                }
                break;
            default:
                break;
        }
    }

    /** Puts the pressed item back (e.g. when a second finger lands). */
    public void reductionTouchView() {
        View view = mTouchView != null ? mTouchView.get() : null;
        if (view != null) {
            restore(view);
        }
        mTouchView = null;
    }

    public void release() {
        reductionTouchView();
    }

    private void press(View view) {
        // With neither down flag set, nothing is animated and a running animation is left alone.
        if (!mDownEnlarge && !mDownAlpha) {
            return;
        }
        // Cancels a running press or restore first, so the new animation starts from the view's
        // current values instead of competing with the old one.
        view.animate().cancel();
        android.view.ViewPropertyAnimator animator = view.animate().setDuration(DURATION);
        if (mDownEnlarge) {
            animator.scaleX(DOWN_SCALE).scaleY(DOWN_SCALE);
        }
        if (mDownAlpha) {
            animator.alpha(DOWN_ALPHA);
        }
        animator.start();
    }

    private void restore(View view) {
        if (!mUpNarrow && !mUpAlpha) {
            return;
        }
        view.animate().cancel();
        android.view.ViewPropertyAnimator animator = view.animate().setDuration(DURATION);
        if (mUpNarrow) {
            animator.scaleX(1f).scaleY(1f);
        }
        if (mUpAlpha) {
            animator.alpha(1f);
        }
        animator.start();
    }

    private static boolean exceedsTwoThirds(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Both the visible height and the visible width must exceed two thirds; e.g. a 300 px tall
        // item needs more than 200 px on screen. A view not on screen at all fails.
        return rect.height() > view.getHeight() * 2 / 3f && rect.width() > view.getWidth() * 2 / 3f;
    }

    public static class Builder {
        private boolean mDownEnlarge;
        private boolean mDownAlpha;
        private boolean mUpNarrow;
        private boolean mUpAlpha;

        public Builder withDownEnlargeAnim() {
            mDownEnlarge = true;
            return this;
        }

        /**
         * The alpha variant also turns on the scale, so a fade always comes with growing.
         */
        public Builder withDownAlphaEnlargeAnim() {
            mDownEnlarge = true;
            mDownAlpha = true;
            return this;
        }

        public Builder withUpNarrowAnim() {
            mUpNarrow = true;
            return this;
        }

        public Builder withUpAlphaNarrowAnim() {
            mUpNarrow = true;
            mUpAlpha = true;
            return this;
        }

        public EditableListViewItemAnimHelper build() {
            return new EditableListViewItemAnimHelper(this);
        }
    }
}
