/*
 * Builds an empty-state column in code. The three-argument constructor adds an icon, a title, a
 * description and a button, in that order, then fills them from the EmptyPage attributes through
 * the same setters that callers use later. Each setter hides its part when given nothing, so a
 * page that sets no title leaves no blank gap.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;

/**
 * A page's empty state: an icon, a title, a description and an optional action button, from the
 * EmptyPage attributes; parts without a value stay hidden.
 */
public class EmptyPage extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mDescription;
    private final Button mActionButton;

    /**
     * The shorter constructors pass null attributes and a zero default style, so every part stays
     * hidden until it is set.
     */
    public EmptyPage(Context context) {
        this(context, null);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mDescription = new TextView(context);
        mActionButton = new Button(context);
        mTitle.setGravity(Gravity.CENTER);
        mDescription.setGravity(Gravity.CENTER);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mDescription, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mActionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Values can come from the XML tag or from the defStyleAttr style, and the finally block
        // recycles the TypedArray even if a setter throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyPage, defStyleAttr, 0);
        try {
            setIcon(a.getDrawable(R.styleable.EmptyPage_emptyIcon));
            setTitle(a.getText(R.styleable.EmptyPage_emptyTitle));
            setDescription(a.getText(R.styleable.EmptyPage_emptyDescription));
            // The button's text is set directly rather than through a setter, so the button's
            // visibility depends only on emptyShowActionButton, which defaults to false.
            mActionButton.setText(a.getText(R.styleable.EmptyPage_emptyActionButtonTitle));
            // A missing background attribute keeps the Button's default background.
            Drawable background = a.getDrawable(R.styleable.EmptyPage_emptyActionButtonBackground);
            if (background != null) {
                mActionButton.setBackground(background);
            }
            setActionButtonVisible(a.getBoolean(R.styleable.EmptyPage_emptyShowActionButton, false));
        } finally {
            a.recycle();
        }
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so a hidden part takes no space in the column.
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // TextUtils.isEmpty hides the title both for null and for an empty string.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setDescription(CharSequence description) {
        mDescription.setText(description);
        mDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setActionButtonVisible(boolean visible) {
        mActionButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnActionButtonClickListener(View.OnClickListener listener) {
        mActionButton.setOnClickListener(listener);
    }
}
