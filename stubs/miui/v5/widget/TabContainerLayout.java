/*
 * Shows each tab as an equally weighted text view in a horizontal row. When a new tab is selected,
 * the old tab's listener hears onTabUnselected before the new tab's listener hears onTabSelected.
 * Selecting the tab that is already selected calls only onTabReselected. Every listener call gets
 * a null fragment transaction. A tab's icon and custom view are stored, but neither is ever shown
 * in its view.
 */
package miui.v5.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old vendor SDK's tab strip (miui.v5.widget.TabContainerLayout): a row of action bar tabs, one
 * selected, whose listeners hear selection, reselection and unselection. Only the members that the gallery's tab
 * container (ui.PhoneTabContainerLayout, through ui.TabContainerInterface) uses.
 */
public class TabContainerLayout extends LinearLayout {
    private final List<TabImpl> mTabs = new ArrayList<>();
    private TabImpl mSelected;
    private boolean mInteractive = true;
    private int mTabBackgroundId;

    public TabContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    public ActionBar.Tab newTab(ActionBar.TabListener listener) {
        TabImpl tab = new TabImpl();
        tab.setTabListener(listener);
        return tab;
    }

    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        TabImpl impl = (TabImpl) tab;
        impl.mView = new TextView(getContext());
        impl.mView.setGravity(Gravity.CENTER);
        impl.mView.setText(impl.mText);
        if (mTabBackgroundId != 0) {
            impl.mView.setBackgroundResource(mTabBackgroundId);
        }
        impl.mView.setOnClickListener(v -> {
            if (mInteractive) {
                select(impl);
            }
        });
        addView(impl.mView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mTabs.add(impl);
        updateTabPosition();
        // The first tab added becomes the selected one even when setSelected is false.
        if (setSelected || mSelected == null) {
            select(impl);
        }
    }

    public void selectTabAt(int position) {
        if (position >= 0 && position < mTabs.size()) {
            select(mTabs.get(position));
        }
    }

    public void setInteractive(boolean interactive) {
        mInteractive = interactive;
    }

    /** False when there was no tab to remove. */
    public boolean removeAllTabs() {
        boolean hadTabs = !mTabs.isEmpty();
        mTabs.clear();
        mSelected = null;
        removeAllViews();
        return hadTabs;
    }

    public void setTabLayoutBackground(Drawable background) {
        setBackground(background);
    }

    public void setTabBackground(int backgroundId) {
        mTabBackgroundId = backgroundId;
        for (TabImpl tab : mTabs) {
            tab.mView.setBackgroundResource(backgroundId);
        }
    }

    public void updateTabPosition() {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).mPosition = i;
        }
    }

    /** The height of the strip's background: its drawable's own height, else the strip's height. */
    public int getBackgroundHeight() {
        Drawable background = getBackground();
        return background != null && background.getIntrinsicHeight() > 0 ? background.getIntrinsicHeight() : getHeight();
    }

    private void select(TabImpl tab) {
        if (tab == mSelected) {
            if (tab.mListener != null) {
                tab.mListener.onTabReselected(tab, null);
            }
            return;
        }
        TabImpl old = mSelected;
        mSelected = tab;
        for (TabImpl each : mTabs) {
            each.mView.setSelected(each == tab);
        }
        if (old != null && old.mListener != null) {
            old.mListener.onTabUnselected(old, null);
        }
        if (tab.mListener != null) {
            tab.mListener.onTabSelected(tab, null);
        }
    }

    private class TabImpl extends ActionBar.Tab {
        private ActionBar.TabListener mListener;
        private TextView mView;
        private int mPosition = INVALID_POSITION;
        private CharSequence mText;
        private Drawable mIcon;
        private View mCustomView;
        private Object mTag;
        private CharSequence mContentDescription;

        @Override
        public int getPosition() {
            return mPosition;
        }

        @Override
        public Drawable getIcon() {
            return mIcon;
        }

        @Override
        public CharSequence getText() {
            return mText;
        }

        @Override
        public ActionBar.Tab setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        @Override
        public ActionBar.Tab setIcon(int resId) {
            return setIcon(getContext().getDrawable(resId));
        }

        @Override
        public ActionBar.Tab setText(CharSequence text) {
            mText = text;
            if (mView != null) {
                mView.setText(text);
            }
            return this;
        }

        @Override
        public ActionBar.Tab setText(int resId) {
            return setText(getContext().getText(resId));
        }

        @Override
        public ActionBar.Tab setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        @Override
        public ActionBar.Tab setCustomView(int layoutResId) {
            return setCustomView(View.inflate(getContext(), layoutResId, null));
        }

        @Override
        public View getCustomView() {
            return mCustomView;
        }

        @Override
        public ActionBar.Tab setTag(Object obj) {
            mTag = obj;
            return this;
        }

        @Override
        public Object getTag() {
            return mTag;
        }

        @Override
        public ActionBar.Tab setTabListener(ActionBar.TabListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void select() {
            TabContainerLayout.this.select(this);
        }

        @Override
        public ActionBar.Tab setContentDescription(int resId) {
            return setContentDescription(getContext().getText(resId));
        }

        @Override
        public ActionBar.Tab setContentDescription(CharSequence contentDesc) {
            mContentDescription = contentDesc;
            return this;
        }

        @Override
        public CharSequence getContentDescription() {
            return mContentDescription;
        }
    }
}
