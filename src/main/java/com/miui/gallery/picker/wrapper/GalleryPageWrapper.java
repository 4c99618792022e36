/*
 * Hosts the main picker screen and turns the user's selection into a result Intent. The tabs are
 * built from storage access and the modal-show state, and dialogs restored from saved state are
 * dropped. onDone either returns plain ids at once, or queries the media, resolves each item to a
 * local file or queues it for download, conversion or an origin-URL request, and runs a
 * PrepareTask behind progress and confirm dialogs. Finished downloads are written back by position
 * into mResults, which runs in step with mIDs, mSha1s and mResultInfos. cleanLocationInfo,
 * optional privacy cleanup, parseResult and doCompleteOperation then set the result and finish, in
 * that order.
 */
package com.miui.gallery.picker.wrapper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager;
import com.miui.gallery.permission.core.Permission;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.picker.PickHomePageFragment;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.bean.Builder;
import com.miui.gallery.picker.bean.PickerPrepareItem;
import com.miui.gallery.picker.bean.ResultData;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.picker.decor.ExitDecor;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.PickGalleryHelper;
import com.miui.gallery.picker.helper.PickTrackUtil;
import com.miui.gallery.picker.helper.PickerUtils;
import com.miui.gallery.picker.uri.DownloadCancelDialog;
import com.miui.gallery.picker.uri.DownloadConfirmDialog;
import com.miui.gallery.picker.uri.OriginUrlRequestor;
import com.miui.gallery.picker.uri.PrepareProgressDialog;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.ImageSelectionTipFragment;
import com.miui.gallery.ui.NetworkConsider;
import com.miui.gallery.ui.StorageGuideFragment;
import com.miui.gallery.ui.featured.FeaturedFragment;
import com.miui.gallery.ui.featured.data.FeaturedDataStore;
import com.miui.gallery.ui.photoPage.bars.manager.ChoiceManagerBase;
import com.miui.gallery.ui.share.PrepareTask;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.IncompatibleMediaType;
import com.miui.gallery.util.SecurityShareHelper;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.aiacton.AIAction;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.appcompat.app.ActionBar;
import miuix.flexible.template.StandardButtonGalleryTemplate;
import miuix.flexible.template.StandardTemplateWithNoLineFeed;
import miuix.flexible.template.TemplateFactory;
import miuix.springback.view.SpringBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片选择器的主页面的Wrapper
 */
public class GalleryPageWrapper extends BaseWrapperPickerFragment {

    private static final String TAG = "GalleryPageWrapper";
    /**
     * Tag of a fragment that onViewInflated removes from the restored fragment manager.
     */
    private static final String TAG_FRAGMENT_VIEW_PAGER = "FragmentManager";
    /**
     * Key of the list of items whose failure can be retried by a new download; parseDownloadResult
     * refills it with failures that have flag bit 1 set.
     */
    private static final String PREPARE_PENDING_TO_DOWNLOAD = "prepare_pending_to_download";
    /**
     * Key of the list of items whose failure is skipped rather than retried, such as local files
     * queued only for conversion with flag 4.
     */
    private static final String PREPARE_PENDING_OTHERS = "prepare_pending_others";

    /**
     * Main-looper handler created in onViewInflated; onDestroy removes all its callbacks, so the
     * delayed tip dialog cannot run after destruction.
     */
    public Handler mHandler;

    /**
     * Read from the "pick_close_type" extra, defaulting to 1 when the extra is absent.
     */
    public int mCloseType;
    public boolean mDisablePendingTransition;

    /**
     * Index of the selected view-pager tab, kept by FragmentViewPagerChangeListener; index 1 is
     * the second tab added by setupTabFragments.
     */
    public int mCurrentPagePosition = 0;
    /**
     * Storage state of the current tabs: 0 accessible, 1 not accessible, -1 not checked yet.
     * Because -1 matches neither, the first checkPermissionAndInitTab call always builds tabs.
     */
    public int mHasStoragePermission = -1;

    /**
     * Set by prepareResult when any picked item needs the special-video dialog; the query
     * subscriber and its skip branch read it to show that dialog before cleanLocationInfo.
     */
    public boolean needShowSpecialDialog;

