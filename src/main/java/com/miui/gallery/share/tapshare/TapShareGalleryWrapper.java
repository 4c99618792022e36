/*
 * Answers a gallery tap-share send request. onTapShareSend checks the host activity and app state,
 * then asks the activity, a TapShareListener, for its TapShareData. It then either sends the
 * items' URIs through the handler at once or cancels with a TapShareError. If originals are
 * missing, the request is cancelled and the user is offered a download instead; a
 * ShareFilePrepareFragment fetches them, failures can be retried, and a finish dialog follows. The
 * handler, dialogs and prepare fragment are shared state: cancelSend and sendUris drop the
 * handler, and releaseTapShare clears everything.
 */
package com.miui.gallery.share.tapshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.PhotoPageActivity;
import com.miui.gallery.lifecycle.GalleryAppLifecycle;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.ui.NetworkConsider;
import com.miui.gallery.ui.share.MultiFuncItem;
import com.miui.gallery.ui.share.ShareFilePrepareFragment;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.SecurityShareHelper;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.mishare.tapshare.TapShareDataHandler;
import com.miui.mishare.tapshare.TapShareManager;
import com.miui.mishare.tapshare.TapShareSendBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

public class TapShareGalleryWrapper implements TapShareManager.TapShareSendCallback {
    private static final String TAG = "TapShareGalleryWrapper";
    /**
     * Held weakly so a finished activity can be collected. Each use re-reads it and returns early
     * on null.
     */
    public WeakReference<FragmentActivity> mActivityRef;
    /**
     * Handler of the current request. It is set on send and cleared on cancel, after sending, or
     * by releaseTapShare.
     */
    public TapShareDataHandler mTapShareHandler;

    /**
     * Holds the download-confirm or retry dialog. While it is showing, checkCondition refuses new
     * sends as IS_DURING_PREPARE.
     */
    public AlertDialog mCurrentDialog = null;
    public AlertDialog mDownloadFinishDialog = null;
    /**
     * Download fragment of the latest prepare run. While it is preparing, new sends are refused.
     */
    public ShareFilePrepareFragment<MultiFuncItem> prepareFragment;

