/*
 * Runs the picker screen for one media collection: it reads the collection id, type and name from
 * its arguments, chooses a back or exit decor and a matching theme, and sets the title. On done it
 * either returns the collection itself or turns the selected items into Uris. To do that,
 * queryForResult queries the picker provider off the main thread and fills the parallel arrays
 * mResults, mSha1s, mIDs and mResultInfos in selection order, queueing cloud-only items into
 * mPreparePendingToDownload. Based on account and network it then skips, confirms or starts a
 * PrepareTask, whose listener writes downloaded Uris back by position. cleanLocationInfo and
 * parseResult then finish the Uris and build the result intent, while mInProgress blocks a second
 * done click during the query.
 */
package com.miui.gallery.picker.wrapper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl;
import com.miui.gallery.card.ui.mediaCollection.ICollectionMediaRepositoryForPicker;
import com.miui.gallery.picker.PickMediaCollectionDetailFragment;
import com.miui.gallery.picker.PickerActivity;
import com.miui.gallery.picker.bean.Builder;
import com.miui.gallery.picker.bean.PickerPrepareItem;
import com.miui.gallery.picker.bean.ResultData;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.picker.decor.ExitDecor;
import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.PickGalleryHelper;
import com.miui.gallery.picker.helper.PickTrackUtil;
import com.miui.gallery.picker.uri.DownloadCancelDialog;
import com.miui.gallery.picker.uri.DownloadConfirmDialog;
import com.miui.gallery.picker.uri.PrepareProgressDialog;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.NetworkConsider;
import com.miui.gallery.ui.photoPage.bars.manager.ChoiceManagerBase;
import com.miui.gallery.ui.share.PrepareTask;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.SecurityShareHelper;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.UriUtil;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PickMediaCollectionDetailWrapper extends PickAlbumDetailBaseWrapper {
    /**
     * Log tag shared by every log call here, including those inside the listener and the Rx
     * lambdas.
     */
    public static String TAG = "PickMediaCollectionDetailWrapper";
    public String mAlbumName = "";
    public String mDefaultAlbumName;
    /**
     * Collection type read from "extra_pick_collection_type", defaulting to 1; type 3 with an
     * empty name makes updateMainTitle look the name up through the repository.
     */
    public int mCollectionType = 1;
    public String mCollectionId = "";
    public boolean isPet = false;
    /**
     * Set when queryForResult starts and cleared in its doOnComplete; while true, onDone only logs
     * and returns.
     */
    public boolean mInProgress = false;
    public ICollectionMediaRepositoryForPicker mMediaRepository;
    public Disposable mDisposable;
    public Disposable mQueryDisposable;

    /**
     * Items that need a download before they can be returned; rebuilt by each query and cut down
     * to the failures after each prepare run.
     */
    public ArrayList<PickerPrepareItem> mPreparePendingToDownload;
    /**
     * Parallel to mSha1s, mIDs and mResultInfos: index i is the i-th selected id that the query
     * matched, and a null entry marks an item still waiting for its download.
     */
    public Uri[] mResults;
    public String[] mSha1s;
    public String[] mIDs;
    public Bundle[] mResultInfos;
    /**
     * At most one task is kept; cancelPreparing releases it and clears the field before a new one
     * is made or the screen is destroyed.
     */
    public PrepareTask<PickerPrepareItem> mPrepareTask;
    public PrepareProgressDialog mDownloadProgressDialog;

    public PickMediaCollectionDetailWrapper() {
    }

    /**
     * Keeps the given arguments so onCreate can read the collection id, type, pet flag and name
     * from them.
     */
    public PickMediaCollectionDetailWrapper(Bundle args) {
        super();
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments leave the field defaults: empty name and id, not pet, collection type
        // 1.
        Bundle params = getArguments();
        if (params != null) {
            mAlbumName = params.getString("album_name", "");
            mCollectionId = params.getString("album_group_id", "");
            isPet = params.getBoolean("extra_album_type_pet", false);
            mCollectionType = params.getInt("extra_pick_collection_type", 1);
        }
        super.onCreate(savedInstanceState);
        // Fallback title, used by updateMainTitle when neither the arguments nor the repository
        // supply a name.
        mDefaultAlbumName = getString(R.string.people_page_unname);
    }

    @Override
    public void onViewInflated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        PickTrackUtil.trackPickView(mActivity, mViewModel);
        if (savedInstanceState != null) {
            Fragment progressDialog = getSupportFragmentManager().findFragmentByTag("prepare_progress_dialog");
            if (progressDialog != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(progressDialog);
                transaction.commit();
                //在强杀进程重启之后会出现Fragment重叠的问题，所以在重启的时候将恢复的Fragment移除，防止Fragment出现重叠显示的问题。
                getSupportFragmentManager().executePendingTransactions();
            }
        }
        // The embedded detail fragment gets the same arguments, so it sees the same collection id
        // and type as this wrapper.
        PickMediaCollectionDetailFragment fragment = (PickMediaCollectionDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.album_detail);
        if (fragment != null) {
            fragment.setArguments(getArguments());
        }
    }

    @Override
    public Decor onCreateDecor() {
        Decor decor;
        // A BackDecor is used only when the from-type is not 1014 and the pick album type is 101;
        // every other case gets an ExitDecor with its done button hidden.
        if (mViewModel.getMFromType() != 1014 && mViewModel.getPickAlbumType() == 101) {
            decor = new BackDecor(this);
        } else {
            ExitDecor exitDecor = new ExitDecor(this);
            exitDecor.setHideDone(true);
            decor = exitDecor;
        }
        return decor;
    }

    @Override
    public int getThemeRes() {
        int res;
        // Must use the same condition as onCreateDecor so that the theme matches the decor that
        // was chosen.
        if (mViewModel.getMFromType() != 1014 && mViewModel.getPickAlbumType() == 101) {
            res = R.style.GalleryTheme_Picker_BackDecor;
        } else {
            res = R.style.GalleryTheme_Picker_ExitDecor;
        }
        return res;
    }

    @Override
    public void onDone(int mode) {
        PickTrackUtil.trackCompleteClick(mActivity, mViewModel);
        if (mViewModel.getMFromType() == 1014) {
            // The label string is passed unchanged to TimeMonitor.
            TimeMonitor.createNewTimeMonitor("403.7.0.1.13792");
        }

        if (mInProgress) {
            DefaultLogger.w(TAG, "parse task is running, skip");
        } else {
            // The item-pick action resolves the selected media into Uris. Any other action returns
            // the collection itself (id, pet flag, type) together with the view model's saved
            // result, under the given mode.
            if (TextUtils.equals("com.miui.gallery.PICK_COLLECTION_ITEM", mViewModel.getPickAction())) {
                queryForResult();
            } else {
                Intent intent = new Intent();
                intent.putExtra("local_id_of_album", mCollectionId);
                intent.putExtra("extra_album_type_pet", isPet);
                intent.putExtra("extra_pick_collection_type", mCollectionType);
                intent.putExtras(mViewModel.saveResult());
                setResult(mode, intent);
                finish();
            }
        }
    }

    public final void queryForResult() {
        // Set before the query is subscribed, so a second done click during the query is ignored
        // by onDone.
        mInProgress = true;
        List<?> items = mViewModel.getResultList();
        DefaultLogger.i(TAG, "queryForResult");
        // Runs the query on the io thread and delivers on the main thread. mInProgress is reset
        // only in doOnComplete, and onComplete is emitted once the query has finished, even when
        // no row matches.
        mQueryDisposable = Observable.<LinkedHashMap<Long, ResultData>>create(emitter -> {
            // Sized to the selection and filled in selection order, so the order of its values is
            // the order in which the caller picked the items.
            LinkedHashMap<Long, ResultData> resultDataMap = new LinkedHashMap<>(items.size());
            DefaultLogger.i(TAG, "queryForResult start");
            // Each selected id is joined into the IN clause and also stored as a key with a null
            // value. Later puts replace only the value, so the insertion order stays the same; for
            // example, a selection [5, 9, 7] gives "5,9,7" and keys 5, 9, 7.
            String ids = TextUtils.join(",", items.stream().map(item -> {
                long id = ((BasePickItem) item).getId();
                resultDataMap.put(id, null);
                return id;
            }).collect(Collectors.toList()));
            long start = System.currentTimeMillis();
            // Grouping by _id gives at most one row per id, and rows with localGroupId -1000 are
            // left out of the result.
            Cursor cursor = mActivity.getContentResolver().query(UriUtil.appendGroupBy(GalleryContract.Media.URI_PICKER, "_id", null),
                    PickerActivity.PICKABLE_PROJECTION, String.format("localGroupId != -1000 AND _id IN (%s)", ids), null, null);
            DefaultLogger.d(TAG, "queryForResult end costs: %dms", System.currentTimeMillis() - start);
            mPreparePendingToDownload = new ArrayList<>();
            int position = 0;
            Set<Long> foundIds = new HashSet<>();
            // First pass only gathers the matched ids, so that positions can be given in selection
            // order before any row is turned into a result.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    foundIds.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            // Positions count only matched ids. For the selection [5, 9, 7] with rows for 5 and 7,
            // this gives 5→0 and 7→1; id 9 keeps a null value and is dropped in the subscriber, so
            // 7 lands at index 1 there as well.
            Map<Long, Integer> map = new HashMap<>(resultDataMap.size());
            for (Long item : resultDataMap.keySet()) {
                if (foundIds.contains(item)) {
                    map.put(item, position);
                    position++;
                }
            }
            // Second pass reads, by column index, the id (0), sha1 (1), thumbnail path (3), local
            // file path (4), size (6), mime type (10) and duration (12).
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    String mimeType = cursor.getString(10);
                    String localFile = cursor.getString(4);
                    String sha1 = cursor.getString(1);
                    int duration = cursor.getInt(12);
                    // p is the id's index in the selection order, counting only ids that a row
                    // matches. The prepare task carries it so a
                    // downloaded Uri can be written back into mResults at that index; an unknown
                    // id falls back to 0.
                    int p = Optional.ofNullable(map.get(id)).orElse(0);
                    // An existing local file is returned at once as a file Uri and is never queued
                    // for download.
                    if (!TextUtils.isEmpty(localFile)) {
                        File file = new File(localFile);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            ResultData resultData = new ResultData(String.valueOf(id), mimeType, uri, sha1, duration);
                            resultDataMap.put(id, resultData);
                            continue;
                        }
                    }
                    // Image type 1 asks for the original file: a metered network uses
                    // ORIGIN_FORCE, and the size from column 6 feeds the total shown in the
                    // confirm dialog. The result entry keeps a null Uri until the download fills
                    // it.
                    if (mViewModel.getMImageType() == 1) {
                        DownloadType downloadType = BaseNetworkUtils.isActiveNetworkMetered() ? DownloadType.ORIGIN_FORCE : DownloadType.ORIGIN;
                        PickerPrepareItem item = new Builder().setSrcUri(CloudUriAdapter.getDownloadUri(id)).setDownloadType(downloadType).setSize(cursor.getInt(6)).setPosition(p).setFlags(1).build();
                        mPreparePendingToDownload.add(item);
                        ResultData resultData = new ResultData(String.valueOf(id), mimeType, null, sha1, duration);
                        resultDataMap.put(id, resultData);
                    } else {
                        // Other image types accept an existing thumbnail file. Without one, a
                        // THUMBNAIL download is queued with no size set.
                        String thumbnail = cursor.getString(3);
                        if (!TextUtils.isEmpty(thumbnail)) {
                            File file = new File(thumbnail);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                ResultData resultData = new ResultData(String.valueOf(id), mimeType, uri, sha1, duration);
                                resultDataMap.put(id, resultData);
                                continue;
                            }
                        }
                        PickerPrepareItem item = new Builder().setSrcUri(CloudUriAdapter.getDownloadUri(id)).setDownloadType(DownloadType.THUMBNAIL).setPosition(p).setFlags(1).build();
                        mPreparePendingToDownload.add(item);
                        ResultData resultData = new ResultData(String.valueOf(id), mimeType, null, sha1, duration);
                        resultDataMap.put(id, resultData);
                    }
                } while (cursor.moveToNext());
                // Emitted only when the cursor had at least one row. With no rows, only onComplete
                // fires, so the subscriber never runs and the picker stays open with mInProgress
                // cleared.
                emitter.onNext(resultDataMap);
            }
            if (cursor != null) {
                cursor.close();
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    mInProgress = false;
                    DefaultLogger.w(TAG, "doOnComplete: false");
                })
                .subscribe(resultDataMap -> {
                    List<String> ids = new ArrayList<>();
                    List<String> shaList = new ArrayList<>();
                    List<Uri> uriList = new ArrayList<>();
                    List<Bundle> bundleList = new ArrayList<>();
                    resultDataMap.values().forEach(resultData -> {
                        if (resultData == null) {
                            return;
                        }
                        ids.add(resultData.mId);
                        shaList.add(resultData.mSha1);
                        uriList.add(resultData.mUri);
                        Bundle bundle = new Bundle();
                        bundle.putInt("duration", resultData.mDuration);
                        bundle.putString("mimeType", resultData.mMimeType);
                        bundle.putString("sha1", resultData.mSha1);
                        bundleList.add(bundle);
                    });
                    mIDs = ids.toArray(new String[0]);
                    mSha1s = shaList.toArray(new String[0]);
                    mResults = uriList.toArray(new Uri[0]);
                    mResultInfos = bundleList.toArray(new Bundle[0]);
                    DefaultLogger.i(TAG, "picked file: %d, pending: %d", mResults.length, mPreparePendingToDownload.size());
                    // No pending items moves straight to the final step. A non-global build
                    // without an account shows a toast with the count of skipped items and
                    // continues, and the null entries are then dropped by parseResult. A metered
                    // network asks first, a connected unmetered one downloads after a toast, and
                    // having no network opens the dialog in retry mode.
                    if (mPreparePendingToDownload.isEmpty()) {
                        cleanLocationInfo();
                    } else if (!BuildUtil.isGlobal() && !SyncUtil.existXiaomiAccount(mActivity)) {
                        String message = getResources().getQuantityString(R.plurals.picker_skip_unavailable_images, mPreparePendingToDownload.size(), mPreparePendingToDownload.size());
                        ToastUtils.makeText(mActivity, message);
                        cleanLocationInfo();
                    } else if (BaseNetworkUtils.isActiveNetworkMetered()) {
                        showConfirmDialog(false);
                    } else if (BaseNetworkUtils.isNetworkConnected()) {
                        // The "all" message is chosen when every result still needs a download;
                        // for example, 3 results with 3 pending picks the all-images text, while 3
                        // results with 1 pending picks the counted text.
                        String message = mResults.length == mPreparePendingToDownload.size()
                                ? getResources().getQuantityString(R.plurals.picker_all_image_will_download, mPreparePendingToDownload.size())
                                : getResources().getQuantityString(R.plurals.picker_file_will_download, mPreparePendingToDownload.size(), mPreparePendingToDownload.size());
                        ToastUtils.makeText(mActivity, message);
                        startPrepare();
                    } else {
                        showConfirmDialog(true);
                    }
                });
    }


    /**
     * Callback that the confirm dialog reports to, and that showConfirmDialog also calls directly
     * when it skips the dialog.
     */
    public NetworkConsider.OnConfirmed mOnConfirmed = (confirmed, metered) -> {
        if (confirmed) {
            // Confirmation without a network does not start a download; it re-opens the dialog in
            // retry mode.
            if (!BaseNetworkUtils.isNetworkConnected()) {
                ToastUtils.makeText(mActivity, R.string.picker_no_network_message);
                showConfirmDialog(true);
                return;
            }
            startPrepare();
        } else {
            // On decline, any running task is released and, in pick mode 0, the selection is
            // cleared.
            cancelPreparing();
            if (mViewModel != null && mViewModel.getMPickMode() == 0) {
                mViewModel.clearData();
            }
        }
    };

    private void cancelPreparing() {
        if (mPrepareTask != null) {
            mPrepareTask.release();
            mPrepareTask = null;
        }
    }

    private void startPrepare() {
        // Releasing any earlier task first keeps just one task writing into mResults.
        cancelPreparing();
        mPrepareTask = new PrepareTask<>(mActivity, mPreparePendingToDownload.size(), new OnPrepareListener())
                .invoke(mPreparePendingToDownload);
    }


    private void showConfirmDialog(boolean considerRetryMode) {
        // The dialog is skipped when this is not a retry, metered use was already agreed to and a
        // network is up; in that case the download is confirmed right away.
        if (!considerRetryMode && NetworkConsider.sAgreedUsingMeteredNetwork && BaseNetworkUtils.isNetworkConnected()) {
            mOnConfirmed.onConfirmed(true, BaseNetworkUtils.isActiveNetworkMetered());
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("download_file_count", mPreparePendingToDownload.size());
            // Counts the entries that already have a Uri; for example, 3 results with 2 still null
            // gives a local count of 1 alongside a download count of 2.
            bundle.putInt("local_file_count", mResults == null ? 0 : (int) Arrays.stream(mResults).filter(uri -> uri != null).count());
            // Sums the sizes of the queued items for the dialog; thumbnail items add whatever size
            // their builder default holds.
            int fileSize = 0;
            for (PickerPrepareItem item : mPreparePendingToDownload) {
                fileSize += item.getSize();
            }
            bundle.putInt("download_file_size", fileSize);
            bundle.putBoolean("retry_mode", considerRetryMode);
            DownloadConfirmDialog dialog = new DownloadConfirmDialog();
            dialog.setArguments(bundle);
            dialog.showAllowingStateLoss(getSupportFragmentManager(), "confirm_dialog");
        }
    }

    /**
     * Receives the PrepareTask callbacks on this wrapper's behalf and writes the downloaded Uris
     * back into mResults.
     */
    public class OnPrepareListener implements PrepareTask.OnPrepareListener<PickerPrepareItem> {

        @Override
        public void onStarted(ArrayList<PickerPrepareItem> items) {
            DefaultLogger.d(TAG, "download start, %d", items.size());
            // Uses the tag "prepare_progress_dialog", the same one that onViewInflated removes
            // after a restore.
            mDownloadProgressDialog = new PrepareProgressDialog();
            mDownloadProgressDialog.setMax(items.size());
            mDownloadProgressDialog.setStage(0);
            mDownloadProgressDialog.showAllowingStateLoss(getSupportFragmentManager(), "prepare_progress_dialog");
        }

        @Override
        public void onProgressUpdate(int jobSpeed) {
            // Depends on onStarted having created the dialog before any progress arrives.
            mDownloadProgressDialog.updateProgress(jobSpeed);
        }

        @Override
        public void onCancelled(ArrayList<PickerPrepareItem> items) {
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismissSafely();
                mDownloadProgressDialog = null;
            }
            // Keeps the Uris that arrived before the cancel, but nothing here moves on to
            // cleanLocationInfo, so the picker stays open.
            parseDownloadResult(items);
            DefaultLogger.d(TAG, "prepare cancelled, success: %d, fails: %d", items.size() - mPreparePendingToDownload.size(), mPreparePendingToDownload.size());
            cancelPreparing();
        }

        @Override
        public void onPrepared(ArrayList<PickerPrepareItem> items) {
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismissSafely();
                if (isAdded()) {
                    // A cancel dialog that is still shown would no longer refer to a running
                    // download, so it is closed together with the progress dialog.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("cancel_dialog");
                    if (fragment != null && fragment instanceof DownloadCancelDialog) {
                        ((DownloadCancelDialog) fragment).dismissSafely();
                    }
                }
                mDownloadProgressDialog = null;
            }
            parseDownloadResult(items);
            DefaultLogger.d(TAG, "prepare end, success: %d, fails: %d", items.size() - mPreparePendingToDownload.size(), mPreparePendingToDownload.size());
            // When every item has arrived, the flow moves to the final step; otherwise the
            // failures go back to the dialog in retry mode.
            if (mPreparePendingToDownload.isEmpty()) {
                cleanLocationInfo();
            } else {
                showConfirmDialog(true);
            }
            cancelPreparing();
        }

        /**
         * For each item, the Uri is accepted only if it is non-null, its file exists and its
         * position is inside mResults; for example, position 1 with three results sets
         * mResults[1]. Rejected items become the new pending list.
         */
        private void parseDownloadResult(List<PickerPrepareItem> items) {
            List<PickerPrepareItem> newPending = new ArrayList<>();
            if (BaseMiscUtil.isValid(items)) {
                for (PickerPrepareItem item : items) {
                    Uri result = item.getPreparedUri();
                    int position = item.getPosition();
                    if (result == null || !new File(result.getPath()).exists() || position < 0 || position >= mResults.length) {
                        newPending.add(item);
                        continue;
                    }
                    mResults[item.getPosition()] = result;
                }
            }
            mPreparePendingToDownload.clear();
            mPreparePendingToDownload.addAll(newPending);
        }
    }

    private void cleanLocationInfo() {
        // Result type 3 turns each file path into a content Uri and leaves null entries as they
        // are.
        if (mViewModel.getMResultType() == 3) {
            for (int i = 0; i < mResults.length; i++) {
                mResults[i] = mResults[i] == null ? null : GalleryOpenProvider.translateToContent(mResults[i].getPath());
            }
        }

        if (!mViewModel.getEnablePrivacyProtection()) {
            //安全分享没有开启，也没必要
            parseResult();
            return;
        }

        // Image info is stripped asynchronously; the callback replaces each Uri by index and then
        // calls parseResult.
        SecurityShareHelper.cleanImageInfoAsyncWhenPicker(mActivity, new ArrayList<>(Arrays.asList(mResults)), list -> {
            if (!BaseMiscUtil.isValid(list)) {
                DefaultLogger.w(TAG, "no items returned by security share when picker");
                return;
            }

            // An empty list, or one whose length differs from mResults, only logs: no result is
            // set and the picker does not finish from this callback.
            if (list.size() != mResults.length) {
                DefaultLogger.w(TAG, "abnormal number of items returned by security share when picker");
                return;
            }

            for (int i = 0; i < mResults.length; i++) {
                mResults[i] = list.get(i);
            }
            parseResult();
        }, new ChoiceManagerBase.ImageCleanProgressListener(new SecurityShareHelper.SecureShareProgressDialogHelper(), mActivity), mViewModel);
    }

    /**
     * Drops entries whose Uri is still null and shrinks mSha1s, mIDs and mResultInfos in step, so
     * the four arrays stay parallel. If nothing is left, the picker finishes without setting a result.
     */
    private void parseResult() {
        // An empty result list finishes the picker without calling setResult.
        if (mResults.length == 0) {
            finish();
            return;
        }

        List<Uri> filtered = new ArrayList<>();
        List<String> shaList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        List<Bundle> infoList = new ArrayList<>();
        for (int i = 0; i < mResults.length; i++) {
            Uri item = mResults[i];
            if (item != null) {
                filtered.add(item);
                shaList.add(mSha1s[i]);
                idList.add(mIDs[i]);
                infoList.add(mResultInfos[i]);
            }
        }
        // The arrays are rebuilt only when some entry was dropped. If the drop leaves none, the
        // picker finishes without a result.
        if (mResults.length != filtered.size()) {
            mResults = filtered.toArray(new Uri[filtered.size()]);
            mSha1s = shaList.toArray(new String[shaList.size()]);
            mIDs = idList.toArray(new String[idList.size()]);
            mResultInfos = infoList.toArray(new Bundle[infoList.size()]);
            if (mResults.length == 0) {
                finish();
                return;
            }
        }

        int resultType = mViewModel.getMResultType();
        DefaultLogger.d(TAG, "parse raw results[%s] for %s", mResults, resultType);
        final Intent intent = new Intent();
        int photoOrVideo = mViewModel.getMMediaType();
        // Pick mode 1 returns every Uri through ClipData, with the MIME types set by media type: 0
        // gives images, 2 gives images and videos, and any other value gives videos.
        if (mViewModel.getMPickMode() == 1) {
            ClipData clipData;
            if (photoOrVideo == 0) {
                clipData = new ClipData("data", new String[]{"image/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
            } else if (photoOrVideo == 2) {
                clipData = new ClipData("data", new String[]{"image/*", "video/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
            } else {
                clipData = new ClipData("data", new String[]{"video/*", ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(mResults[0]));
            }

            for (int i = 1; i < mResults.length; i++) {
                clipData.addItem(new ClipData.Item(mResults[i]));
            }
            intent.setClipData(clipData);
            // Multiple results are carried only through ClipData and the extras, so the intent has
            // no single data Uri.
            intent.setData(null);
            intent.putExtra("pick-result-data", new ArrayList<>(Arrays.asList(mResults)));
            intent.putExtra("pick_sha1", new ArrayList<>(Arrays.asList(mIDs)));
        } else {
            // In single mode only the first Uri is used. Result type 3 already holds content Uris
            // from cleanLocationInfo, so the resolver supplies the type; otherwise the file path
            // goes to parseSingle.
            if (resultType == 3) {
                Uri dataUri = mResults[0];
                intent.setDataAndType(dataUri, getContext().getContentResolver().getType(dataUri));
                intent.setClipData(null);
            } else {
                parseSingle(intent, mResults[0].getPath());
                intent.setClipData(null);
            }
        }

        // Media info type 1 adds the per-item bundles with duration, mime type and sha1, in the
        // same order as the Uris.
        if (mViewModel.getMMediaMoreInfoType() == 1) {
            intent.putExtra("extra_pick_media_info", new ArrayList<>(Arrays.asList(mResultInfos)));
        }

        intent.putExtra("extra_pick_media_id", new ArrayList<>(Arrays.asList(mIDs)));
        // Gives the receiver read access to the returned content Uris.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        doCompleteOperation(intent);
    }

    private void doCompleteOperation(Intent intent) {
        PickTrackUtil.trackCompleteClick(mActivity, mViewModel);
        // When the done target action is set and an activity in that package can handle it, the
        // intent is launched directly. Otherwise it falls back to returning the intent as the
        // result.
        if ("com.miui.gallery.action.AI_SELECT_PHOTO".equals(mViewModel.getMPickerDoneTargetPageAction())) {
            intent.setPackage("com.xiaomi.hyper.aiphoto").setAction(mViewModel.getMPickerDoneTargetPageAction());
            if (getContext() != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
                finish();
                return;
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void parseSingle(Intent intent, String file) {
        // Result type 2 looks up a media Uri and its type for the file path; if that lookup
        // returns null, the intent is left without data.
        if (mViewModel.getMResultType() == 2) {
            Pair<Uri, String> result = PickGalleryHelper.queryMediaUri(getContext(), mViewModel, file);
            if (result != null) {
                intent.setDataAndType(result.first, result.second);
            }
        } else {
            Uri uri = Uri.fromFile(new File(file));
            String mimeType = BaseFileMimeUtil.getMimeType(file);
            if ("*/*".equals(mimeType)) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, mimeType);
            }
        }
    }

    //设置标题
    @Override
    public void updateMainTitle() {
        // From-type 1014 uses the capacity as the title count; album types 102, 103 and 104 show
        // the base line and capacity; all other cases show the collection name.
        if (mViewModel.getMFromType() == 1014) {
            mAlbumName = getResources().getQuantityString(R.plurals.photo_picker_title_format, mViewModel.getMCapacity(), mViewModel.getMCapacity());
            mDecor.setPickerTitle(mAlbumName);
        } else if (mViewModel.getPickAlbumType() == 104
                || mViewModel.getPickAlbumType() == 102
                || mViewModel.getPickAlbumType() == 103) {
            mAlbumName = getResources().getQuantityString(R.plurals.picker_title_selection_format_multiple_os2, mViewModel.getMCapacity(), mViewModel.getMBaseLine(), mViewModel.getMCapacity());
            mDecor.setPickerTitle(mAlbumName);
        } else {
            // Only collection type 3 with no name given looks the name up, off the main thread; a
            // blank answer falls back to the default unnamed title.
            if (TextUtils.isEmpty(mAlbumName) && 3 == mCollectionType) {
                if (null == mMediaRepository) {
                    mMediaRepository = new JourneyCollectionRepositoryImpl();
                }
                mDisposable = Observable.<String>create(emitter -> {
                    String collectionName = mMediaRepository.queryCollectionName(mCollectionId);
                    emitter.onNext(collectionName);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(collectionName -> {
                            if (TextUtils.isEmpty(collectionName)) {
                                collectionName = mDefaultAlbumName;
                            }
                            mAlbumName = collectionName;
                            mDecor.setPickerTitle(mAlbumName);
                        });
            } else {
                if (TextUtils.isEmpty(mAlbumName)) {
                    mAlbumName = mDefaultAlbumName;
                }
                mDecor.setPickerTitle(mAlbumName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the task and disposing both subscriptions means no download or query callback
        // reaches the decor or the arrays after destruction.
        cancelPreparing();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mQueryDisposable != null && !mQueryDisposable.isDisposed()) {
            mQueryDisposable.dispose();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_pick_media_collection_wrapper;
    }
}
