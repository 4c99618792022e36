/*
 * Hosts several child ViewControllers as tabs and shows one at a time. initViewControllerInfo
 * supplies the children and the starting tab, and initTabContainer builds the tab bar. Later, a
 * tab selection, fling or swipe swaps the active child with a slide animation. Lifecycle, menu,
 * back and result calls go only to the active child, while creation, destruction, layout,
 * slot-spec, reset and gesture-handler calls go to every child. The bar's selections are ignored
 * until the first onResume, and mActiveInfo is the shared state that every forwarding method
 * reads.
 */
package com.miui.gallery.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.anim.Animation;
import com.miui.gallery.anim.AnimationUtils;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.common.Log;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.TabContainerInterface;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;

public class TabViewController extends ViewController implements ActionBar.TabListener, SlotView.GestureHandler {
    /**
     * Children in the order given to initViewControllerInfo, which is also the order their tabs
     * are added to the bar; it must be set before any method that loops over it runs.
     */
    protected ArrayList<ViewControllerInfo> mAllViewControllers;

    private int mTabCount;
    /**
     * Starting tab; onCreate compares it with list indexes and onTabSelected compares it with
     * mTabPosition.
     */
    private int mInitTab = 0;
    /**
     * Stays null when there are fewer than two tabs, which turns off fling-driven tab switching.
     */
    private TabContainerInterface mTabContainer;
    private ViewControllerInfo mActiveInfo;
    /**
     * Set by the first onResume; until then onTabSelected does nothing, so selecting tabs while
     * the bar is being built starts no animation.
     */
    private boolean mInvokedFirstOnResume = false;
    /**
     * Created on the constructing thread; used to defer the root-visibility update to a later
     * message.
     */
    Handler mAnimationHandler;

    public TabViewController(PageProvider pageProvider) {
        super(pageProvider);
        mAnimationHandler = new Handler();
    }

    /**
     * Throws if called before initViewControllerInfo, because mActiveInfo is still null then.
     */
    protected ViewController getActiveViewController() {
        return mActiveInfo.mViewController;
    }

