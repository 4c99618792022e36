/*
 * Turns a list of gallery paths into URIs for a picker, first downloading the original of any
 * cloud item that has no local file. requestOrigin sorts the items into ready URIs and items that
 * need a download. If nothing needs a download it reports at once; otherwise it shows a progress
 * dialog and dispatches one UpDownloadManager request per item. Download callbacks are posted to
 * mMainHandler, so progress and removal handling run on the thread that created this object. When
 * every tracked key has finished, or the user cancels, the URIs are collected again and the
 * listener is called; the constructor registers the listeners, and destroy removes them.
 */
package com.miui.gallery.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.google.android.collect.Sets;
import com.miui.gallery.cloud.CloudMediaItem;
import com.miui.gallery.cloud.DownloadCloudBase;
import com.miui.gallery.cloud.RequestCloudItem;
import com.miui.gallery.cloud.RequestItemExecutor;
import com.miui.gallery.cloud.UpDownloadManager;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.UIHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

public class DownloaderForPicker implements
        DownloadCloudBase.OnMoreDataLoadedListener,
        RequestItemExecutor.OnItemChangedListener {

    /**
     * Request keys of dispatched items, filled only on the first fireAll. Its size picks the
     * progress mode: byte progress for one item, finished-item count for several.
     */
    private List<String> mKeys = Lists.newArrayList();
    private List<CloudMediaItem> mNeedDownloadMediaItems= Lists.newArrayList();
    /**
     * Keys whose requests reached a finishing status; a Set, so repeated removal callbacks for one
     * key count once.
     */
    private Set<String> mDoneKeys = Sets.newHashSet();
    private List<Path> mPaths;
    private DataManager mDataManager;
    private ProgressDialog mDialog;
    private Context mContext;
    private OnDownloadCompletedListener mListener;
    /**
     * Message 0 comes from onMoreDataLoaded and updates byte progress; message 1 comes from
     * onRemoveItem and handles a finished or changed request.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateProgress((RequestCloudItem) msg.obj);
                    break;
                case 1:
                    doRemoveItem((RequestCloudItem) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Listeners are registered here, before requestOrigin runs, so doRemoveItem drops callbacks
     * whose key is not in mKeys.
     */
    public DownloaderForPicker(Context context, DataManager dataManager, List<Path> paths,
            OnDownloadCompletedListener listener) {
        mContext = context;
        mDataManager = dataManager;
        mPaths = paths;
        mListener = listener;
        registerDownloadListener();
    }

    /**
     * Example: three paths, one local item, one cloud item with an origin file and one without.
     * uris gets two entries and one item is queued. That local list is only used when nothing is
     * queued, because collectAllUris rebuilds it at the end.
     */
    public void requestOrigin() {
        List<Uri> uris = Lists.newArrayList();

        for (Path aPath : mPaths) {
            MediaObject mediaObject = mDataManager.getMediaObject(aPath);
            if (mediaObject == null) {
                continue;
            }

            if (!(mediaObject instanceof CloudMediaItem)) {
                uris.add(mediaObject.getContentUriForExternal());
                continue;
            }

            String originFilePath = ((CloudMediaItem) mediaObject).getOriginFilePath();
            if (!TextUtils.isEmpty(originFilePath)) {
                uris.add(Uri.fromFile(new File(originFilePath)));
            } else {
                mNeedDownloadMediaItems.add((CloudMediaItem) mediaObject);
            }
        }

        if (mNeedDownloadMediaItems.size() <= 0) {
            onDownloadCompleted(uris, 0);
        } else {
            initDialog();
            fireAll();
        }
    }

    /**
     * resume calls this again. Keys are recorded only when mKeys is empty, so repeated calls
     * re-dispatch the requests without adding duplicate keys.
     */
    private void fireAll() {
        boolean first = (mKeys.size() == 0);
        boolean interrupt = true;
        for (CloudMediaItem mediaItem : mNeedDownloadMediaItems) {
            final DBImage dbImage = mediaItem.getDBCloud();
            // 9 requests an image download, 8 a video download
            final int cmd = mediaItem.isImage() ? 9 : 8;
            RequestCloudItem item = new RequestCloudItem(cmd, dbImage);
            if (first) {
                mKeys.add(UpDownloadManager.getKey(item));
            }
            // interrupt executing for only once
            UpDownloadManager.dispatch(item, interrupt);
            // Only the first dispatch in each pass is sent with interrupt set.
            interrupt = false;
        }
    }

    /**
     * With several items the maximum is the item count and progress counts finished items. With a
     * single item the maximum is 100, progress is a percentage, and the size text starts at zero
     * of the item's size. The title follows the type of the first queued item.
     */
    private void initDialog() {
        final int itemCount = mNeedDownloadMediaItems.size();
        CloudMediaItem anItem = mNeedDownloadMediaItems.get(0);
        boolean isImage = anItem.isImage();
        mDialog = GalleryUtils.showProgressDialog(
                mContext,
                isImage ? 2131362545 : 2131362544,
                0,
                itemCount > 1 ? itemCount : 100,
                true);
        if (itemCount == 1) {
            setProgressNumberFormat(anItem.getSize(), 0);
        }
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloaderForPicker.this.onCancel();
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(2131362282),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloaderForPicker.this.onCancel();
                    }
                });
    }

    /**
     * Cancelling stops all queued requests and then reports at once. Items that still have no
     * origin file are returned as content URIs and counted as failed.
     */
    private void onCancel() {
        cancelAll();
        List<Uri> uris = Lists.newArrayList();
        int failedCount = collectAllUris(uris);
        onDownloadCompleted(uris, failedCount);
    }

    private void cancelAll() {
        for (CloudMediaItem mediaItem : mNeedDownloadMediaItems) {
            final int cmd = mediaItem.isImage() ? 9 : 8;
            final UpDownloadManager downloadManager = UpDownloadManager.instance(cmd);
            downloadManager.cancel(mediaItem.getDBCloud(), cmd, true, true);
        }
    }

    /**
     * Example: one tracked item, mTotalSize 4,000,000 and mDownloadedSize 1,000,000 gives progress
     * 25. When mTotalSize is not positive, the size stored in the database is used instead.
     */
    private void updateProgress(RequestCloudItem item) {
        boolean isVideo = item.dbCloud.isVideoType();
        mDialog.setTitle(isVideo ? 2131362544 : 2131362545);
        if (mKeys.size() == 1) {
            long totalSize;
            if (item.mTotalSize > 0) {
                totalSize = item.mTotalSize;
            } else {
                totalSize = item.dbCloud.getSize();
            }
            setProgressNumberFormat(totalSize, item.mDownloadedSize);
            mDialog.setProgress((int) (item.mDownloadedSize*100 / totalSize));
        } else {
            mDialog.setProgress(mDoneKeys.size());
        }
    }

    private void setProgressNumberFormat(long totalSize, long downloadedSize) {
        String downloadSizeString = ApplicationHelper.getUtilsProvider().formatFileSize(mContext, downloadedSize);
        String totalSizeString = ApplicationHelper.getUtilsProvider().formatFileSize(mContext, totalSize);
        String progressInfoStr = downloadSizeString + "/" + totalSizeString;
        mDialog.setProgressNumberFormat(progressInfoStr);
    }

    /**
     * Statuses -1, 3 and 2 count the key as done, while status 1 only changes the title.
     * Completion is reported only while the dialog is showing. After a cancel has dismissed it,
     * later removals cannot report a second time.
     */
    private void doRemoveItem(RequestCloudItem item) {
        String key = UpDownloadManager.getKey(item);
        if (!mKeys.contains(key)) {
            return;
        }

        if (item.getStatus() == -1
                || item.getStatus() == 3
                || item.getStatus() == 2) {
            mDoneKeys.add(key);
            updateProgress(item);
            if (mDoneKeys.size() == mKeys.size() && mDialog.isShowing()) {
                List<Uri> uris = Lists.newArrayList();
                int failedCount = collectAllUris(uris);
                onDownloadCompleted(uris, failedCount);
            }
        } else if (item.getStatus() == 1) {
            mDialog.setTitle(2131362546);
        }
        Log.i("DownloaderForPicker", "remove item: key=" + key + ", status=" + item.getStatus());
    }

    /**
     * This matches requestOrigin's sorting, but a cloud item still without an origin file gets its
     * content URI and adds one to failedCount. So the count is the number of items whose download
     * did not leave an original.
     */
    private int collectAllUris(List<Uri> uris) {
        int failedCount = 0;
        for (Path aPath : mPaths) {
            MediaObject mediaObject = mDataManager.getMediaObject(aPath);
            if (mediaObject == null) {
                continue;
            }

            if (!(mediaObject instanceof CloudMediaItem)) {
                uris.add(mediaObject.getContentUriForExternal());
                continue;
            }

            String originFilePath = ((CloudMediaItem) mediaObject).getOriginFilePath();
            if (!TextUtils.isEmpty(originFilePath)) {
                uris.add(Uri.fromFile(new File(originFilePath)));
            } else {
                uris.add(mediaObject.getContentUriForExternal());
                ++failedCount;
            }
        }
        return failedCount;
    }

    /**
     * mDialog is null when requestOrigin found nothing to download.
     */
    private void onDownloadCompleted(List<Uri> uris, int failedCount) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // The quantity string is chosen by failedCount, formatted with it, and put into the toast
        // text.
        if (failedCount > 0) {
            String formatStr = mContext.getResources().getQuantityString(
                    2131755011, failedCount);
            String failedCountText = String.format(formatStr, failedCount);
            UIHelper.toast(mContext.getResources().getString(2131362553, failedCountText));
        }

        if (mListener != null) {
            mListener.onDownloadCompleted(uris);
        }
    }

    @Override
    public void onAddItem(RequestCloudItem requestItem) {
        //no-op
    }

    @Override
    public void onRemoveItem(RequestCloudItem requestItem) {
        // Handled through the handler so that doRemoveItem, which touches the dialog, runs on the
        // handler's thread.
        mMainHandler.sendMessage(Message.obtain(mMainHandler, 1, requestItem));
    }

    @Override
    public void onMoreDataLoaded(RequestCloudItem requestItem) {
        // Only forwarded when exactly one key is tracked and it matches, because with several
        // items progress counts finished items, not bytes.
        String key = UpDownloadManager.getKey(requestItem);
        if (mKeys.size() == 1 && TextUtils.equals(mKeys.get(0), key)) {
            mMainHandler.sendMessage(Message.obtain(mMainHandler, 0, requestItem));
        }
    }

    /**
     * Adds the data listener again and re-dispatches every queued item. pause removes only the
     * data listener; the item-change listeners stay until destroy.
     */
    public void resume() {
        DownloadCloudBase.addOnMoreDataLoadedListener(this);
        fireAll();
    }

    public void pause() {
        DownloadCloudBase.removeOnMoreDataLoadedListener(this);
    }

    public void destroy() {
        unregisterDownloadListener();
    }

    private void registerDownloadListener() {
        UpDownloadManager.instance(8).addOnItemChangedListener(this);
        UpDownloadManager.instance(9).addOnItemChangedListener(this);
        DownloadCloudBase.addOnMoreDataLoadedListener(this);
    }

    private void unregisterDownloadListener() {
        UpDownloadManager.instance(8).removeOnItemChangedListener(this);
        UpDownloadManager.instance(9).removeOnItemChangedListener(this);
        DownloadCloudBase.removeOnMoreDataLoadedListener(this);
    }

    /**
     * Gets the URIs in the order of the paths, leaving out paths whose media object is null.
     */
    public static interface OnDownloadCompletedListener {
        void onDownloadCompleted(List<Uri> uriList);
    }
}
