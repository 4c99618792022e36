/*
 * Drives the cloud gallery page. onCreate inflates the layouts and applies the current
 * configuration. It then either sets a privacy flag, or starts a local scan, checks the network,
 * runs the send-to-cloud flow when the launch bundle asks for it and refreshes share invitations.
 * Each onResume calls initializeCloud, which shows the privacy view, the album view or a setup
 * view, depending on privacy mode and whether cloud sync is on. Album display goes through the
 * CloudPageViewController built in createViewController. A running SendToCloudTask is kept so its
 * dialog can be hidden on pause and shown again on resume.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.PageBase;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.ui.CloudFolderHandler;
import com.miui.gallery.ui.SpecialMenuAction;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.GalleryUtils;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

public class CloudPage extends PageBase {
    private View mInitialCloud;
    private View mNoImageView;
    private boolean mTitleBarStyleIsHorizontal = false;
    /**
     * The upload started by addToCloud, or null. The task's own end listener clears it, but only
     * while it is still the current task.
     */
    private SendToCloudTask mSendToCloudTask;
    @Override
    protected ViewController createViewController() {
        return new CloudPageViewController(this);
    }
    /**
     * Returns null when the base class holds some other controller type; the calls in this class
     * use the result without a null check, relying on createViewController.
     */
    private CloudPageViewController getCloudPageViewController() {
        if (mViewController instanceof CloudPageViewController) {
            return (CloudPageViewController) mViewController;
        } else {
            return null;
        }
    }
    @Override
    protected int getStaticBackGroundId() {
        return R.drawable.gallery_bg_color;
    }
    @Override
    public void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        inflatePageView(R.layout.cloudpage_layout,R.layout.cloudpage_nophoto_layout);
        Configuration config = mActivity.getResources().getConfiguration();
        // Applies the current configuration at once instead of waiting for a change event, so the
        // setup drawable and the title-bar orientation flag start out correct.
        onConfigurationChanged(config);
        // Runs after inflation so that both lookups find the views that translateByAnimation
        // animates.
        initializeTranslateViews();
        boolean isPrivacyModeEnabled = GalleryUtils.isPrivacyModeEnabled();
        if (isPrivacyModeEnabled) {
            // Privacy mode only sets bit 1 of mFlags and skips the scan, the network check, the
            // upload flow and the gesture setup.
            mFlags |= 1;
        } else {
            ScanWorkerThread localScan = new ScanWorkerThread();
            localScan.start();
            CloudUtils.checkNetState();
            // Only a bundle that explicitly carries add_to_cloud=true starts the upload flow; a
            // missing key and false act the same.
            if (data.containsKey("add_to_cloud") && data.getBoolean("add_to_cloud")) {
                addToCloud(data);
            }
            AlbumShareUIManager.updateInvitationBatchAsync(null);
            // The gesture handler is installed only when the strategy supplies one.
            if (getStrategy().getGestureHandler() != null) {
                mViewController.setGestureHandler(getStrategy().getGestureHandler());
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only hides the dialog; the task keeps running, and onResume shows the dialog again.
        if (mSendToCloudTask != null)
            mSendToCloudTask.dismissDialog();
    }
    @Override
    protected void translateByAnimation(Animation animation,boolean isFadeIn) {
        // On fade-out the controller is told first. The setup view is animated and then set GONE,
        // while the no-picture view is animated but keeps its visibility.
        if(!isFadeIn){
            mViewController.onPageOut();
            if (mInitialCloud != null && mInitialCloud.getVisibility() == View.VISIBLE) {
                mInitialCloud.startAnimation(animation);
                mInitialCloud.setVisibility(View.GONE);
            }
            if (mNoImageView != null && mNoImageView.getVisibility() == View.VISIBLE)
                mNoImageView.startAnimation(animation);
        }else{
            // On fade-in, only views that are already visible are animated; no visibility changes
            // here.
            mViewController.onPageIn();
            if (mInitialCloud != null && mInitialCloud.getVisibility() == View.VISIBLE)
                mInitialCloud.startAnimation(animation);
            if (mNoImageView != null && mNoImageView.getVisibility() == View.VISIBLE)
                mNoImageView.startAnimation(animation);
        }
    }
    private void initializeTranslateViews() {
        mInitialCloud = findViewInPage(R.id.initial_cloud);
        mNoImageView = findViewInPage(R.id.no_picture);
    }
    @Override
    public void onResume() {
        // Runs before super.onResume so the view visibility and the controller's view state are
        // settled before the base resume logic.
        initializeCloud();
        super.onResume();
        if (mSendToCloudTask != null)
            mSendToCloudTask.showDialog();
        NotificationManager mgr = (NotificationManager) GalleryAppImpl.sGetAndroidContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears this app's notification with id 1 each time the page comes to the front.
        mgr.cancel(1);
    }
    /**
     * Shows one of three states: the privacy view, the normal album container, or the setup view
     * with a button. The controller gets 1 whenever the album container is hidden and 0 when it is
     * shown. The options menu is refreshed at the end, except in the picker-mode early return.
     */
    private void initializeCloud() {
        CloudUtils.checkAccount(getActivity(), false);
        View initView = findViewInPage(R.id.initial_cloud);
        final View normalViewContainer = findViewInPage(R.id.normal_view);
        TextView initCloudButton = (TextView) findViewInPage(R.id.initial_cloud_button);
        boolean isPrivacyModeEnabled = GalleryUtils.isPrivacyModeEnabled();
        if (isPrivacyModeEnabled) {
            View privacyModeView = findViewInPage(R.id.privacy_mode_view);
            normalViewContainer.setVisibility(View.GONE);
            initView.setVisibility(View.GONE);
            privacyModeView.setVisibility(View.VISIBLE);
            getCloudPageViewController().setViewVisibility(1);
        } else {
            if (GalleryCloudUtils.isGalleryCloudSyncable(getActivity())) {
                normalViewContainer.setVisibility(View.VISIBLE);
                setTitleBarCustomViewVisbility(View.VISIBLE);
                getCloudPageViewController().setViewVisibility(0);
                initView.setVisibility(View.GONE);
                // Picker mode returns here, so the space-full alerts and the options-menu refresh
                // at the end are skipped.
                if (getCloudPageViewController().isInPickerMode()) {
                    return;
                }
                // Each alert is checked on its own, so both can appear one after the other.
                if(SpaceFullHandler.isOwnerSpaceFull()){
                    GalleryUtils.getDefaultAlert(getActivity(), R.string.ownerpace_full_msg).show();
                }
                if(PreferenceHelper.sGetCloudGalleryRecyclebinFull()){
                    GalleryUtils.getDefaultAlert(getActivity(), R.string.cloudgallery_recyclebin_full_msg).show();
                }
            } else {
                normalViewContainer.setVisibility(View.GONE);
                setTitleBarCustomViewVisbility(View.GONE);
                getCloudPageViewController().setViewVisibility(1);
                initView.setVisibility(View.VISIBLE);
                // Sync is already known to be off in this branch. Without an account the button
                // starts login; with an account the else-if always holds and the button enables
                // sync.
                if (!GalleryCloudUtils.existXiaomiAccount(getActivity())) {

                    initCloudButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GalleryUtils.startLoginToXiaomiAccount(getActivity());
                            // Re-checks the views right away; onResume checks them again when the
                            // page returns to the front.
                            initializeCloud();
                        }});
                } else if (!GalleryCloudUtils.isGalleryCloudSyncable(getActivity())) {

                    initCloudButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Account mAccount = ExtraAccountManager.getXiaomiAccount(getActivity());
                            if (mAccount != null) {
                                // When global auto-sync is off, enabling the account's sync would
                                // not make it run. So the system sync settings open, filtered to
                                // the gallery provider authority. Otherwise main sync is enabled
                                // directly.
                                if (!ContentResolver.getMasterSyncAutomatically()) {
                                    Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {"com.miui.gallery.cloud.provider"});
                                    // Removes the settings activity from this task when the task
                                    // is reset.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(intent);
                                } else {
                                    GalleryCloudUtils.enableMainSync(mAccount);
                                }
                                // Runs only when an account was found; without one the click does
                                // nothing.
                                initializeCloud();
                            }
                        }});
                }
            }
        }
        getActivity().invalidateOptionsMenu();
    }
    @Override
    protected void reloadLayoutContent(Configuration config) {
        TextView initialImageView = (TextView) findViewInPage(R.id.initial_cloud_image);
        // Only portrait and landscape change the drawable and the orientation flag that
        // refreshLayoutRelevantData later passes on as the title-bar style. Any other orientation
        // leaves both as they were, but the slot spec is still updated.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleBarStyleIsHorizontal = false;
            initialImageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.initial_cloud_portrait, 0, 0);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBarStyleIsHorizontal = true;
            initialImageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.initial_cloud_land, 0, 0);
        }
        mViewController.updateSlotViewSpec(config.orientation);
    }
    @Override
    protected void refreshLayoutRelevantData() {
        // The controller's onResume runs only when this page is the top state; updateUI and the
        // title-bar style are applied either way.
        if (this == mActivity.getTopActivityState()) {
            getCloudPageViewController().onResume();
        }
        getCloudPageViewController().updateUI();
        getCloudPageViewController().setTitleBarStyle(mTitleBarStyleIsHorizontal);
        super.refreshLayoutRelevantData();
    }
    /**
     * Gathers the shared URIs from the launch bundle and asks the user for a target folder. Once a
     * folder is chosen, it starts a SendToCloudTask for the prepared files.
     */
    private void addToCloud(Bundle data) {
        GalleryAnalyticsUtils.trackEvent("v5_execute_\u53d1\u9001\u5230\u4e91");
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        // In multiple mode the list is replaced by the bundle's list, which is null if
        // EXTRA_STREAM is absent; otherwise the single Uri is wrapped in the new list.
        if (data.getBoolean("is_multiple")) {
            uriList = data.getParcelableArrayList(Intent.EXTRA_STREAM);
        } else {
            uriList.add((Uri) data.getParcelable(Intent.EXTRA_STREAM));
        }
        // With no URIs, only the add-to-cloud toast is shown and no task is created.
        if (uriList == null || uriList.isEmpty()) {
            AddToCloudProgressListener.showAddToCloudToast(getActivity(), 0, 1, 6);
        } else {
            final ArrayList<String> addToCloudFiles = new ArrayList<String>();
            // Fills addToCloudFiles and returns a count that is later passed to the task. If no
            // file was added, the folder picker never opens.
            final int prepareFailedCount = SendToCloudTask.prepareData(getActivity(), uriList, addToCloudFiles);
            if (addToCloudFiles.size() > 0) {
                CloudFolderHandler.CloudFolderListener addToCloudListener = new CloudFolderHandler.CloudFolderListener() {
                    @Override
                    public void onGetFolderItem(CloudFolderHandler.CloudFolderItem folderItem, boolean isAddToCloud) {
                        // For a normal album choice, a local group is created from the chosen name
                        // and its id is stored in the item; share albums keep the id they already
                        // have. The task starts only if the id is non-empty.
                        if (!folderItem.isShareAlbum) {
                            folderItem.localGroupId = CreateGroupItem.localCreateGroup(mActivity.getAndroidContext(),
                                    folderItem.name);
                        }
                        if (!TextUtils.isEmpty(folderItem.localGroupId)) {
                            mSendToCloudTask = SendToCloudTask.instance(getActivity(), addToCloudFiles, folderItem,
                                    prepareFailedCount);
                            // Captures this task so its end listener clears the field only if no
                            // newer task has replaced it. For example, if task A ends after task B
                            // started, the field keeps B.
                            final SendToCloudTask task = mSendToCloudTask;
                            mSendToCloudTask.setProgressFinishListener(new SendToCloudTask.ProgressEndListener() {
                                @Override
                                public void onProgressEnd(int successNum) {
                                    if (task == mSendToCloudTask) {
                                        mSendToCloudTask = null;
                                        GalleryAnalyticsUtils.trackEvent("v5_execute_\u53d1\u9001\u5230\u4e91_\u6210\u529f",
                                                successNum);
                                    }
                                }
                            });
                            mSendToCloudTask.execute();
                        }
                    }
                };
                // Opens the folder chooser with an empty list and the "save to" title;
                // addToCloudListener runs once a folder is picked.
                SpecialMenuAction.startAddOrMoveToCloud(getActivity(), addToCloudListener, new ArrayList<>(),
                        getActivity().getString(R.string.save_to), false);

            }
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In privacy mode the MENU key is consumed here and never reaches the base page.
        if (keyCode == KeyEvent.KEYCODE_MENU && GalleryUtils.isPrivacyModeEnabled()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
