package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.gallery.R;

/**
 * The footer of a paged list: a spinner with "Loading…" while a page loads, hidden once nothing is left to load.
 * Written from its callers (AllCardFragment: startLoad when a page is asked for, setLoadComplete at the end).
 */
public class LoadMoreLayout extends LinearLayout {
    private final ProgressBar mProgressBar;
    private final TextView mText;
    private boolean mLoading;

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mText = new TextView(context);
        mText.setText(R.string.loading_dual_tip);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void startLoad() {
        mLoading = true;
        setVisibility(VISIBLE);
    }

    public void setLoadComplete() {
        mLoading = false;
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return mLoading;
    }
}
