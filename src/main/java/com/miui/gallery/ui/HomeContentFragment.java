/*
 * Hosts the gallery home pager inside a miuix Navigator. A ViewPager2 fed by HomeContentAdapter
 * holds the photo home page at index 0 and, after startup, a FeaturedFragment at index 1. The
 * inner HomeTabActionBarHelper builds the action bar's end views (search, sort, more), the
 * floating title text and the blur mask, and it owns the pager callback that spreads each page
 * change to the navigator, title, switch card and tracking. onViewInflated wires the pager, the
 * helper and the SwitchManager that adds the bottom two-tab switch card. Storage permission
 * decides whether real pages or StorageGuideFragment placeholders fill the pager. onStartup then
 * posts setupOtherFragments, which replaces the index 1 stub once the pager is idle and restores
 * the requested start page. mCurrentPagePosition is the shared record of the selected page, and it
 * is saved under "current_page".
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.tracing.Trace;
import androidx.viewpager2.widget.OriginalViewPager2;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.miui.gallery.R;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.activity.HomePageImmersionMenuHelper;
import com.miui.gallery.adapter.CustomFragmentNavInfo;
import com.miui.gallery.adapter.HomeContentAdapter;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.app.screenChange.IScreenChange;
import com.miui.gallery.app.screenChange.ScreenSize;
import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.listener.OnVisibilityChangeListener;
import com.miui.gallery.permission.core.Permission;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSyncHelper;
import com.miui.gallery.reddot.DisplayStatusManager;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.search.SearchActivity;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.ui.actionBar.AnimDrawableWrapper;
import com.miui.gallery.ui.actionBar.TabActionBarHelper;
import com.miui.gallery.ui.album.main.AlbumTabFragment;
import com.miui.gallery.ui.featured.FeaturedFragment;
import com.miui.gallery.ui.featured.data.FeaturedDataStore;
import com.miui.gallery.util.AccessibilityUtils;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.OnAppFocusedListener;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.TranslateNavigatorStateManager;
import com.miui.gallery.util.assistant.CommonUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.FloatingTextView;
import com.miui.gallery.widget.SwitchView;
import com.miui.gallery.widget.TodayOfYearCard;
import com.miui.gallery.widget.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;
import miuix.appcompat.internal.app.widget.ActionBarImpl;
import miuix.appcompat.internal.app.widget.ActionBarView;
import miuix.appcompat.widget.HyperPopupMenu;
import miuix.appcompat.widget.HyperPopupWindow;
import miuix.bottomsheet.BottomSheetModal;
import miuix.cardview.HyperCardView;
import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;
import miuix.core.util.MiuiBlurUtils;
import miuix.core.util.MiuixUIUtils;
import miuix.core.util.RomUtils;
import miuix.navigator.Navigator;
import miuix.navigator.NavigatorFragmentListener;
import miuix.navigator.navigatorinfo.UpdateFragmentNavInfo;
import miuix.popupwidget.widget.GuidePopupWindow;
import miuix.theme.token.BloomStrokeToken;
import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;
import miuix.viewpager2.widget.ViewPager2;

public class HomeContentFragment extends AbstractHomeContentFragment implements NavigatorFragmentListener {
    /**
     * Light material token for the switch card. The static block builds it once, together with
     * darkToken. Both share the same blur arguments and differ only in name, colour blend and
     * stroke.
     */
    public static MaterialToken lightToken;
    public static MaterialToken darkToken;

    /**
     * Pairs lightToken and darkToken so that enableHyperMaterial can pick darkConfig or
     * defaultConfig from the current night mode.
     */
    public static MaterialDayNightConfig dayNightConfig;
    /**
     * Index of the selected pager page. It is written at the end of
     * ViewPagerChangeListener.onPageSelected and when onViewInflated forces a start page. It
     * decides which child receives keyboard shortcuts, app focus, the more-menu click and the
     * search "from" value, and onSaveInstanceState stores it.
     */
    public int mCurrentPagePosition = 0;
    /**
     * Last known storage access result. onResume and onPermissionsChecked only do work while it is
     * false, so the guide-to-real-pages switch happens on the false-to-true change only.
     */
    public boolean mHasStoragePermission;
    /**
     * Set by onStartup and cleared by the first setupOtherFragments call that finds an idle pager.
     * This makes the FeaturedFragment swap and the start-page restore run once per startup.
     */
    public boolean mIsInStartup = false;
    /**
     * Mirrors the pager's latest scroll state from onPageScrollStateChanged. setupOtherFragments
     * waits for SCROLL_STATE_IDLE, and onConfigurationChanged checks it for SCROLL_STATE_SETTLING.
     */
    public int mFragmentPagerScrollState = ViewPager2.SCROLL_STATE_IDLE;
    public ViewPager2 mViewPager;
    public HomeContentAdapter mContentAdapter;
    public HomeTabActionBarHelper mActionBarHelper;
    public FrameLayout mRootView;
    /**
     * Wall-clock time taken just before checkPermission, so onPermissionsChecked can log how many
     * milliseconds the check took.
     */
    public long mRequestPermissionTime;
    public HyperCardView mCardView;
    public SwitchView mSwitchView;
    /**
     * Created by SwitchManager.addSwitchView. It stays null until a SwitchManager creation
     * callback has run, which is why other code checks it before use.
     */
    public SwitchViewWrapper mSwitchViewWrapper;

    // listener
    public OriginalViewPager2.OnPageChangeCallback mStoragePermissionCallback;
    /**
     * Main pager callback, created lazily by getPagerChangeListener. onDestroyView sets it to null
     * so the next view gets a fresh instance.
     */
    public HomeTabActionBarHelper.ViewPagerChangeListener mPageChangeCallback;

    // popupWindow
    public GuidePopupWindow mSwitchMenuGuide;
    /**
     * Page index from the launch intent's extra_start_page. Any value of 1 or more shows page 1 at
     * once. After setup, setupOtherFragments moves to this index if it is below the action bar's
     * tab count.
     */
    public int mStartUpPage;
    /**
     * Snapshot of orientation, screenLayout and smallestScreenWidthDp, taken in onViewInflated.
     * onConfigurationChanged compares it with each new Configuration and updates it.
     */
    public ConfigurationWrapper mConfiguration;
    /**
     * Set when the saved state held page 3. setupOtherFragments clears it once it has restored the
     * page.
     */
    public boolean mIsEnterByAssistantChange;
    /**
     * Set when the launch intent data is the recommend-tab URI. postSetupOtherFragments then posts
     * with no delay instead of 100 ms, and setupOtherFragments clears the flag after restoring the
     * page.
     */
    public boolean mIsEnterByShortcut;

    /**
     * Cached CommonUtil.isAssistantPageImmerse result. onConfigurationChanged refreshes it only on
     * devices that are neither tablets nor foldables.
     */
    public boolean mIsAssistantImmer = true;
    /**
     * Final Rect that always holds the latest content insets. getContentInset returns this same
     * object, so callers see later changes. Its bottom value positions the switch card.
     */
    public final Rect mInsetRect = new Rect();
    /**
     * True until configSwitchViewGuide has shown the sort guide popup in this fragment.
     * refreshSwitchViewGuide callers only schedule the guide while it is true.
     */
    public boolean isFirstInflate = true;
    /**
     * Sort popup, rebuilt on each click of the sort view, so it always starts from the saved check
     * maps.
     */
    public HyperPopupMenu mPopupMenu;
    /**
     * Checked state of the sort popup's first level, keyed 0 and 1. initSortViewModeData fills it
     * from the home page view-way preference.
     */
    public final Map<Integer, Boolean> mSortPopoMenuSaveMap = new HashMap<>();
    /**
     * Checked state of the sort popup's second level, keyed by the view_mode and view_sift menu
     * ids. Each key holds a two-element array, one entry per choice.
     */
    public final Map<Integer, Boolean[]> mSortPopoMenuSaveSecondMap = new HashMap<>();
    /**
     * Created in inflateCommonView. It drives the more menu and the red dot, and onDestroyView
     * releases it.
     */
    public HomePageImmersionMenuHelper mImmersionMenuHelper;
    public View mImmersionMenuAnchorView;
    /**
     * Removed from the navigator in onDestroyView.
     */
    public Navigator.NavigatorStateListener mStateListener;
    /**
     * Rebuilt by initNavigatorStateManager and unregistered from the activity in onDestroyView.
     * onConfigurationChanged forwards the new configuration to it.
     */
    public TranslateNavigatorStateManager navigatorStateManager;

    static {
        // Argument values are passed to the miuix token builder as they stand. Changing them
        // changes the switch card's material in light mode only.
        lightToken = new MaterialToken.Builder(30, "frosted-pured-regular", "light")
                .setColorBlend(ColorBlendToken.Pured_Regular_Light)
                .setBlur(1, 1, 0, 40)
                .setBloomStroke(BloomStrokeToken.Glass_Stroke_Small_Light)
                .build();

        darkToken = new MaterialToken.Builder(30, "frosted-pured-extra-thick", "dark")
                .setColorBlend(ColorBlendToken.Pured_Extra_Thick_Dark)
                .setBlur(1, 1, 0, 40)
                .setBloomStroke(BloomStrokeToken.Glass_Stroke_Small_Dark)
                .build();

        // Built once per process. enableHyperMaterial returns early if this is null.
        dayNightConfig = MaterialDayNightConfig.create(new MaterialDayNightToken(lightToken, darkToken));
    }

    /**
     * Main-looper handler shared with HomePageImmersionMenuHelper. onDestroyView drops every
     * pending message and callback on it, so no menu work runs after the view is gone.
     */
    public Handler mHomeContentPopWindowHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigator content theme is set after super.onCreate, before the view is inflated.
        setThemeRes(R.style.GalleryTheme_NavigatorContentTheme);
    }

    public static String getClassName() {
        return HomeContentFragment.class.getName();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a FrameLayout for this cast to succeed. mRootView later receives
        // the mask view and the switch card as extra children.
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_home_navigator_content, container, false);
        return mRootView;
    }

    @Override
    public void onNavigationMenuSelected(MenuItem item) {
        // Each of the three menu ids opens its own page. Any other id only reaches the interface's
        // default handler, which is called in every case.
        int itemId = item.getItemId();
        if (itemId == R.id.action_cleaner) {
            ActionURIHandler.handleUri(getActivity(), GalleryContract.Common.URI_CLEANER_PAGE);
        } else if (itemId == R.id.action_recently_deleted) {
            IntentUtil.gotoTrashBin(getContext(), "HomeContentFragment", null);
        } else if (itemId == R.id.action_setting) {
            IntentUtil.enterGallerySetting(getActivity());
        }
        NavigatorFragmentListener.super.onNavigationMenuSelected(item);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        // The adapter receives this fragment, so its pages are child fragments here.
        mViewPager = view.findViewById(R.id.view_pager);
        mContentAdapter = new HomeContentAdapter(this);
        mViewPager.setAdapter(mContentAdapter);
        // An offscreen limit of 1 keeps each neighbour of the current page created, for example
        // page 1 while page 0 is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setSpringEnabled(false);
        // The bottom tab view is hidden because the switch card takes its place. Swiping is
        // allowed only in Navigator.Mode.C.
        final Navigator navigator = Navigator.get(this);
        if (navigator != null) {
            if (navigator.getBottomTabView() != null) {
                navigator.getBottomTabView().hide(false, false);
            }
            setPagerDraggable(navigator.getNavigationMode() == Navigator.Mode.C);
            // In NC mode, accessibility traversal is ordered so that the action bar is read before
            // the pager.
            if (navigator.getNavigationMode() == Navigator.Mode.NC) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    View actionbarView = actionBar.getActionBarView();
                    if (actionbarView != null) {
                        mViewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        actionbarView.setAccessibilityTraversalBefore(mViewPager.getId());
                        mViewPager.setAccessibilityTraversalAfter(actionbarView.getId());
                    }
                }
            }
        }

        // Called here and not only in onCreate, so that each new view gets a state manager bound
        // to its own pager.
        initNavigatorStateManager(mViewPager);

        // With permission, the home page and the index 1 stub are added now. Without it, no pages
        // are added here; checkPermission leads to onPermissionsChecked, which adds guide pages or
        // real pages.
        mHasStoragePermission = PermissionUtils.canAccessStorage(getActivity(), true);
        mActionBarHelper = new HomeTabActionBarHelper(this, mContentAdapter);
        mActionBarHelper.setDefaultStyleActionBar();
        if (mHasStoragePermission) {
            mActionBarHelper.setupHomePageFragment("onCreate");
        }

        // The SwitchManager callbacks create the bottom switch card and mSwitchViewWrapper.
        addScreenChangeListener(new SwitchManager());

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        // Any extra_start_page of 1 or more shows page 1 first. The extra is removed so a
        // recreated fragment does not apply it again. For example, extra 3 shows page 1 now, and
        // setupOtherFragments later moves to page 3 if the tab count exceeds 3.
        if (intent != null && intent.hasExtra("extra_start_page")) {
            mStartUpPage = intent.getIntExtra("extra_start_page", 0);
            if (mStartUpPage >= 1) {
                setCurrentItem(1, false);
                mCurrentPagePosition = 1;
                intent.removeExtra("extra_start_page");
            }
        }
        // Entering through the recommend-tab URI jumps straight to page 3. The intent data is
        // cleared so the jump is not repeated, and mIsEnterByShortcut removes the delay from the
        // later setup post.
        if (intent != null && intent.getData() != null && intent.getData().equals(GalleryContract.Common.URI_RECOMMEND_TAB)) {
            mIsEnterByShortcut = true;
            setCurrentItem(3, false);
            mCurrentPagePosition = 3;
            intent.setData(null);
        }

        // Of the saved positions, only 3 is reapplied here. Any other saved page starts from the
        // pager's default item.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_page") && 3 == savedInstanceState.getInt("current_page")) {
            mIsEnterByAssistantChange = true;
            setCurrentItem(3, false);
            mCurrentPagePosition = 3;
        }

        // The timestamp must be taken before checkPermission so that the logged duration covers
        // the whole check.
        mRequestPermissionTime = System.currentTimeMillis();
        checkPermission();
        mIsAssistantImmer = CommonUtil.isAssistantPageImmerse(getActivity());
        // Records the starting configuration that onConfigurationChanged diffs against.
        mConfiguration = new ConfigurationWrapper();
        mConfiguration.setOrientation(getResources().getConfiguration().orientation);
        mConfiguration.setScreenLayout(getResources().getConfiguration().screenLayout);
        mConfiguration.setSmallestScreenWidthDp(getResources().getConfiguration().smallestScreenWidthDp);
        // The title is always set for page 0 here, whatever start page was chosen above.
        refreshActionBarTitle(0, false);
        DefaultLogger.i(TAG, "init Home Page is all Photos " + GalleryPreferences.HomePage.isHomePageShowAllPhotos());
        if (GalleryPreferences.HomePage.getHomePageViewWay() == 0) {
            DefaultLogger.i(TAG, "init Home Page is shooting  false");
        } else {
            DefaultLogger.i(TAG, "init Home Page is shooting  true");
        }
        // Fills the sort popup check maps before the sort view can first be clicked.
        initSortViewModeData();
    }

    /**
     * Rebuilds both check maps from the stored preferences. It runs at inflation and after every
     * sort menu click, so the popup's check marks follow the saved values. For example, view way 1
     * gives {0:true, 1:false}, and any other value gives {0:false, 1:true}. Sort type 0 gives
     * view_mode [true, false]; show-all-photos gives view_sift [true, false].
     */
    public void initSortViewModeData() {
        if (GalleryPreferences.HomePage.getHomePageViewWay() == 1) {
            mSortPopoMenuSaveMap.put(0, true);
            mSortPopoMenuSaveMap.put(1, false);
        } else {
            mSortPopoMenuSaveMap.put(0, false);
            mSortPopoMenuSaveMap.put(1, true);
        }

        if (GalleryPreferences.HomePage.getHomePageSortType() == 0) {
            mSortPopoMenuSaveSecondMap.put(R.id.view_mode, new Boolean[]{true, false});
        } else {
            mSortPopoMenuSaveSecondMap.put(R.id.view_mode, new Boolean[]{false, true});
        }

        if (GalleryPreferences.HomePage.isHomePageShowAllPhotos()) {
            mSortPopoMenuSaveSecondMap.put(R.id.view_sift, new Boolean[]{true, false});
        } else {
            mSortPopoMenuSaveSecondMap.put(R.id.view_sift, new Boolean[]{false, true});
        }
    }

    public void showPinnedIntroduction(BottomSheetModal.OnDismissListener onDismissListener) {
        // The introduction's action callback moves the pager to page 1. Its return value of null
        // satisfies the callback's signature.
        IntentUtil.showPinnedIntroduction(requireActivity(), () -> {
            mViewPager.setCurrentItem(1);
            return null;
        }, onDismissListener);
    }

    private static final String TAG = "HomeContentFragment";

    public SwitchViewWrapper getSwitchViewWrapper() {
        return mSwitchViewWrapper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles permission granted while the fragment was paused, for example from system
        // settings. The guide pages are replaced by the home page and the stub.
        if (!mHasStoragePermission && PermissionUtils.canAccessStorage(getActivity(), true)) {
            mHasStoragePermission = true;
            mActionBarHelper.replaceGuideFragments();
            DefaultLogger.d(TAG, "[Permission] after permission granted, replace fragment");
        }

        // Lifts any layout suppression left on the pager, so page layout resumes when the fragment
        // returns.
        if (mViewPager.isLayoutSuppressed()) {
            mViewPager.suppressLayout(false);
        }

        // On the tiny flip screen, the switch card stays hidden and disabled and swiping is turned
        // off every time the fragment resumes.
        if (mIsFlipTinyScreen && mSwitchViewWrapper != null) {
            mSwitchViewWrapper.hideSwitchView();
            mSwitchViewWrapper.setShowEnable(false);
            setPagerDraggable(false);
        }
    }

    /**
     * Applies one clickable flag to the title, the action bar view and, when the bar is an
     * ActionBarImpl, its container. A null bar is ignored.
     */
    public void setActionBarClickable(ActionBar actionBar, boolean clickable) {
        if (actionBar == null) return;

        actionBar.setTitleClickable(clickable);

        View actionbarView = actionBar.getActionBarView();
        if (actionbarView != null) {
            actionbarView.setClickable(clickable);
        }

        if (actionBar instanceof ActionBarImpl) {
            View actionbarContainer = ((ActionBarImpl) actionBar).getActionBarContainer();
            if (actionbarContainer != null) {
                actionbarContainer.setClickable(clickable);
            }
        }
    }

    public void refreshActionBarTitle(int position, boolean hide) {
        // Does nothing until the activity is an AppCompat one and mActionBarHelper exists.
        if (getAppCompatActivity() == null) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null && mActionBarHelper != null) {
            DefaultLogger.d(TAG, "refreshActionBarTitle: position: " + position + ", mHasStoragePermission: " +
                    mHasStoragePermission + ", isImmerseEnable: " + mActionBarHelper.isImmerseEnable());
            // The bar is made non-clickable every time the title is refreshed.
            setActionBarClickable(actionBar, false);
            // The expand state is read before collapsing, so that both title colour transitions
            // start from the state the bar had before.
            int oldState = actionBar.getExpandState();
            // Shows or hides the floating title text for this page.
            mActionBarHelper.visibleFloatingTextView(position);
            if (!hide) {
                // When not told to hide, the bar title is visible only on a large screen and
                // window while the immersive bar is not shown.
                boolean isShow = isLargeScreenAndWindow && !mActionBarHelper.isShowImmerse();
                ((ActionBarView) actionBar.getActionBarView()).setTitleVisible(isShow, true);
            }

            actionBar.setResizable(false);
            // The bar is fixed to its collapsed state and cannot be resized by scrolling.
            actionBar.setExpandState(0, false, true);
            actionBar.getCollapseTitle().setTextColorTransitEnable(true, oldState);
            actionBar.getExpandTitle().setTextColorTransitEnable(true, oldState);
            actionBar.getExpandTitle().setTitleStyle(R.style.TransitionExpandTitleTextAppearance);
            // Page 0 gets the home title and page 1 an empty title. Other positions keep whatever
            // title the bar already had.
            switch (position) {
                case 0:
                    actionBar.setTitle(R.string.home_page_label);
                    break;
                case 1:
                    actionBar.setTitle("");
                    break;
                default:
                    break;
            }
        }
    }

    public HomeTabActionBarHelper getHomePageActionBarHelper() {
        return mActionBarHelper;
    }

    @Override
    public void onProvideKeyboardShortcuts(
            List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // Shortcuts come from the current page only. HomePageFragment contributes through its own
        // method, AlbumTabFragment through the standard override, and any other page type adds
        // none.
        if (mContentAdapter != null) {
            Fragment currentFragment = mContentAdapter.getFragment(mCurrentPagePosition);
            if (currentFragment instanceof HomePageFragment) {
                ((HomePageFragment) currentFragment).onFragmentProvideKeyboardShortcuts(data, menu, deviceId);
            } else if (currentFragment instanceof AlbumTabFragment) {
                currentFragment.onProvideKeyboardShortcuts(data, menu, deviceId);
            }
        }
    }

    /**
     * Returns true only when the current page reports it handled the key. Every other case returns
     * false.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mContentAdapter != null) {
            Fragment currentFragment = mContentAdapter.getFragment(mCurrentPagePosition);
            if (currentFragment instanceof HomePageFragment && ((HomePageFragment) currentFragment).onKeyShortcut(keyCode, event)) {
                return true;
            } else if (currentFragment instanceof AlbumTabFragment) {
                if (((AlbumTabFragment) currentFragment).onKeyShortcut(keyCode, event)) {
                    handled = true;
                }
            }
        }
        return handled;
    }

    public void showHomePageTips() {
        // Always targets the page at index 0 with both tip flags false, and only if that page is a
        // HomePageFragment.
        if (mContentAdapter != null) {
            Fragment homePage = mContentAdapter.getFragment(0);
            if (homePage instanceof HomePageFragment) {
                ((HomePageFragment) homePage).showHomePageTips(false, false);
            }
        }
    }

    /**
     * Any earlier manager is unregistered first, so only one is registered with the activity at a
     * time.
     */
    private void initNavigatorStateManager(ViewGroup navigationContentHost) {
        if (navigatorStateManager != null) {
            navigatorStateManager.unregister(getActivity());
        }

        // The subclass hooks navigation drawer transitions. Close-begin and open-finish refresh
        // the floating text margin, because its start margin depends on whether navigation is
        // open. Open-finish and close-finish refresh the status bar for the current immersive
        // state. Open-begin does nothing.
        navigatorStateManager = new TranslateNavigatorStateManager(getActivity(), navigationContentHost) {
            @Override
            public void onNavigationCloseBegin(boolean statusRefreshEnable, int titleVisible) {
                mActionBarHelper.reFreshFloatingTextViewMargin();
                DefaultLogger.d(TAG, "onNavigationCloseBegin");
            }

            @Override
            public void onNavigationOpenFinish(boolean statusRefreshEnable, int titleVisible) {
                DefaultLogger.d(TAG, "onNavigationOpenFinish");
                mActionBarHelper.refreshStatusBar(mActionBarHelper.isShowImmerse());
                mActionBarHelper.reFreshFloatingTextViewMargin();
            }

            @Override
            public void onNavigationCloseFinish(boolean statusRefreshEnable, int titleVisible) {
                DefaultLogger.d(TAG, "onNavigationCloseFinish");
                mActionBarHelper.refreshStatusBar(mActionBarHelper.isShowImmerse());
            }

            @Override
            public void onNavigationOpenBegin(boolean statusRefreshEnable, int titleVisible) {
            }
        };

        // Stays registered until the next initNavigatorStateManager call or onDestroyView.
        navigatorStateManager.register(getActivity());
    }

    public final void resetAlbumView() {
        DefaultLogger.d(TAG, "resetAlbumView");
        // Skipped before the helper exists or while the fragment is not added.
        if (mActionBarHelper == null || !isAdded()) {
            return;
        }
        // Every tab page that implements OnHomePageResetListener is told to reset itself.
        for (int i = 0; i < mActionBarHelper.getFragmentTabCount(); i++) {
            androidx.fragment.app.Fragment fragment = mActionBarHelper.getFragmentAt(i);
            if (fragment instanceof OnHomePageResetListener) {
                ((OnHomePageResetListener) fragment).onHomePageReset();
            }
        }

        //dismiss all DialogFragment
        List<androidx.fragment.app.Fragment> fragments = getChildFragmentManager().getFragments();
        // Only DialogFragments whose dialog is currently showing are dismissed. Allowing state
        // loss lets this run even after the state has been saved.
        for (androidx.fragment.app.Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) f;
                Dialog dialog = dialogFragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }

        // The more menu is closed as part of the reset.
        if (mImmersionMenuHelper != null) {
            mImmersionMenuHelper.dismissImmersionMenu();
        }
    }

    @Override
    public void onNavigatorModeChanged(Navigator.Mode oldMode, Navigator.Mode mode) {
        DefaultLogger.d(TAG, "onNavigatorModeChanged oldMode: " + oldMode + ", newMode: " +
                mode + ", isHomeInEditActionMode: " + isHomeInEditActionMode());
        Navigator navigator = Navigator.get(this);
        if (navigator != null) {
            // The current navigator mode is read again rather than using the mode argument.
            // Swiping is allowed only in Mode.C while the home page is not in edit action mode.
            setPagerDraggable(navigator.getNavigationMode() == Navigator.Mode.C && !isHomeInEditActionMode());
        }
    }

    @Override
    public void onContentVisibilityChanged(int visible) {
        DefaultLogger.d(TAG, "onContentVisibilityChanged: " + visible);
        // Values 1 and 2 clear the secondary content's Glide fragments. Value 2 in Mode.C also
        // re-sends the current page to the navigator. Other values are only logged.
        if (visible == 1 || visible == 2) {
            clearSecondaryContentFragment();
            final Navigator navigator = Navigator.get(this);
            if (visible == 2 && navigator != null && navigator.getNavigationMode() == Navigator.Mode.C) {
                refreshNavigator();
            }
        }
    }

    /**
     * Works on the navigator tagged "miuix.secondaryContent". It removes only Glide's
     * SupportRequestManagerFragment instances and leaves other fragments in place. An empty
     * fragment list skips the transaction, and state loss is allowed so the commit works after
     * state is saved.
     */
    public final void clearSecondaryContentFragment() {
        DefaultLogger.d(TAG, "clearSecondaryContentFragment");
        if (Navigator.get(this) != null) {
            Navigator navigator = Navigator.get(this).getByTag("miuix.secondaryContent");
            if (navigator != null) {
                FragmentManager secondaryFm = navigator.getFragmentManager();
                List<androidx.fragment.app.Fragment> fragments = secondaryFm.getFragments();
                if (!fragments.isEmpty()) {
                    FragmentTransaction transaction = secondaryFm.beginTransaction();
                    for (androidx.fragment.app.Fragment fragment : fragments) {
                        if (fragment instanceof SupportRequestManagerFragment) {
                            transaction.remove(fragment);
                        }
                    }
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onUpdateArguments(Bundle args) {
        super.onUpdateArguments(args);
        // Null args, or a call before the pager exists, leave everything unchanged.
        if (args != null && mViewPager != null) {
            // A missing "page" key defaults to the current item. In that case the status bar is
            // refreshed instead of moving the pager.
            int position = args.getInt("page", mViewPager.getCurrentItem());
            DefaultLogger.d(TAG, "onUpdateArguments position: " + position);
            // The move is animated only while user input is enabled. For example, page=1 while on
            // page 0 with swiping enabled scrolls to page 1; with swiping disabled it jumps there.
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, mViewPager.isUserInputEnabled());
            } else {
                if (mActionBarHelper != null) {
                    mActionBarHelper.refreshStatusBar(mActionBarHelper.isShowImmerse());
                }
            }
            // when switching tabs, clear the back stack of the secondary content
            if (position >= 0
                    && position <= 3
                    && Navigator.get(this) != null) {
                Navigator navigator = Navigator.get(this).getByTag("miuix.secondaryContent");
                if (navigator != null) {
                    FragmentManager fm = navigator.getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        // Any page from 0 to 3 pops the whole secondary content back stack,
                        // allowing state loss.
                        FragmentHelper.cleanBackStackAllowingStateLoss(fm);
                    }
                }
            }
            // quit the home page action mode
            if (mActionBarHelper != null) {
                // Any home page action mode is finished on every argument update, even if the page
                // did not change.
                androidx.fragment.app.Fragment fragment = mActionBarHelper.getFragmentAt(0);
                if (fragment instanceof HomePageFragment) {
                    ((HomePageFragment) fragment).finishActionMode();
                }
            }
        }
    }

    public void onStartup() {
        // Must be set before the post below, because setupOtherFragments does nothing unless this
        // flag is true.
        mIsInStartup = true;
        // The featured page's data is read ahead (on the work thread) while its page waits for its place; the
        // system albums are pinned first, here, so that the page finds them (PinnedOperationManager.initialPinned).
        FeaturedDataStore.INSTANCE.preloadData();
        postSetupOtherFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewInflated restores only the value 3 from this key.
        outState.putInt("current_page", mCurrentPagePosition);
    }

    @Override
    public void onDestroyView() {
        // The page callbacks are unregistered and set to null, so the next view creates fresh ones
        // instead of keeping listeners that point at this pager.
        super.onDestroyView();
        if (Navigator.get(this) != null) {
            Navigator.get(this).removeNavigatorStateListener(mStateListener);
        }
        if (mViewPager != null) {
            if (mPageChangeCallback != null) {
                mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
                mPageChangeCallback = null;
            }
            if (mStoragePermissionCallback != null) {
                mViewPager.unregisterOnPageChangeCallback(mStoragePermissionCallback);
                mStoragePermissionCallback = null;
            }
        }
        if (mSwitchMenuGuide != null && mSwitchMenuGuide.isShowing()) {
            mSwitchMenuGuide.dismiss();
        }
        // Removes the pending setup runnable so it cannot run after the view is gone.
        ThreadManager.getMainHandler().removeCallbacks(mSetupOtherFragmentsRunnable);
        if (mImmersionMenuHelper != null) {
            mImmersionMenuHelper.onActivityDestroy();
            mImmersionMenuHelper.unregisterMenuItemsCheckListener();
        }
        // Releases the action bar helper's resources. It is recreated in onViewInflated.
        if (mActionBarHelper != null) {
            mActionBarHelper.release();
        }
        if (navigatorStateManager != null) {
            navigatorStateManager.unregister(getActivity());
        }

        // Passing null removes every pending callback and message on this handler.
        mHomeContentPopWindowHandler.removeCallbacksAndMessages(null);
    }

    public void dispatchAppFocused() {
        // Needs the helper created in onViewInflated. Only the current page is told, and only if
        // it implements OnAppFocusedListener.
        androidx.fragment.app.Fragment current = mActionBarHelper.getFragmentAt(mCurrentPagePosition);
        if (current instanceof OnAppFocusedListener) {
            ((OnAppFocusedListener) current).onAppFocused();
        }
    }

    public TapShareData getTapShareData() {
        // Returns null before the pager and adapter exist, or when the current page is not a
        // HomePageFragment.
        if (null == mViewPager || null == mContentAdapter) {
            return null;
        }
        int currentItem = mViewPager.getCurrentItem();
        Fragment currentFragment = mContentAdapter.getFragment(currentItem);
        if (currentFragment instanceof HomePageFragment) {
            return ((HomePageFragment) currentFragment).getTapShareData();
        }
        return null;
    }

    /**
     * Always takes the direct path in setCurrentItem, because needUpdateFragment is false.
     */
    private void setCurrentItem(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll, false);
    }

    /**
     * Does nothing without a navigator or pager. Navigator info ids are the page index plus 1000,
     * so page 3 becomes 1003.
     */
    public final void setCurrentItem(int position, boolean smoothScroll, boolean needUpdateFragment) {
        DefaultLogger.d(TAG, "setCurrentItem item: " + position);
        Navigator navigator = Navigator.get(this);
        if (navigator != null) {
            if (mViewPager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("page", position);
                // In NC mode with needUpdateFragment, the pager is not moved here. The navigator
                // receives the page under the same "page" key that onUpdateArguments reads.
                if (navigator.getNavigationMode() == Navigator.Mode.NC && needUpdateFragment) {
                    navigator.navigate(new UpdateFragmentNavInfo(position + 1000, HomeContentFragment.this.getClass(), bundle, true));
                } else {
                    // Otherwise the pager moves first, and then the navigator is told which entry
                    // to mark as selected.
                    mViewPager.setCurrentItem(position, smoothScroll);
                    navigator.navigate(new UpdateNavigationSelectNavInfo(position + 1000, HomeContentFragment.this.getClass(), bundle));
                }
            }
        }
    }

    public final void postSetupOtherFragments() {
        // Always posts the same runnable instance, so onDestroyView can remove it. Shortcut entry
        // posts with no delay; other entries wait 100 ms.
        ThreadManager.getMainHandler().postDelayed(mSetupOtherFragmentsRunnable, mIsEnterByShortcut ? 0 : 100);
    }

    public final Runnable mSetupOtherFragmentsRunnable = new Runnable() {
        @Override
        public void run() {
            // The actual work and its guards live in setupOtherFragments, which may also run from
            // pager scroll state changes.
            mActionBarHelper.setupOtherFragments();
        }
    };

    @Override
    public void onContentInsetChanged(Rect insets) {
        super.onContentInsetChanged(insets);
        // The insets are stored on every call, even when the block below is skipped.
        mInsetRect.set(insets);
        // The pager and switch card are adjusted only on API level 35 and above, and only once the
        // switch card exists.
        if (mSwitchViewWrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The switch card moves above the bottom inset, and the small-window state is passed
            // along with it.
            mSwitchViewWrapper.refreshSwitchViewPosition(ScreenUtils.isSmallWindowMode(getContext()), insets.bottom);
            if (getActivity() == null) {
                return;
            }
            boolean landMode = MiscUtil.isLandMode(getActivity());

            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // In landscape, the pager is inset on the left and right by the given insets; in
                // portrait, its margins are cleared. For example, landscape insets left 0 and
                // right 96 give pager margins (0, 0, 96, 0).
                if (landMode) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(insets.left, 0, insets.right, 0);
                } else {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
                }

                mViewPager.setLayoutParams(params);
            }

            // The floating text's start and end margins depend on the same insets, so they are
            // recomputed here.
            if (mActionBarHelper != null && mActionBarHelper.mFloatingTextView != null) {
                mActionBarHelper.reFreshFloatingTextViewMargin();
            }
        }
    }

    @Override
    public Rect getContentInset() {
        // Returns the shared mInsetRect itself, not a copy.
        return mInsetRect;
    }

    @Override
    public void onPermissionsChecked(Permission[] permissions, int[] results, boolean[] showSettings) {
        // Logs how long the permission check took, measured from mRequestPermissionTime.
        DefaultLogger.d(TAG, "[Permission] onCreate -> onPermissionChecked consume %d",
                System.currentTimeMillis() - mRequestPermissionTime);
        // Only acts while no permission has been recorded. After a grant, later callbacks go
        // straight to super.
        if (!mHasStoragePermission) {
            mHasStoragePermission = PermissionUtils.canAccessStorage(getActivity(), true);
            if (mHasStoragePermission) {
                // If guide pages were added earlier, they are cleared and replaced. Otherwise the
                // real pages are added for the first time and a media scan is triggered.
                if (mActionBarHelper.guideSetup()) {
                    mActionBarHelper.replaceGuideFragments();
                } else {
                    mActionBarHelper.setupHomePageFragment("onPermissionsChecked");
                    ScannerEngine.getInstance().triggerScan(true);
                }
            } else {
                // Without permission, guide pages fill the pager. mGuideSetup stops a second set
                // from being added.
                mActionBarHelper.setupGuideFragment();
            }
        }
        // super is called last, after the pages match the new permission state.
        super.onPermissionsChecked(permissions, results, showSettings);
    }

    @Override
    public void onCtaChecked(boolean ctaChecked, boolean isNewFeatureGuide) {
        // Needs an adapter with at least one page, and that page at index 0 must be a
        // HomePageFragment.
        if (mContentAdapter == null || mContentAdapter.getItemCount() <= 0) {
            return;
        }
        Fragment fragment = mContentAdapter.getFragment(0);
        if (!(fragment instanceof HomePageFragment)) {
            return;
        }
        if (ctaChecked) {
            // When the CTA is accepted, favorites are synced on the work handler, away from the
            // main thread.
            ThreadManager.getWorkHandler().post(() -> {
                FavoriteSyncHelper.syncFavorite(getContext());
            });
        }
        // Tips are shown only when the host is HomePageActivity and requestUpdate returns false.
        if (getActivity() instanceof HomePageActivity
                && !((HomePageActivity) getActivity()).requestUpdate(isNewFeatureGuide)) {
            ((HomePageFragment) fragment).showHomePageTips(ctaChecked, isNewFeatureGuide);
        }
    }

    public void onNewIntent(Intent intent) {
        // The two checks are independent. An intent with both the reset extra and the
        // recommend-tab URI ends on page 3. Both go through the navigator update path and then
        // reset the album view.
        if (intent.getBooleanExtra("extra_is_need_reset", false)) {
            setCurrentItem(0, false, true);
            resetAlbumView();
        }
        // Unlike onViewInflated, the intent data is not cleared here.
        if (intent.getData()!=null&&intent.getData().equals(GalleryContract.Common.URI_RECOMMEND_TAB)){
            setCurrentItem(3, false, true);
            resetAlbumView();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The more menu is closed whenever multi-window mode changes.
        if (mImmersionMenuHelper != null) {
            mImmersionMenuHelper.dismissImmersionMenu();
        }
    }

    public void refreshNavigator() {
        // Re-sends the current page through setCurrentItem so the navigator's selection matches
        // the pager again.
        setCurrentItem(mCurrentPagePosition, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a foldable's outer screen, outside small-window and multi-window modes, a pager still
        // settling is snapped to the other of the first two pages. Current position 0 goes to 1,
        // and any other position goes to 0.
        if (BaseBuildUtil.isFoldableDevice() && BaseBuildUtil.isFoldExternalScreen() &&
                !ScreenUtils.isSmallWindowMode(getActivity()) && !ScreenUtils.isWindowModeMultiWindow(getActivity())) {
            if (mViewPager != null && mActionBarHelper != null) {
                if (mFragmentPagerScrollState == ViewPager2.SCROLL_STATE_SETTLING) {
                    mViewPager.setCurrentItem(mActionBarHelper.getCurrentPosition() == 0 ? 1 : 0, false);
                }
            }
        }

        // mIsScreenStateChange and mIsFlipTinyScreen come from the base class.
        if (mIsScreenStateChange) {
            // The tiny flip screen only shows page 0. The secondary content is cleared before
            // leaving another page, and the switch card and swiping are disabled.
            if (mIsFlipTinyScreen) {
                if (mActionBarHelper.getCurrentPosition() != 0) {
                    clearSecondaryContentFragment();
                    mViewPager.setCurrentItem(0, false);
                }
                if (mSwitchViewWrapper != null) {
                    mSwitchViewWrapper.hideSwitchView();
                    mSwitchViewWrapper.setShowEnable(false);
                    setPagerDraggable(false);
                }
            } else {
                // Leaving the tiny screen re-enables the switch card and swiping.
                if (mSwitchViewWrapper != null) {
                    mSwitchViewWrapper.setShowEnable(true);
                    mSwitchViewWrapper.showSwitchView();
                    setPagerDraggable(true);
                }
            }
        }

        mActionBarHelper.reFreshFloatingTextViewMargin();
        // The layout direction decides which side receives the end margin of the top-right view
        // below.
        int layout = newConfig.getLayoutDirection();
        // The sort guide is rescheduled only while it has not yet been shown in this fragment and
        // the screen is not the tiny flip screen.
        mActionBarHelper.refreshSwitchViewGuide(isFirstInflate && !mIsFlipTinyScreen);
        if (mImmersionMenuHelper != null) {
            mImmersionMenuHelper.onConfigurationChange();
        }
        // Any guide popup that is showing is dismissed, because its anchor position may have
        // changed.
        if (mSwitchMenuGuide != null) {
            mSwitchMenuGuide.dismiss();
        }
        if (mSwitchViewWrapper != null && getContext() != null) {
            // Below API level 35, the switch card is positioned with a bottom inset of 0.
            mSwitchViewWrapper.refreshSwitchViewPosition(ScreenUtils.isSmallWindowMode(getContext()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? mInsetRect.bottom : 0);
        }
        mActionBarHelper.visibleTopRightView();
        View topRightView = mActionBarHelper.getMoreView();
        if (topRightView != null) {
            DefaultLogger.d(TAG, "current isLargeScreenAndWindow value is: " + isLargeScreenAndWindow);
            ((ImageView) topRightView)
                    .setImageResource(isNCMode() ? R.drawable.icon_switch_view : R.drawable.icon_home_more);
            mActionBarHelper.refreshIconColor();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topRightView.getLayoutParams();
            // The end margin goes on the right for left-to-right layouts and on the left
            // otherwise.
            if (layout == View.LAYOUT_DIRECTION_LTR) {
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_home_margin_end);
            } else {
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_home_margin_end);
            }
        }
        boolean isAssistantImme;
        // Tablets and foldables update all three stored fields whenever any one differs. Other
        // devices track only orientation and the assistant immersion flag.
        if (BuildUtil.isTablet() || BaseBuildUtil.isFoldableDevice()) {
            if (mConfiguration != null) {
                if (mConfiguration.getOrientation() != newConfig.orientation
                        || mConfiguration.getScreenLayout() != newConfig.screenLayout
                        || mConfiguration.getSmallestScreenWidthDp() != newConfig.smallestScreenWidthDp) {
                    mConfiguration.setOrientation(newConfig.orientation);
                    mConfiguration.setScreenLayout(newConfig.screenLayout);
                    mConfiguration.setSmallestScreenWidthDp(newConfig.smallestScreenWidthDp);
                }
            }
        } else {
            isAssistantImme = CommonUtil.isAssistantPageImmerse(getActivity());
            if (mConfiguration != null) {
                if (isAssistantImme != mIsAssistantImmer || mConfiguration.getOrientation() != newConfig.orientation) {
                    mIsAssistantImmer = isAssistantImme;
                    mConfiguration.setOrientation(newConfig.orientation);
                }
            }
        }
        if (navigatorStateManager != null) {
            // Lets the navigator state manager react to the same configuration change.
            navigatorStateManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Description :值类对象
     */
    public static class ConfigurationWrapper {
        /**
         * Plain holder. onConfigurationChanged compares these fields against each new
         * Configuration.
         */
        public int orientation;
        public int screenLayout;
        public int smallestScreenWidthDp;

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public int getScreenLayout() {
            return screenLayout;
        }

        public void setScreenLayout(int screenLayout) {
            this.screenLayout = screenLayout;
        }

        public int getSmallestScreenWidthDp() {
            return smallestScreenWidthDp;
        }

        public void setSmallestScreenWidthDp(int smallestScreenWidthDp) {
            this.smallestScreenWidthDp = smallestScreenWidthDp;
        }
    }

    /**
     * Description: An empty HomePage fragment
     */
    public static class EmptyStubFragment extends Fragment {

        @Override
        public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returns a bare View with no content. This fragment holds index 1 until
            // setupOtherFragments puts a FeaturedFragment there.
            return new View(getActivity());
        }
    }

    /**
     * Extends TabActionBarHelper with this fragment's pages and action bar views. As an inner
     * class, it reads and writes the enclosing fragment's fields, such as mViewPager,
     * mContentAdapter and mCurrentPagePosition, directly.
     */
    public class HomeTabActionBarHelper extends TabActionBarHelper {

        /**
         * Set once the guide pages have been added. It stops a second set from being added, and
         * onPermissionsChecked uses it to choose between replacing pages and adding them fresh.
         */
        public boolean mGuideSetup;
        public View mSearchView;
        public View mSortView;
        public View mMaskView;
        public ImageView mMoreView;
        public RelativeLayout mMoreLayout;
        public View mRedDotView;
        public FloatingTextView mFloatingTextView;
        /**
         * Controls whether the sort popup's view_mode item and its sub-items are visible.
         */
        public boolean misAllowShowSortView = true;

        public HomeTabActionBarHelper(HomeContentFragment fragment, HomeContentAdapter adapter) {
            super(fragment, adapter);
        }

        @Override
        public void showImmerseActionBar() {
            // After the base switch, the action bar view's own title is hidden, the current page's
            // action views are refreshed, and the mask view gets its gradient blur.
            super.showImmerseActionBar();
            if (mActionBar != null && mActionBar.getActionBarView() instanceof ActionBarView) {
                ((ActionBarView) mActionBar.getActionBarView()).setTitleVisible(false, true);
            }
            setActionBarTiTleVisible();
            applyMaskViewGradientBlur(true);
        }

        @Override
        public void showNormalActionBar() {
            // After the base switch, the floating text is hidden when page 0 is current, and the
            // mask blur is cleared.
            super.showNormalActionBar();
            if (getCurrentPosition() == 0) {
                hideFloatingTextView();
            }
            setActionBarTiTleVisible();
            applyMaskViewGradientBlur(false);
        }

        public void setActionBarTiTleVisible() {
            // Only a HomePageFragment as the current page is refreshed. Other pages are left as
            // they are.
            if (mContentAdapter == null || mViewPager == null) {
                return;
            }
            Fragment fragment = mContentAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment instanceof HomePageFragment) {
                ((HomePageFragment) fragment).refreshActionViewVisible();
            }
        }

        public boolean guideSetup() {
            return mGuideSetup;
        }

        public void setupGuideFragment() {
            // Returns early without an action bar or adapter, or when guide pages were already
            // added.
            if (mActionBar == null) {
                return;
            }

            if (mContentAdapter == null) {
                return;
            }
            if (mGuideSetup) {
                return;
            }
            mGuideSetup = true;

            // The trace section ends in finally, so beginSection and endSection stay paired even
            // if adding a page throws.
            try {
                Trace.beginSection("setupGuideFragment");
                // Two guide pages are always added, and a third only when the device supports the
                // story function.
                mContentAdapter.addFragment(new StorageGuideFragment());
                mContentAdapter.addFragment(new StorageGuideFragment());
                if (MediaFeatureManager.isDeviceSupportStoryFunction()) {
                    mContentAdapter.addFragment(new StorageGuideFragment());
                }

                // Registered once. Its handler selects the navigator tab, refreshes the title and
                // marks the switch card's first tab for page 0 or its second for any other page.
                if (mStoragePermissionCallback == null) {
                    mStoragePermissionCallback = new OriginalViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            if (Navigator.get(HomeContentFragment.this) != null) {
                                Navigator.get(HomeContentFragment.this).selectTab(position);
                            }
                            refreshActionBarTitle(position, false);
                            mSwitchView.setSelectedTab(position == 0 ? 0 : 1);
                        }
                    };
                    mViewPager.registerOnPageChangeCallback(mStoragePermissionCallback);
                }
            } finally {
                Trace.endSection();
            }
        }

        public void replaceGuideFragments() {
            if (mContentAdapter == null) {
                return;
            }
            // Removes every page before adding the home page and the stub, so the pager goes back
            // to exactly those two.
            mContentAdapter.removeAllFragment();
            setupHomePageFragment("replaceGuideFragments");
        }

        public void setupHomePageFragment(String reason) {
            // Logs why the pages were set up, then delegates.
            DefaultLogger.d(TAG, "[Permission] setupHomePageFragment from %s", reason);
            setupHomePageFragment();
        }

        public void setupHomePageFragment() {
            DefaultLogger.d(TAG, "setupHomePageFragment " + mActionBar);
            // Returns early without an action bar or adapter.
            if (mActionBar == null) {
                return;
            }
            if (mContentAdapter == null) {
                return;
            }
            try {
                Trace.beginSection("setupHomePageFragment");
                // Adds two pages in order: the HomePageFragment at index 0 and the
                // EmptyStubFragment at index 1.
                mContentAdapter.addFragment(new HomePageFragment());

                // placeholder, replaced by FeaturedFragment in setupOtherFragments
                mContentAdapter.addFragment(new EmptyStubFragment());

                // The guide callback is dropped and the main page callback takes over.
                if (mStoragePermissionCallback != null) {
                    mViewPager.unregisterOnPageChangeCallback(mStoragePermissionCallback);
                }
                mViewPager.registerOnPageChangeCallback(getPagerChangeListener());
            } finally {
                Trace.endSection();
            }
        }

        public final ViewPagerChangeListener getPagerChangeListener() {
            // Creates the callback once and returns the same instance on later calls.
            if (mPageChangeCallback == null) {
                mPageChangeCallback = new ViewPagerChangeListener();
            }
            return mPageChangeCallback;
        }

        public final void notifyFragmentVisibleChange(int position) {
            // Only pages that implement OnVisibilityChangeListener are told, and always with true.
            androidx.fragment.app.Fragment fragment = getFragmentAt(position);
            if (fragment instanceof OnVisibilityChangeListener) {
                ((OnVisibilityChangeListener) fragment).onVisibleChange(true);
            }
        }

        public final void trackCurPage(int position) {
            // Only pages 0 and 3 have a navigation tracking id. Other pages are not tracked.
            switch (position) {
                case 0:
                    AutoTracking.trackNav("403.1.0.1.11542");
                    break;
                case 3:
                    AutoTracking.trackNav("403.8.0.1.11538");
                    break;
                default:
                    break;
            }
        }

        public final void trackSwitchTab(int position, int newPosition) {
            // Records a click event only when the page being left is 0 or 1.
            switch (position) {
                case 0:
                case 1:
                    TrackController.trackClick(
                            "", AutoTracking.getRef());
                    break;
                default:
                    break;
            }
        }

        public void setupOtherFragments() {
            // Runs from the posted runnable and from every scroll state change, but acts only
            // once. It needs the startup flag, an idle pager, a live activity and an adapter, and
            // it clears the flag before scheduling its work.
            if (mIsInStartup && mFragmentPagerScrollState == ViewPager2.SCROLL_STATE_IDLE) {
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    if (mContentAdapter != null) {
                        mIsInStartup = false;
                        // The page is captured now, so the delayed restore uses the position from
                        // before the swap.
                        final int current = mCurrentPagePosition;
                        // Index 1 holds the EmptyStubFragment placeholder until this point. The
                        // check stops a second swap if the FeaturedFragment is already in place.
                        // Posted: a scroll callback (onPageScrollStateChanged) may not change the
                        // pager's items.
                        mViewPager.post(() -> {
                            if (!(getFragmentAt(1) instanceof FeaturedFragment)) {
                                mContentAdapter.removeFragmentAtIndex(1);
                                //noinspection deprecation
                                mContentAdapter.addFragmentAtIndex(new FeaturedFragment(), 1);
                            }
                        });
                        // After 20 ms, a start page between 1 and the tab count minus 1 is
                        // applied. Otherwise the captured page is re-applied. For example,
                        // extra_start_page 2 with three tabs shows page 1 at inflation and page 2
                        // here, while 5 falls back to the captured page.
                        mViewPager.postDelayed(() -> {
                            // restore the page requested at startup
                            if (mStartUpPage > 0 && mStartUpPage < mActionBar.getTabCount()) {
                                HomeContentFragment.this.setCurrentItem(mStartUpPage, false);
                                notifyFragmentVisibleChange(mStartUpPage);
                            } else {
                                // Both entry flags are cleared after one use. Every path in this
                                // branch lands on the captured page.
                                if (mIsEnterByShortcut) {
                                    HomeContentFragment.this.setCurrentItem(current, false);
                                    mIsEnterByShortcut = false;
                                }
                                if (mIsEnterByAssistantChange) {
                                    HomeContentFragment.this.setCurrentItem(current, false);
                                    mIsEnterByAssistantChange = false;
                                } else {
                                    HomeContentFragment.this.setCurrentItem(current, false);
                                }
                                notifyFragmentVisibleChange(current);
                            }
                        }, 20);
                    }
                }
            }
        }

        /**
         * Order matters: the mask view must exist before initImmerseResources styles it. The end
         * views, normal background and floating text are added after that.
         */
        public void setupActionBar() {
            if (mActionBar == null) return;

            inflateImmerseView();
            initImmerseResources();
            inflateCommonView();
            addActionNormalBg();
            setFloatingTextView();
        }

        public final void initImmerseResources() {
            // The normal bar background is a solid colour wrapped with the default animation
            // drawable.
            Drawable drawable = new ColorDrawable(HomeContentFragment.this.getResources().getColor(R.color.gallery_action_bar_bg));
            addNormalAnimDrawable(new AnimDrawableWrapper(drawable, AnimDrawableWrapper.mDefaultAnimDrawable));

            // Pads use a different mask drawable. The mask starts hidden through Folme without
            // auto alpha and is then registered as an immersive animation view.
            Drawable mask = BaseBuildUtil.isPad()
                    ? getResources().getDrawable(R.drawable.icon_home_action_bar_mask_new)
                    : getResources().getDrawable(R.drawable.icon_home_action_bar_mask);
            if (mMaskView != null) {
                mMaskView.setBackground(mask);
                Folme.useAt(mMaskView)
                        .visible()
                        .useAutoAlpha(false)
                        .setHide();
                addImmerseAnimView(mMaskView);
            }
        }

        public void isAllowShowSortView(boolean isAllowShowSortView) {
            misAllowShowSortView = isAllowShowSortView;
        }

        public final void inflateCommonView() {
            // The end view is always inflated and wired. Without storage permission, both the
            // start and end views are removed from the bar, but the views inside stay wired.
            mCustomEndView = getLayoutInflater().inflate(R.layout.action_bar_more, null);
            mActionBar.setEndView(mCustomEndView);
            if (!mHasStoragePermission) {
                mActionBar.setEndView(null);
                mActionBar.setStartView(null);
            }
            mMoreLayout = mCustomEndView.findViewById(R.id.more_layout);
            mMoreView = mCustomEndView.findViewById(R.id.more);
            // The more button shows the switch-view icon in NC mode, and its whole layout is
            // hidden in that mode.
            mMoreView.setImageResource(isNCMode() ? R.drawable.icon_switch_view : R.drawable.icon_home_more);
            Folme.useAt(mMoreView).hover()
                    .setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED)
                    .handleHoverOf(mMoreView);
            if (FragmentJumpUtil.isNCMode(getActivity())) {
                mMoreLayout.setVisibility(View.GONE);
            } else {
                mMoreLayout.setVisibility(View.VISIBLE);
            }
            mRedDotView = mCustomEndView.findViewById(R.id.red_dot);
            mImmersionMenuHelper = new HomePageImmersionMenuHelper(getActivity(),mHomeContentPopWindowHandler);
            // The red dot is shown only when the immersion menu lists settings and a red dot is
            // reported. Otherwise it is kept invisible, so its space is held.
            mImmersionMenuHelper.registerMenuItemsCheckListener(hasRedDot -> {
                if (mRedDotView == null) {
                    return;
                }
                if (mImmersionMenuHelper.isShowSettingInImmerseMenu()) {
                    mRedDotView.setVisibility(hasRedDot ? View.VISIBLE : View.INVISIBLE);
                } else {
                    mRedDotView.setVisibility(View.INVISIBLE);
                }
            });
            mImmersionMenuHelper.checkRedDotFeature();
            setImmersionMenuAnchor(mCustomEndView);
            // Schedules the sort guide for the first inflation, unless the screen is the tiny flip
            // screen.
            refreshSwitchViewGuide(isFirstInflate && !mIsFlipTinyScreen);
            // The menu opens only when the current page implements ImmersionMenuSupport. Other
            // pages ignore the click.
            mMoreView.setOnClickListener(v -> {
                androidx.fragment.app.Fragment fragment = getFragmentAt(mCurrentPagePosition);
                if (fragment instanceof ImmersionMenuSupport) {
                    mImmersionMenuHelper.showImmersionMenu(v, (ImmersionMenuSupport) fragment);
                }
            });
            mSearchView = ((ViewStub) mCustomEndView.findViewById(R.id.search)).inflate();
            Folme.useAt(mSearchView).hover()
                    .setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED)
                    .handleHoverOf(mSearchView);
            // The search source is "from_home_page" on page 0 and "from_album_page" on any other
            // page.
            mSearchView.setOnClickListener(v -> {
                TimeMonitor.createNewTimeMonitor("403.20.0.1.14019");
                Bundle bundle = new Bundle(1);
                if (mCurrentPagePosition == 0) {
                    bundle.putString("from", "from_home_page");
                } else {
                    bundle.putString("from", "from_album_page");
                }
                Uri.Builder sBuilder = GalleryContract.Search.URI_SEARCH_PAGE.buildUpon();
                // Pads open search through the URI handler. Other devices start SearchActivity
                // with a custom enter animation, and skip it when no activity is attached.
                if (BaseBuildUtil.isPad()){
                    ActionURIHandler.handleUri(getActivity(),sBuilder.build(), bundle);
                }else {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.setData(sBuilder.build());
                        intent.putExtras(bundle);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity,
                                R.anim.phone_search_appear, 0);
                        ContextCompat.startActivity(getActivity(), intent, options.toBundle());
                    }

                }
            });
            // The more view, search icon and sort icon are collected in the base helper's
            // mTransitionView list.
            mTransitionView.add(mMoreView);
            View searchIcon = mSearchView.findViewById(R.id.iv_search);
            if (searchIcon != null) {
                // The search icon is announced to accessibility services as a Button.
                searchIcon.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Button.class.getName());
                    }
                });
            }
            mTransitionView.add(searchIcon);
            mSortView = ((ViewStub) mCustomEndView.findViewById(R.id.sort)).inflate();
            ImageView sortIcon = mSortView.findViewById(R.id.iv_sort);
            mTransitionView.add(sortIcon);
            // Each click builds a new popup from the saved check maps. It hides the view_mode
            // group when sort views are not allowed, then calls notifyDataChanged before showing.
            mSortView.setOnClickListener(v -> {
                mPopupMenu = new HyperPopupMenu(getContext(), v);
                mPopupMenu.preCheckPrimaryItem(mSortPopoMenuSaveMap);
                mPopupMenu.preCheckSecondaryItem(mSortPopoMenuSaveSecondMap);
                mPopupMenu.inflate(R.menu.home_page_sort_menu);
                MenuItem menuItem = mPopupMenu.getMenu().findItem(R.id.view_mode);
                if (menuItem != null) {
                    Menu menu = menuItem.getSubMenu();
                    if (menu != null) {
                        for (int i = 0; i < menu.size(); i++) {
                            menu.getItem(i).setVisible(misAllowShowSortView);
                        }
                    }
                    menuItem.setVisible(misAllowShowSortView);
                }
                mPopupMenu.notifyDataChanged();
                mPopupMenu.setOnMenuItemClickListener(new HyperPopupWindow.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        // Item clicks act only when page 0 is a HomePageFragment. Any id not
                        // matched below falls through to sorting by shooting time.
                        Fragment fragment = mContentAdapter.getFragment(0);
                        if (fragment instanceof HomePageFragment) {
                            if (item.getItemId() == R.id.divide_column) {
                                ((HomePageFragment) fragment).homeViewModeChange(0);
                            } else if (item.getItemId() == R.id.compact) {
                                ((HomePageFragment) fragment).homeViewModeChange(1);
                            } else if (item.getItemId() == R.id.order_by_latest_additions) {
                                DefaultLogger.fi(TAG, "switch order_by_latest_additions");
                                ((HomePageFragment) fragment).homeSortChange(0);
                            } else if (item.getItemId() == R.id.menu_all_photos) {
                                // All photos and camera photos share one toggle action. It is sent
                                // only when the stored preference differs from the chosen item, so
                                // picking the current choice does nothing.
                                if (!GalleryPreferences.HomePage.isHomePageShowAllPhotos()) {
                                    DefaultLogger.fi(TAG, "switch all_photo");
                                    ((HomePageFragment) fragment).onActionClick(16);
                                }
                            } else if (item.getItemId() == R.id.menu_camera_photos) {
                                if (GalleryPreferences.HomePage.isHomePageShowAllPhotos()) {
                                    DefaultLogger.fi(TAG, "switch camera_photos");
                                    ((HomePageFragment) fragment).onActionClick(16);
                                }
                            } else {
                                DefaultLogger.fi(TAG, "switch order_by_latest_shooting");
                                ((HomePageFragment) fragment).homeSortChange(1);
                            }
                            // The maps are rebuilt from the updated preferences and saved into the
                            // popup, so its check marks follow the new choice.
                            initSortViewModeData();
                            mPopupMenu.savePrimaryCheckedMap(mSortPopoMenuSaveMap);
                            mPopupMenu.saveSecondaryCheckedMap(mSortPopoMenuSaveSecondMap);
                        }
                    }
                });
                mPopupMenu.show();
            });
            updateActionBarMore();
        }

        public final void refreshSwitchViewGuide(boolean isShow) {
            // The first call ever only marks the guide as configured and shows nothing. Later
            // calls with isShow set schedule the guide after 500 ms, once the more view exists.
            if (!GalleryPreferences.SwitchViewGuide.isEverConfigured()) {
                GalleryPreferences.SwitchViewGuide.setConfigured(true);
            } else if (isShow && mMoreView != null) {
                mMoreView.postDelayed(this::configSwitchViewGuide, 500);
            }
        }

        public final void configSwitchViewGuide() {
            // The guide appears only once ever. It needs a live activity, the configured flag, no
            // pending collection guide, page 0 as the current item and no edit action mode.
            if (getActivity() != null && !getActivity().isFinishing()
                    && !GalleryPreferences.SwitchViewGuide.isSwitchViewGuideShowed()
                    && GalleryPreferences.SwitchViewGuide.isEverConfigured()
                    && !GalleryPreferences.Guide.shouldShowCollectionGuide() && mViewPager != null
                    && mViewPager.getCurrentItem() == 0 && !isHomeInEditActionMode()) {
                mSwitchMenuGuide = new GuidePopupWindow(getActivity());
                mSwitchMenuGuide.setClippingEnabled(false);
                mSwitchMenuGuide.setArrowMode(10);
                mSwitchMenuGuide.setGuideText(R.string.immersion_menu_photo_switch_sort);
                // With TalkBack on, the popup is shown without taking focus.
                if (AccessibilityUtils.isTalkBackEnabled(getActivity())) {
                    mSwitchMenuGuide.setFocusable(false);
                    mSwitchMenuGuide.show(mSortView, true);
                } else {
                    mSwitchMenuGuide.setFocusable(true);
                    mSwitchMenuGuide.show(mSortView, false);
                }
                // The shown flag is saved to preferences and isFirstInflate is cleared, so neither
                // path shows the guide again.
                GalleryPreferences.SwitchViewGuide.setSwitchViewGuideShow(true);
                isFirstInflate = false;
            }
        }

        public final void inflateImmerseView() {
            // Created once and added to mRootView. Its height depends on whether gradient blur is
            // enabled.
            if (mMaskView == null) {
                mMaskView = new View(getActivity());
                int height;
                if (CommonUtil.isGradientBlurEnabled(getActivity())) {
                    height = getResources().getDimensionPixelSize(R.dimen.immersive_header_decoration_height_home);
                } else {
                    height = getResources().getDimensionPixelSize(R.dimen.immersive_header_decoration_height);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                mMaskView.setLayoutParams(params);
                mRootView.addView(mMaskView);
            }
        }

        public final void applyMaskViewGradientBlur(boolean isShowImmerse) {
            if (mMaskView == null) {
                return;
            }
            // Does nothing when gradient blur is disabled. Blur is applied only for the immersive
            // bar and when shouldShowBlurMaskView agrees; otherwise it is cleared.
            if (CommonUtil.isGradientBlurEnabled(getActivity())) {
                if (isShowImmerse && shouldShowBlurMaskView()) {
                    mMaskView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted runnable, because the fragment may
                            // have detached before it runs.
                            if (getActivity() == null || mMaskView == null) {
                                return;
                            }
                            MiuiBlurUtils.setBackgroundBlurMode(mMaskView,1);
                            MiuiBlurUtils.setViewBlurMode(mMaskView,1);
                            int direction = 1;
                            // The linear gradient blur uses direction 1 over a 2 dp band.
                            int heightPx = MiuixUIUtils.dp2px(getActivity(), 2f);
                            MiuiBlurUtils.setBgCommonLinearGradientBlur(mMaskView,direction,heightPx);
                        }
                    });
                } else {
                    MiuiBlurUtils.clearBackgroundBlur(mMaskView);
                }
            }
        }

        public final void setFloatingTextView() {
            mFloatingTextView = new FloatingTextView(getActivity());
            // The margins use the tiny-screen start dimension on the flip screen. Resources come
            // from mContext when it is still set, otherwise from the static context.
            int top = getFloatingViewMarginTop();
            int margin_start;
            int margin_end;
            if (mContext != null && mContext.get() != null) {
                margin_start = mContext.get().getResources()
                        .getDimensionPixelSize(
                                mIsFlipTinyScreen ? R.dimen.floating_textview_margin_start_tiny : R.dimen.floating_textview_margin_start);
                margin_end = mContext.get().getResources()
                        .getDimensionPixelSize(R.dimen.floating_textview_margin_end);
            } else {
                margin_start = StaticContext.sGetAndroidContext().getResources()
                        .getDimensionPixelSize(
                                mIsFlipTinyScreen ? R.dimen.floating_textview_margin_start_tiny : R.dimen.floating_textview_margin_start);
                margin_end = StaticContext.sGetAndroidContext().getResources()
                        .getDimensionPixelSize(R.dimen.floating_textview_margin_end);
            }
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(width, height);
            boolean isRtlLayout = ViewUtils.isRtlLayout();
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(getActivity().getWindow()
                    .getDecorView());
            // The navigation bar inset is added only on the start side: left for left-to-right,
            // right for right-to-left. For example, start 40, end 20, top 120 and left inset 0
            // give (40, 120, 20, -1) in a left-to-right layout.
            if (windowInsets != null) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                marginLayoutParams.setMargins(isRtlLayout ? margin_end : margin_start + insets.left, top, isRtlLayout ? margin_start + insets.right : margin_end, -1);
            } else {
                marginLayoutParams.setMargins(isRtlLayout ? margin_end : margin_start, top, isRtlLayout ? margin_start : margin_end, -1);
            }
            // The view goes into the container chosen by getViewGroup, not into the pager.
            getViewGroup().addView(mFloatingTextView, marginLayoutParams);
        }

        public final ViewGroup getViewGroup() {
            // Uses the action bar view's grandparent when both its parent and grandparent are
            // FrameLayouts. Any other shape falls back to mRootView.
            FrameLayout viewGroup = mRootView;
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                View actionBarView = actionBar.getActionBarView();
                if (actionBarView != null) {
                    ViewParent actionBarParent = actionBarView.getParent();
                    if (actionBarParent instanceof FrameLayout) {
                        ViewParent parent = actionBarParent.getParent();
                        if (parent instanceof FrameLayout) {
                            viewGroup = (FrameLayout) parent;
                        }
                    }
                }
            }
            if (viewGroup == null) {
                viewGroup = mRootView;
            }

            return viewGroup;
        }

        public final void reFreshFloatingTextViewMargin() {
            // Applies the same margin rules as setFloatingTextView, and also widens the end margin
            // by the sort view's width once it has been measured.
            int top = getFloatingViewMarginTop();
            View mSortView = this.mSortView;
            int margin_start;
            int margin_end;
            int moreWidth = 0;
            if (mContext != null && mContext.get() != null) {
                margin_start = mContext.get().getResources()
                        .getDimensionPixelSize(
                                mIsFlipTinyScreen ? R.dimen.floating_textview_margin_start_tiny : R.dimen.floating_textview_margin_start);
                margin_end = mContext.get().getResources()
                        .getDimensionPixelSize(R.dimen.floating_textview_margin_end);
                if (mSortView != null && mSortView.getWidth() > 0) {
                    moreWidth = mSortView.getWidth();
                }
            } else {
                margin_start = StaticContext.sGetAndroidContext().getResources()
                        .getDimensionPixelSize(
                                mIsFlipTinyScreen ? R.dimen.floating_textview_margin_start_tiny : R.dimen.floating_textview_margin_start);
                margin_end = StaticContext.sGetAndroidContext().getResources()
                        .getDimensionPixelSize(R.dimen.floating_textview_margin_end);
                if (mSortView != null && mSortView.getWidth() > 0) {
                    moreWidth = mSortView.getWidth();
                }
            }
            // For example, an end dimension of 20 plus a sort view 96 wide gives an end margin of
            // 116. Before layout, the width is 0 and nothing is added.
            margin_end += moreWidth;
            Navigator navigator = Navigator.get(HomeContentFragment.this);
            // in NC mode with the navigation closed, leave room for the navigator icon
            if (navigator != null && navigator.getNavigationMode() == Navigator.Mode.NC
                    && !navigator.isNavigationOpen()) {
                margin_start = mContext.get().getResources()
                        .getDimensionPixelSize(R.dimen.floating_textview_margin_navigator_icon_start);
            }
            // New margins are applied only once the floating view exists.
            if (mFloatingTextView != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mFloatingTextView.getLayoutParams();
                boolean isRtlLayout = ViewUtils.isRtlLayout();
                WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(getActivity().getWindow()
                        .getDecorView());
                if (windowInsets != null) {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    marginLayoutParams.setMargins(isRtlLayout ? margin_end : margin_start + insets.left, top, isRtlLayout ? margin_start + insets.right : margin_end, -1);
                } else {
                    marginLayoutParams.setMargins(isRtlLayout ? margin_end : margin_start, top, isRtlLayout ? margin_start : margin_end, -1);
                }
                mFloatingTextView.setLayoutParams(marginLayoutParams);
            }
        }

        public void visibleFloatingTextView(int position) {
            if (mFloatingTextView != null) {
                // Any page other than 0 hides the text. Page 0 refreshes its margins and asks the
                // home page to force it visible.
                if (position != 0) {
                    hideFloatingTextView();
                } else {
                    reFreshFloatingTextViewMargin();
                    Fragment fragment = mContentAdapter.getFragment(0);
                    if (fragment != null) {
                        if (fragment instanceof HomePageFragment) {
                            ((HomePageFragment) fragment).forceVisibleFloatingTextView();
                        }
                    }
                }
            }
        }

        public final void hideFloatingTextView() {
            // Reaches the view through the enclosing fragment's mActionBarHelper field, and does
            // nothing while that field or its view is null.
            if (mActionBarHelper != null && mActionBarHelper.getFloatingTextView() != null) {
                mActionBarHelper.getFloatingTextView().hide();
            }
        }

        public final int getFloatingViewMarginTop() {
            int top;
            // Uses the landscape dimension alone in landscape when the screen is not the fold's
            // inner screen, not a large screen or window, and not in multi-window. Otherwise the
            // value is the status bar height plus the portrait dimension.
            top = CommonUtil.isScreenLandScape(mContext.get()) &&
                    !BaseBuildUtil.isFoldInternalScreen() && !isLargeScreenAndWindow &&
                    !CommonUtil.isInMultiWindowMode(mContext.get())
                    ?
                    getResources()
                            .getDimensionPixelSize(R.dimen.floating_textview_margin_top_landscape)
                    :
                    MiscUtil.getStatusBarHeight(getActivity()) +
                            getResources().getDimensionPixelSize(R.dimen.floating_textview_margin_top);
            return top;
        }

        public final void updateActionBarMore() {
            // Returns early without an action bar.
            if (mActionBar == null) {
                return;
            }
            // Rechecks the red dot only while red dots are enabled, then makes the custom end view
            // visible and adjusts its parts.
            if (mImmersionMenuHelper != null && DisplayStatusManager.isRedDotEnabled()) {
                mImmersionMenuHelper.checkRedDotFeature();
            }
            mActionBar.setDisplayShowCustomEnabled(true);
            visibleTopRightView();
        }

        public final void visibleTopRightView() {
            // Any guide popup that is showing is dismissed, because the view it points at may be
            // hidden below.
            if(mSwitchMenuGuide != null && mSwitchMenuGuide.isShowing()) {
                mSwitchMenuGuide.dismiss();
            }
            if (mActionBarHelper != null && mActionBarHelper.mCustomEndView != null) {
                // On the tiny flip screen, the whole end view is gone.
                if (mIsFlipTinyScreen) {
                    mActionBarHelper.mCustomEndView.setVisibility(View.GONE);
                    return;
                }
                // mCurrentPosition is set by onPageSelect. Page 0 shows the sort view, page 1
                // hides it, and in both cases the more layout is gone in NC mode.
                if (mCurrentPosition == 0) {
                    mActionBarHelper.mCustomEndView.setVisibility(View.VISIBLE);
                    mActionBarHelper.mMoreLayout.setVisibility(View.VISIBLE);
                    mActionBarHelper.mMoreLayout.setVisibility(FragmentJumpUtil.isNCMode(getActivity()) ? View.GONE : View.VISIBLE);
                    mActionBarHelper.mSortView.setVisibility(View.VISIBLE);
                } else if (mCurrentPosition == 1) {
                    mActionBarHelper.mCustomEndView.setVisibility(View.VISIBLE);
                    mActionBarHelper.mMoreLayout.setVisibility(FragmentJumpUtil.isNCMode(getActivity()) ? View.GONE : View.VISIBLE);
                    mActionBarHelper.mSortView.setVisibility(View.GONE);
                } else {
                    // On other pages, the more layout always ends up gone. On a large screen and
                    // window, the end view is INVISIBLE, so it keeps its space.
                    if (isLargeScreenAndWindow) {
                        mActionBarHelper.mCustomEndView.setVisibility(View.INVISIBLE);
                    } else {
                        mActionBarHelper.mCustomEndView.setVisibility(View.VISIBLE);
                        mActionBarHelper.mMoreLayout.setVisibility(View.VISIBLE);
                    }

                    mActionBarHelper.mMoreLayout.setVisibility(View.GONE);
                }
            }
        }

        public View getEndView() {
            return mCustomEndView;
        }

        public View getSearchView() {
            return mSearchView;
        }

        public View getMoreView() {
            return mMoreView;
        }

        public View getMaskView() {
            return mMaskView;
        }

        public FloatingTextView getFloatingTextView() {
            return mFloatingTextView;
        }

        /**
         * Hides the mask by setting its height to 0 rather than changing its visibility. Blur is
         * applied or cleared only when the height actually changes.
         */
        public void setMaskViewVisible(boolean visible) {
            if (mMaskView != null) {
                ViewGroup.LayoutParams params = mMaskView.getLayoutParams();
                if (visible) {
                    if (params.height == 0) {
                        if (CommonUtil.isGradientBlurEnabled(getActivity())) {
                            params.height = getResources().getDimensionPixelSize(R.dimen.immersive_header_decoration_height_home);
                        } else {
                            params.height = getResources().getDimensionPixelSize(R.dimen.immersive_header_decoration_height);
                        }
                        applyMaskViewGradientBlur(true);
                    }
                } else {
                    if (params.height != 0) {
                        params.height = 0;
                        applyMaskViewGradientBlur(false);
                    }
                }
                mMaskView.setLayoutParams(params);
            }
        }

        /**
         * Drives this fragment's reaction to page changes. Each event is also forwarded to the
         * base helper's mPageChangeCallbackList.
         */
        public class ViewPagerChangeListener extends OriginalViewPager2.OnPageChangeCallback {
            /**
             * Set when a drag starts and cleared by the next onPageSelected, so swipes are not
             * recorded as tab clicks.
             */
            public boolean mIsTriggeredByDragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                for (int i = 0; i < mPageChangeCallbackList.size(); i++) {
                    mPageChangeCallbackList.get(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            public final void onPageSelect(int position) {
                // Returns early without an action bar. Page 0 uses the immersive bar when
                // isImmerseEnable is set. Page 1 uses the normal bar in NC mode and the immersive
                // bar otherwise. Other pages keep the current style.
                if (mActionBar == null) {
                    return;
                }
                mCurrentPosition = position;
                if (position == 0) {
                    if (isImmerseEnable) {
                        DefaultLogger.d(TAG, "Home page show immerse actionBar;");
                        showImmerseActionBar();
                    } else {
                        DefaultLogger.d(TAG, "Home page show normal actionBar;");
                        showNormalActionBar();
                    }

                } else if (position == 1) {
                    if (FragmentJumpUtil.isNCMode(getActivity())) {
                        showNormalActionBar();
                        DefaultLogger.d(TAG, "Featured page show normal actionBar;");
                    } else {
                        showImmerseActionBar();
                        DefaultLogger.d(TAG, "Featured page show immerse actionBar;");
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                DefaultLogger.d(TAG, "onPageSelected %d, mCurrentPagePosition %d", position, mCurrentPagePosition);
                // The navigator tab and navigator entry (page plus 1000) are updated first, so the
                // navigation UI follows swipes as well as taps.
                Navigator navigator = Navigator.get(HomeContentFragment.this);
                if (navigator != null) {
                    navigator.selectTab(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", position);
                    navigator.navigate(
                            new CustomFragmentNavInfo(position + 1000,
                                    HomeContentFragment.this.getClass(), bundle));
                }

                refreshActionBarTitle(position, false);
                // The switch card's first tab is marked for page 0 and its second for any other
                // page.
                mSwitchView.setSelectedTab((position == 0 ? 0 : 1));
                onPageSelect(position);
                updateActionBarMore();
                // Selecting page 3 marks two red-dot keys as clicked.
                if (position == 3) {
                    DisplayStatusManager.setRedDotClicked("assistant_tab");
                    DisplayStatusManager.setRedDotClicked("story_album");
                }

                androidx.fragment.app.Fragment page = mActionBarHelper.getFragmentAt(position);
                if (page instanceof HomePageFragment) {
                    HomePageFragment homePage = (HomePageFragment) page;
                    homePage.refreshActionViewVisible();
                    homePage.showFloatingTextView();
                }
                if (page instanceof FeaturedFragment) {
                    ((FeaturedFragment) page).refreshActionViewVisible();
                }
                // trackSwitchTab runs before mCurrentPagePosition is updated, so it receives the
                // page being left.
                if (!mIsTriggeredByDragging) {
                    trackSwitchTab(mCurrentPagePosition, position);
                }
                mIsTriggeredByDragging = false;
                trackCurPage(position);
                notifyFragmentVisibleChange(position);
                // The shared current page is updated only after tracking and visibility notices.
                // Code run above still sees the previous page.
                HomeContentFragment.this.mCurrentPagePosition = position;
                for (int i = 0; i < mPageChangeCallbackList.size(); i++) {
                    mPageChangeCallbackList.get(i).onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                DefaultLogger.d(TAG, "onPageScrollStateChanged state = %d", state);
                // mViewPagerIDLE belongs to the base helper.
                mViewPagerIDLE = (state == ViewPager2.SCROLL_STATE_IDLE);
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mIsTriggeredByDragging = true;
                }

                // The state is stored before calling setupOtherFragments, so a scroll that just
                // became idle lets the pending page swap run.
                mFragmentPagerScrollState = state;
                setupOtherFragments();
                for (int i = 0; i < mPageChangeCallbackList.size(); i++) {
                    mPageChangeCallbackList.get(i).onPageScrollStateChanged(state);
                }
            }
        }
    }

    /**
     * Creates the bottom switch card once the screen size is known, and shows or hides it as the
     * screen changes between large and normal.
     */
    public class SwitchManager implements IScreenChange.OnLargeScreenChangeListener {

        @Override
        public void onCreatedWhileLargeDevice(ScreenSize screenSize) {
            // On a large device the card is created, but hidden and disabled while isNCMode holds.
            addSwitchView();
            boolean isLarge = isNCMode();
            if (isLarge) {
                mSwitchViewWrapper.hideSwitchView();
            }
            mSwitchViewWrapper.setShowEnable(!isLarge);
        }

        @Override
        public void onCreatedWhileNormalDevice(ScreenSize screenSize) {
            // On a normal device the card is created and enabled.
            addSwitchView();
            mSwitchViewWrapper.setShowEnable(true);
        }

        @Override
        public void onScreenSizeToLargeOrNormal(ScreenSize screenSize) {
            // Showing is allowed only outside NC mode and outside home edit action mode. When
            // shown, the selected tab is synced with the helper's current position.
            boolean isLarge = isNCMode();
            DefaultLogger.d(TAG, "current isLarge value is: " + isLarge);
            mSwitchViewWrapper.setShowEnable(!isLarge && !isHomeInEditActionMode());
            if (isLarge) {
                mSwitchViewWrapper.hideSwitchView();
            } else {
                mSwitchViewWrapper.showSwitchView();
                mSwitchView.setSelectedTab(mActionBarHelper.getCurrentPosition() == 0 ? 0 : 1);
            }
        }

        public final void addSwitchView() {
            // Without a context, nothing is created and mSwitchViewWrapper stays as it was.
            if (getContext() == null) {
                DefaultLogger.w(TAG, "addSwitchView error, context is null");
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mCardView = (HyperCardView) inflater.inflate(R.layout.switch_card_view, null);
            mSwitchView = mCardView.findViewById(R.id.switch_view);
            // Two tabs: photos first, featured second. The first tab starts selected only when the
            // helper's current position is 0.
            mSwitchView.addTab(getContext().getResources().getDrawable(R.drawable.icon_nav_bar_photos_unselect), getContext().getString(R.string.home_page_label));
            mSwitchView.addTab(getContext().getResources().getDrawable(R.drawable.icon_nav_bar_recommend_unselect), getContext().getString(R.string.featured_page_label));
            mSwitchView.setSelectedTab(mActionBarHelper.getCurrentPosition() == 0 ? 0 : 1);
            mSwitchView.setOnSwitchClickListener(new SwitchView.OnSwitchChangeListener() {
                @Override
                public void onSwitchChange(int position) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("tip", "403.132.0.1.37841");
                    map.put("page_source", position == 0 ? "Photo_page" : "album_page");
                    TrackController.trackClick(map);
                    // Tab 0 goes to page 0, and any other tab goes to page 1. Each click is
                    // tracked first.
                    mViewPager.setCurrentItem(position == 0 ? 0 : 1);
                }
            }, new SwitchView.OnSwitchDoubleClickListener() {
                @Override
                public void onDoubleClick(int position) {
                    // A double click scrolls the current home or featured page back to the top.
                    // Other page types ignore it.
                    int currentItem = mViewPager.getCurrentItem();
                    Fragment fragment = mContentAdapter.getFragment(currentItem);
                    if (fragment instanceof HomePageFragment) {
                        ((HomePageFragment) fragment).scrollTopPosition();
                    } else if (fragment instanceof FeaturedFragment) {
                        ((FeaturedFragment) fragment).scrollTopPosition();
                    }
                }
            });
            mSwitchViewWrapper = new SwitchViewWrapper(getContext(), mCardView);
            // The card is positioned with the bottom inset stored most recently in mInsetRect.
            mSwitchViewWrapper.refreshSwitchViewPosition(ScreenUtils.isSmallWindowMode(getContext()), mInsetRect.bottom);
            enableHyperMaterial();
            mRootView.addView(mCardView);
        }

        /**
         * Lowest HyperOS version for which enableHyperMaterial applies the material.
         */
        private static final int MIN_HYPER_VERSION = 2;

        public final void enableHyperMaterial() {
            // Returns early unless the feature is enabled and the OS version is at least
            // MIN_HYPER_VERSION.
            if (!HyperMaterialUtils.isFeatureEnable(getActivity()) ||
                    RomUtils.getHyperOsVersion() < MIN_HYPER_VERSION) {
                return;
            }

            mCardView.isApplyBlur();

            if (dayNightConfig == null) {
                return;
            }

            // Night mode takes darkConfig; otherwise defaultConfig is used. A null config leaves
            // the card's material unchanged.
            MaterialConfig config = MiscUtil.isNightMode(getActivity())
                    ? dayNightConfig.darkConfig
                    : dayNightConfig.defaultConfig;

            if (config != null) {
                mCardView.setMaterial(config);
            }
        }

    }

    public void setImmersionMenuAnchor(View anchor) {
        mImmersionMenuAnchorView = anchor;
    }

    public void checkRedDotFeature(){
        // Does nothing until inflateCommonView has created the immersion menu helper.
        if (mImmersionMenuHelper != null) {
            mImmersionMenuHelper.checkRedDotFeature();
        }
    }

    public void setPagerDraggable(boolean draggable) {
        // Only touch swiping is affected; code can still change pages through setCurrentItem.
        if (mViewPager != null) {
            mViewPager.setUserInputEnabled(draggable);
        }
    }

    public final boolean isHomeInEditActionMode() {
        // Returns true while the helper is missing, so callers keep swiping and the switch card
        // off. Returns false when page 0 is not a HomePageFragment.
        if (mActionBarHelper == null) return true;

        androidx.fragment.app.Fragment fragment = mActionBarHelper.getFragmentAt(0);
        if (!(fragment instanceof HomePageFragment)) {
            return false;
        }
        return ((HomePageFragment) fragment).isInActionMode();
    }

    public final boolean isNCMode() {
        // NC mode is reported off on the fold's inner screen. With no activity attached, the
        // large-screen flag is used instead.
        if (getActivity() != null) {
            return FragmentJumpUtil.isNCMode(getActivity()) && !BaseBuildUtil.isFoldInternalScreen();
        }

        return isLargeScreenAndWindow;
    }

    public final Boolean shouldShowBlurMaskView() {
        // For the featured page, blur is shown when the today-of-year card is not NORMAL or the
        // page is scrolled away from the top. Every other page returns true. For example, a
        // featured page at the top with a NORMAL card returns false, so applyMaskViewGradientBlur
        // clears the blur.
        Fragment currentFragment = mContentAdapter.getFragment(mViewPager.getCurrentItem());
        if (currentFragment instanceof FeaturedFragment) {
            FeaturedFragment featuredFragment = (FeaturedFragment) currentFragment;
            if (featuredFragment.getMTodayOfYearState() != TodayOfYearCard.State.NORMAL ||
                    !featuredFragment.isAtTop()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
