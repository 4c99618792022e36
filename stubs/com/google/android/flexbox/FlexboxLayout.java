package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the flexbox library's FlexboxLayout (com.google.android.flexbox, served only from the
 * Google repository, which this build does not reach): children in a row from the start, wrapping to
 * a new line when the next one does not fit, up to the max line count when one is set;
 * {@link #getFlexLines()} gives the lines of the last measure, which the measure reads back through
 * {@link #getFlexLinesInternal()}; children past the last line are not shown.
 */
public class FlexboxLayout extends ViewGroup {
    private final List<FlexLine> mFlexLines = new ArrayList<>();
    private int mMaxLine = -1;

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<FlexLine> getFlexLines() {
        return mFlexLines;
    }

    /** The lines as the layout places them (a subclass may drop some). */
    public List<FlexLine> getFlexLinesInternal() {
        return mFlexLines;
    }

    /** The most lines that are shown; -1 for no limit. */
    public int getMaxLine() {
        return mMaxLine;
    }

    public void setMaxLine(int maxLine) {
        if (mMaxLine != maxLine) {
            mMaxLine = maxLine;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mFlexLines.clear();
        FlexLine line = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (line == null || (line.mItemCount > 0 && line.mMainSize + w > maxWidth)) {
                if (mMaxLine > 0 && mFlexLines.size() == mMaxLine) {
                    break;
                }
                line = new FlexLine();
                mFlexLines.add(line);
            }
            line.mItemCount++;
            line.mMainSize += w;
            line.mCrossSize = Math.max(line.mCrossSize, h);
        }
        int widest = 0;
        int height = 0;
        for (FlexLine l : getFlexLinesInternal()) {
            widest = Math.max(widest, l.mMainSize);
            height += l.mCrossSize;
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int index = 0;
        int top = getPaddingTop();
        for (FlexLine line : mFlexLines) {
            int left = getPaddingLeft();
            int placed = 0;
            while (placed < line.mItemCount && index < getChildCount()) {
                View child = getChildAt(index++);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                left = cl + child.getMeasuredWidth() + lp.rightMargin;
                placed++;
            }
            top += line.mCrossSize;
        }
        for (; index < getChildCount(); index++) {
            getChildAt(index).layout(0, 0, 0, 0);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
