/*
 * A horizontal menu strip built on RecyclerView that keeps one selected layout position, paints a
 * selector drawable over the selected child and a candidate drawable over every other child. Any
 * adapter given to it is wrapped, so that binding, recycling, attaching and detaching keep
 * mSelectedItem pointing at the view that currently shows the selected position, and so that each
 * bound item gets the shared click listener. Clicks and setSelectedItem both go through
 * performItemSelected, which moves or hides the selector, may animate it, and may notify the
 * listener. Both masks are drawn in dispatchDraw after the children, inside an offscreen layer.
 */
package com.miui.gallery.editor.photo.widget.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.widget.RectEvaluator;
import com.miui.gallery.util.Log;

import java.util.List;

public class RecyclerMenu extends RecyclerView {
    private static final String TAG = "RecyclerMenu";

    private MenuLayoutManager mLayoutManager;
    private OnItemSelectedListener mItemSelectedListener;
    /**
     * The child view showing mSelectPosition, or null while that position is off screen or not yet
     * bound; the adapter wrapper updates it as views are reused.
     */
    private View mSelectedItem = null;
    private int mSelectPosition = RecyclerView.NO_POSITION;
    private Drawable mSelectorMask;
    private Drawable mCandidateMask;
    private ValueAnimator mAnimator;
    private RectEvaluator mRectEvaluator;
    private boolean mAnimatorEnabled = true;
    private int mScreenWidth;
    private int mAnimDuration;
    /**
     * Shared scratch rect; after a selection change it is the very object handed to animSelector
     * as the animation's end value.
     */
    private Rect mRect = new Rect();

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mSelectorMask != null) {
                // The evaluator produces a Rect for each frame, which becomes the selector's
                // bounds; the redraw then picks it up in dispatchDraw.
                mSelectorMask.setBounds((Rect) animation.getAnimatedValue());
                invalidate();
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while the menu is disabled. The position is read from the
            // LayoutParams rather than stored on the view, because recycled views move between
            // positions.
            if (isEnabled()) {
                LayoutParams params = (LayoutParams) v.getLayoutParams();
                int layoutPos = params.getViewLayoutPosition();
                performItemSelected(layoutPos, v);
            }
        }
    };

    public RecyclerMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RecyclerMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerMenu(Context context) {
        super(context);
        init();
    }

    private void init() {
        // use custom layout manager
        mLayoutManager = new MenuLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        // The super call is needed because this class's own setLayoutManager always throws.
        super.setLayoutManager(mLayoutManager);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Used with mScreenWidth in animSelector to scale the slide duration by distance.
        mAnimDuration = getResources().getInteger(R.integer.menu_slide_anim_duration);
    }

    /**
     * Zero or less keeps normal measuring; a value of one or more gives each child an equal share
     * of the width.
     */
    public void setMaxSpan(int num) {
        mLayoutManager.setMaxSpan(num);
    }

    public void setAnimatorEnabled(boolean enabled) {
        mAnimatorEnabled = enabled;
    }

    public void setSelectorMask(Drawable mask) {
        // Keeping the old mask's bounds stops a replaced selector from jumping. With no previous
        // mask and no selected view, the new mask starts hidden until a selection shows it.
        if (mSelectorMask != null && mask != null) {
            // use old bounds
            mask.setBounds(mSelectorMask.getBounds());
        } else if (mask != null) {
            if (mSelectedItem != null) {
                mask.setBounds(mSelectedItem.getLeft(), mSelectedItem.getTop(),
                        mSelectedItem.getRight(), mSelectedItem.getBottom());
            } else {
                mask.setVisible(false, false);
            }
        }
        mSelectorMask = mask;
        invalidate();
    }

    public void setCandidateMask(Drawable mask) {
        mCandidateMask = mask;
        invalidate();
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * Selects a position from code without notifying the listener. If that position has no laid
     * out holder, the view is null and the selector stays hidden until the item is attached.
     */
    public void setSelectedItem(int index) {
        ViewHolder holder = findViewHolderForLayoutPosition(index);
        performItemSelected(index, holder == null ? null : holder.itemView, false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // offscreen layer for drawing the masks
        boolean first = (mSelectorMask != null) || (mCandidateMask != null);
        int saved = -1;
        // The masks are drawn into a layer saved over the current clip, so that they are
        // composited with the item pixels before the layer is restored onto the canvas.
        if (first) {
            Rect rect = canvas.getClipBounds();
            saved = canvas.saveLayer(rect.left, rect.top, rect.right,
                    rect.bottom, null, Canvas.ALL_SAVE_FLAG);
        }

        // draw items
        super.dispatchDraw(canvas);

        // draw candidate mask
        if (mCandidateMask != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                // Every visible child except the selected position gets the candidate mask, each
                // with its own bounds.
                if (params.getViewLayoutPosition() != mSelectPosition) {
                    mCandidateMask.setBounds(view.getLeft(), view.getTop(),
                            view.getRight(), view.getBottom());
                    mCandidateMask.draw(canvas);
                }
            }
        }

        // draw selected mask
        if (mSelectorMask != null) {
            // While the slide runs, the bounds come from the update listener and are left
            // untouched here.
            if (mAnimator != null && mAnimator.isRunning()) {
                if (mSelectedItem != null) {
                    // mRect is the Rect passed to animSelector as the end value, so it is
                    // refreshed to the selected item's current edges, for example after a scroll.
                    mRect.set(mSelectedItem.getLeft(), mSelectedItem.getTop(),
                            mSelectedItem.getRight(), mSelectedItem.getBottom());
                } else {
                    // The selected view went away mid-slide, so the animation is stopped.
                    mAnimator.cancel();
                }
                mSelectorMask.draw(canvas);
            } else if (mSelectedItem != null) {
                mSelectorMask.setBounds(
                        mSelectedItem.getLeft(), mSelectedItem.getTop(),
                        mSelectedItem.getRight(), mSelectedItem.getBottom());
                mSelectorMask.draw(canvas);
            }
        }

        if (first) {
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // The menu relies on MenuLayoutManager for its span sizing, so replacing it is refused.
        throw new UnsupportedOperationException("not support set layoutManager");
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if (adapter == null) {
            super.swapAdapter(null, removeAndRecycleExistingViews);
        } else {
            super.swapAdapter(new AdapterWrapper(adapter), removeAndRecycleExistingViews);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
        } else {
            super.setAdapter(new AdapterWrapper(adapter));
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        // The cast holds because setAdapter and swapAdapter hand super only an AdapterWrapper or
        // null, so callers get back the adapter they set.
        return adapter == null ? null : ((AdapterWrapper)adapter).mWrapped;
    }

    private void performItemSelected(int layoutPosition, View view) {
        performItemSelected(layoutPosition, view, true);
    }

    private void performItemSelected(int layoutPosition, View view,
            boolean notifyListener) {
        // 同一个位置不响应两次点击事件
        if (mSelectPosition != layoutPosition) {
            // draw selector
            if (mSelectorMask != null) {
                // A null view means the new position is not on screen. The mask is hidden, and
                // onViewAttachedToWindow shows it again when that position appears.
                if (view == null) {
                    mSelectorMask.setVisible(false, false);
                } else {
                    if (!mSelectorMask.isVisible()) {
                        mSelectorMask.setVisible(true,false);
                    }
                    // No animation is run for the first selection, since there is no previous
                    // position to slide from; dispatchDraw places the mask directly on the view.
                    if (mSelectPosition != NO_POSITION) {
                        mRect.set(view.getLeft(), view.getTop(),
                                view.getRight(), view.getBottom());
                        animSelector(new Rect(mSelectorMask.getBounds()), mRect);
                    }
                }
            }
            mSelectedItem = view;
            mSelectPosition = layoutPosition;

            // Only clicks pass true; setSelectedItem passes false, so selecting from code raises
            // no callback.
            if (notifyListener && mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected(mSelectPosition);
            }
            if (mSelectorMask != null || mCandidateMask != null) {
                invalidate();
            }
        }
    }

    private void animSelector(Rect src, Rect dst) {
        if (mAnimatorEnabled) {
            if (mAnimator == null) {
                mAnimator = new ValueAnimator();
                mAnimator.addUpdateListener(mUpdateListener);
                mRectEvaluator = new RectEvaluator();
            }
            // A new selection made mid-slide restarts the animation from the mask's current
            // bounds, which the caller copied into src.
            if (mAnimator.isStarted()) {
                mAnimator.cancel();
            }
            mAnimator.setObjectValues(src, dst);
            // The duration is scaled by how far the right edge moves compared with the screen
            // width. For example, with a 300 ms base, a 540 px move on a 1080 px screen gives 540
            // * 300 / 1080 = 150 ms. The multiplication comes first so that integer division does
            // not round a short move down to zero.
            mAnimator.setDuration(Math.abs(dst.right - src.right)
                    * mAnimDuration / mScreenWidth);
            mAnimator.setEvaluator(mRectEvaluator);
            mAnimator.start();
        }
    }

    private class MenuLayoutManager extends LinearLayoutManager {
        private int mMaxSpan = 0;
        /**
         * Scratch rect that receives the item decoration insets for each child being measured.
         */
        private Rect mRect = new Rect();

        public MenuLayoutManager(Context context) {
            super(context);
        }

        public MenuLayoutManager(Context context, int orientation,
                boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MenuLayoutManager(Context context, AttributeSet attrs,
                int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        void setMaxSpan(int num) {
            mMaxSpan = num;
            // Children must be measured again for the new span count to take effect.
            requestLayout();
        }

        @Override
        public void measureChildWithMargins(View child, int widthUsed,
                int heightUsed) {
            if (mMaxSpan < 1) {
                super.measureChildWithMargins(child, widthUsed, heightUsed);
            } else {
                calculateItemDecorationsForChild(child, mRect);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                widthUsed += mRect.left + mRect.right;
                heightUsed += mRect.top + mRect.bottom;

                // The available size is the menu width divided by the span count, less this view's
                // padding, the child's margins and its decoration insets. For example, width 1080
                // and four spans give 270 px before those deductions. Passing false for canScroll
                // means a MATCH_PARENT child takes exactly its share.
                final int widthSpec = getChildMeasureSpec(getWidth() / mMaxSpan,
                        getPaddingLeft() + getPaddingRight()
                                + lp.leftMargin + lp.rightMargin + widthUsed,
                        lp.width,
                        false);
                // Height uses the full menu height, less padding, margins and insets, under the
                // same rule.
                final int heightSpec = getChildMeasureSpec(getHeight(),
                        getPaddingTop() + getPaddingBottom()
                                + lp.topMargin + lp.bottomMargin + heightUsed,
                        lp.height,
                        false);

                child.measure(widthSpec, heightSpec);
            }
        }
    }

    private class AdapterWrapper extends Adapter {
        /**
         * Most calls are forwarded to this adapter; the bind, recycle, attach and detach callbacks
         * also update the selection state.
         */
        private Adapter mWrapped;

        private AdapterWrapper(Adapter wrapped) {
            mWrapped = wrapped;
            // The wrapper's own flag must match the wrapped adapter, because the override below
            // forwards to the wrapped adapter and never sets the wrapper's flag.
            super.setHasStableIds(wrapped.hasStableIds());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mWrapped.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
            mWrapped.onBindViewHolder(holder, position, payloads);

            // A view bound to the selected position becomes the selected item. A view that held
            // the selection but now shows another position loses it, and the selector is hidden.
            if (position == mSelectPosition) {
                Log.d(TAG, "selected item position changed");
                mSelectedItem = holder.itemView;
            } else if (holder.itemView == mSelectedItem) {
                Log.d(TAG, "selected item is bind to another item");
                mSelectedItem = null;
                if (mSelectorMask != null) {
                    mSelectorMask.setVisible(false, false);
                }
            }

            // The click listener is set on every bind and cleared on recycle, so only views that
            // are showing data respond.
            holder.itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            mWrapped.onViewRecycled(holder);

            // A recycled view may be rebound to another position, so it must not keep the
            // selection.
            if (holder.itemView == mSelectedItem) {
                Log.d(TAG, "selected item is recycled");
                mSelectedItem = null;
                if (mSelectorMask != null) {
                    mSelectorMask.setVisible(false, false);
                }
            }

            holder.itemView.setOnClickListener(null);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            mWrapped.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            mWrapped.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return mWrapped.getItemCount();
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return mWrapped.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            mWrapped.onViewAttachedToWindow(holder);

            // When the selected position scrolls back into view, its view takes the selection
            // again and the selector is shown.
            if (holder.getLayoutPosition() == mSelectPosition) {
                mSelectedItem = holder.itemView;
                if (mSelectorMask != null) {
                    mSelectorMask.setVisible(true, false);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            mWrapped.onViewDetachedFromWindow(holder);
            // When the selected position scrolls out of view, the selection keeps its position but
            // drops its view, so the selector is hidden.
            if (holder.getLayoutPosition() == mSelectPosition) {
                mSelectedItem = null;
                if (mSelectorMask != null) {
                    mSelectorMask.setVisible(false, false);
                }
            }
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // Observers are registered on the wrapped adapter, so its notify calls reach the
            // RecyclerView without passing through the wrapper.
            mWrapped.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mWrapped.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mWrapped.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mWrapped.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
