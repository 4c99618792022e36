/*
 * Handles a share request from an allowed caller and returns the files that should be shared,
 * after any downloading or conversion they need. onCreate checks the caller's package and signing
 * certificate, then reads the target type, file URIs and target package from the intent extras and
 * passes them to SystemShareViewModel. The view model's PrepareResult LiveData drives everything
 * that follows. setObserve routes each result type to a prompt dialog, to the prepare fragment, or
 * to the final result. Those dialogs and the fragment's finish listener post new PrepareResults
 * back, so control loops through the observer until a type 0 result shares the files or a cancel
 * ends the request. Both endings go through openSystemShare, which sets the activity result and
 * finishes. finish also tears down whichever dialog or fragment is still open.
 */
package com.miui.gallery.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableList;
import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.NetworkConsider;
import com.miui.gallery.ui.ShareStateRouter;
import com.miui.gallery.ui.share.MultiFuncItem;
import com.miui.gallery.ui.share.OnPrepareListener;
import com.miui.gallery.ui.share.PrepareItem;
import com.miui.gallery.ui.share.ShareFilePrepareFragment;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.IncompatibleMediaType;
import com.miui.gallery.util.SecurityShareHelper;
import com.miui.gallery.util.SignatureUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.SystemShareHelper;
import com.miui.gallery.util.SystemShareViewModel;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

public class GallerySystemShareDialogActivity extends BaseActivity {
    private static final String TAG = "GallerySystemShareDialogActivity";

    /**
     * checkAccessPermission rejects any calling package not in this list. The list is immutable,
     * so the set of allowed callers is fixed when the class loads.
     */
    public static final ImmutableList<String> mAccessedPackages = ImmutableList.of(
            "com.android.intentresolver"   // Android原生分享
    );

