/*
 * A horizontal menu that gives each added MenuItem an equal share of the width and tracks one
 * selected position. Clicks go through performItemSelected. It notifies the click listener, then,
 * on a change, moves a selector drawable to the chosen child, sliding it with a ValueAnimator
 * whose update listener sets its bounds and redraws. dispatchDraw paints a candidate mask over
 * unselected children and the selector over the selected one, inside an offscreen layer.
 */
package com.miui.gallery.editor.photo.widget.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.widget.RectEvaluator;

import java.util.ArrayList;
import java.util.List;

public class LinearMenu extends LinearLayout {
    private static final int NO_POSITION = -1;
    private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();
    /**
     * Index of the selected child, or NO_POSITION when nothing is selected.
     */
    private int mSelectedPosition = NO_POSITION;
    private Drawable mSelectorMask;
    private Drawable mCandidateMask;
    private ValueAnimator mAnimator;
    private int mAnimDuration;
    private int mScreenWidth;
    private Rect mRect = new Rect();
    private RectEvaluator mEvaluator;
    private boolean mEnableAnimator = true;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemClickListener mOnItemClickListener;

    public LinearMenu(Context context) {
        super(context);
        init();
    }

    public LinearMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LinearMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // The screen width scales the slide duration in animSelector.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mAnimDuration = getResources().getInteger(R.integer.menu_slide_anim_duration);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelectedItem(int position) {
        // When the selection is set from code, the selection listener fires only for a real change
        // to a valid position, and the click listener never fires. No slide starts; unless one is
        // already running, dispatchDraw snaps the selector to the new child.
        if(position != mSelectedPosition && position != NO_POSITION && mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(position);
        }
        mSelectedPosition = position;
        invalidate();
    }

    public int getSelectedItem() {
        return mSelectedPosition;
    }


    public void setSelectorMask(Drawable mask) {
        // A replacement mask takes over the old mask's bounds, so it appears where the selector
        // already was. With no old mask, it snaps to the selected child, or starts hidden until a
        // click makes it visible.
        if(mSelectorMask != null && mask != null) {
            mask.setBounds(mSelectorMask.getBounds());
        } else  if(mask != null) {
            if(mSelectedPosition != NO_POSITION) {
                final View view = getChildAt(mSelectedPosition);
                mask.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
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

    public void setAnimatorEnabled(boolean enabled) {
        mEnableAnimator = enabled;
    }

    public void add(MenuItem menuItem) {
        mMenuItems.add(menuItem);
        final View view  = menuItem.onInflate(getContext(), this);
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        view.setLayoutParams(params);
        addView(view);
        // The tag is the item's index in mMenuItems, and clicks use it as the child index. The two
        // stay aligned only while children are added solely through add.
        view.setTag(R.id.tag_editor_menu_item, mMenuItems.size() - 1);
        view.setOnClickListener(mOnClickListener);
    }

    public void removeAllItems() {
        if(mSelectedPosition != NO_POSITION) {
            // Clearing the selection here does not notify the selection listener.
            mSelectedPosition = NO_POSITION;
        }
        mMenuItems.clear();
        removeAllViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final boolean needMasking = (mSelectorMask != null || mCandidateMask != null);
        int s = -1;
        if(needMasking) {
            final Rect rect = canvas.getClipBounds();
            // Drawing the children and the masks into one offscreen layer lets the masks blend
            // only with the children's pixels, not with what lies behind the menu, until the layer
            // is composited on restore.
            s = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, null,
                    Canvas.ALL_SAVE_FLAG);
        }

        super.dispatchDraw(canvas);

        if(mCandidateMask != null) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if(i != mSelectedPosition) {
                    mCandidateMask.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    mCandidateMask.draw(canvas);
                }
            }
        }

        if(mSelectorMask != null) {
            // While a slide runs, the update listener owns the bounds. Otherwise the selector
            // snaps to the selected child's current bounds.
            if(mAnimator != null && mAnimator.isRunning()) {
                mSelectorMask.draw(canvas);
            } else if (mSelectedPosition != NO_POSITION) {
                final View view = getChildAt(mSelectedPosition);
                mSelectorMask.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                mSelectorMask.draw(canvas);
            }
        }

        if(needMasking) {
            canvas.restoreToCount(s);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEnabled()) {
                performItemSelected((Integer) v.getTag(R.id.tag_editor_menu_item));
            }
        }
    };

    private void performItemSelected(int position) {
        if(mOnItemClickListener != null) {
            // The click listener fires on every click, including a repeat click on the selected
            // item. The selection listener fires only on a change.
            mOnItemClickListener.onItemClick(position);
        }
        if(mSelectedPosition != position) {
            if (mSelectorMask != null) {
                if(!mSelectorMask.isVisible()) {
                    mSelectorMask.setVisible(true, false);
                }
                final View view = getChildAt(position);
                // The first selection places the selector directly. Later ones slide from its
                // current bounds, which may be mid-slide, to the new child.
                if(mSelectedPosition == NO_POSITION) {
                    mSelectorMask.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                } else {
                    mRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    animSelector(mSelectorMask.copyBounds(), mRect);
                }
                invalidate();
            }
            mSelectedPosition = position;
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(position);
            }
        }
    }

    private void animSelector(Rect src, Rect dst) {
        // With animation disabled, the bounds are left as they were, and dispatchDraw then snaps
        // them because no animator is running.
        if (mEnableAnimator) {
            if (mAnimator == null) {
                mAnimator = new ValueAnimator();
                mAnimator.addUpdateListener(mUpdateListener);
                mEvaluator = new RectEvaluator();
            }

            // A running slide is cancelled, so the new one starts from the bounds the caller
            // copied.
            if(mAnimator.isStarted()) {
                mAnimator.cancel();
            }

            mAnimator.setObjectValues(src, dst);
            // Duration scales with how far the right edge moves: a 270 px move with a 300 ms base
            // on a 1080 px screen gives 270 * 300 / 1080 = 75 ms. Multiplying first keeps integer
            // precision.
            mAnimator.setDuration(Math.abs(dst.right - src.right) * mAnimDuration / mScreenWidth);
            mAnimator.setEvaluator(mEvaluator);
            mAnimator.start();
        }
    }

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mSelectorMask != null) {
                mSelectorMask.setBounds((Rect) animation.getAnimatedValue());
                invalidate();
            }
        }
    };
}
