/*
 * A compound tile that inflates a layout holding an icon and a title into itself, then passes
 * images and text straight to those two child views through its setters.
 */
package com.miui.gallery.editor.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;

public class FilterView extends FrameLayout {
    private IconView mImageView;
    private TextView mTitleView;

    public FilterView(Context context) {
        super(context);
        inflate(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so inflation runs once whichever
        // constructor is used.
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout. The casts require the layout's image id to be an IconView and its title id
        // to be a TextView.
        LayoutInflater.from(context).inflate(R.layout.filter_view, this, true);
        mImageView = (IconView) findViewById(R.id.image);
        mTitleView = (TextView) findViewById(R.id.title);
        // Default params, used when the view is added without params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setImage(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setTitle(CharSequence text) {
        mTitleView.setText(text);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }
}