    public SystemShareViewModel shareViewModel;
    /**
     * Replaced on each doPrepareFiles call and kept so dismissSharePrepareDialog can close it when
     * the activity finishes.
     */
    public ShareFilePrepareFragment<MultiFuncItem> sharePrepareFragment;
    /**
     * The URIs exactly as received. sharingResultCancelled hands back a copy of this list, so a
     * cancelled share returns the caller's own URIs.
     */
    public List<Uri> mUris = new ArrayList<>();
    public String mSharePackageName;
    public int targetType;
    /**
     * Only the most recently shown confirm dialog is referenced. An earlier one is no longer
     * tracked once a later prompt replaces it.
     */
    public AlertDialog mShareConfirmDialog;
    /**
     * mDolbyConvertSize, hasBurst and flags are copied from the view model on every observed
     * result. flags and hasBurst pick between the changed and unchanged result codes;
     * mDolbyConvertSize picks the prepare fragment's title.
     */
    public int mDolbyConvertSize = 0;
    public boolean hasBurst = false;
    public int flags = 0;
    /**
     * Cleared to null on every completion or cancel path. sharingResultCallBack clears it only
     * after grantUris has passed it to GalleryOpenProvider.needReturnContentUri.
     */
    public Intent mSharePendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultLogger.d(TAG,"GallerySystemShareDialogActivity");
        // getCallingPackage is null when the activity was not started for a result. That fails the
        // empty check, so the activity closes without calling setResult.
        String callingPackage = getCallingPackage();
        if (!checkAccessPermission(callingPackage)) {
            finish();
            return;
        }
        mSharePendingIntent = getIntent();
        if (mSharePendingIntent.getExtras() == null) {
            DefaultLogger.w(TAG,"shareExtras is null");
            finish();
        }
        targetType = mSharePendingIntent.getIntExtra("com.miui.gallery.EXTRA_TARGET_TYPE", 0);
        mUris = mSharePendingIntent.getParcelableArrayListExtra("com.miui.gallery.EXTRA_SHARE_FILES", Uri.class);
        mSharePackageName = mSharePendingIntent.getStringExtra("com.miui.gallery.EXTRA_TARGET_PACKAGE");
        DefaultLogger.d(TAG,"targetType = " + targetType + ", mUris = " + mUris + ", mSharePackageName = " + mSharePackageName);
        // With no URIs the activity finishes before any view model exists. No result is set, so
        // the caller receives the default cancelled result with no data.
        if (mUris == null || mUris.isEmpty()) {
            finish();
            return;
        } else {
            // The view model is scoped to this activity, so it survives configuration changes. The
            // observer is attached after loadShareItems; LiveData delivers its latest value once
            // the observer is active, so a result posted in between still arrives.
            shareViewModel = new ViewModelProvider(this).get(SystemShareViewModel.class);
            shareViewModel.init(mUris, targetType, mSharePackageName);
            shareViewModel.loadShareItems();
        }
        setObserve();
    }

    public final void setObserve() {
        shareViewModel.getPrepareResultLiveData()
                .observe(this, prepareResult -> {
                    if (prepareResult == null) {
                        return;
                    }
                    // prepareResult is not null all the time here
                    hasBurst = shareViewModel.getHasBurst();
                    flags = shareViewModel.getFlags();
                    mDolbyConvertSize = shareViewModel.getDolbyConvertSize();
                    // Types 2, 3 and 1 are posted by the dialogs below, and type 0 by
                    // doPrepareFiles' finish listener. Types 4, 5 and 6 come from the view model.
                    // Any other value is ignored.
                    switch (prepareResult.getType()) {
                        // Type 1 comes from the special-video dialog's continue button. Example:
                        // showSpecialVideoDialog(false, false, ...) posts needPrepare false and
                        // needPrepareOrigin false, so the items go straight to
                        // sharingResultCallBack without the prepare fragment.
                        case 1:
                            if (prepareResult.getNeedPrepare()) {
                                doPrepareFiles(prepareResult.getMultiFuncItems(),
                                        prepareResult.getCircleProgressStyle());
                            } else if (!prepareResult.getNeedPrepareOrigin()) {
                                sharingResultCallBack(prepareResult.getMultiFuncItems(), false);
                            }
                            break;
                        case 5: {
                            handleEmptyShareItems();
                            break;
                        }
                        // The OK button of this dialog calls showPrepareAlertDialog with an empty
                        // index list and both flags false. So only the metered-network check or a
                        // direct prepare can follow.
                        case 6: {
                            showNearShareDownloadDialog(prepareResult.getMultiFuncItems());
                            break;
                        }
                        case 4: {
                            handlePreparationResult(prepareResult.getNeedPrepare(),
                                    prepareResult.getNeedPrepareOrigin(),
                                    prepareResult.getNeedShowSpecialVideoDialog(),
                                    prepareResult.getCircleProgressStyle(),
                                    prepareResult.getUnsupportedIndexes(),
                                    prepareResult.getMultiFuncItems());
                            break;
                        }
                        // Type 2 is the unsupported-media dialog's positive button: download the
                        // items as they are, asking first on a metered network.
                        case 2: {
                            if (BaseNetworkUtils.isActiveNetworkMetered()) {
                                promptNetwork(prepareResult.getMultiFuncItems(),
                                        prepareResult.getCircleProgressStyle());
                            } else {
                                doPrepareFiles(prepareResult.getMultiFuncItems(),
                                        prepareResult.getCircleProgressStyle());
                            }
                            break;
                        }
                        // Type 3 is the unsupported-media dialog's negative button. Because index
                        // is an int, remove(int) removes by position, and the add at the same
                        // index keeps the list length and every other item's position. Example:
                        // indexes [1, 3] on four items replace item 1, then item 3, and the list
                        // stays at four.
                        case 3: {
                            for (int index: prepareResult.getUnsupportedIndexes()) {
                                MultiFuncItem oldItem = prepareResult.getMultiFuncItems().get(index);
                                MultiFuncItem newItem = new MultiFuncItem.Builder().cloneFrom(oldItem)
                                        .setDownloadType(DownloadType.THUMBNAIL)
                                        .build();
                                // replace the src uri by preview
                                prepareResult.getMultiFuncItems().remove(index);
                                prepareResult.getMultiFuncItems().add(index, newItem);
                            }
                            doPrepareFiles(prepareResult.getMultiFuncItems(),
                                    prepareResult.getCircleProgressStyle());
                            break;
                        }
                        // Any download failure stops here with a retry dialog, and no share
                        // happens until the user retries or cancels. Retry reruns doPrepareFiles
                        // on the same items, whose flagged entries already start from their last
                        // prepared URI. Render failures only show a toast before sharing. A
                        // non-zero secret count makes sharingResultCallBack treat the URIs as
                        // content URIs.
                        case 0: {
                            if (prepareResult.getDownloadFailSize() > 0) {
                                mShareConfirmDialog = DialogUtil.showInfoDialog(this,
                                        getResources().getQuantityString(R.plurals.download_retry_message,
                                                prepareResult.getDownloadFailSize(),
                                                prepareResult.getDownloadFailSize()),
                                        getResources().getString(R.string.download_retry_title),
                                        R.string.download_retry_text, R.string.cancel,
                                        (dialog, which) -> doPrepareFiles(prepareResult.getMultiFuncItems(),
                                                prepareResult.getCircleProgressStyle()),
                                        onClickCancelListener, onCancelListener);
                                break;
                            }
                            if (prepareResult.getRenderFailSize() > 0) {
                                ToastUtils.makeText(this,
                                        getResources().getQuantityString(R.plurals.fast_share_auto_render_failed,
                                                prepareResult.getRenderFailSize(),
                                                prepareResult.getRenderFailSize()));
                            }
                            sharingResultCallBack(prepareResult.getMultiFuncItems(),
                                    prepareResult.getSecretSize() > 0);
                            break;
                        }
                        default:
                            break;
                    }
                });
    }

    /**
     * Finishes without setResult, so the caller gets the default cancelled result rather than a
     * share-specific cancel code.
     */
    public final void handleEmptyShareItems() {
        ToastUtils.makeText(this,
                getResources().getString(R.string.miuix_appcompat_select_item));
        mSharePendingIntent = null;
        finish();
    }

    /**
     * Decision table for a type 4 result. needPrepare with needPrepareOrigin runs the full prompt
     * chain in showPrepareAlertDialog. needPrepare alone prepares directly, after the
     * special-video dialog when flagged. With neither set, the items are shared as they are.
     * Example: needPrepare true, needPrepareOrigin false, special video true shows
     * showSpecialVideoDialog(true, false); its continue posts type 1 with needPrepare true, which
     * reaches doPrepareFiles.
     */
    public final void handlePreparationResult(boolean needPrepare, boolean needPrepareOrigin,
                                         boolean needShowSpecialVideoDialog, boolean isCircleProgressStyle,
                                         List<Integer> unSupportedIndexes, ArrayList<MultiFuncItem> multiFuncItems) {
        if (needPrepare) {
            if (needPrepareOrigin)  {
                showPrepareAlertDialog(unSupportedIndexes, multiFuncItems, isCircleProgressStyle, needShowSpecialVideoDialog);
            } else {
                if (needShowSpecialVideoDialog) {
                    showSpecialVideoDialog(true, false,
                            multiFuncItems, isCircleProgressStyle);
                } else {
                    doPrepareFiles(multiFuncItems, isCircleProgressStyle);
                }
            }
        } else if (needShowSpecialVideoDialog) {
            showSpecialVideoDialog(false, false,
                    multiFuncItems, isCircleProgressStyle);
        } else {
            sharingResultCallBack(multiFuncItems, false);
        }
    }

    /**
     * Shows the prepare fragment for the items. When it finishes, the listener counts the outcomes
     * and posts them back as a type 0 result, which setObserve then handles.
     */
    public final void doPrepareFiles(final ArrayList<MultiFuncItem> items, final boolean isCircleProgressStyle) {
        OnPrepareListener onFinishListener = preparedItems -> {
            int downloadFailSize = 0;
            int renderFailSize = 0;
            int secretSize = 0;
            for (int i = 0; i < preparedItems.size(); i++) {
                MultiFuncItem item = (MultiFuncItem) preparedItems.get(i);
                // Records the time of the last prepared non-video file that has a non-empty path.
                if (item.getPreparedUri() != null && !TextUtils.isEmpty(item.getPreparedUri().getPath())
                        && !BaseFileMimeUtil.isVideoFromMimeType(BaseFileMimeUtil.getMimeType(item.getPreparedUri().getPath()))) {
                    SecurityShareHelper.setLastDownloadOriginFileTime(System.currentTimeMillis());
                }
                // Bit 1 counts as a download failure and bit 8 as a render failure. The secret
                // count only includes items that have some flag set. Example: flags 0, 1 and 9
                // give downloadFailSize 2 (1 & 1 and 9 & 1) and renderFailSize 1 (9 & 8).
                if (item.getFlags() > 0) {
                    if ((item.getFlags() & 1) == 1) {
                        downloadFailSize++;
                    }
                    if ((item.getFlags() & 8) == 8) {
                        renderFailSize++;
                    }
                    if (item.getSecretId() > 0) {
                        secretSize++;
                    }
                    // A flagged item is rebuilt with its source URI set to the URI from its last
                    // completed step. So a retry from the type 0 dialog starts from there instead
                    // of the original source.
                    preparedItems.set(i, new MultiFuncItem.Builder()
                            .cloneFrom(item)
                            .setSrcUri(item.getPreparedUriInLastStep())
                            .build());
                }
            }
            // The local broadcast goes out only when at least one item was prepared.
            if (!preparedItems.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction("com.miui.gallery.ACTION_CHANGE_FROM_SHARE_DOWNLOAD");
                LocalBroadcastManager.getInstance(GallerySystemShareDialogActivity.this).sendBroadcast(intent);
            }
            SystemShareViewModel.PrepareResult result = new SystemShareViewModel.PrepareResult();
            result.setType(0);
            result.setDownloadFailSize(downloadFailSize);
            result.setRenderFailSize(renderFailSize);
            result.setSecretSize(secretSize);
            result.setMultiFuncItems(preparedItems);
            result.setCircleProgressStyle(isCircleProgressStyle);
            shareViewModel.postPrepareResult(result);
        };
        // Bit 1 is the same bit the finish listener counts as a download failure. On a retry,
        // items that failed before are therefore marked manual before the fragment is built. Null
        // entries are skipped here but are still passed to the fragment.
        for (MultiFuncItem item : items) {
            if (item == null) continue;
            boolean isManual = (item.getFlags() & 1) == 1;
            DefaultLogger.d(TAG, "doPrepareFiles setIsManual  " + isManual + " item = " + item.getFileTitle());
            item.setIsManual(isManual);
        }
        sharePrepareFragment = ShareFilePrepareFragment.newInstance(items, onFinishListener, isCircleProgressStyle);
        // Title priority: a request from isFromTapShare shows the downloading title. Otherwise a
        // non-zero conversion count wins over the generic download title.
        if (SystemShareHelper.isFromTapShare(targetType)) {
            sharePrepareFragment.setTitleStr(getString(R.string.during_downloading));
        } else {
            if (mDolbyConvertSize > 0) {
                sharePrepareFragment.setTitleStr(getString(R.string.prepare_contains_dolby_convert));
            } else {
                sharePrepareFragment.setTitleStr(getString(R.string.download_title));
            }
        }
        // Cancelling the fragment takes the same path as cancelling a dialog and returns the
        // cancel result code.
        sharePrepareFragment.setOnCancelListener(onCancelListener);
        // showAllowingStateLoss lets the fragment be shown even after the activity state has been
        // saved, where a normal show would throw.
        sharePrepareFragment.showAllowingStateLoss(getSupportFragmentManager(), "DownloadFragment");
    }

    /**
     * Shows at most one prompt per pass, in this order: unsupported media, then metered network,
     * then special video. If none applies, the files are prepared directly. Choosing download in
     * the unsupported prompt leads to type 2, which checks the metered network again.
     */
    public final void showPrepareAlertDialog(List<Integer> unSupportedIndexes, final ArrayList<MultiFuncItem> items,
                                        boolean isCircleProgressStyle, boolean needSpecialVideoDialog) {
        if (!unSupportedIndexes.isEmpty()) {
            promptUnsupportedMedia(items, unSupportedIndexes, isCircleProgressStyle);
        } else if (BaseNetworkUtils.isActiveNetworkMetered()) {
            promptNetwork(items, isCircleProgressStyle);
        } else if (needSpecialVideoDialog) {
            showSpecialVideoDialog(true, true, items, isCircleProgressStyle);
        } else {
            doPrepareFiles(items, isCircleProgressStyle);
        }
    }

    /**
     * Asks the user to confirm a download before a near share. Confirming goes to
     * showPrepareAlertDialog; cancelling ends the share with the cancel result code.
     */
    public final void showNearShareDownloadDialog(final ArrayList<MultiFuncItem> items) {
        DefaultLogger.fd(TAG, "show download confirm dialog for near share");
        mShareConfirmDialog = DialogUtil.showInfoDialog(this,
                getResources().getString(R.string.tap_share_download_dialog_content),
                getResources().getString(R.string.tap_share_download_dialog_title),
                R.string.ok, R.string.cancel,
                (dialog, which) -> showPrepareAlertDialog(new ArrayList<>(), items, false, false)
                , onClickCancelListener
                , onCancelListener
        );
    }

    public final void showSpecialVideoDialog(boolean needPrepare, boolean needPrepareOrigin,
                                        final ArrayList<MultiFuncItem> items, boolean isCircleProgressStyle) {
        // Continue posts a type 1 result rather than acting directly, so the choice is handled in
        // setObserve like every other result.
        mShareConfirmDialog =
                DialogUtil.showInfoDialog(this, true,
                        getResources().getString(R.string.send_special_video_duration_more_than_40s, 4),
                        getResources().getString(R.string.title_tip),
                        R.string.send_dolby_vision_video_continue,
                        R.string.cancel,
                        (dialog, which) -> {
                            SystemShareViewModel.PrepareResult result = new SystemShareViewModel.PrepareResult();
                            result.setType(1);
                            result.setCircleProgressStyle(isCircleProgressStyle);
                            result.setMultiFuncItems(items);
                            result.setNeedPrepare(needPrepare);
                            result.setNeedPrepareOrigin(needPrepare);
                            shareViewModel.postPrepareResult(result);
                        },
                        onClickCancelListener, onCancelListener
                );
    }

    public final void promptNetwork(final ArrayList<MultiFuncItem> items, final boolean isCircleProgressStyle) {
        // When the callback's first argument is true, preparing goes ahead. Otherwise the
        // pending intent is dropped and the share ends with the cancel result code.
        NetworkConsider.consider(this, Boolean.FALSE, (showFail, showTitle) -> {
            if (showFail) {
                doPrepareFiles(items, isCircleProgressStyle);
            } else {
                mSharePendingIntent = null;
                sharingResultCancelled();
            }
        });
    }

    /**
     * Both buttons post a result through the view model instead of acting directly. The positive
     * button posts type 2 to download everything; the negative button posts type 3 to swap the
     * listed items for thumbnail downloads. Cancelling the dialog ends the share.
     */
    public final void promptUnsupportedMedia(final ArrayList<MultiFuncItem> items, final List<Integer> unSupportedIndexes,
                                        final boolean isCircleProgressStyle) {
        String title = getResources().getString(R.string.download_tip);
        mShareConfirmDialog = DialogUtil.showInfoDialog(this,
                IncompatibleMediaType.getUnsupportedMediaDownloadingTip(this,""),
                title, R.string.download_tip, R.string.cancel,
                (dialog, which) -> {
                    SystemShareViewModel.PrepareResult result = new SystemShareViewModel.PrepareResult();
                    result.setType(2);
                    result.setCircleProgressStyle(isCircleProgressStyle);
                    result.setMultiFuncItems(items);
                    shareViewModel.postPrepareResult(result);
                }, (dialog, which) -> {
                    SystemShareViewModel.PrepareResult result = new SystemShareViewModel.PrepareResult();
                    result.setType(3);
                    result.setCircleProgressStyle(isCircleProgressStyle);
                    result.setMultiFuncItems(items);
                    result.setUnsupportedIndexes(unSupportedIndexes);
                    shareViewModel.postPrepareResult(result);
                }, onCancelListener);
    }

    /**
     * Used as the negative-button handler of each confirm dialog. It ends the share with the
     * cancel result code, not a success code.
     */
    public DialogInterface.OnClickListener onClickCancelListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the dialog will dismiss automatically
                    mSharePendingIntent = null;
                    sharingResultCancelled();
                }
            };

    /**
     * Used when a dialog or the prepare fragment is cancelled, for example by back or by touching
     * outside. It returns the same cancel result as the negative buttons.
     */
    public DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSharePendingIntent = null;
                    sharingResultCancelled();
                }
            };

    /**
     * Cancel codes: 1008 for isFromTapShare, 1003 for isFromApp and 1006 for isFromMiShare, tested
     * in that order; otherwise the code is 0. The returned URIs are a copy of the original list,
     * not prepared ones.
     */
    public final void sharingResultCancelled() {
        int resultCode = 0;
        if (SystemShareHelper.isFromTapShare(targetType)) {
            resultCode = 1008;
        } else if (SystemShareHelper.isFromApp(targetType)) {
            resultCode = 1003;
        } else if (SystemShareHelper.isFromMiShare(targetType)) {
            resultCode = 1006;
        }
        ArrayList<Uri> uris = new ArrayList<>(mUris);
        DefaultLogger.d(TAG,"SHARE CANCEL");
        openSystemShare(resultCode, uris);
    }

    /**
     * sharingResultCallBack is the success path: pick a result code, resolve one URI per item,
     * convert and grant them if needed, then return. grantUris must run before mSharePendingIntent
     * is cleared, because it reads that intent.
     */
    public final void sharingResultCallBack(List<MultiFuncItem> items, boolean isContentUri) {
        int resultCode = getResultCodeCallBack();
        ArrayList<Uri> uris = getResultUrisCallBack(items);
        grantUris(isContentUri, uris);
        mSharePendingIntent = null;
        DefaultLogger.d(TAG,"SHARE SUCCESS");
        openSystemShare(resultCode, uris);
    }

    /**
     * choose result code by whether the shared data changed
     */
    public final int getResultCodeCallBack() {
        // A negative flags value with no burst matches neither branch below, so the code stays 0.
        int code = 0;
        // images' data not changed && no burst picture picked
        if (flags == 0 && !hasBurst) {
            code = getResultCodeForUnchangedData(targetType);
        } else if (flags > 0 || hasBurst) {     // one of images data changed or a burst picture picked
            code= getResultCodeForChangedData(targetType);
        }
        return code;
    }

    /**
     * Unchanged-data codes: 1001 for isFromApp, 1004 for isFromMiShare and 1007 for
     * isFromTapShare; any other target gives 0.
     */
    public final int getResultCodeForUnchangedData(int targetType) {
        int resultCode = 0;
        if (SystemShareHelper.isFromApp(targetType)) {
            resultCode = 1001;
        } else if (SystemShareHelper.isFromMiShare(targetType)) {
            resultCode = 1004;
        } else if (SystemShareHelper.isFromTapShare(targetType)) {
            resultCode = 1007;
        }
        return resultCode;
    }

    /**
     * Changed-data codes: 1002 for isFromApp and 1005 for isFromMiShare. isFromTapShare gets 1007
     * here too, so that target's code does not depend on whether data changed.
     */
    public final int getResultCodeForChangedData(int targetType) {
        int resultCode = 0;
        if (SystemShareHelper.isFromApp(targetType)) {
            resultCode = 1002;
        } else if (SystemShareHelper.isFromMiShare(targetType)) {
            resultCode = 1005;
        } else if (SystemShareHelper.isFromTapShare(targetType)) {
            resultCode = 1007;
        }
        return resultCode;
    }

    /**
     * get share uri of each PrepareItem: its prepared uri, else its prepareUriInLastStep, else its src uri
     * @return new uris
     */
    public final ArrayList<Uri> getResultUrisCallBack(List<MultiFuncItem> items) {
        // The output keeps one URI per item in item order, so it lines up index for index with the
        // items.
        ArrayList<Uri> uris = new ArrayList<>(items.size());
        for (PrepareItem item : items) {
            if (item.getPreparedUri() != null) {
                uris.add(item.getPreparedUri());
            } else {
                if (item.getPreparedUriInLastStep() != null) {
                    uris.add(item.getPreparedUriInLastStep());
                } else {
                    uris.add(item.getSrcUri());
                }
            }
        }
        return uris;
    }

    /**
     * Applies when the caller asked for content URIs or the provider requires them. Each file path
     * is translated and written back into the same list, so the caller receives the translated
     * URIs. Read grants go to the target package and to SecurityShareHelper's package only when a
     * target package was given. The extra grant is added only for isFromMiShare targets with the
     * upgrade flag on.
     */
    public final void grantUris(boolean isContentUri, ArrayList<Uri> uris) {
        if (isContentUri || GalleryOpenProvider.needReturnContentUri(this, mSharePendingIntent)) {
            ClipData result = null;
            for (int i = 0; i < uris.size(); i++) {
                Uri dummyUri = GalleryOpenProvider.translateToContent(uris.get(i).getPath());
                uris.set(i, dummyUri);
                if (result == null) {
                    result = ClipData.newRawUri("Gallery", dummyUri);
                } else {
                    result.addItem(new ClipData.Item(dummyUri));
                }
                if (mSharePackageName != null) {
                    grantUriPermission(mSharePackageName, dummyUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(SecurityShareHelper.getSharePackageName(), dummyUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (SystemShareHelper.isFromMiShare(targetType) && ShareStateRouter.SHOULD_UPGRADE_NEARBY_SHARE.get(this)) {
                    grantUriPermission("com.google.android.gms", dummyUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * The only place setResult is called. Every share outcome passes through here except the early
     * exits in onCreate and handleEmptyShareItems.
     */
    public final void openSystemShare(int resultCode, ArrayList<Uri> uris) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("com.miui.gallery.EXTRA_SHARE_FILES", uris);
        DefaultLogger.d(TAG,"(resultCode: " + resultCode + " , Uris: " + uris + ")");
        setResult(resultCode, intent);
        finish();
    }

    /**
     * All three checks must pass, in order: a non-empty package, membership in mAccessedPackages,
     * and the same certificate SHA-1 fingerprint as the gallery package, compared ignoring case.
     */
    public static boolean checkAccessPermission(String callingPackage)  {
        if (TextUtils.isEmpty(callingPackage)) {
            DefaultLogger.e(TAG,"checkAccessPermissionByCallerPackage false => empty callerPackage");
            return false;
        }
        if (!mAccessedPackages.contains(callingPackage)) {
            DefaultLogger.e(TAG,"checkAccessPermission[%s] false => not in allowed packages", callingPackage);
            return false;
        }
        if (!StringUtils.equalsIgnoreCase(SignatureUtils.getCertificateSHA1Fingerprint(StaticContext.sGetAndroidContext(), callingPackage),
                SignatureUtils.getCertificateSHA1Fingerprint(StaticContext.sGetAndroidContext(), "com.miui.gallery"))) {
            DefaultLogger.e(TAG,"checkAccessPermissionByCallerPackage[%s] false => different signature", callingPackage);
            return false;
        }
        DefaultLogger.d(TAG,"checkAccessPermissionByCallerPackage ok");
        return true;
    }

    /**
     * Both references are cleared after use, so calling this a second time does nothing. The
     * dialog is cancelled only while it is still showing.
     */
    public final void dismissSharePrepareDialog() {
        Dialog shareConfirmDialog = mShareConfirmDialog;
        if (shareConfirmDialog != null) {
            if (shareConfirmDialog.isShowing()) {
                mShareConfirmDialog.cancel();
            }
            mShareConfirmDialog = null;
        }
        DialogFragment prepareFragment = sharePrepareFragment;
        if (prepareFragment != null) {
            prepareFragment.dismiss();
            sharePrepareFragment = null;
        }
    }

    /**
     * Overridden so every exit, including the early finishes in onCreate, closes any open dialog
     * or prepare fragment first.
     */
    @Override
    public void finish() {
        dismissSharePrepareDialog();
        super.finish();
    }
}
