package miuix.appcompat.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI SDK's action bar: it does its work through the AndroidX action bar that the
 * activity has, and shows the start and end views in a custom view around the title.
 */
public class ActionBar {
    public static final int STATE_EXPAND = 1;
    public static final int STATE_COLLAPSE = 0;

    private final androidx.appcompat.app.ActionBar mDelegate;
    private final Context mContext;
    private View mStartView;
    private View mEndView;
    private int mExpandState = STATE_COLLAPSE;
    private boolean mResizable = true;
    private boolean mTitleClickable = true;
    private miuix.appcompat.internal.app.widget.ActionBarView mActionBarView;
    private final Title mExpandTitle = new Title();
    private final Title mCollapseTitle = new Title();

    /**
     * The expanded or collapsed title's text settings; the AndroidX bar draws one title, so these are kept.
     */
    public static class Title {
        private boolean mColorTransitEnable;
        private int mTitleStyle;
        private android.view.ViewGroup mTitleParent;

        /**
         * The parent of the vendor title view ({@code R.id.action_bar_title}); the AndroidX bar draws its title
         * itself, so this parent is empty and a lookup in it finds nothing.
         */
        public android.view.ViewGroup getTitleParent() {
            return mTitleParent;
        }

        public void setTextColorTransitEnable(boolean enable, int fromState) {
            mColorTransitEnable = enable;
        }

        public void setTitleStyle(int styleRes) {
            mTitleStyle = styleRes;
        }
    }

    private boolean mTabsMode;

    private final java.util.List<ActionBarTransitionListener> mTransitionListeners = new java.util.ArrayList<>();

    public ActionBar(Context context, androidx.appcompat.app.ActionBar delegate) {
        mContext = context;
        mDelegate = delegate;
        mExpandTitle.mTitleParent = new android.widget.FrameLayout(context);
        mCollapseTitle.mTitleParent = new android.widget.FrameLayout(context);
    }

    /** Hears the bar's expand state changes. */
    public void addActionBarTransitionListener(ActionBarTransitionListener listener) {
        if (listener != null && !mTransitionListeners.contains(listener)) {
            mTransitionListeners.add(listener);
        }
    }

    public void removeActionBarTransitionListener(ActionBarTransitionListener listener) {
        mTransitionListeners.remove(listener);
    }

    private void notifyExpandState(int state) {
        for (ActionBarTransitionListener listener : new java.util.ArrayList<>(mTransitionListeners)) {
            listener.onExpandStateChanged(state);
        }
    }

    androidx.appcompat.app.ActionBar getDelegate() {
        return mDelegate;
    }

    public void setTitle(CharSequence title) {
        mDelegate.setTitle(title);
    }

    public void setTitle(int resId) {
        mDelegate.setTitle(resId);
    }

    public CharSequence getTitle() {
        return mDelegate.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        mDelegate.setSubtitle(subtitle);
    }

    public CharSequence getSubtitle() {
        return mDelegate.getSubtitle();
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mDelegate.setBackgroundDrawable(drawable);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mDelegate.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        mDelegate.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        mDelegate.setDisplayShowCustomEnabled(enabled);
    }

    public void setCustomView(View view) {
        mDelegate.setCustomView(view);
    }

    public View getCustomView() {
        return mDelegate.getCustomView();
    }

    public void show() {
        mDelegate.show();
    }

    public void hide() {
        mDelegate.hide();
    }

    /**
     * The vendor bar animates when asked; the plain bar shows and hides at once.
     */
    public void show(boolean animate) {
        mDelegate.show();
    }

    public void hide(boolean animate) {
        mDelegate.hide();
    }

    public boolean isShowing() {
        return mDelegate.isShowing();
    }

    public int getHeight() {
        return mDelegate.getHeight();
    }

    public void setStartView(View view) {
        mStartView = view;
        layoutSideViews();
    }

    public View getStartView() {
        return mStartView;
    }

    public void setEndView(View view) {
        mEndView = view;
        layoutSideViews();
    }

    public View getEndView() {
        return mEndView;
    }

    private void layoutSideViews() {
        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        if (mStartView != null) {
            detach(mStartView);
            bar.addView(mStartView);
        }
        View spacer = new View(mContext);
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        if (mEndView != null) {
            detach(mEndView);
            bar.addView(mEndView);
        }
        mDelegate.setCustomView(bar);
        mDelegate.setDisplayShowCustomEnabled(true);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setExpandState(int state) {
        if (mExpandState != state) {
            mExpandState = state;
            notifyExpandState(state);
        }
    }

    public int getExpandState() {
        return mExpandState;
    }

    public void setResizable(boolean resizable) {
        mResizable = resizable;
    }

    public boolean isResizable() {
        return mResizable;
    }

    public void setExpandState(int state, boolean animate, boolean force) {
        if (mExpandState != state || force) {
            mExpandState = state;
            notifyExpandState(state);
        }
    }

    /** The view of the bar: here it switches the AndroidX bar's title. */
    public View getActionBarView() {
        if (mActionBarView == null) {
            mActionBarView = new miuix.appcompat.internal.app.widget.ActionBarView(mContext, mDelegate);
        }
        return mActionBarView;
    }

    public Title getExpandTitle() {
        return mExpandTitle;
    }

    public Title getCollapseTitle() {
        return mCollapseTitle;
    }

    public void setTitleClickable(boolean clickable) {
        mTitleClickable = clickable;
    }

    /** The bar holds no tabs of its own (the pager's pages are its tabs). */
    public int getTabCount() {
        return 0;
    }

    /** Whether the bar shows tabs in place of its title; it holds none here (see {@link #getTabCount()}). */
    public void setTabsMode(boolean tabsMode) {
        mTabsMode = tabsMode;
    }

    public boolean isTabsMode() {
        return mTabsMode;
    }

    /**
     * The strategy that chooses the bar's config for its window; the config is applied at once (the window's
     * size is the context's screen size in dp).
     */
    public void setActionBarStrategy(miuix.appcompat.app.strategy.CommonActionBarStrategy strategy) {
        android.content.res.Configuration configuration = mContext.getResources().getConfiguration();
        miuix.appcompat.app.strategy.ActionBarConfig config = strategy.config(this,
                new miuix.appcompat.app.strategy.ActionBarSpec(configuration.screenWidthDp, configuration.screenHeightDp));
        setResizable(config.resizable);
        setExpandState(config.expandState);
    }
}
