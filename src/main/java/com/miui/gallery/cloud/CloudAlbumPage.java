/*
 * Runs the page for a single cloud album, with a CloudAlbumViewController whose
 * CloudSingleMediaSet drives the share icon, first-use guides, empty view and exit handling. The
 * page listens for share-album exits from onCreate to onDestroy, but listens for new-flag changes
 * only between onResume and onPause. Both kinds of callback post their work to mHandler, so
 * title-bar refreshes and state finishing run on the handler's thread. On each resume outside
 * picker mode, a guide is chosen by whether the album is a CloudMediaSet, and PreferenceHelper
 * flags record which guides were already shown.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.AlbumPageBase;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.lib.MiuiGalleryUtils;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.ui.CloudFolderHandler;
import com.miui.gallery.util.GalleryUtils;

public class CloudAlbumPage extends AlbumPageBase implements CloudNewFlagMediator.OnNewFlagChangedListener, CloudShareAlbumMediator.OnShareAlbumExitedListener {

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the page, and
     * every posted Runnable runs there.
     */
    private Handler mHandler = new Handler();

    private CloudAlbumViewController mCloudAlbumViewController;
    /**
     * Kept only per page instance and never persisted, so the add-to-cloud popup appears at most
     * once per instance however often onResume runs.
     */
    private boolean mHaveShownPopup = false;

    /**
     * Returns 0 when either the controller or its media set is null; showGuide treats any value
     * above 0 as meaning a share icon is present.
     */
    public final int getShareIconId() {
        int iconId = 0;
        if (mCloudAlbumViewController != null) {
            CloudSingleMediaSet singleMediaSet = mCloudAlbumViewController.getCloudSingleMediaSet();
            if (singleMediaSet != null) {
                iconId = singleMediaSet.getShareIconId();
            }
        }
        return iconId;
    }

    @Override
    protected ViewController createViewController() {
        // onCreate reads mCloudAlbumViewController right after super.onCreate, so this must
        // already have run by then.
        mCloudAlbumViewController = new CloudAlbumViewController(this);
        return mCloudAlbumViewController;
    }

    @Override
    public void onStateResult(int request, int result, Intent data) {
        // For request 6, an OK result finishes this whole state and any other result goes to the
        // base class. For request 7, an OK result wraps the current album in a CloudFolderItem
        // (bucket id as a string, sharer flag from instanceof CloudSharerMediaSet) and hands the
        // picked data to addPickResultToCloud, while other results are dropped without calling
        // super.
        switch (request) {
            case 6:
                if (result == Activity.RESULT_OK) {
                    providerGetActivity().getStateManager().finishState(this);
                    break;
                }
                super.onStateResult(request, result, data);
                break;
            case 7:
                if (result == Activity.RESULT_OK) {
                    CloudSingleMediaSet cloudSingleMediaSet = mCloudAlbumViewController.getCloudSingleMediaSet();
                    CloudFolderHandler.CloudFolderItem albumItem = new CloudFolderHandler.CloudFolderItem(cloudSingleMediaSet.getDisplayName(), null, cloudSingleMediaSet.getMediaItemCount(),
                            String.valueOf(cloudSingleMediaSet.getBucketId()), cloudSingleMediaSet instanceof CloudSharerMediaSet, cloudSingleMediaSet.getCreatorId(), "");
                    CloudUtils.addPickResultToCloud(getActivity(), albumItem, data);
                }
                break;
            default:
                super.onStateResult(request, result, data);
        }
    }

    private void updateNewFlag() {
        // Posted instead of run inline, so the title bar and top-bar custom view are rebuilt on
        // the handler's thread whichever thread delivers the callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setTitleBar();
                mActivityStateStrategy.updateTopBarCustomView();
            }
        });
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        //监听对应的相册是否退出共享
        CloudShareAlbumMediator.getInstance().addListener(this);

        //清除New标记
        CloudNewFlagMediator.getInstance().removeNewImageFlag(mCloudAlbumViewController.getCloudSingleMediaSet());
    }

    /**
     * Returns true only when the top-bar view exists and showPopupGuide does not throw; callers
     * use the result to decide whether the guide counts as shown.
     */
    private boolean showSharePopupGuide() {
        boolean isSuccess = false;
        //避免相应逻辑抛出异常导致界面崩溃。
        View shareButton = getStrategy().getTopBarCustomView();
        if (shareButton != null) {
            try {
                AppHelper.showPopupGuide(getActivity(), R.string.cloud_album_page_add_to_cloud_people , shareButton);
                isSuccess = true;
            } catch (Throwable t) {

            }
        }
        return isSuccess;
    }

    private void showGuide() {
        CloudSingleMediaSet cloudAlbum = mCloudAlbumViewController.getCloudSingleMediaSet();
        //我是分享者，且没见过引导
        if (!(cloudAlbum instanceof CloudMediaSet)) {
            // The flag is saved before the dialog is shown, so the guide appears once even if the
            // dialog is dismissed straight away.
            if (!PreferenceHelper.sGetAlertedCloudAlbumPageSharerGuide()) {
                PreferenceHelper.sSetAlertedCloudAlbumPageSharerGuide();
                GalleryUtils.getAlertWithTitleAndMessage(mActivity.getAndroidActivity(), R.string.cloud_album_page_sharer_guide_title, R.string.cloud_album_page_sharer_guide_content).show();
            }

        } else if (getShareIconId() > 0) {
            //如果是从公有云那边添加过来的相册，则显示提示ToolTip
            boolean addToCloudAndCreateFlag = getData().getBoolean("add-to-cloud-and-create-flag", false);
            // For albums created through add-to-cloud, the popup depends only on mHaveShownPopup
            // and no preference is written. Otherwise, the owner flag is saved only when the popup
            // really appeared, so a failed attempt is retried on the next resume.
            if (addToCloudAndCreateFlag) {
                if (!mHaveShownPopup) {
                    showSharePopupGuide();
                    mHaveShownPopup = true;
                }
            } else {
                if (!PreferenceHelper.sGetAlertedCloudAlbumPageOwnerGuide() && showSharePopupGuide()) {
                    PreferenceHelper.sSetAlertedCloudAlbumPageOwnerGuide();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, then refreshed at once to pick up flag changes
        // made while the page was paused.
        CloudNewFlagMediator.getInstance().addListener(this);
        updateNewFlag();

        //如果不是单独的选择器入口进来才显示引导界面
        if (MiuiGalleryUtils.SUPPORT_SHARE && !mCloudAlbumViewController.isInPickerMode()) {
            showGuide();
        }
    }

    @Override
    public void onPause() {
        CloudNewFlagMediator.getInstance().removeListener(this);
        // The new-image flag is cleared again on pause, as well as in onCreate, so items flagged
        // while the page was visible do not stay marked.
        CloudNewFlagMediator.getInstance().removeNewImageFlag(mCloudAlbumViewController.getCloudSingleMediaSet());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudShareAlbumMediator.getInstance().removeListener(this);
    }

    @Override
    public void onNewImageAdded() {
    }

    @Override
    public void onOwnerAlbumNewUserAdded() {
        updateNewFlag();
    }


    @Override
    public void onNewFlagReloaded() {
        updateNewFlag();
    }

    @Override
    public void providerFinishCurrentState() {
        mActivity.getStateManager().finishOnlyThisState(this);
    }

    @Override
    public void onExit(String serverId) {
        CloudSingleMediaSet cloudSingleMediaSet = mCloudAlbumViewController.getCloudSingleMediaSet();
        String albumId = cloudSingleMediaSet.getAlbumId();
        // Only an exit for this album's own id finishes the page, and the finish is posted to
        // mHandler rather than run on the caller's thread.
        if (albumId.equals(serverId)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    providerFinishCurrentState();
                }
            });
        }
    }

    @Override
    protected int getAlbumNoneView() {
        // In picker mode or for a system album the base empty view is used; otherwise the cloud
        // layout, which holds the add-photos anchor, is used.
        return mCloudAlbumViewController.isInPickerMode() || CloudUtils.isSystemAlbum(mCloudAlbumViewController.getCloudSingleMediaSet().getServerId()) ?
                super.getAlbumNoneView() : R.layout.cloud_album_page_no_media_view;
    }

    @Override
    protected void initNoneView() {
        super.initNoneView();
        final Activity activity = mActivity.getAndroidActivity();
        View linkView = activity.findViewById(R.id.cloud_album_page_no_media_anchor);
        // The null check covers the base layout, where the anchor may be absent; the same
        // picker-mode and system-album test as getAlbumNoneView decides whether clicking opens the
        // picker.
        if (linkView != null && !mCloudAlbumViewController.isInPickerMode() && !CloudUtils.isSystemAlbum(mCloudAlbumViewController.getCloudSingleMediaSet().getServerId())) {
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudUtils.startPickerToPickPicture(activity);
                }
            });
        }

    }

    @Override
    protected int getNoneViewHintText() {
        return R.string.tip_no_photo_miui_cloud_hint_2;
    }
}