    /**
     * Subscription made by queryForOther; onDestroy disposes it if it is still live.
     */
    public Disposable otherDisposable;
    public FragmentManager.OnBackStackChangedListener mFragmentOnBackStackChangedListener;
    public FragmentViewPagerChangeListener mFragmentViewPagerChangeListener;
    /**
     * Positive button of DownloadConfirmDialog, wired in onAttachFragment. When offline it shows a
     * toast and shows the confirm dialog again in retry mode instead of starting a task that would
     * fail.
     */
    public DialogInterface.OnClickListener mDownloadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!BaseNetworkUtils.isNetworkConnected()) {
                ToastUtils.makeText(getActivity(), R.string.picker_no_network_message);
                showConfirmDialog(true);
                return;
            }
            startPrepare();
        }
    };

    /**
     * Handles a confirm decision. showConfirmDialog also calls it directly when no dialog is
     * needed. The autoConfirmed argument is not read here; on refusal, any running task is
     * released and the selection is cleared only in pick mode 0.
     */
    public NetworkConsider.OnConfirmed mOnConfirmed = new NetworkConsider.OnConfirmed() {
        @Override
        public void onConfirmed(boolean selected, boolean autoConfirmed) {
            if (selected) {
                if (!BaseNetworkUtils.isNetworkConnected()) {
                    ToastUtils.makeText(getActivity(), R.string.picker_no_network_message);
                    showConfirmDialog(true);
                    return;
                }
                startPrepare();
            } else {
                cancelPreparing();
                if (mViewModel != null && mViewModel.getMPickMode() == 0) {
                    mViewModel.clearData();
                }
            }
        }
    };
    /**
     * Used both as the negative button of the confirm dialog and as the cancel button of
     * DownloadCancelDialog; it releases the task and clears the selection in pick mode 0.
     */
    public DialogInterface.OnClickListener mCancelDownloadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            cancelPreparing();
            if (mViewModel != null && mViewModel.getMPickMode() == 0) {
                mViewModel.clearData();
            }
        }
    };
    /**
     * Continue button of DownloadCancelDialog: shows the same progress-dialog instance again, so
     * progress already reported stays on it.
     */
    public DialogInterface.OnClickListener mContinueDownloadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.showAllowingStateLoss(getSupportFragmentManager(), "prepare_progress_dialog");
            }
        }
    };
    /**
     * Cancel listener of the progress dialog. It asks for confirmation only when the task still
     * has items left; with no task or zero remaining, nothing is shown and no further step starts
     * from here.
     */
    public DialogInterface.OnCancelListener mCancelConfirmListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            int remainSize = mPrepareTask == null ? 0 : mPrepareTask.getRemainSize();
            if (remainSize > 0) {
                DownloadCancelDialog cancel = new DownloadCancelDialog();
                Bundle args = new Bundle();
                args.putInt("remaining_count", remainSize);
                cancel.setArguments(args);
                cancel.showAllowingStateLoss(getSupportFragmentManager(), "cancel_dialog");
            }
        }
    };

    /**
     * Origin-URL request tasks collected by prepareResult for image type 2 and handed to
     * OriginUrlRequestor; cleared when that request ends, is cancelled or the fragment is
     * destroyed.
     */
    public ArrayList<OriginUrlRequestor.OriginUrlRequestTask> mOriginRequestPendings;
    public OriginUrlRequestor mOriginUrlRequestor;
    public PrepareProgressDialog mOriginRequestProgressDialog;
    /**
     * Progress dialog of the download task (stage 0), created in onStarted and set to null once it
     * is dismissed.
     */
    public PrepareProgressDialog mDownloadProgressDialog;

    /**
     * mSha1s, mIDs, mResults and mResultInfos are parallel: index i of each refers to the same
     * picked item. A slot of mResults stays null until its file is available.
     */
    public String[] mSha1s;
    public String[] mIDs;
    public Uri[] mResults;
    public Bundle[] mResultInfos;
    /**
     * JSON copy of the per-item info, built only when the launching intent is an AI action and
     * otherwise null; read by setAIActionResult.
     */
    public JSONArray mResultInfoForAction;

    /**
     * Lazily created map holding the two pending lists; prepareResult sets it to null and then
     * rebuilds it, so each pick starts with empty lists.
     */
    public HashMap<String, ArrayList<PickerPrepareItem>> mPreparePendingsMap;
    /**
     * Task now downloading or converting pending items; null when none runs. cancelPreparing is
     * the single place that releases it.
     */
    public PrepareTask<PickerPrepareItem> mPrepareTask;

    /**
     * True from the start of queryForOther until its stream completes; onDone ignores taps while
     * set, so no second query runs over the same fields.
     */
    public boolean inProgress = false;

    static {
        // Registers the two layout templates once, when the class loads; a registration error is
        // only logged so that loading the class still succeeds.
        try {
            TemplateFactory.registerTemplate("standard_button_gallery", StandardButtonGalleryTemplate.class);
            TemplateFactory.registerTemplate("standard_template_with_no_line_feed", StandardTemplateWithNoLineFeed.class);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "registerTemplateError:", e);
        }
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {

        // Opens a trace section that the last statement of this method closes.
        Trace.beginSection(TAG + "-onViewInflated");
        super.onViewInflated(rootView, savedInstanceState);

        PickTrackUtil.trackPickView(getActivity(), mViewModel);

        // drop dialogs and fragments restored from the saved state
        if (savedInstanceState != null) {
            // Dialogs and the tagged fragment restored here belong to a task whose state lives
            // only in fields such as mPrepareTask, which start out null after recreation, so they
            // are removed rather than kept.
            final Fragment confirm = getSupportFragmentManager().findFragmentByTag("confirm_dialog");
            final Fragment prepareProgress = getSupportFragmentManager().findFragmentByTag("prepare_progress_dialog");
            final Fragment cancel = getSupportFragmentManager().findFragmentByTag("cancel_dialog");
            final Fragment fragmentManager = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_VIEW_PAGER);
            if (confirm != null || prepareProgress != null || cancel != null || fragmentManager != null) {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (confirm != null) {
                    transaction.remove(confirm);
                }
                if (prepareProgress != null) {
                    transaction.remove(prepareProgress);
                }
                if (cancel != null) {
                    transaction.remove(cancel);
                }
                if (fragmentManager != null) {
                    transaction.remove(fragmentManager);
                }
                // executePendingTransactions applies the removals at once, before the tabs below
                // are set up.
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        mCloseType = getIntent().getIntExtra("pick_close_type", 1);

        mDisablePendingTransition = getIntent().getBooleanExtra("disable_pending_transition", false);

        mHandler = new Handler(Looper.getMainLooper());
        // Shows the image-selection tip 200 ms later, posted through mHandler so that onDestroy
        // can cancel it.
        mHandler.postDelayed(()-> ImageSelectionTipFragment.showImageSelectionTipDialogIfNecessary(getActivity()), 200);

        // Registered before the tabs are built, so later back-stack changes are seen.
        addOnBackStackChangedListener();
        checkPermissionAndInitTab();
        Trace.endSection();
    }

    /**
     * Keeps accessibility on the top back-stack entry only: the view of the last entry is marked
     * important, and every lower entry hides itself and its descendants. With three entries,
     * indices 0 and 1 are hidden and 2 is exposed. Fragments are looked up by the entry name used
     * as a tag; entries without a matching fragment or view are skipped, and any exception is
     * logged. Does nothing when mActivity is null.
     */
    public final void addOnBackStackChangedListener(){
        if(mActivity == null) return;
        FragmentManager supportFragmentManager = mActivity.getSupportFragmentManager();
        mFragmentOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    int backStackEntryCount = mActivity.getSupportFragmentManager().getBackStackEntryCount();
                    for (int i = 0; i < backStackEntryCount; i++) {
                        FragmentManager.BackStackEntry backStackEntryAt = supportFragmentManager.getBackStackEntryAt(i);
                        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(backStackEntryAt.getName());
                        if (fragmentByTag != null) {
                            View view = fragmentByTag.getView();
                            if (view != null) {
                                if (i == supportFragmentManager.getBackStackEntryCount() - 1) {
                                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                } else {
                                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    DefaultLogger.e(TAG, "addOnBackStackChangedListener failed: %s" + e);
                }
            }
        };
        supportFragmentManager.addOnBackStackChangedListener(mFragmentOnBackStackChangedListener);
    }

    /**
     * Turns off spring-back on the view pager's parent. Returns without effect when the fragment
     * has no view, the pager id is missing, or the parent is not a SpringBackLayout.
     */
    public final void disableSpringBack() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        View viewPager = rootView.findViewById(R.id.view_pager);
        if (viewPager == null) {
            return;
        }
        ViewParent parent = viewPager.getParent();
        if (parent instanceof SpringBackLayout) {
            ((SpringBackLayout) parent).setSpringBackEnable(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the view hierarchy exists by now, so the pager can be found.
        disableSpringBack();
    }

    /**
     * Rebuilds the tabs only when storage access has changed since the last call. For example, a
     * first call with access moves -1 to 0 and adds the real tabs; repeated calls with access do
     * nothing; losing access moves 0 to 1 and replaces them with two storage-guide tabs. Returns
     * without effect while there is no action bar.
     */
    public final void checkPermissionAndInitTab() {
        if (mActionBar == null) {
            return;
        }
        // 0: storage accessible, 1: not accessible
        int newPermission = !PermissionUtils.canAccessStorage(getContext(), true) ? 1 : 0;
        DefaultLogger.i(TAG, "checkPermissionAndInitTab, newpermission = " + newPermission + " currentPermission = " + mHasStoragePermission);
        if (mHasStoragePermission != newPermission) {
            mHasStoragePermission = newPermission;
            // The pager mode is set and every existing tab removed before new tabs are added, so
            // no tab is listed twice.
            mActionBar.setFragmentViewPagerMode(getActivity());
            mActionBar.removeAllFragmentTab();
            if (mHasStoragePermission == 0) {
                setupTabFragments();
            } else {
                // Both guide tabs use the same tag and class; only their titles differ.
                mActionBar.addFragmentTab("StorageGuideFragment",
                        mActionBar.newTab().setText(R.string.home_page_label),
                        StorageGuideFragment.class, null, false);
                mActionBar.addFragmentTab("StorageGuideFragment",
                        mActionBar.newTab().setText(R.string.album_page_label),
                        StorageGuideFragment.class, null, false);
            }
        }
    }

    public final void setupTabFragments() {
        // Tab 0 is the home page. Tab 1 is the featured page, or a placeholder while modal show is
        // off, and modalShowLoad replaces it by index once the observed modal-show value turns
        // true.
        mActionBar.addFragmentTab("PickHomePageFragment",
                mActionBar.newTab().setText(R.string.home_page_label),
                PickHomePageFragment.class, null, false);

        Bundle args = new Bundle();
        args.putBoolean("is_from_pick", true);
        Log.d(TAG, "isModalShow:" + isModalShow());
        mActionBar.addFragmentTab("FeaturedFragment", mActionBar.newTab().setText(R.string.featured_page_label)
                , isModalShow() ?
                        FeaturedFragment.class : PickerPlaceHolderWrapper.class
                , args, false);
        // Starts loading featured data now, so it can be ready before the featured tab appears.
        FeaturedDataStore.INSTANCE.preloadData(true, mViewModel);
        mFragmentViewPagerChangeListener = new FragmentViewPagerChangeListener();
        // The listener is kept in a field so onDestroy can remove it from the action bar.
        mActionBar.addOnFragmentViewPagerChangeListener(mFragmentViewPagerChangeListener);
        if (!isModalShow()) {
            // Observed with this fragment as lifecycle owner; each true value swaps tab 1 to the
            // real featured page.
            getViewModel().getModalShow().observe(this, a -> {
                if (a) {
                    Log.d(TAG, "modalShowLoad:" + isModalShow());
                    modalShowLoad();
                }
            });
        }
    }

    private boolean isModalShow() {
        return getViewModel().isModalShow();
    }

    /**
     * Replaces the tab at index 1, which must stay the featured tab added second in
     * setupTabFragments.
     */
    public final void modalShowLoad() {
        Bundle args = new Bundle();
        args.putBoolean("is_from_pick", true);
        mActionBar.replaceFragmentTab("FeaturedFragment", 1, FeaturedFragment.class, args, false);
    }

    /**
     * Any earlier task is released first, so only one task runs. The task gets both pending lists
     * joined, download items first; its size is that joined count, and the result of invoke
     * becomes mPrepareTask.
     */
    public final void startPrepare() {
        cancelPreparing();
        ArrayList<PickerPrepareItem> allPendings = getAllPreparePendings();
        mPrepareTask = new PrepareTask<>(getActivity(), allPendings.size(), new OnPrepareListener()).invoke(allPendings);
    }

    /**
     * Releases the task and clears the field; calling it with no task does nothing, so it is safe
     * to call repeatedly.
     */
    public final void cancelPreparing() {
        if (mPrepareTask != null) {
            mPrepareTask.release();
            mPrepareTask = null;
        }
    }

    /**
     * Receives PrepareTask callbacks and keeps the progress dialog, mResults and both pending
     * lists in step with the task.
     */
    public class OnPrepareListener implements PrepareTask.OnPrepareListener<PickerPrepareItem> {
        @Override
        public void onStarted(ArrayList<PickerPrepareItem> pendings) {
            DefaultLogger.d(TAG, "download start, %d", pendings.size());

            // Stage 0 marks the download stage; the origin-URL progress uses stage 1 with the same
            // dialog tag.
            mDownloadProgressDialog = new PrepareProgressDialog();
            mDownloadProgressDialog.setMax(pendings.size());
            mDownloadProgressDialog.setStage(0);
            mDownloadProgressDialog.showAllowingStateLoss(getSupportFragmentManager(), "prepare_progress_dialog");
        }

        @Override
        public void onProgressUpdate(int progress) {
            // Forwards the task's progress count to the dialog.
            mDownloadProgressDialog.updateProgress(progress);
        }

        @Override
        public void onCancelled(ArrayList<PickerPrepareItem> pendings) {
            // On cancel the dialog goes away and finished files are kept in mResults. Unfinished
            // items stay in the pending lists and no result is sent, so the picker stays open. The
            // logged success count is the task size minus what is still pending.
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismissSafely();
                mDownloadProgressDialog = null;
            }
            parseDownloadResult(pendings);

            DefaultLogger.d(TAG, "prepare cancelled, success: %d, fails: %d", pendings.size() - getAllPreparePendings().size(), getAllPreparePendings().size());
            cancelPreparing();
        }

        @Override
        public void onPrepared(ArrayList<PickerPrepareItem> pendings) {
            // Also dismisses a cancel-confirm dialog left open by the user, since nothing is left
            // to cancel; isAdded is checked first because the fragment manager is read.
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismissSafely();
                if (isAdded()) {
                    Fragment dialog = getSupportFragmentManager().findFragmentByTag("cancel_dialog");
                    if (dialog != null && dialog instanceof DownloadCancelDialog) {
                        ((DownloadCancelDialog) dialog).dismissSafely();
                    }
                }
                mDownloadProgressDialog = null;
            }
            // Afterwards the pending lists hold only failures. For example, 5 queued with 2
            // retryable failures leaves 2 in the download list, which reopens the confirm dialog
            // in retry mode with a count of 2; an empty list continues to cleanLocationInfo.
            parseDownloadResult(pendings);

            DefaultLogger.d(TAG, "prepare end, success: %d, fails: %d", (pendings.size() - getAllPreparePendings().size()),
                    getAllPreparePendings().size());
            if (getPreparePendingToDownload().isEmpty()) {
                cleanLocationInfo();
            } else {
                showConfirmDialog(true);
            }
            cancelPreparing();
        }

        /**
         * An item counts as done when its prepared uri is non-null, its file exists and its
         * position lies inside mResults; its uri is then stored at that position. Failures with
         * flag bit 1 go to the retry list (flags 1 and 5 both qualify), other non-zero flags such
         * as 4 go to the skip list, and flag 0 is dropped. Both lists are then replaced, so done
         * items leave them.
         */
        public final void parseDownloadResult(List<PickerPrepareItem> pendings) {
            List<PickerPrepareItem> reTries = new ArrayList<>();
            List<PickerPrepareItem> skips = new ArrayList<>();
            if (BaseMiscUtil.isValid(pendings)) {
                for (PickerPrepareItem pending : pendings) {
                    Uri uri = pending.getPreparedUri();
                    int position = pending.getPosition();
                    if (uri == null || !(new File(uri.getPath()).exists()) || position < 0 || position >= mResults.length) {
                        if ((pending.getFlags() & 1) == 1) {
                            reTries.add(pending);
                        } else if ((pending.getFlags() & ~1) != 0) {
                            skips.add(pending);
                        }
                    } else {
                        mResults[pending.getPosition()] = uri;
                    }
                }
            }
            getPreparePendingToDownload().clear();
            getPreparePendingToDownload().addAll(reTries);
            getPreparePendingOthers().clear();
            getPreparePendingOthers().addAll(skips);
        }
    }

    /**
     * Drives the stage-1 progress dialog of an origin-URL request and finishes the pick with those
     * results on success.
     */
    public class OriginUrlRequestProgressListener implements OriginUrlRequestor.ProgressListener {
        @Override
        public void onStart(int total) {
            mOriginRequestProgressDialog = new PrepareProgressDialog();
            mOriginRequestProgressDialog.setMax(total);
            mOriginRequestProgressDialog.setStage(1);
            mOriginRequestProgressDialog.showAllowingStateLoss(getSupportFragmentManager(), "prepare_progress_dialog");
        }

        @Override
        public void onUpdate(int progress) {
            if (mOriginRequestProgressDialog != null) {
                mOriginRequestProgressDialog.updateProgress(progress);
            }
        }

        @Override
        public void onEnd(ArrayList<OriginUrlRequestor.OriginInfo> result, boolean succeed) {
            // Cleanup runs before parsing; parseOriginUrlResult reads only its argument, mResults
            // and mIDs, not the destroyed requestor.
            finish();
            if (succeed) {
                parseOriginUrlResult(result);
            } else {
                // On failure only a log is written, so the picker stays open with no result.
                DefaultLogger.e(TAG, "selected images OriginInfo generate error");
            }
        }

        @Override
        public void onCancelled() {
            finish();
        }

        /**
         * Shared by end and cancel: dismisses the dialog, empties the request list and destroys
         * the requestor, leaving fields null for the next request.
         */
        private void finish() {
            if (mOriginRequestProgressDialog != null) {
                mOriginRequestProgressDialog.dismissSafely();
                mOriginRequestProgressDialog = null;
            }
            if (mOriginRequestPendings != null) {
                mOriginRequestPendings.clear();
            }
            if (mOriginUrlRequestor != null) {
                mOriginUrlRequestor.destroy();
                mOriginUrlRequestor = null;
            }
        }
    }

    /**
     * Creates the map with both lists on first use and returns the existing map afterwards;
     * prepareResult nulls the field first to force new empty lists.
     */
    public final HashMap<String, ArrayList<PickerPrepareItem>> initPreparePendingsMap() {
        if (mPreparePendingsMap != null) {
            return mPreparePendingsMap;
        }
        mPreparePendingsMap = new HashMap<>(2);
        mPreparePendingsMap.put(PREPARE_PENDING_TO_DOWNLOAD, new ArrayList<>());
        mPreparePendingsMap.put(PREPARE_PENDING_OTHERS, new ArrayList<>());
        return mPreparePendingsMap;
    }

    /**
     * Never returns null, because the map is created with both keys before the lookup.
     */
    public final ArrayList<PickerPrepareItem> getPreparePendingToDownload() {
        initPreparePendingsMap();
        return mPreparePendingsMap.get(PREPARE_PENDING_TO_DOWNLOAD);
    }

    public final ArrayList<PickerPrepareItem> getPreparePendingOthers() {
        initPreparePendingsMap();
        return mPreparePendingsMap.get(PREPARE_PENDING_OTHERS);
    }

    /**
     * Returns a new list, download items first and then the others, so changing it never changes
     * the pending lists themselves.
     */
    public final ArrayList<PickerPrepareItem> getAllPreparePendings() {
        initPreparePendingsMap();
        ArrayList<PickerPrepareItem> allPendings = new ArrayList<>();
        allPendings.addAll(getPreparePendingToDownload());
        allPendings.addAll(getPreparePendingOthers());
        return allPendings;
    }

    /**
     * 确认文件处理逻辑判断
     */
    public final void showConfirmDialog(boolean isUserManual) {
        if (isUserManual || !NetworkConsider.sAgreedUsingMeteredNetwork || !BaseNetworkUtils.isNetworkConnected()) {
            Bundle args = new Bundle();
            args.putInt("download_file_count", getPreparePendingToDownload().size());
            // Local count is the full length of mResults, which includes the slots still waiting
            // to download.
            args.putInt("local_file_count", mResults == null ? 0 : mResults.length);
            // Sum of the declared sizes of the items to download, kept as an int.
            int totalSize = 0;
            for (PickerPrepareItem pending : getPreparePendingToDownload()) {
                totalSize += pending.getSize();
            }
            args.putInt("download_file_size", totalSize);
            args.putBoolean("retry_mode", isUserManual);

            DownloadConfirmDialog dialog = new DownloadConfirmDialog();
            dialog.setArguments(args);
            dialog.showAllowingStateLoss(getSupportFragmentManager(), "confirm_dialog");
        } else {
            mOnConfirmed.onConfirmed(true, BaseNetworkUtils.isActiveNetworkMetered());
        }
    }

    public final void parseSingle(Intent result, String path) {
        if (mViewModel.getMResultType() == 2) {
            Pair<Uri, String> typeUri = PickGalleryHelper.queryMediaUri(getContext(), mViewModel, path);
            if (typeUri != null) {
                result.setDataAndType(typeUri.first, typeUri.second);
            }
        } else {
            Uri uri = Uri.fromFile(new File(path));
            String type = BaseFileMimeUtil.getMimeType(path);
            if ("*/*".equals(type)) {
                result.setData(uri);
            } else {
                result.setDataAndType(uri, type);
            }
        }
    }
    /**
     * 清理位置信息
     */
    public final void cleanLocationInfo() {
        if (mResults == null) {
            return;
        }
        if (mViewModel.getMResultType() == 3) {
            for (int i = 0; i < mResults.length; i++) {
                if (mResults[i] != null) {
                    mResults[i] = GalleryOpenProvider.translateToContent(mResults[i].getPath());
                }
            }
        }
        if (mViewModel.getEnablePrivacyProtection()) {
            SecurityShareHelper.cleanImageInfoAsyncWhenPicker(mActivity, new ArrayList<>(Arrays.asList(mResults)), uris -> {
                if (!BaseMiscUtil.isValid(uris)) {
                    DefaultLogger.w(TAG, "no items returned by security share when picker");
                    return;
                }
                if (uris.size() != mResults.length) {
                    DefaultLogger.w(TAG, "abnormal number of items returned by security share when picker");
                    return;
                }
                for (int i = 0; i < mResults.length; i++) {
                    mResults[i] = uris.get(i);
                }
                parseResult();
            }, new ChoiceManagerBase.ImageCleanProgressListener(new SecurityShareHelper.SecureShareProgressDialogHelper(), mActivity), mViewModel);
        } else {
            parseResult();
        }
    }

    public final void parseResult() {
        // No selection at all: finish without setting a result.
        if (mResults.length == 0) {
            finish();
            return;
        }

        List<Uri> uris = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> sha1 = new ArrayList<>();
        List<Bundle> infos = new ArrayList<>();
        for (int i = 0; i < mResults.length; i++) {
            Uri uri = mResults[i];
            if (uri == null) {
                continue;
            }
            uris.add(uri);
            ids.add(mIDs[i]);
            sha1.add(mSha1s[i]);
            infos.add(mResultInfos[i]);
        }
        // Compacts out the null slots and keeps ids, sha1s and infos in step. For example, [u0, null, u2]
        // becomes [u0, u2]. If every slot was null, the picker closes.
        if (mResults.length != uris.size()) {
            mResults = uris.toArray(new Uri[uris.size()]);
            mSha1s = sha1.toArray(new String[sha1.size()]);
            mIDs = ids.toArray(new String[ids.size()]);
            mResultInfos = infos.toArray(new Bundle[infos.size()]);
            if (mResults.length == 0) {
                finish();
                return;
            }
        }

        int resultType = mViewModel.getMResultType();
        DefaultLogger.d(TAG, "parse raw results[%s] for %s", mResults, resultType);

        // Image type 2 hands the compacted results and sha1s to OriginUrlRequestor; its listener
        // finishes the pick, so no intent is built here.
        if (mViewModel.getMImageType() == 2) {
            mOriginUrlRequestor = new OriginUrlRequestor(mOriginRequestPendings, new OriginUrlRequestProgressListener());
            mOriginUrlRequestor.start(mResults, mSha1s);
        } else {
            Intent result = getResultIntent();
            int mediaType = mViewModel.getMMediaType();
            // Multi-pick mode puts every uri into ClipData and clears the data uri. The declared
            // mime types follow media type: 0 for images, 2 for images and videos, any other for
            // videos. The first uri goes into the constructor and the rest are appended in order.
            if (mViewModel.getMPickMode() == 1) {
                ClipData clipData;
                if (mediaType == 0) {
                    clipData = new ClipData("data", new String[]{"image/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
                }else if (mediaType == 2) {
                    clipData = new ClipData("data", new String[]{"image/*", "video/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
                }  else {
                    clipData = new ClipData("data", new String[]{"video/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
                }
                for (int i = 1; i < mResults.length; i++) {
                    clipData.addItem(new ClipData.Item(mResults[i]));
                }
                result.setClipData(clipData);
                result.setData(null);
                result.putExtra("pick-result-data", new ArrayList<>(Arrays.asList(mResults)));
                result.putExtra("pick_sha1", new ArrayList<>(Arrays.asList(mIDs)));
            } else if (resultType == 3) {
                Uri contentUri = mResults[0];
                result.setDataAndType(contentUri, getContext().getContentResolver().getType(contentUri));
                result.setClipData(null);
            } else {
                // Single pick returns only the first uri, typed by parseSingle.
                parseSingle(result, mResults[0].getPath());
                result.setClipData(null);
            }
            // Per-item info (duration, mime type, sha1) is attached only when more-info type 1 is
            // requested.
            if (mViewModel.getMMediaMoreInfoType() == 1) {
                result.putExtra("extra_pick_media_info", new ArrayList<>(Arrays.asList(mResultInfos)));
            }
            result.putExtra("extra_pick_media_id", new ArrayList<>(Arrays.asList(mIDs)));
            // The read grant lets the receiver open the returned uris.
            result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setAIActionResult(result);
            doCompleteOperation(result);
        }
    }

    /**
     * When the configured target action is the AI-select action, the intent is sent to a fixed
     * package with that action and started if an activity resolves it, finishing without setting a
     * result. Otherwise, or when unresolved, the intent, now carrying that package and action, is
     * returned with RESULT_OK.
     */
    public final void doCompleteOperation(Intent result) {
        PickTrackUtil.trackCompleteClick(mActivity, mViewModel);
        if ("com.miui.gallery.action.AI_SELECT_PHOTO".equals(mViewModel.getMPickerDoneTargetPageAction())) {
            result.setPackage("com.xiaomi.hyper.aiphoto").setAction(mViewModel.getMPickerDoneTargetPageAction());
            if ((getContext() != null) && result.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(result);
                finish();
                return;
            }
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private Intent getResultIntent() {
        Intent result = new Intent();
        return result;
    }

    /**
     * The origin info list is turned into JSON strings in request order and sent alongside the
     * uris, which are not re-typed here.
     */
    public final void parseOriginUrlResult(ArrayList<OriginUrlRequestor.OriginInfo> originInfos) {
        Intent result = getResultIntent();

        ArrayList<String> infos = new ArrayList<>();
        for (int i = 0; i < originInfos.size(); i++) {
            infos.add(originInfos.get(i).toJson());
        }
        result.putExtra("pick-result-origin-download-info", infos);
        result.putExtra("pick-result-data", new ArrayList<>(Arrays.asList(mResults)));
        result.putExtra("pick_sha1", new ArrayList<>(Arrays.asList(mIDs)));
        result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        setAIActionResult(result);
        doCompleteOperation(result);
    }

    /**
     * Listeners are attached whenever one of these dialogs is attached as a child, so each dialog
     * instance hosted here, new or recreated, talks back to this fragment.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof DownloadConfirmDialog) {
            DownloadConfirmDialog dialog = (DownloadConfirmDialog) childFragment;
            dialog.setPositiveListener(mDownloadListener);
            dialog.setNegativeListener(mCancelDownloadListener);
        } else if (childFragment instanceof PrepareProgressDialog) {
            PrepareProgressDialog dialog = (PrepareProgressDialog) childFragment;
            dialog.setCancelListener(mCancelConfirmListener);
        } else if (childFragment instanceof DownloadCancelDialog) {
            DownloadCancelDialog dialog = (DownloadCancelDialog) childFragment;
            dialog.setCancelListener(mCancelDownloadListener);
            dialog.setContinueListener(mContinueDownloadListener);
        }
    }

    /**
     * Ignored for an empty permission list or when the fragment is detached. Otherwise the tabs
     * are checked again, and the home tab is told only when the checked set includes the storage
     * permissions.
     */
    public void dispatchPermissionChecked(Permission[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return;
        } else if (!isAdded()) {
            return;
        }
        checkPermissionAndInitTab();
        PickHomePageFragment homePageFragment = (PickHomePageFragment) getSupportFragmentManager().findFragmentByTag("PickHomePageFragment");
        if (homePageFragment != null && checkStoragePermission(permissions)) {
            homePageFragment.onPermissionsChecked();
        }
    }

    /**
     * Only checks that the permission names appear in the array, not the grant results. On Android
     * 13 and later both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be present; earlier versions
     * need WRITE_EXTERNAL_STORAGE.
     */
    public final boolean checkStoragePermission(Permission[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return contains(permissions, Manifest.permission.READ_MEDIA_IMAGES)
                    && contains(permissions, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return contains(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Names match case-insensitively against each permission's mName; an empty array gives false.
     */
    public final boolean contains(Permission[] permissions, String name) {
        for (Permission permission : permissions) {
            if (name.equalsIgnoreCase(permission.mName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task is paused while the screen is not in front and resumed in onResume.
        if (mPrepareTask != null) {
            mPrepareTask.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPrepareTask != null) {
            mPrepareTask.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the task and the pending lists and cancels the origin request, so no later
        // callback can act on this fragment's fields.
        cancelPreparing();
        if (mPreparePendingsMap != null) {
            mPreparePendingsMap.clear();
        }
        if (mResults != null) {
            mResults = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSha1s != null) {
            mSha1s = null;
        }
        if (mIDs != null) {
            mIDs = null;
        }
        if (mOriginUrlRequestor != null) {
            mOriginUrlRequestor.cancel();
        }
        if (mOriginRequestPendings != null) {
            mOriginRequestPendings.clear();
        }
        // The pager listener is removed before mActionBar is set to null, since removal needs the
        // action bar.
        if (mActionBar != null && mFragmentViewPagerChangeListener != null) {
            mActionBar.removeOnFragmentViewPagerChangeListener(mFragmentViewPagerChangeListener);
            mFragmentViewPagerChangeListener = null;
        }
        if (mActionBar != null) {
            mActionBar = null;
        }
        if (otherDisposable != null && !otherDisposable.isDisposed()) {
            otherDisposable.dispose();
        }
        // Removes the back-stack listener registered in addOnBackStackChangedListener from the
        // fragment manager.
        if (mFragmentOnBackStackChangedListener != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager != null) {
                supportFragmentManager.removeOnBackStackChangedListener(mFragmentOnBackStackChangedListener);
            }
        }
    }

    @Override
    public void onDone(int type) {
        // A second tap while queryForOther runs is dropped.
        if (inProgress) {
            DefaultLogger.w(TAG, "parse task is running, skip");
            return;
        }
        // Result type 0 returns only ids and needs no query; other types go through the
        // asynchronous media query.
        if (mViewModel.getMResultType() == 0) {
            queryForId();
        } else {
            queryForOther();
        }
    }

    /**
     * Builds the result from the picked ids alone, skipping null items and counting best images
     * for the stat. The ids go out as a raw list of Long under "pick-result-data", with no
     * download or file check.
     */
    public final void queryForId() {
        DefaultLogger.d(TAG, "queryForId count: " + mViewModel.count());
        List<Long> ids = new ArrayList<>();
        int bestCount = 0;
        for (BasePickItem item : mViewModel.getResultList()) {
            if (item == null) {
                continue;
            }
            ids.add(item.getId());
            if (MediaFeatureCacheManager.getInstance().isBestImage(item.getId(), false, false, null)) {
                bestCount++;
            }
        }
        statBestImageCount(bestCount);
        Intent result = getResultIntent();
        result.putExtra("pick-result-data", (ArrayList) ids);
        doCompleteOperation(result);
    }

    /**
     * Reports the best-image count as a stats event through TrackController.
     */
    public final void statBestImageCount(int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.32.0.1.22505");
        params.put("count", count);
        TrackController.trackStats(params);
    }

    /**
     * The query emits a cursor paired with an ordered id-to-result map. concatMap fills the map
     * through prepareResult and closes the cursor in finally, even when parsing throws. The
     * subscriber turns the map values into the parallel result arrays in key order, skipping null
     * values, and then picks the next step from the pending lists.
     */
    public final void queryForOther() {
        inProgress = true;
        DefaultLogger.i(TAG, "queryForOther count: " + mViewModel.count());
        otherDisposable = PickGalleryHelper.queryMedia(getContext().getApplicationContext(), mViewModel, new LinkedHashMap<Long, ResultData>())
                .concatMap(pair -> {
                    Cursor cursor = pair.first;
                    LinkedHashMap<Long, ResultData> results = pair.second;
                    try {
                        prepareResult(cursor, PickerUtils.isMayCalledFromInner(getActivity()), results);
                    } catch (Exception e) {
                        DefaultLogger.e(TAG, "Parse failed %s", e);
                    } finally {
                        pair.first.close();
                    }
                    return Observable.just(results);
                })
                .doOnComplete(() -> inProgress = false)
                .subscribe(results -> {
                    List<String> ids = new ArrayList<>();
                    List<String> sha1s = new ArrayList<>();
                    List<Uri> uris = new ArrayList<>();
                    // The JSON array exists only for AI-action intents; its null check below skips
                    // the JSON work otherwise.
                    JSONArray actionResultInfo = AIAction.isActionIntent(getIntent()) ? new JSONArray() : null;
                    List<Bundle> infos = new ArrayList<>();

                    results.values().forEach(resultData -> {
                        if (resultData == null) {
                            return;
                        }
                        ids.add(resultData.mId);
                        sha1s.add(resultData.mSha1);
                        uris.add(resultData.mUri);
                        Bundle info = new Bundle();
                        info.putInt("duration", resultData.mDuration);
                        info.putString("mimeType", resultData.mMimeType);
                        info.putString("sha1", resultData.mSha1);
                        infos.add(info);

                        if (actionResultInfo != null) {
                            try {
                                JSONObject mediaResultInfo = new JSONObject();
                                mediaResultInfo.put("duration", resultData.mDuration);
                                mediaResultInfo.put("mimeType", resultData.mMimeType);
                                mediaResultInfo.put("sha1", resultData.mSha1);
                                actionResultInfo.put(mediaResultInfo);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });

                    mIDs = ids.toArray(new String[0]);
                    mSha1s = sha1s.toArray(new String[0]);
                    mResults = uris.toArray(new Uri[0]);
                    mResultInfos = infos.toArray(new Bundle[0]);
                    mResultInfoForAction = actionResultInfo;
                    DefaultLogger.i(TAG, "picked file: %d, pending: %d", mResults.length, getAllPreparePendings().size());
                    // Nothing to download: continue straight to cleanup, through the special-video
                    // dialog when it is needed.
                    if (getPreparePendingToDownload().isEmpty()) {
                        if (needShowSpecialDialog) {
                            showDolbyVisionVideoDialog();
                        } else {
                            cleanLocationInfo();
                        }
                    } else if (BuildUtil.isGlobal() || SyncUtil.existXiaomiAccount(getActivity())) {
                        if (BaseNetworkUtils.isActiveNetworkMetered()) {
                            showConfirmDialog(false);
                        } else if (BaseNetworkUtils.isNetworkConnected()) {
                            // If every picked item needs downloading the "all" text is used;
                            // otherwise the count text, so 3 of 5 gives the count form with 3.
                            String tip = getPreparePendingToDownload().size() == mResults.length ?
                                    getResources().getQuantityString(R.plurals.picker_all_image_will_download, getPreparePendingToDownload().size()) :
                                    getResources().getQuantityString(R.plurals.picker_file_will_download, getPreparePendingToDownload().size(), getPreparePendingToDownload().size());
                            ToastUtils.makeText(getActivity(), tip);
                            startPrepare();
                        } else {
                            showConfirmDialog(true);
                        }
                    } else {
                        // Without download rights the missing items are skipped with a toast;
                        // their null slots are compacted away by parseResult.
                        String tip = getResources().getQuantityString(R.plurals.picker_skip_unavailable_images, getPreparePendingToDownload().size(), getPreparePendingToDownload().size());
                        ToastUtils.makeText(getActivity(), tip);
                        if (needShowSpecialDialog) {
                            showDolbyVisionVideoDialog();
                        } else {
                            cleanLocationInfo();
                        }
                    }
                });
    }

    /**
     * Cleanup continues only from the dialog's click callback, so the pick waits for the user.
     */
    public final void showDolbyVisionVideoDialog() {
        PickGalleryHelper.showDolbyVisionVideoDialog(getActivity(), (dialog, which) -> {
            cleanLocationInfo();
        });
    }

    /**
     * Builds the result data for every picked item and collects the items
     * that still have to be downloaded, converted or requested.
     */
    public final void prepareResult(Cursor cursor, boolean isMayCalledFromInner, LinkedHashMap<Long, ResultData> results) {
        DefaultLogger.d(TAG, "called from inner: %s", isMayCalledFromInner);
        // Resets the pending lists, the origin request list and the special-dialog flag, so
        // nothing from an earlier pick carries over.
        mPreparePendingsMap = null;
        mPreparePendingsMap = initPreparePendingsMap();
        mOriginRequestPendings = new ArrayList<>();
        needShowSpecialDialog = false;

        // fast map id in result data to position
        Iterator<Long> iterator = results.keySet().iterator();
        HashMap<Long, Integer> id2position = new HashMap<>(results.size());
        int count = 0;
        while (iterator.hasNext()) {
            id2position.put(iterator.next(), count++);
        }
        int bestCount = 0;
        while (cursor.moveToNext()) {
            String title = cursor.getString(1);
            String file_path = cursor.getString(4);
            String mime_type = cursor.getString(10);
            int duration = cursor.getInt(12);
            long id = cursor.getLong(0);
            int position = (id2position.get(id) == null) ? 0 : id2position.get(id);
            Set<Integer> sizeTagSet = SpecialTypeHelper.mergeSpecialTypeFlags(cursor.getLong(11), cursor.getString(13));
            // Or-ed across rows, so one matching item is enough to show the dialog.
            needShowSpecialDialog |= isNeedShowSpecialDialog(sizeTagSet, cursor);
            if (MediaFeatureCacheManager.getInstance().isBestImage(id, false, false, null)) {
                bestCount++;
            }
            // Branch 1 covers a local file present on disk: it is returned as a file uri straight
            // away.
            if (!(TextUtils.isEmpty(file_path) || !new File(file_path).exists())) {
                Uri uri = Uri.fromFile(new File(file_path));
                // When not possibly called from inside the app, a local file of an auto-convert
                // mime type with auto-convert on is also queued with flag 4 for conversion only,
                // so a failed conversion is skipped, not retried.
                if (!isMayCalledFromInner
                        && IncompatibleMediaType.isAutoConvertMediaType(cursor.getString(10)) && GalleryPreferences.IncompatibleMedia.isHeifAutoConvert()) {
                    // move local file in checking incompatible case
                    PickerPrepareItem pending = new Builder()
                            .setSrcUri(uri)
                            .setFileTitle(cursor.getString(9))
                            .setSize(cursor.getInt(6))
                            .setPosition(position)
                            .setFlags(4)
                            .build();
                    getPreparePendingOthers().add(pending);
                }
                results.put(id, new ResultData(String.valueOf(id), title, uri, mime_type, duration));
            } else if (mViewModel.getMImageType() == 1) {
                DownloadType type = BaseNetworkUtils.isActiveNetworkMetered() ? DownloadType.ORIGIN_FORCE : DownloadType.ORIGIN;
                Builder builder = new Builder()
                        .setSrcUri(CloudUriAdapter.getDownloadUri(id))
                        .setDownloadType(type)
                        .setSize(cursor.getInt(6))
                        .setPosition(position);
                // Flag 1 means a retryable download; 5 adds the conversion bit for convertible or
                // special videos, with Dolby videos excepted and only raising the dialog flag.
                int flags = 1;
                if (!isMayCalledFromInner) {
                    if (IncompatibleMediaType.isAutoConvertMediaType(cursor.getString(10)) && GalleryPreferences.IncompatibleMedia.isHeifAutoConvert()) {
                        // move local file in checking incompatible case
                        flags = 5;
                        builder.setConvertType(1L);
                        builder.setFileTitle(cursor.getString(9));
                    }
                    // move local file in checking special video case
                    Pair<Boolean, Boolean> videoConvertInfo = PickGalleryHelper.processVideoConvert(SpecialTypeHelper.mergeSpecialTypeFlags(cursor.getLong(11), cursor.getString(13)), cursor, builder);
                    boolean isDolbyVideo = videoConvertInfo.second;
                    boolean isSpecialVideo = videoConvertInfo.first;
                    if (isDolbyVideo) {
                        needShowSpecialDialog = true;
                    }
                    if (isSpecialVideo && !isDolbyVideo) {
                        flags = 5;
                    }
                }
                builder.setFlags(flags);
                getPreparePendingToDownload().add(builder.build());
                results.put(id, new ResultData(String.valueOf(id), title, null, mime_type, duration));
            } else {
                // Branch 3 covers all other image types, which use the thumbnail. Image type 2
                // also queues an origin-URL request for the item.
                if (mViewModel.getMImageType() == 2) {
                    // 生成后续请求过程携带信息
                    mOriginRequestPendings.add(new OriginUrlRequestor.OriginUrlRequestTask(position, CloudUriAdapter.getDownloadUri(id)
                            , cursor.getInt(7), cursor.getInt(8), cursor.getInt(5)));
                }

                String thumbnail_path = cursor.getString(3);
                // use the local thumbnail when it exists
                if (!(TextUtils.isEmpty(thumbnail_path) || !new File(thumbnail_path).exists())) {
                    Uri uri = Uri.fromFile(new File(thumbnail_path));
                    results.put(id, new ResultData(String.valueOf(id), title, uri, mime_type, duration));
                    // A thumbnail already on disk is used directly, so no download is queued for
                    // it.
                    continue;
                }
                // Otherwise the thumbnail is downloaded with flag 1, which makes a failure
                // retryable.
                PickerPrepareItem pending = new Builder()
                        .setSrcUri(CloudUriAdapter.getDownloadUri(id))
                        .setDownloadType(DownloadType.THUMBNAIL)
                        .setPosition(position)
                        .setFlags(1)
                        .build();
                getPreparePendingToDownload().add(pending);
                results.put(id, new ResultData(String.valueOf(id), title, null, mime_type, duration));
            }
        }
        // Unlike queryForId, this counts best images among the rows the cursor returned.
        statBestImageCount(bestCount);
    }

    /**
     * True when the merged special-type flags contain either of two values and the duration column
     * exceeds FeatureUtil.MORE_THAN_FOUR_MINUTES; every other case gives false.
     */
    public final boolean isNeedShowSpecialDialog(Set<Integer> sizeTagSet, Cursor cursor) {
        if (sizeTagSet.contains(1058)
                && cursor.getLong(12) > FeatureUtil.MORE_THAN_FOUR_MINUTES) {
            return true;
        }
        if (sizeTagSet.contains(1063)
                && cursor.getLong(12) > FeatureUtil.MORE_THAN_FOUR_MINUTES) {
            return true;
        }
        return false;
    }

    /**
     * Only for AI-action intents: builds a JSON summary of ids, uri strings and, for more-info
     * type 1, the per-item info. It is attached to the result as a string extra and reported
     * asynchronously with the uris, and the launching intent is marked with a true "action_result"
     * extra. JSON errors are rethrown unchecked.
     */
    public final void setAIActionResult(Intent result) {
        if (result == null) {
            return;
        }
        if (AIAction.isActionIntent(getIntent())) {
            JSONObject actionResult = new JSONObject();
            ArrayList<Uri> actionResultUris = new ArrayList<>(Arrays.asList(mResults));
            try {
                JSONArray actionResultSha1s = GsonUtils.toArray(mIDs);
                JSONArray actionResultIds = new JSONArray();
                // Each uri is stored as its string form, and a null uri becomes the text "null".
                for (Uri result1 : mResults) {
                    actionResultIds.put(String.valueOf(result1));
                }
                actionResult.putOpt("pick_sha1", actionResultSha1s);
                actionResult.putOpt("extra_pick_media_id", actionResultSha1s);
                actionResult.putOpt("pick-result-data", actionResultIds);
                if (mViewModel.getMMediaMoreInfoType() == 1) {
                    actionResult.put("extra_pick_media_info", mResultInfoForAction);
                }
                result.putExtra("action_result", actionResult.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            AIAction.asyncNotifyResult(getIntent(), 47, 0, result.getStringExtra("action_result"), actionResultUris);
            Intent i = getIntent();
            if (i != null) {
                i.putExtra("action_result", true);
            }
        }
    }

    @Override
    public int getThemeRes() {
        return R.style.GalleryTheme_Picker_ExitDecor;
    }

    @Override
    public Decor onCreateDecor() {
        // Uses the exit decor with its done button hidden.
        ExitDecor decor = new ExitDecor(this);
        decor.setHideDone(true);
        return decor;
    }

    /**
     * Only page selection is handled; selecting index 1 (the featured tab) records an exposure
     * event.
     */
    public class FragmentViewPagerChangeListener implements ActionBar.FragmentViewPagerChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, boolean isScrolling,
                                   boolean isDragging) {
        }

        @Override
        public void onPageSelected(int position) {
            DefaultLogger.d(TAG, "onPageSelected %d", position);
            mCurrentPagePosition = position;
            if (mCurrentPagePosition == 1) {
                PickTrackUtil.trackPageSelectedExpose(mActivity, mViewModel);
            }
        }
    }
}
