/*
 * Shows two child pages, all photos and recent discovery, behind a pair of filter tabs, and keeps
 * the name of the visible page in mCurTopFragment. onCreate picks the first page from saved state
 * or from a "/recent-album/" URI argument. onViewInflated starts that page and wires the tabs.
 * Each start method creates the page through mFragmentCreator, hides the other page if it already
 * exists, and then records the new top page. Menu, keyboard shortcut and share-data calls are
 * routed to whichever page is on top, and only the all-photos page supplies options menu items.
 */
package com.miui.gallery.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.app.screenChange.IScreenChange;
import com.miui.gallery.ui.recentdiscovery.RecentDiscoveryFragment;
import com.miui.gallery.widget.tsd.DrawerState;
import com.miui.gallery.widget.tsd.INestedTwoStageDrawer;
import com.miui.gallery.widget.tsd.InestedScrollerStateListener;

import java.util.ArrayList;
import java.util.List;

import miuix.miuixbasewidget.widget.FilterSortView2;

public class AllPhotosContentFragment extends AlbumBaseFragment {
    public FilterSortView2 mFilterSortView;
    public FilterSortView2.TabView mAllPhotosSwitch;
    public FilterSortView2.TabView mRecentSwitch;
    public INestedTwoStageDrawer mDrawer;
    public ModernAlbumDetailFragment mAllPhotosFragment;
    public RecentDiscoveryFragment mRecentDiscoveryFragment;
    /**
     * Holds one of two strings that also serve as the child fragment tags, so it must stay
     * "AllPhotosFragment" or "RecentDiscoveryFragment".
     */
    public String mCurTopFragment = "AllPhotosFragment";

    /**
     * Children call this when their menu state changes. The end action menu is enabled only while
     * the all-photos page is on top, and the menu is then rebuilt.
     */
    public OnFragmentNotify mFragmentNotify = () -> {
        setEndActionMenuEnabled("AllPhotosFragment".equals(mCurTopFragment));
        invalidateOptionsMenu();
    };

    /**
     * Factory handed to startFragment. Any tag other than "AllPhotosFragment" produces a
     * RecentDiscoveryFragment, and both kinds get mFragmentNotify.
     */
    public FragmentCreator mFragmentCreator = fragmentTag -> {
        if ("AllPhotosFragment".equals(fragmentTag)) {
            ModernAlbumDetailFragment fragment = new ModernAlbumDetailFragment();
            fragment.setOnFragmentNotify(mFragmentNotify);
            return fragment;
        } else {
            RecentDiscoveryFragment fragment = new RecentDiscoveryFragment();
            fragment.setOnFragmentNotify(mFragmentNotify);
            return fragment;
        }
    };

    public interface OnFragmentNotify {
        void refreshMenu();
    }

