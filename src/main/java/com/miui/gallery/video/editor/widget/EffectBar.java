/*
 * A row of tabs in which one child is selected at a time and marked by a colored rectangle drawn
 * over it. Tabs come from the inflated layout or from addTab. A click goes first to
 * OnItemClickListener, and the selection moves only when that listener exists and returns false;
 * the move then notifies OnSelectChangedListener with the child index. Changing the selection
 * starts a Scroller that slides the highlight to the new view over ANIM_DURATION ms. computeScroll
 * keeps invalidating until the slide ends, and dispatchDraw reads the scroller on each frame to
 * place the highlight.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.miui.gallery.R;

public class EffectBar extends LinearLayout implements View.OnClickListener {

    /**
     * Its bounds are updated on every draw and serve as the starting point for the next slide.
     */
    private SelectMaskDrawable mSelectMaskDrawable = new SelectMaskDrawable();
    private OnSelectChangedListener mOnSelectChangedListener;
    private OnItemClickListener mOnItemClickListener;
    private View mSelectView;
    private Scroller mScroller;

    private static final int ANIM_DURATION = 200;

    public EffectBar(Context context) {
        super(context);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    public EffectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    public EffectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        mOnSelectChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
            // Children from the layout start unselected; nothing is selected until addTab or
            // setSelectView runs.
            child.setSelected(false);
        }
    }

    public void addTab(int tabName, int tabIcon) {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.video_editor_tab_item, this, false);
        textView.setText(tabName);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcon, 0, 0);
        textView.setOnClickListener(this);
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The first tab added becomes selected, with no slide because there is no earlier
        // selection.
        if (mSelectView == null) {
            setSelectView(textView);
        }

    }

    public void setSelectView(View view) {
        View oldSelectView = mSelectView;
        boolean selectViewChanged = false;
        // Reselecting the current view does nothing: no callback, no animation and no redraw.
        if (mSelectView == null){
            mSelectView = view;
            selectViewChanged = true;
        }else if (!mSelectView.equals(view)){
            mSelectView.setSelected(false);
            mSelectView = view;
            selectViewChanged = true;
        }
        if (selectViewChanged){
            mSelectView.setSelected(true);
            if (mOnSelectChangedListener != null) {
                mOnSelectChangedListener.onSelectChanged(mSelectView, getItemIndex(mSelectView));
            }
            if (oldSelectView != null) {
                // The slide starts from the highlight's current left edge rather than the old
                // view's left, so a change made mid-slide continues from where the rectangle is.
                // Example: highlight left at 0 and new view left at 240 give delta 240, so x runs
                // from 0 to 240 in 200 ms.
                int delta = mSelectView.getLeft() - mSelectMaskDrawable.getBounds().left;
                mScroller.startScroll(mSelectMaskDrawable.getBounds().left, 0, delta, 0, ANIM_DURATION);
            }
            invalidate();
        }

    }

    /**
     * Returns the child position of view, or -1 when view is null or is not a direct child.
     */
    private int getItemIndex(View view) {
        int index = -1;
        if (view != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                if (view.equals(childView)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        // With no item-click listener, clicks never change the selection; a listener returning
        // true consumes the click.
        if (mOnItemClickListener != null && !mOnItemClickListener.onItemClick(v, getItemIndex(v))) {
            setSelectView(v);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The offscreen layer and the mask are used only while some view is selected.
        boolean layerSaved = mSelectView != null;
        int layerCount = -1;
        if (layerSaved){
            updateSelectMaskDrawable();
            // Children are drawn into an offscreen layer so the SRC_ATOP mask only tints their pixels
            Rect clipBounds = canvas.getClipBounds();
            layerCount = canvas.saveLayer(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom,
                    null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        }
        super.dispatchDraw(canvas);
        if (layerSaved){
            mSelectMaskDrawable.draw(canvas);
        }
        if (layerSaved){
            // Restoring the saved count composites the tinted layer back onto the canvas.
            canvas.restoreToCount(layerCount);
        }
    }

    private void updateSelectMaskDrawable()
    {
        // While sliding, only the left edge follows the scroller and the width and vertical span
        // come from the new view. Once finished, the bounds snap to the view's exact edges, which
        // also follows later layout changes.
        if (!mScroller.isFinished()){
            mSelectMaskDrawable.setBounds(mScroller.getCurrX(), mSelectView.getTop(),
                    mScroller.getCurrX() + mSelectView.getWidth(), mSelectView.getBottom());
        }else{
            mSelectMaskDrawable.setBounds(mSelectView.getLeft(), mSelectView.getTop(),
                    mSelectView.getRight(), mSelectView.getBottom());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the slide is running, so each frame requests the next one.
        if (mScroller.computeScrollOffset()) {
            invalidate();
        }
    }

    private class SelectMaskDrawable  extends Drawable {

        private Paint mSelectBanerDrawPaint = new Paint();

        public SelectMaskDrawable() {
            // SRC_ATOP keeps the destination alpha, so the color lands only on pixels the children
            // already drew.
            mSelectBanerDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            mSelectBanerDrawPaint.setColor(getResources().getColor(R.color.video_deitor_selected_color));
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getBounds(), mSelectBanerDrawPaint);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * Called only when the selection moves to a different view, with that view's child index.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(View view, int index);
    }

    public interface OnItemClickListener {
        /**
         * Return true to keep the current selection; false lets the clicked view become selected.
         */
        boolean onItemClick(View view, int index);
    }
}
