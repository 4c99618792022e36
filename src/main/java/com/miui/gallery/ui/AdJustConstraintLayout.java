/*
 * Measures a ConstraintLayout as a square, taking its side from either the width or the height as
 * chosen by an XML attribute read in the constructor. onMeasure passes that one size, as an exact
 * spec, for both dimensions to the parent measurement.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.gallery.R;

/**
 * 简单的ConstraintLayout修饰，使其成正方形，具体使用哪边为标准由XML指定
 */
public class AdJustConstraintLayout extends ConstraintLayout {
    /**
     * Read once from index 0 of the styleable, defaulting to 0: 0 takes the side from the width
     * spec and 1 from the height spec.
     */
    public final int mSides;

    public AdJustConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdJustConstraintLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdJustConstraintLayout, style, 0);
        mSides = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSides == 0) {
            // Example: a width spec of at most 600px gives exactly 600px for both dimensions,
            // whatever the height spec says.
            int spec = View.MeasureSpec.getSize(widthMeasureSpec);
            //noinspection SuspiciousNameCombination
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY));
        } else if (mSides == 1) {
            // Same as the width case, but the height size drives both dimensions.
            int spec = View.MeasureSpec.getSize(heightMeasureSpec);
            //noinspection SuspiciousNameCombination
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY));
        }
    }
}