    /**
     * Must run before onCreate and initTabContainer. The list is stored first because the
     * setGestureHandler override below loops over mAllViewControllers. initTab is a list index,
     * and the fling range checks assume tab positions run from 0 to size minus 1.
     */
    protected void initViewControllerInfo(ArrayList<ViewControllerInfo> tabViews, int initTab) {
        mAllViewControllers = tabViews;
        mActiveInfo = tabViews.get(initTab);
        mInitTab = initTab;
        mTabCount = tabViews.size();
        setGestureHandler(new SlotView.SimpleGestureHandler() {
            @Override
            public boolean inSelectionMode() {
                return mInSelectionMode;
            }

            @Override
            public boolean handleFling(boolean forward) {
                boolean handled;
                // Forward moves to the next position, otherwise to the previous one; for example,
                // active position 2 with forward false gives 1.
                int nextIndex = mActiveInfo.mTabPosition + (forward? 1 : -1);
                // At either end, or with no tab bar, the fling is reported as not handled so the
                // caller can use it.
                if (nextIndex >= 0 && nextIndex < mTabCount && mTabContainer != null) {
                    mTabContainer.selectTabAt(nextIndex);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }
    
    public void initTabContainer(TabContainerInterface tabContainer) {
        // With zero or one child no bar is shown, and mTabContainer stays null.
        if(mTabCount <= 1){
            tabContainer.setVisibility(View.GONE);
            return;
        }
        mTabContainer = tabContainer;
        tabContainer.removeAllTabs();
        tabContainer.setTabBackground(2130837766);
        tabContainer.setTabLayoutBackground(mPageProvider.providerGetActivity().getResources().getDrawable(2130837773));
        tabContainer.requestLayout();
        // Each tab is created with this class as its listener, so selecting it calls
        // onTabSelected; addTab is told not to select, which leaves selection to selectTabAt
        // below.
        for (ViewControllerInfo info : mAllViewControllers) {
            ActionBar.Tab tab = tabContainer.newTab(this);
            tab.setText(info.mTabTextId);
            tabContainer.addTab(tab, false);
        }
        // If onResume has not run yet, onTabSelected ignores this selection; setTabVisibility then
        // shows the active child's root either way.
        tabContainer.selectTabAt(mInitTab);
        tabContainer.updateTabPosition();
        setTabVisibility();
    }

    @Override
    public void onSelectionModeChange(int newMode) {
        super.onSelectionModeChange(newMode);
        if(mTabContainer != null) {
            // Mode 1 makes the tabs non-interactive and mode 2 makes them interactive again; other
            // values leave the bar as it is.
            switch(newMode) {
                case 1:
                    mTabContainer.setInteractive(false);
                    break;
                case 2:
                    mTabContainer.setInteractive(true);
                    break;
            }
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Shows the root view of the active child and sets every other child's root to GONE, matching
     * children by mTabRootId.
     */
    void setTabVisibility() {
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        for (int i = 0; i < mAllViewControllers.size(); i++) {
            ViewControllerInfo viewControllerInfo = mAllViewControllers.get(i);
            View view = activity.findViewById(viewControllerInfo.mTabRootId);
            view.setVisibility(mActiveInfo.mTabRootId == viewControllerInfo.mTabRootId? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction ft) {
        if(!mInvokedFirstOnResume){
            return;
        }

        final ViewControllerInfo oldInfo = mActiveInfo;
        ViewControllerInfo activeInfo = null;
        int position = selectedTab.getPosition();
        // Finds the child by its mTabPosition, not by its list index.
        for(int i=0; i<mAllViewControllers.size(); i++){
            if(mAllViewControllers.get(i).mTabPosition == position){
                activeInfo = mAllViewControllers.get(i);
                break;
            }
        }

        if(activeInfo == null){
            Log.e("TabViewController","wrong tab in cloud page"+selectedTab.getPosition());
            return;
        }

        mActiveInfo = activeInfo;

        final Activity a = mPageProvider.providerGetActivity().getAndroidActivity();
        CanvasAnimation outAnimation, inAnimation;
        // Moving to a lower position uses the left-going pair, otherwise the right-going pair; for
        // example, going from position 2 to 0 picks pageLeftOut and pageLeftIn.
        if(activeInfo.mTabPosition < oldInfo.mTabPosition){
            outAnimation = AnimationUtils.pageLeftOut(a);
            inAnimation = AnimationUtils.pageLeftIn(a);
        }
        else{
            outAnimation = AnimationUtils.pageRightOut(a);
            inAnimation = AnimationUtils.pageRightIn(a);
        }

        // When the target is the start tab, the roots switch at once; for any other tab the switch
        // waits until the outgoing animation ends.
        final boolean showViewImmediately = activeInfo.mTabPosition == mInitTab;
        if(showViewImmediately){
            setTabVisibility();
        }

        outAnimation.addAnimationListener(new AnimationUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once it has slid out, the old child is hidden and paused.
                oldInfo.mViewController.setViewVisibility(View.INVISIBLE);
                oldInfo.mViewController.onResumeToTransparent();
                oldInfo.mViewController.onPause();
                if(!showViewImmediately ){
                    // Posted so that the root swap runs in a later message instead of inside the
                    // animation callback.
                    mAnimationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setTabVisibility();
                        }
                    });
                }
            }
        });

        oldInfo.mViewController.startAnimation(outAnimation);
        // The new child is resumed, animated in and made visible while the old one is still
        // animating out.
        getActiveViewController().onPauseToTransparent();
        getActiveViewController().onResume();
        getActiveViewController().startAnimation(inAnimation);
        getActiveViewController().setViewVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Links a child controller to its tab. mTabPosition is matched against the bar's tab position,
     * mTabRootId names the root view that setTabVisibility toggles, and mTabTextId is passed as
     * the tab label.
     */
    public static class ViewControllerInfo{

        public ViewController mViewController;
        public int mTabPosition;
        public int mTabRootId;
        public int mTabTextId;

        public ViewControllerInfo(ViewController viewController, int tabPosition, int tabRootId, int tabTextId) {
            this.mViewController = viewController;
            this.mTabPosition = tabPosition;
            this.mTabRootId = tabRootId;
            this.mTabTextId = tabTextId;
        }
    }

    public void onRootPaneLayout(boolean changed, float l, float t, float r, float b) {
        super.onRootPaneLayout(changed, l, t, r, b);
        // Every child gets the layout, not only the active one.
        for(int i=0; i<mAllViewControllers.size(); i++){
            mAllViewControllers.get(i).mViewController.onRootPaneLayout(changed,l,t,r,b);
        }
    }

    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if(getActiveViewController() != null)
            getActiveViewController().onActionModeFinished(mode);
    }

    @Override
    public boolean onBackPressed() {
        if(getActiveViewController() != null){
            // If the active child returns false, false is returned at once and super is skipped;
            // otherwise the parent's own handling decides.
            if(!getActiveViewController().onBackPressed()){
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle creator, Bundle restored) {
        super.onCreate(creator, restored);
        // The flag is added to creator before the children's onCreate calls, so each child
        // receives it in the same bundle.
        boolean hasTab = ApplicationHelper.getUtilsProvider().hasSecondaryTab(mTabCount);
        creator.putBoolean("have-secondary-tab",hasTab);
        for(int i=0; i<mAllViewControllers.size(); i++){
            ViewController viewController = mAllViewControllers.get(i).mViewController;
            viewController.onCreate(creator, restored);
            // Only the child at list index mInitTab starts visible.
            viewController.setViewVisibility(i == mInitTab ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if(getActiveViewController() != null)
            getActiveViewController().onPageResume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if(getActiveViewController() != null)
            getActiveViewController().onPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, onTabSelected acts on selections.
        mInvokedFirstOnResume = true;
        if(getActiveViewController() != null)
            getActiveViewController().onResume();
    }

    @Override
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        if(getActiveViewController() != null)
            getActiveViewController().onPauseToTransparent();
    }

    @Override
    protected void onResumeToTransparent() {
        super.onResumeToTransparent();
        if(getActiveViewController() != null)
            getActiveViewController().onResumeToTransparent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActiveViewController() != null)
            getActiveViewController().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for(int i=0; i<mAllViewControllers.size();i++){
            mAllViewControllers.get(i).mViewController.onDestroy();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The active child gets the first chance at the menu, and the parent handles it only if
        // the child returns false; the two methods below follow the same rule.
        if (getActiveViewController() != null && getActiveViewController().onPrepareOptionsMenu(menu)) {
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateActionBar(Menu menu) {
        if (getActiveViewController() != null && getActiveViewController().onCreateActionBar(menu)) {
            return true;
        }
        return super.onCreateActionBar(menu);
    }

    @Override
    public boolean onItemSelected(MenuItem item) {
        if (getActiveViewController() != null && getActiveViewController().onItemSelected(item)) {
            return true;
        }
        return super.onItemSelected(item);
    }

    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        if (getActiveViewController() != null) {
            getActiveViewController().onStateResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setViewVisibility(int visibility) {
        super.setViewVisibility(visibility);
        if (getActiveViewController() != null) {
            getActiveViewController().setViewVisibility(visibility);
        }
    }

    @Override
    public int onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY, int direction) {
        // 0: unknown, 1: vertical, 2: horizontal
        if(!mInSelectionMode && direction != 1){
            // A leftward swipe (down x greater than up x) moves to the next tab. For example, with
            // the active tab at 0 and 3 tabs, a down x of 300 and an up x of 100 gives 1, so tab 1
            // is selected and 2 (horizontal) is returned. In selection mode, on a vertical gesture
            // or past either end, the incoming direction is returned unchanged.
            int nextIndex = mActiveInfo.mTabPosition + ((downEvent.getX() > upEvent.getX())? 1 : -1);
            if (nextIndex >= 0 && nextIndex < mTabCount && mTabContainer != null) {
                mTabContainer.selectTabAt(nextIndex);
                return 2;
            }
        }
        return direction;
    }

    @Override
    public int onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int direction) {
        // The direction is fixed on the first scroll that has none yet; for example, distanceX -40
        // and distanceY 10 give 2 (horizontal). A direction that is already known passes through.
        if (direction == 0) {
            direction = Math.abs(distanceX) > Math.abs(distanceY)?
                2 : 1;
        }
        return direction;
    }

    @Override
    public void updateSlotViewSpec(int orientation) {
        for(ViewControllerInfo controllerInfo : mAllViewControllers) {
            ViewController controller = controllerInfo.mViewController;
            controller.updateSlotViewSpec(orientation);
        }
    }

    @Override
    public void saveOldSlotIndex() {
        for(ViewControllerInfo controllerInfo : mAllViewControllers) {
            ViewController controller = controllerInfo.mViewController;
            controller.saveOldSlotIndex();
        }
    }

    @Override
    public void reset() {
        for (ViewControllerInfo controllerInfo : mAllViewControllers) {
            ViewController controller = controllerInfo.mViewController;
            controller.reset();
        }
    }

    @Override
    public void setGestureHandler(SlotView.GestureHandler handler) {
        super.setGestureHandler(handler);
        // The same handler is installed on every child, so gestures in any tab reach it.
        for(ViewControllerInfo controllerInfo : mAllViewControllers) {
            controllerInfo.mViewController.setGestureHandler(handler);
        }
    }

    @Override
    public void setHasPortraitView(boolean hasPortraitView) {
        for (ViewControllerInfo controllerInfo : mAllViewControllers) {
            controllerInfo.mViewController.setHasPortraitView(hasPortraitView);
        }
    }
}
