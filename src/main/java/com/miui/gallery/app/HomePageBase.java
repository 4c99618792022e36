/*
 * Base for the gallery home page, which shows either a camera album view or a timeline through a
 * HomeViewController and rebuilds its layout when orientation changes. While resumed it listens to
 * DeviceGuide and marks router or USB activity, either on one subclass-supplied flag view or on
 * two separate icons, and it drops the listener on pause. After layout data is refreshed it resets
 * whichever view is active and then recomputes visibility, where privacy mode hides the content
 * and otherwise the camera-view state, timeline feature and cloud sync decide what is shown.
 * Subclasses provide the flag view, layout refresh and camera visibility hooks.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.gallery.StorageExplorer.MediaStoreHelper;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.SyncInProgress;
import com.miui.gallery.settings.GallerySettings;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.DeviceGuide;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.timeline.TimelineView;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public abstract class HomePageBase extends PageBase {
    /**
     * Subclasses must set mNoImageView before updateHomePageViewVisibility runs with the timeline
     * feature open and the camera branch not taken, because it is dereferenced without a null
     * check.
     */
    protected View mItemViewCloudAlbums;
    protected View mItemViewLocalAlbums;
    protected View mNoImageView;
    protected View mTitleView;

    /**
     * Uses the run-once base, keyed by the preference name below, to show a dialog with an image,
     * title, message and one positive button.
     */
    public class InitAlertMergeItem extends GalleryUtils.RunOnceWithPreference {
        private final Activity mActivity;

        public InitAlertMergeItem(Activity activity) {
            this.mActivity = activity;
        }

        protected String getPrefKey() {
            return "alerted_cloud_local_merged_guide";
        }

        protected boolean runOnce() {
            ImageView image = new ImageView(this.mActivity);
            image.setImageResource(2130837530);
            // A null listener on the positive button means clicking it just dismisses the dialog.
            new AlertDialog.Builder(this.mActivity).setTitle(2131362566).setMessage(2131362567).setPositiveButton(2131362657, null).setView(image).show();
            return true;
        }
    }

    /**
     * May return null; the device guide callback then falls back to the separate router and USB
     * icons.
     */
    protected abstract View getLocalNewFlag();

    protected abstract void refreshLayoutRelevantViews();

    protected abstract void updateCameraViewVisibility(boolean isCameraViewVisible);

    protected HomePageBase() {
    }

    protected ViewController createViewController() {
        return new HomeViewController(this);
    }

    protected void onLayoutRootView(float width, float height, float viewPortL, float viewPortT) {
        // Stored positions are offset vertically by the title view height, with no horizontal
        // offset, so they sit below the title bar.
        PositionRepository.getInstance(this.mActivity).setOffset(0, Config.AlbumPageConfig.get(this.mActivity.getAndroidContext()).getTitleViewHeight(this.mActivity.getAndroidContext()));
    }

    protected AlbumViewBase getCameraView() {
        return getHomeViewController().getCameraView();
    }

    protected TimelineView getTimelineView() {
        return getHomeViewController().getTimelineView();
    }

    protected GLView getCurrentView() {
        return getHomeViewController().getCurrentView();
    }

    /**
     * Each view is checked separately, so a view not yet created is skipped and the other is still
     * updated.
     */
    protected void allViewSetVisibility(int visibility) {
        if (getTimelineView() != null) {
            getTimelineView().setVisibility(visibility);
        }
        if (getCameraView() != null) {
            getCameraView().setVisibility(visibility);
        }
    }

    /**
     * The cast holds only while createViewController returns a HomeViewController; an override
     * returning another type makes every caller throw ClassCastException.
     */
    public HomeViewController getHomeViewController() {
        return (HomeViewController) this.mViewController;
    }

    public void onPause() {
        super.onPause();
        // Clearing the listener stops guide refreshes from reaching page views while paused;
        // onResume registers a new one.
        DeviceGuide.sGetInstance().setRefreshGuideListener(null);
    }

    protected void onPageResume() {
        // The controller resumes before onResume registers the guide listener.
        this.mViewController.onPageResume();
        onResume();
    }

    public void onResume() {
        super.onResume();
        DeviceGuide.sGetInstance().setRefreshGuideListener(new DeviceGuide.RefreshGuideListener() {
            public void refreshGuide(boolean isConnectedToRouter, boolean hasUsbRequest) {
                int visibility;
                View localNewFlag = HomePageBase.this.getLocalNewFlag();
                if (localNewFlag != null) {
                    View view = localNewFlag;
                    // The single flag is shown when either condition holds, e.g. router connected
                    // with no USB request still gives VISIBLE, and the icons are left untouched.
                    if (isConnectedToRouter || hasUsbRequest) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    view.setVisibility(visibility);
                    return;
                }
                View routerIcon = HomePageBase.this.findViewInPage(2131558500);
                View usbRequesIcon = HomePageBase.this.findViewInPage(2131558501);
                // Both icons must be found; each one then follows only its own condition.
                if (routerIcon != null && usbRequesIcon != null) {
                    View view;
                    int routerVisibility;
                    if (isConnectedToRouter) {
                        routerVisibility = View.VISIBLE;
                    } else {
                        routerVisibility = View.GONE;
                    }
                    routerIcon.setVisibility(routerVisibility);
                    view = usbRequesIcon;
                    if (hasUsbRequest) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    view.setVisibility(visibility);
                }
            }
        });
    }

    protected void reloadLayoutContent(Configuration config) {
        // The same container gets a portrait or a landscape layout; any other orientation value
        // leaves the current layout in place.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflatePageView(2131558470, 2130968609);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflatePageView(2131558470, 2130968608);
        }
    }

    protected void refreshLayoutRelevantData() {
        super.refreshLayoutRelevantData();
        refreshLayoutRelevantViews();
        // In camera mode the old slot index is saved before reset, and the scroll limit is
        // recomputed after reset.
        if (getHomeViewController().mIsCameraViewNow) {
            getCameraView().setHorizontalTitleVisibility(View.GONE);
            getCameraView().updateTitleView(getHomeViewController().getCameraDataAdapter().size());
            getCameraView().saveOldSlotIndex();
            getCameraView().reset();
            getHomeViewController().updateScrollLimit();
        } else {
            getTimelineView().reset();
        }
        // Visibility is recomputed last so it reflects the reset views.
        updateHomePageViewVisibility();
    }

    protected void startAlbumSetPage() {
        // Stored positions are cleared before leaving, and the new page gets a copy of this page's
        // data plus the path of all media sets.
        PositionRepository.getInstance(this.mActivity).clear();
        Bundle data = new Bundle(getData());
        data.putString(" album-set-page-media-path", this.mActivity.getDataManager().getAllMediaSetsPath());
        this.mActivity.getStateManager().startState(AlbumSetPage.class, data);
    }

    public View getTitleView() {
        return this.mTitleView;
    }

    /**
     * The argument is ignored; visibility is always derived from privacy mode and controller
     * state.
     */
    public void updatePageViewVisibility(boolean visible) {
        updateHomePageViewVisibility();
    }

    /**
     * Acts only in privacy mode and leaves views unchanged otherwise; both views must exist in the
     * page since they are used without null checks.
     */
    protected void updatePrivacyModeVisibility() {
        boolean isPrivacyMode = GalleryUtils.isPrivacyModeEnabled();
        View preImageView = findViewInPage(2131558460);
        View alldayView = findViewInPage(2131558512);
        if (isPrivacyMode) {
            preImageView.setVisibility(View.VISIBLE);
            alldayView.setVisibility(View.GONE);
            getCurrentView().setVisibility(1);
        }
    }

    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = this.mActivity.getAndroidActivity();
        activity.getMenuInflater().inflate(2131820552, menu);
        return true;
    }

    /**
     * Refresh and settings return true; the details item breaks out to return false, showing a
     * toast instead of details when the camera adapter holds zero items, and unknown ids also
     * return false.
     */
    protected boolean onItemSelected(MenuItem item) {
        Activity activity = this.mActivity.getAndroidActivity();
        switch (item.getItemId()) {
            case 2131558629:
                refresh();
                return true;
            case 2131558639:
                if (getHomeViewController().getCameraDataAdapter().size() != 0) {
                    getHomeViewController().dealDetails();
                    break;
                }
                Toast.makeText(activity, activity.getText(2131362310), Toast.LENGTH_SHORT).show();
                break;
            case 2131558630:
                startActivity(new Intent(activity, GallerySettings.class));
                return true;
        }
        return false;
    }

    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        // In privacy mode the menu key is consumed so the menu cannot be opened.
        if (keyCode == KeyEvent.KEYCODE_MENU && GalleryUtils.isPrivacyModeEnabled()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void refresh() {
        // Refreshing re-triggers media-mounted handling rather than reloading the views directly.
        MediaStoreHelper.triggerMediaMounted();
    }

    protected void updateHomePageViewVisibility() {
        boolean isPrivacyMode = GalleryUtils.isPrivacyModeEnabled();
        View preImageView = findViewInPage(2131558460);
        View alldayView = findViewInPage(2131558512);
        // Privacy mode shows the placeholder image, hides the other view and all content views,
        // then returns before any camera or timeline logic.
        if (isPrivacyMode) {
            preImageView.setVisibility(View.VISIBLE);
            alldayView.setVisibility(View.GONE);
            allViewSetVisibility(1);
            return;
        }
        preImageView.setVisibility(View.GONE);
        alldayView.setVisibility(View.VISIBLE);
        boolean isCameraView = getHomeViewController().isCameraViewVisible();
        updateCameraViewVisibility(isCameraView);
        // With the timeline feature on, a camera view with syncable cloud shows the merge guide
        // through the run-once helper and returns; otherwise the empty-state hint text is set.
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            if (isCameraView && GalleryCloudUtils.isGalleryCloudSyncable(getActivity())) {
                new InitAlertMergeItem(this.mActivity.getAndroidActivity()).run();
                return;
            }
            TextView initHint = (TextView) this.mNoImageView.findViewById(2131558506);
            // A layout without the hint view leaves the text unchanged.
            if (initHint == null) {
                return;
            }
            // The static sync flag picks the in-progress text while the owner sync from the server
            // runs, and the other text otherwise.
            if (SyncInProgress.sSyncOwnerFromServerProgressing) {
                initHint.setText(2131362520);
            } else {
                initHint.setText(2131362519);
            }
        }
    }
}
