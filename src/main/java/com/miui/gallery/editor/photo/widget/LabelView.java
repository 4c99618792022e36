/*
 * A full-size FrameLayout holding one centered TextView built in code, which shows a label with an
 * optional drawable above the text.
 */
package com.miui.gallery.editor.photo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LabelView extends FrameLayout {

    private TextView mLableView;

    public LabelView(Context context) {
        super(context);
        inflate(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        mLableView = new TextView(context);
        // Wrap-content with CENTER gravity keeps the label centered however large the frame is.
        mLableView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Default params, used when the view is added without params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mLableView);
    }

    public void setImage(int resId) {
        // The resource goes in the top compound slot, drawn above the text at its intrinsic size.
        // A resId of 0 removes it.
        mLableView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setDrawable(Drawable drawable) {
        mLableView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setLabel(int resId) {
        mLableView.setText(resId);
    }

    public void setLabel(CharSequence text) {
        mLableView.setText(text);
    }

}