    public TapShareGalleryWrapper(FragmentActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onTapShareSend(TapShareDataHandler tapShareDataHandler) {
        DefaultLogger.d(TAG, "onTapShareSend");
        if (tapShareDataHandler == null || mActivityRef == null) {
            DefaultLogger.e(TAG, "onTapShareSend (handler == null) is " + (tapShareDataHandler == null));
            return false;
        }
        // The handler is stored before the checks so that cancelSend can report a refusal through
        // it.
        mTapShareHandler = tapShareDataHandler;
        FragmentActivity activity = mActivityRef.get();
        TapShareError tapShareError = checkCondition(activity);
        if (tapShareError != null) {
            cancelSend(tapShareError);
            return false;
        }

        // Dialogs left from an earlier request are dismissed only after the checks pass. A showing
        // mCurrentDialog would already have failed checkCondition.
        releaseAllDialog();

        // This cast holds because checkCondition returns ACTIVITY_NOT_SUPPORT for any activity
        // that is not a TapShareListener.
        TapShareListener listener = (TapShareListener) activity;
        TapShareData tapShareData = listener.getTapShareData();
        if (tapShareData == null) {
            ToastUtils.makeText(
                    activity,
                    activity.getResources().getString(R.string.miuix_appcompat_select_item)
            );
            cancelSend(TapShareError.FILE_NOT_SELECTED);
            return false;
        }

        ArrayList<MultiFuncItem> items = tapShareData.getItems();
        int processingCount = tapShareData.getProcessingCount();
        // Processing files only trigger a warning; if items remain, sending continues with them.
        // For example, processingCount 2 with an empty list cancels with
        // ALL_FILES_DURING_PROCESSING, while processingCount 0 with an empty list falls through to
        // FILE_NOT_SELECTED.
        if (processingCount > 0) {
            ToastUtils.makeText(
                    activity,
                    activity.getResources().getQuantityString(
                            R.plurals.send_processing_files_error,
                            processingCount,
                            processingCount
                    )
            );
            DefaultLogger.fd(TAG, "processingCount: " + processingCount);
            if (!BaseMiscUtil.isValid(items)) {
                cancelSend(TapShareError.ALL_FILES_DURING_PROCESSING);
                return false;
            }
        }

        if (!BaseMiscUtil.isValid(items)) {
            cancelSend(TapShareError.FILE_NOT_SELECTED);
            return false;
        }

        // At most 300 items are sent, so 301 items cancels with FILE_SIZE_OVER_MAX. A burst count
        // above 1 picks the burst-specific toast.
        if (items.size() > 300) {
            if (tapShareData.getBurstItemCount() > 1) {
                ToastUtils.makeText(
                        activity,
                        activity.getResources().getQuantityString(
                                R.plurals.share_burst_over_limit_toast,
                                300,
                                300)
                );
            } else {
                ToastUtils.makeText(
                        activity,
                        activity.getResources().getQuantityString(
                                R.plurals.share_count_over_limit_toast,
                                300,
                                300)
                );
            }
            cancelSend(TapShareError.FILE_SIZE_OVER_MAX);
            return false;
        }
        DefaultLogger.fd(TAG, "onTapShareSend: " + tapShareData);

        // The request is cancelled before the dialog appears, so this request sends nothing. The
        // download then runs outside any request.
        if (tapShareData.isNeedDownloadOrigin()) {
            cancelSend(TapShareError.FILES_NEED_DOWNLOAD);
            showDownloadConfirmDialog(items);
            return false;
        }

        doShare(items);

        return true;
    }

    @Override
    public void onTapShareCancel(TapShareDataHandler tapShareDataHandler) {
        DefaultLogger.w(TAG, "onTapShareCancel");
        // Only the handler is dropped; any showing dialog or running download stays.
        mTapShareHandler = null;
    }

    /**
     * Checks run in a fixed order and the first failure is returned. Null means sending may
     * proceed.
     */
    public final TapShareError checkCondition(FragmentActivity activity) {
        if (activity == null) {
            return TapShareError.CONTEXT_NULL;
        }

        if (!GalleryAppLifecycle.getInstance().isAppForeground()) {
            return TapShareError.GALLERY_IN_BACKGROUND;
        }
        if (!BaseBuildUtil.isSupportShare()) {
            return TapShareError.ENTERPRISE_ROM_NOT_SUPPORT;
        }
        if (ScreenUtils.isWindowModeMultiWindow(activity)
                || ScreenUtils.isSmallWindowMode(activity)
                || BaseBuildUtil.isFlipTinyScreen()
        ) {
            return TapShareError.WINDOW_NOT_SUPPORT;
        }
        // Any display id above 1 counts as VIRTUAL_SCREEN; ids 0 and 1 pass.
        if (activity.getDisplay() != null && activity.getDisplay().getDisplayId() > 1) {
            return TapShareError.VIRTUAL_SCREEN;
        }
        if (!(activity instanceof TapShareListener) || !((TapShareListener) activity).isSupportTapShare()) {
            return TapShareError.ACTIVITY_NOT_SUPPORT;
        }
        if ((mCurrentDialog != null && mCurrentDialog.isShowing())
                || (prepareFragment != null && prepareFragment.isDuringPrepare())
        ) {
            return TapShareError.IS_DURING_PREPARE;
        }
        return null;
    }

    public final void cancelSend(TapShareError tapShareError) {
        // With no handler there is no request to cancel, so this only logs.
        if (mTapShareHandler == null) {
            DefaultLogger.w(TAG, "cancelSend, reason: mTapShareHandler is null ");
            mTapShareHandler = null;
            return;
        }
        if (tapShareError == null) {
            DefaultLogger.w(TAG, "cancelSend fail, tapShareError is null");
            return;
        }
        DefaultLogger.fd(TAG, "cancelSend, reason:" + tapShareError.errorMsg);
        mTapShareHandler.cancelSend(tapShareError.errorCode, tapShareError.errorMsg);
        // Clearing the handler means a second cancelSend for the same request only logs.
        mTapShareHandler = null;
    }

    /**
     * Besides dropping the handler, this cancels a running download and dismisses both dialogs.
     * sendUris calls it after each send.
     */
    public void releaseTapShare() {
        DefaultLogger.fd(TAG, "releaseTapShare");
        mTapShareHandler = null;
        if (prepareFragment != null) {
            prepareFragment.cancelPrepare();
            prepareFragment = null;
        }

        releaseAllDialog();
    }

    public final void releaseAllDialog() {
        if (mCurrentDialog != null) {
            mCurrentDialog.cancel();
            mCurrentDialog = null;
        }
        if (mDownloadFinishDialog != null) {
            mDownloadFinishDialog.cancel();
            mDownloadFinishDialog = null;
        }
    }

    /**
     * OK starts doDownloadPrepare with the same items, and cancel only logs. The dialog is kept in
     * mCurrentDialog so checkCondition can see it.
     */
    public final void showDownloadConfirmDialog(ArrayList<MultiFuncItem> items) {
        if (mActivityRef == null || mActivityRef.get() == null) {
            return;
        }
        FragmentActivity activity = mActivityRef.get();

        mCurrentDialog = DialogUtil.showInfoDialog(
                activity,
                activity.getResources().getString(R.string.tap_share_download_dialog_content),
                activity.getResources().getString(R.string.tap_share_download_dialog_title),
                R.string.ok, R.string.cancel,
                (dialog, which) -> doDownloadPrepare(items),
                (dialog, which) -> {
                    DefaultLogger.d(TAG, "downloadConfirmDialog cancel");
                }
        );
    }

    public final void doDownloadPrepare(ArrayList<MultiFuncItem> items) {
        // On a metered network, NetworkConsider asks the user first and the download starts only
        // if allowed; otherwise nothing happens.
        if (BaseNetworkUtils.isActiveNetworkMetered()) {
            FragmentActivity activity = mActivityRef.get();
            if (activity == null) {
                DefaultLogger.w(TAG, "doDownloadPrepare NetworkConsider activity is null");
                return;
            }
            NetworkConsider.consider(activity, false, (allow, flag) -> {
                if (allow) {
                    doPrepareFiles(items);
                } else {
                    DefaultLogger.d(TAG, "doDownloadPrepare NetworkConsider allow is false");
                }
            });
        } else {
            doPrepareFiles(items);
        }
    }

    public final void doPrepareFiles(ArrayList<MultiFuncItem> items) {
        if (mActivityRef == null || mActivityRef.get() == null) {
            return;
        }
        FragmentActivity activity = mActivityRef.get();
        // The callback runs when preparing ends and receives the prepared list. It uses the
        // activity captured here rather than re-reading the weak reference.
        prepareFragment = ShareFilePrepareFragment.newInstance(items, (preparedItems) -> {
            int downloadFailedCount = 0;

            for (int i = 0; i < preparedItems.size(); i++) {
                MultiFuncItem item = preparedItems.get(i);
                // Any prepared non-video file records the current time as the last
                // original-download time.
                if (item.getPreparedUri() != null
                        && !TextUtils.isEmpty(item.getPreparedUri().getPath())
                        && !BaseFileMimeUtil.isVideoFromMimeType(BaseFileMimeUtil.getMimeType(item.getPreparedUri().getPath()))
                ) {
                    SecurityShareHelper.setLastDownloadOriginFileTime(System.currentTimeMillis());
                }

                // Items with a positive flags value are rewritten, and those with bit 1 set are
                // counted as download failures. For example, flags 3 counts as a failure, flags 2
                // does not, and both are rewritten.
                if (item.getFlags() <= 0) {
                    continue;
                }
                if ((item.getFlags() & 1) == 1) {
                    downloadFailedCount++;
                }
                // Fall back to the uri prepared in the last step
                MultiFuncItem newItem = new MultiFuncItem.Builder()
                        .cloneFrom(item)
                        .setSrcUri(item.getPreparedUriInLastStep())
                        .build();
                // The item is replaced in place so that a retry starts from the fallback source
                // URI.
                preparedItems.set(i, newItem);
            }
            DefaultLogger.d(TAG, "onPrepareComplete fail size: " + downloadFailedCount);

            // Any failure offers a retry over the whole list, including items that succeeded. With
            // no failures, the finish dialog is shown.
            if (downloadFailedCount > 0 && activity != null) {
                mCurrentDialog = DialogUtil.showInfoDialog(
                        activity,
                        activity.getResources().getQuantityString(
                                R.plurals.download_retry_message,
                                downloadFailedCount,
                                downloadFailedCount),
                        activity.getResources().getString(R.string.download_retry_title),
                        R.string.download_retry_text,
                        R.string.cancel,
                        (dialog, which) -> {
                            doPrepareFiles(preparedItems);
                        },
                        (dialog, which) -> {
                            DefaultLogger.w(TAG, "cancel download retry");
                        });

            } else {
                downloadComplete();
            }

        }, false)
                .setTitleStr(activity.getString(R.string.during_downloading));
        // Committed allowing state loss, so showing it does not fail after the activity state is
        // saved.
        prepareFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "DownloadFragment");
    }

