/*
 * Builds a row of equal-width tabs, each a TextView with its icon above its label, and tracks
 * which one is selected. Each tab's click lambda captures its index when it is added. onTabClick
 * picks between a switch and a double click using one last-click time shared by all tabs.
 * setSelectedTab marks the chosen tab and dims the rest without calling any listener, so calling
 * it from code changes only the look.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating switch between the home pages (photos, featured): one tab a page, an icon above its label; the
 * selected tab is shown selected. A tap on another tab tells the switch listener, a second tap within the
 * double-tap time on the selected tab tells the double-click listener.
 */
public class SwitchView extends LinearLayout {
    /**
     * Milliseconds allowed between two taps on the selected tab for them to count as a double
     * click.
     */
    private static final long DOUBLE_CLICK_TIME = 300;

    public interface OnSwitchChangeListener {
        void onSwitchChange(int position);
    }

    public interface OnSwitchDoubleClickListener {
        void onDoubleClick(int position);
    }

    private final List<TextView> mTabs = new ArrayList<>();
    /**
     * Stays -1 until a tab is selected, so the first tap on any tab counts as a switch.
     */
    private int mSelectedTab = -1;
    private OnSwitchChangeListener mSwitchListener;
    private OnSwitchDoubleClickListener mDoubleClickListener;
    private long mLastClickTime;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addTab(Drawable icon, String label) {
        float density = getResources().getDisplayMetrics().density;
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setContentDescription(label);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        if (icon != null) {
            // The icon is drawn 20 dp square, e.g. 60 px at density 3. A null icon leaves the tab
            // with text only.
            int size = Math.round(20 * density);
            icon.setBounds(0, 0, size, size);
        }
        tab.setCompoundDrawables(null, icon, null, null);
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        tab.setTextColor(a.getColorStateList(0));
        a.recycle();
        // The index is the list size before this tab is added, so tabs are numbered 0, 1, 2 in the
        // order added.
        final int position = mTabs.size();
        tab.setOnClickListener(v -> onTabClick(position));
        mTabs.add(tab);
        int padding = Math.round(4 * density);
        tab.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 shares the row's width equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void onTabClick(int position) {
        long now = System.currentTimeMillis();
        if (position == mSelectedTab) {
            // The previous tap may have been on any tab, since every tap updates mLastClickTime.
            // Taps at 1000 and 1250 ms fire the listener; taps at 1000 and 1400 ms do not.
            if (now - mLastClickTime < DOUBLE_CLICK_TIME && mDoubleClickListener != null) {
                mDoubleClickListener.onDoubleClick(position);
            }
        } else {
            setSelectedTab(position);
            if (mSwitchListener != null) {
                mSwitchListener.onSwitchChange(position);
            }
        }
        mLastClickTime = now;
    }

    public void setSelectedTab(int position) {
        mSelectedTab = position;
        for (int i = 0; i < mTabs.size(); i++) {
            View tab = mTabs.get(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }


    public void setOnSwitchClickListener(OnSwitchChangeListener switchListener,
                                         OnSwitchDoubleClickListener doubleClickListener) {
        mSwitchListener = switchListener;
        mDoubleClickListener = doubleClickListener;
    }
}
