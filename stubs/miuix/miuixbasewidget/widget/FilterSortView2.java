package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI SDK's filter row: a horizontally scrolling row of text tabs of which one is the
 * filtered (selected) tab. A tap on a tab makes it the filtered tab before the tab's own click listener runs.
 * Tabs come from {@link #addTab(CharSequence)} or, declared in a layout, are placed in the row as they are added.
 */
public class FilterSortView2 extends HorizontalScrollView {
    private final LinearLayout mTabRow;
    private int mFilteredIndex = -1;
    private int mIndicatorVisibility = View.VISIBLE;

    public FilterSortView2(Context context) {
        this(context, null);
    }

    public FilterSortView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterSortView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mTabRow = new LinearLayout(context);
        mTabRow.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(mTabRow, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TabView) {
            mTabRow.addView(child, index, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            updateTabStates();
        } else {
            super.addView(child, index, params);
        }
    }

    /** A tab that the layout declares goes into the row (the scroll view holds the row only). */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /** Adds a tab with the text at the row's end and returns it. */
    public TabView addTab(CharSequence text) {
        TabView tab = new TabView(getContext());
        tab.getTextView().setText(text);
        addView(tab, -1, null);
        return tab;
    }

    /** Removes every tab; no tab is filtered afterwards. */
    public void removeAllTabViews() {
        mTabRow.removeAllViews();
        mFilteredIndex = -1;
    }

    public int getTabCount() {
        return mTabRow.getChildCount();
    }

    public TabView getTabAt(int index) {
        return index >= 0 && index < mTabRow.getChildCount() ? (TabView) mTabRow.getChildAt(index) : null;
    }

    /** Makes the tab at the index the filtered one (an index outside the row filters none). */
    public void setFilteredTab(int index) {
        mFilteredIndex = index >= 0 && index < getTabCount() ? index : -1;
        updateTabStates();
    }

    public void setFilteredTab(TabView tab) {
        setFilteredTab(mTabRow.indexOfChild(tab));
    }

    /** The index of the filtered tab, or -1. */
    public int getFilteredIndex() {
        return mFilteredIndex;
    }

    /** Whether the filtered tab is marked (GONE leaves every tab plain). */
    public void setTabIndicatorVisibility(int visibility) {
        mIndicatorVisibility = visibility;
        updateTabStates();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++) {
            mTabRow.getChildAt(i).setEnabled(enabled);
        }
    }

    private void updateTabStates() {
        for (int i = 0; i < getTabCount(); i++) {
            mTabRow.getChildAt(i).setSelected(i == mFilteredIndex && mIndicatorVisibility == View.VISIBLE);
        }
    }

    /** One tab: its text in a frame that shows a plain mark while it is the filtered tab. */
    public static class TabView extends LinearLayout {
        private final TextView mTextView;

        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setGravity(Gravity.CENTER);
            int padH = dp(context, 14);
            int padV = dp(context, 6);
            setPadding(padH, padV, padH, padV);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xD6, 0xE4, 0xFF)));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            setBackground(background);
            mTextView = new TextView(context);
            mTextView.setTextColor(Color.rgb(0x20, 0x20, 0x20));
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (attrs != null) {
                android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
                mTextView.setText(a.getText(0));
                a.recycle();
            }
        }

        public TextView getTextView() {
            return mTextView;
        }

        /** The tab becomes the row's filtered tab, then the listener hears the click. */
        @Override
        public void setOnClickListener(OnClickListener listener) {
            super.setOnClickListener(v -> {
                FilterSortView2 row = findRow();
                if (row != null) {
                    row.setFilteredTab(this);
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }

        private FilterSortView2 findRow() {
            for (android.view.ViewParent p = getParent(); p != null; p = p.getParent()) {
                if (p instanceof FilterSortView2) {
                    return (FilterSortView2) p;
                }
            }
            return null;
        }

        private static int dp(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