    public final void downloadComplete() {
        if (mActivityRef == null || mActivityRef.get() == null) {
            DefaultLogger.w(TAG, "downloadComplete activity is null");
            return;
        }
        FragmentActivity activity = mActivityRef.get();
        // A photo page refreshes its data after the download.
        if (activity instanceof PhotoPageActivity) {
            ((PhotoPageActivity) activity).refreshData();
        }
        // Kept so releaseAllDialog can cancel it at the next send. Confirming it clears the field.
        mDownloadFinishDialog = DialogUtil.showInfoDialog(
                activity,
                activity.getResources().getString(R.string.tap_share_download_finish_dialog_content),
                activity.getResources().getString(R.string.tap_share_download_finish_dialog_title),
                R.string.tap_share_download_finish_dialog_confirm,
                (dialog, which) -> {
                    mDownloadFinishDialog = null;
                }
        );
    }

    public final void doShare(List<MultiFuncItem> preparedItems) {
        if (!BaseMiscUtil.isValid(preparedItems)) {
            DefaultLogger.w(TAG, "preparedItems is empty");
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(preparedItems.size());
        Context context = GalleryApp.sGetAndroidContext();
        // Each item contributes exactly one URI: the prepared one, else the one from the last
        // step, else the source. The list size therefore equals the item count.
        for (MultiFuncItem item : preparedItems) {
            if (item.getPreparedUri() != null) {
                uris.add(item.getPreparedUri());
            } else if (item.getPreparedUriInLastStep() != null) {
                uris.add(item.getPreparedUriInLastStep());
            } else {
                uris.add(item.getSrcUri());
            }
        }
        // When the share service needs content URIs, each path is translated, and read access is
        // granted to that package and to the share package name.
        if (GalleryOpenProvider.needReturnContentUri(context, "com.miui.mishare.connectivity")) {
            for (int i = 0; i < uris.size(); i++) {
                Uri newUri = GalleryOpenProvider.translateToContent(uris.get(i).getPath());
                uris.set(i, newUri);
                context.grantUriPermission("com.miui.mishare.connectivity", newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission(SecurityShareHelper.getSharePackageName(), newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        DefaultLogger.d(TAG, "prepare to share: %s", uris);
        if (uris.size() > 0) {
            // Sends through the stored handler. If it was cleared in the meantime, sendUris only
            // logs.
            sendUris(mTapShareHandler, uris);
        }
    }

    public final void sendUris(TapShareDataHandler handler, ArrayList<Uri> uris) {
        if (handler == null) {
            DefaultLogger.e(TAG, "sendUris handler is null");
            return;
        }
        if (!BaseMiscUtil.isValid(uris)) {
            return;
        }
        // The receiver gets ACTION_VIEW along with the extended parameter is_from_tap_share.
        TapShareSendBean tapShareSendBean = new TapShareSendBean.Builder()
                .setReceiveAction(Intent.ACTION_VIEW)
                .setReceiveExtendParam("is_from_tap_share")
                .build();
        DefaultLogger.w(TAG, "sendUris success");
        handler.sendByUris(uris, tapShareSendBean);
        // After the URIs are handed off the request is finished, so the handler, prepare fragment
        // and dialogs are released.
        releaseTapShare();
    }
}
