/*
 * Draws page dots in code. showIndex stores the selected index and the count, then requests a new
 * layout, since the width depends on the count, and a redraw. onMeasure sizes the view to fit the
 * dots, and onDraw centres them using the radius and spacing read once from attributes.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miui.gallery.R;

/**
 * A row of dots, one a page, the dot of the page shown in the selected colour (styleable PagerIndicator: colours,
 * spacing and radius). Written from its caller (the burst page).
 */
public class PagerIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSelectedColor;
    private final int mUnselectedColor;
    private final int mSpacing;
    private final int mRadius;
    private int mIndex;
    private int mCount;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);
        mSelectedColor = a.getColor(R.styleable.PagerIndicator_selected_color, Color.WHITE);
        mUnselectedColor = a.getColor(R.styleable.PagerIndicator_unselected_color, Color.GRAY);
        // The defaults are 6 dp spacing and 3 dp radius, scaled by the display density; at density
        // 3 that gives 18 and 9 pixels.
        mSpacing = a.getDimensionPixelSize(R.styleable.PagerIndicator_circle_spacing, (int) (6 * density));
        mRadius = a.getDimensionPixelSize(R.styleable.PagerIndicator_circle_radius, (int) (3 * density));
        a.recycle();
    }

    /** Shows the dot of the index among count dots; a single page shows no dots. */
    public void showIndex(int index, int count) {
        mIndex = index;
        mCount = count;
        // INVISIBLE rather than GONE, so the row keeps its space when only one page is shown.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    public int getIndex() {
        return mIndex;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes two radii, and each gap between dots takes one spacing: 4 dots of radius
        // 9 with spacing 18 need 72 plus 54, which is 126 pixels.
        int width = mCount > 0 ? mCount * 2 * mRadius + (mCount - 1) * mSpacing : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * mRadius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // x starts at the first dot's centre, which is half the leftover width plus one radius;
        // each step then moves one diameter plus one spacing.
        float x = (getWidth() - (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing)) / 2f + mRadius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mIndex ? mSelectedColor : mUnselectedColor);
            canvas.drawCircle(x, cy, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
