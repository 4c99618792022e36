/*
 * Shows two related albums as two tabs: a filter strip above a ViewPager2 whose pages are album
 * detail fragments, built from the group's first and second album ids in the arguments. The index
 * mPosition is shared by tab clicks, page swipes and the picker result. It decides which child
 * fragment receives menu, shortcut and activity-result calls, and which album gets newly added
 * photos. A floating button opens the photo picker, and the chosen ids go to a copy-or-move
 * choice. For the screenshot and screen-recording group, the last tab shown is read from
 * preferences in onCreate and saved in onPause, and page views and tab clicks are tracked.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.miui.gallery.R;
import com.miui.gallery.adapter.AlbumDetailGroupingAdapter;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.album.main.base.config.GridAlbumPageStyle;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.FloatingButton;
import com.miui.gallery.widget.IFloatingButtonHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;
import miuix.miuixbasewidget.widget.FilterSortView2;

public class AlbumDetailGroupingFragment extends AlbumBaseFragment implements IFloatingButtonHandler {
    public FilterSortView2 mSwitchView;
    public ViewPager2 mViewPager;
    /**
     * Index of the visible page, 0 or 1. For the screenshot group it is set in onCreate, before
     * any view exists. Afterwards tab clicks and onPageSelected keep it in step with the pager.
     */
    public int mPosition = 0;
    public boolean mIsScreenshotRecorderAlbum;
    /**
     * Tab clicks and page changes set it to mPosition == 0. It is the value saved to preferences
     * and the value reported by tracking.
     */
    public boolean mIsShowFirstFragment;
    public FilterSortView2.TabView tabView1;
    public FilterSortView2.TabView tabView2;
    /**
     * Registered in onCreate, because registerForActivityResult must be called before the fragment
     * is started; the floating button's click launches it.
     */
    public ActivityResultLauncher<Intent> myLauncher;
    /**
     * Cleared by detachFloatButton, so later users of this field check it for null.
     */
    public FloatingButton mFloatingButton = null;
    @Override
    public int getLayoutSource() {
        return R.layout.grouping_album_layout;
    }

    @Override
    public View.OnClickListener getHandleClickListener() {
        // Asks the picker for item ids with an upper bound of -1. The callback registered in
        // onCreate reads the chosen ids back from "pick-result-data".
        return v -> {
            Intent intent = new Intent(getActivity(), PickGalleryActivity.class);
            intent.putExtra("pick-upper-bound", -1);
            intent.putExtra("pick-need-id", true);
            myLauncher.launch(intent);
        };
    }
    private boolean shouldShowAddPhotosButton() {
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate. For the screenshot group the stored tab is
        // restored; for example, a stored false gives mPosition 1, so the recordings tab opens.
        mIsScreenshotRecorderAlbum = getArguments().getBoolean("screenshot_recorder_album", false);
        if (mIsScreenshotRecorderAlbum) {
            mIsShowFirstFragment = GalleryPreferences.Album.isShowScreenshot();
            mPosition =  mIsShowFirstFragment ? 0 : 1;
        }
        myLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Results other than RESULT_OK are ignored. A missing intent or an empty id
                    // list also returns here, before any dialog is shown.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data ==  null) {
                            return;
                        }
                        ArrayList<Long> selectedIds = (ArrayList<Long>) data.getSerializableExtra("pick-result-data");
                        if (selectedIds == null || selectedIds.isEmpty()) {
                            return;
                        }
                        // Unboxes the ids into a primitive array, the form doAddPhotos and the
                        // dialogs take; for example, the list [12, 40] becomes long[]{12, 40}.
                        long[] itemIds = new long[selectedIds.size()];
                        for (int index = 0; index < selectedIds.size(); index++) {
                            itemIds[index] = selectedIds.get(index);
                        }
                        // The target album follows the tab showing when the result arrives: for the
                        // screenshot group, page 0 goes to screenshots, any other page to screen
                        // recordings; otherwise it goes to the grouped album on that page.
                        long albumId;
                        if (Album.isScreenshotsRecorders(getArguments().getLong("album_id", -1L))) {
                            albumId = mPosition == 0
                                    ? AlbumCacheManager.getInstance().getScreenshotsAlbumId()
                                    : AlbumCacheManager.getInstance().getScreenRecordersAlbumId();
                        } else {
                            albumId = getArguments().getLong(mPosition == 0
                                    ? "group_first_album_id" : "group_second_album_id", -1L);
                        }
                        doAddPhotos(itemIds, albumId);
                    }
                });
        // Runs after the tab was restored, so the reported type matches the page the user first
        // sees.
        trackView();
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        // initView looks up the tab strip, pager and button in mRootView, so it needs the view
        // already inflated by the base class.
        initView();
        setRootViewMargin();
        setActionBarTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsScreenshotRecorderAlbum) {
            // Saving the shown tab here makes the next opening of this group start on the same
            // tab.
            GalleryPreferences.Album.setIsShowScreenshot(mIsShowFirstFragment);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the button from its parent before the base teardown and clears the field; a
        // later changeCreateAlbumButtonVisibleStatus then returns early.
        detachFloatButton();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menus belong to the page now showing. If the pager has not yet created that page, no
        // fragment is found and no menu is shown.
        ModernAlbumDetailFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return false;
        }
        // The child is handed this fragment's action bar getter each time the menu is built,
        // because the child draws its menu into this fragment's action bar.
        currentFragment.setActionBarGetter(() -> getActionBar());
        if (currentFragment.isVisible()) {
            currentFragment.onCreateOptionsMenuInner(menu,getMenuInflater());
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ModernAlbumDetailFragment currentFragment = getCurrentFragment();
        // Falls back to the base behaviour when no page fragment is found or that fragment is
        // hidden.
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onPrepareOptionsMenuInner(menu);
        } else {
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled first, so the page fragment never sees the home item.
        if (onOptionsItemSelectedHome(item)) {
            return true;
        }
        ModernAlbumDetailFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.isVisible() && currentFragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // While selection mode is on, swiping, tab clicks and the add button are all disabled,
        // keeping the mode on one page. onActionModeFinished turns all three back on.
        mViewPager.setUserInputEnabled(false);
        mSwitchView.setEnabled(false);
        changeCreateAlbumButtonVisibleStatus(false);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mViewPager.setUserInputEnabled(true);
        mSwitchView.setEnabled(true);
        changeCreateAlbumButtonVisibleStatus(true);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        AlbumDetailFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // The current page's shortcuts are added to the list before the base class adds its
            // own.
            fragment.onProvideKeyboardShortcuts(data, menu, deviceId);
        }
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean onKeyShortcutEvent(KeyEvent event) {
        AlbumDetailFragmentBase currentFragment = getCurrentFragment();
        // The current page gets the first chance at a key shortcut; only unhandled events reach
        // the base class.
        if (currentFragment != null && currentFragment.onKeyShortcut(event.getKeyCode(), event)) {
            return true;
        }
        return super.onKeyShortcutEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlbumDetailFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // Every result is also passed on to the current page's fragment.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        Bundle args = getArguments();
        mSwitchView = mRootView.findViewById(R.id.switch_container);
        mViewPager = mRootView.findViewById(R.id.fragment_container);
        long albumId = args.getLong("album_id", -1L);
        // The screenshot group uses fixed tab labels; any other group takes its tab names from the
        // arguments.
        if (Album.isScreenshotsRecorders(albumId)) {
            tabView1 = mSwitchView.addTab(getString(R.string.album_screenshot_name));
            tabView2 = mSwitchView.addTab(getString(R.string.album_screen_record));
        } else {
            tabView1 = mSwitchView.addTab(args.getString("group_first_album_name"));
            tabView2 = mSwitchView.addTab(args.getString("group_second_album_name"));
        }
        // The strip highlights the restored tab before the pager is set up.
        mSwitchView.setFilteredTab(mPosition);
        tabView1.setOnClickListener(v -> {
            mPosition = 0;
            mIsShowFirstFragment = true;
            mViewPager.setCurrentItem(0);
            trackClick();
        });
        tabView2.setOnClickListener(v -> {
            mPosition = 1;
            mIsShowFirstFragment = false;
            mViewPager.setCurrentItem(1);
            trackClick();
        });
        long firstAlbumId = args.getLong("group_first_album_id", -1L);
        long secondAlbumId = args.getLong("group_second_album_id", -1L);
        ArrayList<Long> albumIdList = new ArrayList<>(Arrays.asList(firstAlbumId, secondAlbumId));
        Bundle bundle =  getArguments();
        // getArguments returns the same Bundle as args. Setting need_show_add_photos to false
        // therefore also changes this fragment's own arguments, and each page receives that value.
        bundle.putBoolean("need_show_add_photos", false);
        mViewPager.setAdapter(new AlbumDetailGroupingAdapter(this, albumIdList, bundle, getActionBar()));
        // Passing false skips the scroll animation, so a restored tab 1 opens in place without
        // sliding over from tab 0.
        mViewPager.setCurrentItem(mPosition, false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A swipe updates the same state as a tab click and moves the strip highlight to
                // match, keeping tabs and pages in step.
                mPosition = position;
                mIsShowFirstFragment = (position == 0);
                mSwitchView.setFilteredTab(position);
            }
        });
        // ViewPager2 holds its pages in an inner RecyclerView at child 0; turning off overscroll
        // there removes the edge effect when swiping past either page.
        View childAt = mViewPager.getChildAt(0);
        if (childAt instanceof RecyclerView) {
            childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mViewPager.setImportantForAccessibility(ViewPager2.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mFloatingButton = (FloatingButton) mRootView.findViewById(R.id.floating_button);
        mFloatingButton.getView().setContentDescription(getString(R.string.operation_add_picture));
        // Registers this fragment as the button's action handler.
        mFloatingButton.setActionHandler(this);
        if (!shouldShowAddPhotosButton()) {
            mFloatingButton.getView().setVisibility(View.GONE);
        }
    }
    public void detachFloatButton() {
        // After the first call the field is null, so repeated calls return without doing anything.
        if (mFloatingButton != null && mFloatingButton.getView() != null) {
            View floatingButton = mFloatingButton.getView();
            ViewGroup parent = (ViewGroup) floatingButton.getParent();
            if (null != parent) {
                parent.removeView(floatingButton);
            }
            mFloatingButton = null;
        }
    }
    private ModernAlbumDetailFragment getCurrentFragment() {
        // Looks up the page fragment by the tag for mPosition. It returns null until the pager has
        // created that page, which is why every caller checks for null.
        return (ModernAlbumDetailFragment) getChildFragmentManager().findFragmentByTag(getFragmentTag(mPosition));
    }

    public void changeCreateAlbumButtonVisibleStatus(boolean isVisible){
        if (mFloatingButton == null) {
            return;
        }

        if (isVisible) {
            // Shows the button with the appear animation and re-applies the floated hover effect
            // to it.
            new GridAlbumPageStyle().startAppearAnim(mFloatingButton.getView(), "AlbumDetailGroupingFragment##changeCreateAlbumButtonVisibleStatus()");
            IHoverStyle.HoverEffect hoverEffect = IHoverStyle.HoverEffect.FLOATED_WRAPPED;
            Folme.useAt(mFloatingButton.getView()).hover().setEffect(hoverEffect).handleHoverOf(mFloatingButton.getView());
        } else {
            new GridAlbumPageStyle().startDisappearAnim(mFloatingButton.getView(), "AlbumDetailGroupingFragment##changeCreateAlbumButtonVisibleStatus()");
        }
    }

    public void doAddPhotos(final long[] selectedItems, final long albumId) {
        // If any picked item is another user's shared media, the move choice is skipped. The copy
        // dialog opens at once with move set to false.
        if (ShareAlbumHelper.hasOtherShareMedia(selectedItems)) {
            DefaultLogger.d("AlbumDetailGroupingFragment","Contains other's share media, do copy operation for default");
            CopyMoveDialogFragment.show(this,albumId, selectedItems, false, null);
            return;
        }
        CopyOrMoveDialog copyOrMoveDialog = new CopyOrMoveDialog();
        copyOrMoveDialog.setOnOperationSelectedListener((activity, id)->{
            // 1 copies, 2 does nothing, any other operation moves
            switch (id){
                case 1:
                    CopyMoveDialogFragment.show(this,albumId, selectedItems, false, null);
                    break;
                case 2:
                    break;
                default:
                    CopyMoveDialogFragment.show(this,albumId, selectedItems, true, null);
                    break;
            }
        });
        // State loss is allowed, so the dialog still opens if the fragment's state was already
        // saved when the picker result arrives.
        copyOrMoveDialog.showAllowingStateLoss(getChildFragmentManager(), "CopyOrMoveDialog");
    }
    // Matches the tag the pager adapter gives each page fragment
    private String getFragmentTag(int position) {
        return "f" + position;
    }

    private void trackView() {
        if (mIsScreenshotRecorderAlbum) {
            // A capacity of 4 with a load factor of 1 holds the three entries without resizing.
            HashMap<String, Object> params = new HashMap<>(4, 1f);
            params.put("tip", "403.73.1.1.18832");
            params.put("ref_tip", AutoTracking.getRef());
            params.put("type", mIsShowFirstFragment ? "screenshot" : "screen_recorder");
            TrackController.trackView(params);
        }
    }

    private void trackClick() {
        // Sends a click event only for the screenshot group. The tab listeners update
        // mIsShowFirstFragment first, so the event names the tab just chosen.
        if (mIsScreenshotRecorderAlbum) {
            TrackController.trackClick("403.73.1.1.18831",
                    AutoTracking.getRef(), mIsShowFirstFragment ? "screenshot" : "screen_recorder");
        }
    }
}
