package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.miui.gallery.R;

/**
 * An image view whose height follows its width by the ratio width / height ({@code whRatio}; 0 keeps the
 * measured height). While its layout is ignored (an item being dragged) it keeps its last size.
 */
public class WHRatioImageView extends AppCompatImageView {
    public float mWHRatio;
    public boolean mIgnoreLayout;
    /** The border of a subclass that draws one: its width (0: none) and colour. */
    public int mStrokeWidth;
    public int mStrokeColor;

    public WHRatioImageView(Context context) {
        this(context, null);
    }

    public WHRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WHRatioImageView, defStyle, 0);
        mWHRatio = array.getFloat(R.styleable.WHRatioImageView_whRatio, 0f);
        array.recycle();
    }

    public void setWHRatio(float ratio) {
        if (mWHRatio != ratio) {
            mWHRatio = ratio;
            requestLayout();
        }
    }

    public void setIgnoreLayout(boolean ignoreLayout) {
        mIgnoreLayout = ignoreLayout;
    }

    @Override
    public void requestLayout() {
        if (!mIgnoreLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWHRatio > 0f) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / mWHRatio));
        }
    }
}