    /**
     * The tab highlight and the click tracking run even when the tapped page is already on top;
     * only the page switch is skipped.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.all_photos_switch) {
                mFilterSortView.setFilteredTab(mAllPhotosSwitch);
                TrackController.trackClick("403.44.1.1.11213", "403.44.0.1.11210", "all");
                if (mCurTopFragment == "AllPhotosFragment") {
                    return;
                }
                startAllPhotosFragment();
                setEndActionMenuEnabled(true);
            } else if (v.getId() == R.id.recent_photos_switch) {
                mFilterSortView.setFilteredTab(mRecentSwitch);
                TrackController.trackClick("403.44.1.1.11213", "403.44.0.1.11210", "recent");
                if (mCurTopFragment == "RecentDiscoveryFragment") {
                    return;
                }
                startRecentDiscoveryFragment();
                setEndActionMenuEnabled(false);
            }
        }
    };

    @Override
    public int getLayoutSource() {
        return R.layout.all_photos_activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // && binds tighter than ||, so recent is chosen in either of two cases. The first is a
        // saved top page of recent with no URI argument. The second is a URI whose path is exactly
        // "/recent-album/". A URI argument therefore overrides saved state: a saved recent page
        // with a URI path "/x/" starts on all photos.
        if ((savedInstanceState != null && savedInstanceState.getString("current_top_fragment").equals("RecentDiscoveryFragment"))
                &&(bundle == null || bundle.getParcelable("uri_key") == null)
                || (bundle != null && bundle.getParcelable("uri_key") != null
                && ((Uri) bundle.getParcelable("uri_key"))
                .getPath().equals("/recent-album/"))){
            mCurTopFragment = "RecentDiscoveryFragment";
        }
        AutoTracking.trackNav("403.44.0.1.11534");

        // After a layout size change the tab bar margins are read again from resources, which
        // picks up values for the new size. The listener uses mFilterSortView, which is assigned
        // in onViewInflated.
        addScreenChangeListener((IScreenChange.OnScreenLayoutSizeChangeListener) configuration -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFilterSortView.getLayoutParams();
            int margin = getResources().getDimensionPixelOffset(R.dimen.filter_sort_view_margin_start_end);
            lp.setMarginStart(margin);
            lp.setMarginEnd(margin);
        });
    }


    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        setRootViewMargin();
        setActionBarTitle();

        mDrawer = (INestedTwoStageDrawer) mRootView.findViewById(R.id.drawer);
        mFilterSortView = (FilterSortView2) mRootView.findViewById(R.id.switch_container);
        mFilterSortView.setTabIndicatorVisibility(View.GONE);
        mAllPhotosSwitch = (FilterSortView2.TabView) mRootView.findViewById(R.id.all_photos_switch);
        mRecentSwitch = (FilterSortView2.TabView) mRootView.findViewById(R.id.recent_photos_switch);
        // The starting page and the highlighted tab both follow the choice made in onCreate.
        if (mCurTopFragment.equals("AllPhotosFragment")) {
            mFilterSortView.setFilteredTab(mAllPhotosSwitch);
            startAllPhotosFragment();
        } else {
            mFilterSortView.setFilteredTab(mRecentSwitch);
            startRecentDiscoveryFragment();
        }
        mAllPhotosSwitch.setOnClickListener(mOnClickListener);
        mRecentSwitch.setOnClickListener(mOnClickListener);

        mDrawer.addScrollerStateListener(new InestedScrollerStateListener() {
            @Override
            public void onOffsetUpdate() {

            }

            @Override
            public void onScrollerUpdate(DrawerState state, int currentModePosition, int modeSize) {

            }

            @Override
            public void onScrollerStateChanged(DrawerState state, int progress) {
                // Any drawer state other than CLOSE hides the scroller bar in whichever child
                // pages exist.
                if (state != DrawerState.CLOSE) {
                    if (mAllPhotosFragment != null) {
                        mAllPhotosFragment.hideScrollerBar();
                    }
                    if (mRecentDiscoveryFragment != null) {
                        mRecentDiscoveryFragment.hideScrollerBar();
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the top page.
        outState.putString("current_top_fragment", mCurTopFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Both tabs stop taking clicks so the top page cannot change while action mode is active;
        // onActionModeFinished turns them back on.
        mAllPhotosSwitch.setClickable(false);
        mRecentSwitch.setClickable(false);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mAllPhotosSwitch.setClickable(true);
        mRecentSwitch.setClickable(true);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Menu items come from the all-photos child only when it exists and is on top; otherwise
        // the base class builds the menu.
        if (mAllPhotosFragment == null || mCurTopFragment != "AllPhotosFragment") {
            return super.onCreateOptionsMenu(menu);
        } else {
            mAllPhotosFragment.onCreateOptionsMenuInner(menu, getMenuInflater());
            return true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mAllPhotosFragment != null && mCurTopFragment == "AllPhotosFragment") {
            mAllPhotosFragment.onPrepareOptionsMenuInner(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home handling is checked first, before any routing to a child.
        if (onOptionsItemSelectedHome(item)) {
            return true;
        }
        if (mAllPhotosFragment == null || mCurTopFragment != "AllPhotosFragment") {
            return super.onOptionsItemSelected(item);
        } else {
            return mAllPhotosFragment.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        TimeMonitor.cancelTimeMonitor("403.44.0.1.13763");
        super.onDestroy();
    }

    public final void startAllPhotosFragment() {
        // The all-photos page receives a fixed album id and, as its server id, the string form of
        // the negated value.
        Bundle bundle = new Bundle();
        bundle.putLong("album_id",
                2147483644L);
        bundle.putString("album_server_id",
                String.valueOf(-2147483644L));
        mAllPhotosFragment = (ModernAlbumDetailFragment) startFragment(mFragmentCreator,
                "AllPhotosFragment", false, true);
        mAllPhotosFragment.setArguments(bundle);
        mAllPhotosFragment.setActionBarGetter(() -> getActionBar());

        // The other page is looked up by its tag, which also refreshes its field and sets it to
        // null if that page was never created. Only when it exists is it hidden and this page
        // shown. commitAllowingStateLoss lets the commit go through even after state has been
        // saved.
        mRecentDiscoveryFragment = (RecentDiscoveryFragment) getChildFragmentManager().findFragmentByTag("RecentDiscoveryFragment");
        if (mRecentDiscoveryFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(mRecentDiscoveryFragment);
            ft.show(mAllPhotosFragment);
            ft.commitAllowingStateLoss();
        }

        // Set last, after both fragment fields reflect the new arrangement.
        mCurTopFragment = "AllPhotosFragment";
    }

    public final void startRecentDiscoveryFragment() {
        // A view event is tracked each time the recent page is started, including at first
        // display.
        AutoTracking.trackView("403.44.0.1.11210", AutoTracking.getRef(), "recent");
        mRecentDiscoveryFragment = (RecentDiscoveryFragment) startFragment(mFragmentCreator, "RecentDiscoveryFragment", false, true);
        mRecentDiscoveryFragment.setActionBarGetter(() -> getActionBar());

        // Same hide-and-show step as in startAllPhotosFragment, with the roles swapped.
        mAllPhotosFragment = (ModernAlbumDetailFragment) getChildFragmentManager().findFragmentByTag("AllPhotosFragment");
        if (mAllPhotosFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(mAllPhotosFragment);
            ft.show(mRecentDiscoveryFragment);
            ft.commitAllowingStateLoss();
        }

        mCurTopFragment = "RecentDiscoveryFragment";
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // Shortcuts go to the top page only; the recent page uses its own
        // onFragmentProvideKeyboardShortcuts entry point.
        if (mCurTopFragment == "AllPhotosFragment") {
            mAllPhotosFragment.onProvideKeyboardShortcuts(data, menu, deviceId);
        } else {
            mRecentDiscoveryFragment.onFragmentProvideKeyboardShortcuts(data, menu, deviceId);
        }
    }

    @Override
    public boolean onKeyShortcutEvent(KeyEvent event) {
        // Each page is tried only when it is on top, and the base class handles the event if that
        // page does not consume it.
        if (TextUtils.equals(mCurTopFragment, "AllPhotosFragment")) {
            if (mAllPhotosFragment.onKeyShortcut(event.getKeyCode(), event)) {
                return true;
            }
        }

        if (TextUtils.equals(mCurTopFragment, "RecentDiscoveryFragment")) {
            if (mRecentDiscoveryFragment.onKeyShortcut(event.getKeyCode(), event)) {
                return true;
            }
        }

        return super.onKeyShortcutEvent(event);
    }

    @Override
    public ArrayList<Uri> getOneHopShareData() {
        // Returns null when the top page's fragment has not been created.
        if (mCurTopFragment == "AllPhotosFragment" && mAllPhotosFragment != null) {
            return mAllPhotosFragment.getOneHopShareData();
        } else if (mCurTopFragment == "RecentDiscoveryFragment" && mRecentDiscoveryFragment != null) {
            return mRecentDiscoveryFragment.getOneHopShareData();
        }
        return null;
    }

    @Override
    public String getTAG() {
        return "AllPhotosContentFragment";
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }
}
