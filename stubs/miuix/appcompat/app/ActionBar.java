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

    public void setDisplayShowTitleEnabled(boolean enabled) {
        mDelegate.setDisplayShowTitleEnabled(enabled);
    }

    public void setDisplayOptions(int options, int mask) {
        mDelegate.setDisplayOptions(options, mask);
    }

    /**
     * Shows the custom view; a bar that has none yet gets the vendor bar's own, the edit-mode title (a title
     * between a cancel and a done button: android.R.id.title, button1, button2).
     */
    public void setDisplayShowCustomEnabled(boolean enabled) {
        if (enabled && mDelegate.getCustomView() == null) {
            mDelegate.setCustomView(com.miui.gallery.R.layout.miuix_appcompat_edit_mode_title);
        }
        mDelegate.setDisplayShowCustomEnabled(enabled);
    }

    public void setCustomView(View view) {
        mDelegate.setCustomView(view);
    }

    public void setCustomView(int resId) {
        mDelegate.setCustomView(resId);
    }

    public View getCustomView() {
        return mDelegate.getCustomView();
    }

    public void show() {
        mDelegate.show();
    }

    public void hide() {
        mHiddenByActivity |= mHostFragment == null;
        mDelegate.hide();
    }

    /**
     * The vendor bar animates when asked; the plain bar shows and hides at once.
     */
    public void show(boolean animate) {
        mDelegate.show();
    }

    public void hide(boolean animate) {
        hide();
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
            View spacer = new View(mContext);
            bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        }
        if (mEndView != null) {
            detach(mEndView);
            bar.addView(mEndView);
        }
        // End views alone stand at the bar's end, leaving the title its room.
        mDelegate.setCustomView(bar, new androidx.appcompat.app.ActionBar.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                (mStartView != null ? android.view.Gravity.START : android.view.Gravity.END)
                        | android.view.Gravity.CENTER_VERTICAL));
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

    /** The scrolling view whose scroll the action bar follows (the SDK collapses its title with it). */
    public void registerCoordinatedScrollView(View view) {
        mCoordinatedScrollView = view;
    }

    public void unregisterCoordinatedScrollView(View view) {
        if (mCoordinatedScrollView == view) {
            mCoordinatedScrollView = null;
        }
    }

    private View mCoordinatedScrollView;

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

    // The fragment pager mode: the bar's tabs are pages of a ViewPager laid over the content of the page whose bar it
    // is (a vendor fragment's own bar lays it over the fragment's view, an activity's over the activity's content),
    // each page a fragment added to the activity under the tab's tag.
    private androidx.fragment.app.FragmentActivity mPagerActivity;
    /** The vendor fragment that asked for the bar last: the bar stands for that fragment's own bar. */
    private java.lang.ref.WeakReference<Fragment> mHostFragment;
    /** Hidden before any vendor fragment asked for it: the activity's own bar, which a fragment's bar replaces. */
    private boolean mHiddenByActivity;

    /**
     * Where the activity hid its bar, the first vendor fragment that asks for one gets its own, as the vendor's
     * fragments have: shown, with the fragment's options menu.
     */
    void setHostFragment(Fragment fragment) {
        mHostFragment = new java.lang.ref.WeakReference<>(fragment);
        if (mHiddenByActivity) {
            mHiddenByActivity = false;
            fragment.setHasOptionsMenu(true);
            mDelegate.show();
        }
    }
    private androidx.viewpager.widget.ViewPager mViewPager;
    private FragmentTabAdapter mTabAdapter;
    private final java.util.List<FragmentViewPagerChangeListener> mPagerListeners = new java.util.ArrayList<>();

    /** A tab of the bar: the text it shows. */
    public static class Tab {
        private CharSequence mText;
        private final Context mContext;

        Tab(Context context) {
            mContext = context;
        }

        public Tab setText(int resId) {
            mText = mContext.getText(resId);
            return this;
        }

        public Tab setText(CharSequence text) {
            mText = text;
            return this;
        }

        public CharSequence getText() {
            return mText;
        }
    }

    /** Hears the fragment pager's page changes. */
    public interface FragmentViewPagerChangeListener {
        void onPageScrolled(int position, float positionOffset, boolean isScrolling, boolean isDragging);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public Tab newTab() {
        return new Tab(mContext);
    }

    /** Shows the bar's tabs as the pages of a pager laid over the content of the page whose bar it is. */
    public void setFragmentViewPagerMode(androidx.fragment.app.FragmentActivity activity) {
        if (mViewPager != null && mPagerActivity == activity) {
            return;
        }
        mPagerActivity = activity;
        mTabsMode = true;
        mViewPager = new androidx.viewpager.widget.ViewPager(activity);
        mViewPager.setId(generated.resources.R.id.view_pager);
        mTabAdapter = new FragmentTabAdapter(activity.getSupportFragmentManager());
        mViewPager.setAdapter(mTabAdapter);
        mViewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            private int mState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (FragmentViewPagerChangeListener l : new java.util.ArrayList<>(mPagerListeners)) {
                    l.onPageScrolled(position, positionOffset, mState != 0, mState == 1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (FragmentViewPagerChangeListener l : new java.util.ArrayList<>(mPagerListeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mState = state;
                for (FragmentViewPagerChangeListener l : new java.util.ArrayList<>(mPagerListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
        Fragment host = mHostFragment != null ? mHostFragment.get() : null;
        android.view.ViewGroup content = host != null && host.getActivity() == activity
                && host.getInflatedView() instanceof android.view.ViewGroup
                ? (android.view.ViewGroup) host.getInflatedView() : activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(mViewPager, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public int addFragmentTab(String tag, Tab tab, Class<? extends androidx.fragment.app.Fragment> clazz,
            android.os.Bundle args, boolean hasActionMenu) {
        mTabAdapter.mTabs.add(new TabInfo(tag, tab, clazz, args));
        mTabAdapter.notifyDataSetChanged();
        return mTabAdapter.mTabs.size() - 1;
    }

    /** Puts a new fragment in the page at index, in place of the one there. */
    public void replaceFragmentTab(String tag, int index, Class<? extends androidx.fragment.app.Fragment> clazz,
            android.os.Bundle args, boolean hasActionMenu) {
        TabInfo old = mTabAdapter.mTabs.get(index);
        mTabAdapter.removeFragment(old);
        mTabAdapter.mTabs.set(index, new TabInfo(tag, old.mTab, clazz, args));
        mTabAdapter.notifyDataSetChanged();
    }

    public void removeAllFragmentTab() {
        if (mTabAdapter == null) {
            return;
        }
        for (TabInfo info : mTabAdapter.mTabs) {
            mTabAdapter.removeFragment(info);
        }
        mTabAdapter.mTabs.clear();
        mTabAdapter.notifyDataSetChanged();
    }

    public void addOnFragmentViewPagerChangeListener(FragmentViewPagerChangeListener listener) {
        if (listener != null && !mPagerListeners.contains(listener)) {
            mPagerListeners.add(listener);
        }
    }

    public void removeOnFragmentViewPagerChangeListener(FragmentViewPagerChangeListener listener) {
        mPagerListeners.remove(listener);
    }

    private static final class TabInfo {
        final String mTag;
        final Tab mTab;
        final Class<? extends androidx.fragment.app.Fragment> mClass;
        final android.os.Bundle mArgs;
        androidx.fragment.app.Fragment mFragment;

        TabInfo(String tag, Tab tab, Class<? extends androidx.fragment.app.Fragment> clazz, android.os.Bundle args) {
            mTag = tag;
            mTab = tab;
            mClass = clazz;
            mArgs = args;
        }
    }

    private static final class FragmentTabAdapter extends androidx.viewpager.widget.PagerAdapter {
        final java.util.List<TabInfo> mTabs = new java.util.ArrayList<>();
        private final androidx.fragment.app.FragmentManager mFragmentManager;
        private androidx.fragment.app.FragmentTransaction mTransaction;

        FragmentTabAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).mTab.getText();
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            TabInfo info = mTabs.get(position);
            if (info.mFragment == null) {
                info.mFragment = mFragmentManager.getFragmentFactory().instantiate(
                        container.getContext().getClassLoader(), info.mClass.getName());
                info.mFragment.setArguments(info.mArgs);
                transaction().add(container.getId(), info.mFragment, info.mTag);
            }
            return info;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            // Pages keep their fragments while their tab stays.
        }

        @Override
        public int getItemPosition(Object object) {
            int index = mTabs.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            androidx.fragment.app.Fragment fragment = ((TabInfo) object).mFragment;
            return fragment != null && fragment.getView() == view;
        }

        @Override
        public void finishUpdate(android.view.ViewGroup container) {
            if (mTransaction != null) {
                mTransaction.commitNowAllowingStateLoss();
                mTransaction = null;
            }
        }

        void removeFragment(TabInfo info) {
            if (info.mFragment != null) {
                mFragmentManager.beginTransaction().remove(info.mFragment).commitNowAllowingStateLoss();
                info.mFragment = null;
            }
        }

        private androidx.fragment.app.FragmentTransaction transaction() {
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            return mTransaction;
        }
    }
}
