/*
 * Copies a batch of image paths into a cloud album on a background task, counting the files that
 * fail, and then reports the combined prepare and execute outcome. A caller first resolves content
 * and file URIs to paths with prepareData, then builds the task with instance, which turns the
 * prepare failure count into a prepare result and a reason count. doInBackground runs
 * handleOneFile on each path; it returns 0 on success or a nonzero code. Successes advance
 * mProgress and failure codes are collected. On completion or cancellation the listener receives
 * the success count.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.ui.CloudFolderHandler;
import com.miui.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class SendToCloudTask extends AppHelper.ProgressDialogTask {
    private ProgressEndListener mListener;
    private int mProgress;
    /**
     * Holds the distinct nonzero codes from handleOneFile; its size is reported as the number of
     * execute failure reasons.
     */
    final HashSet<Integer> mExecuteFailReasons = new HashSet();
    private List<String> mFiles;
    private CloudFolderHandler.CloudFolderItem mFolderItem;
    private int mExecuteFailCount;
    private int mExecuteResult;
    private int mPrepareFailCount;
    private int mPrepareFailReasonsCount;
    private int mPrepareResult;

    public interface ProgressEndListener {
        void onProgressEnd(int successNum);
    }

    public SendToCloudTask(Activity activity, List<String> files, CloudFolderHandler.CloudFolderItem item, int prepareFailedCount, int prepareResult, int prepareFailReasonCount) {
        super(activity, files.size(), 2131362538, 0, files.size() > 1, true);
        this.mFiles = files;
        this.mFolderItem = item;
        this.mExecuteFailCount = 0;
        this.mExecuteResult = 0;
        this.mPrepareFailCount = prepareFailedCount;
        this.mPrepareResult = prepareResult;
        this.mPrepareFailReasonsCount = prepareFailReasonCount;
    }

    public void setProgressFinishListener(ProgressEndListener listener) {
        this.mListener = listener;
    }

    /**
     * mProgress counts only successful files, so the progress published to the dialog and later
     * given to the listener is the success count: 5 files with 2 failures ends at 3.
     */
    protected Void doInBackground(Void... v) {
        this.mProgress = 0;
        for (String filePath : this.mFiles) {
            int result = handleOneFile(LocalUbifocus.getFilePathForUploading(filePath));
            if (result != 0) {
                this.mExecuteFailReasons.add(Integer.valueOf(result));
                this.mExecuteFailCount++;
            } else {
                this.mProgress++;
                if (isDialogShowing()) {
                    publishProgress(new Integer[]{Integer.valueOf(this.mProgress)});
                }
                if (isCancelled()) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in order and the first nonzero code wins: album quota (8), owner space full (2),
     * then canUpload. A path under the cloud file path is copied locally from its cloud media
     * item. Otherwise, or if no item is found, the file is copied to the wait-upload folder,
     * giving 3 if that yields an empty path, and is then saved into the album's local group.
     */
    private int handleOneFile(String path) {
        int result = 8;
        // mProgress is added because files already sent in this run count toward the album: an
        // album of 10 items after 3 successes is checked at 13.
        if (!CloudUtils.QuotaLimit.checkImageQuotaInAnAlbum(this.mContext, this.mFolderItem.count + this.mProgress)) {
            return result;
        }
        result = SpaceFullHandler.isOwnerSpaceFull() ? 2 : CloudUtils.canUpload(path);
        if (result != 0) {
            return result;
        }
        if (StorageUtils.startsWithFilePath(StorageUtils.getCloudFilePath(), path)) {
            CloudMediaItem item = CloudUtils.getCloudMediaItem(path, this.mFolderItem.isShareAlbum);
            if (item != null) {
                return CopyImageBase.safeLocalCopyImage(item, this.mFolderItem);
            }
            Log.d("SendToCloudTask", "CloudMediaItem is null");
        }
        String waitUploadAlbumPath = CloudUtils.copyImageToWaitUploadFolder(this.mContext, path);
        if (TextUtils.isEmpty(waitUploadAlbumPath)) {
            return 3;
        }
        return CloudUtils.saveToCloudUniquely(this.mContext, waitUploadAlbumPath, 0, CloudUtils.getServerType(waitUploadAlbumPath), this.mFolderItem.localGroupId, 8, this.mFolderItem.isShareAlbum);
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        int failReason = 0;
        // Only one code is passed to the toast; when several distinct codes exist, which one is
        // taken depends on HashSet iteration order.
        Iterator it = this.mExecuteFailReasons.iterator();
        if (it.hasNext()) {
            failReason = ((Integer) it.next()).intValue();
        }
        AddToCloudProgressListener.showAddToCloudToast((Activity) this.mContext, this.mPrepareFailCount, this.mPrepareFailReasonsCount, this.mPrepareResult, this.mExecuteFailCount, this.mExecuteFailReasons.size(), failReason);
        notifyProgressFinish();
    }

    /**
     * The listener is notified here as well, so after cancellation it receives the count reached
     * so far.
     */
    protected void onCancelled() {
        super.onCancelled();
        notifyProgressFinish();
    }

    private void notifyProgressFinish() {
        if (this.mListener != null) {
            this.mListener.onProgressEnd(this.mProgress);
        }
    }

    /**
     * A content URI is resolved by querying its _data column and taking the first row. A file URI
     * uses its path. Null URIs and other schemes are skipped, so files can end up shorter than
     * uris.
     */
    private static void getAddToCloudFilesFromData(ArrayList<Uri> uris, final ArrayList<String> files) {
        if (uris != null && !uris.isEmpty()) {
            new ArrayList();
            for (Uri uri : uris) {
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if ("content".equals(scheme)) {
                        GalleryUtils.safeQuery(uri, new String[]{"_data"}, null, null, null, new GalleryUtils.QueryHandler<Void>() {
                            public Void handle(Cursor cursor) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    files.add(cursor.getString(0));
                                }
                                return null;
                            }
                        });
                    } else if ("file".equals(scheme)) {
                        files.add(uri.getPath());
                    }
                }
            }
        }
    }

    public static int prepareData(Activity activity, ArrayList<Uri> uris, ArrayList<String> files) {
        getAddToCloudFilesFromData(uris, files);
        // Unresolved URIs count as prepare failures: 5 URIs with 3 resolved gives 2. Math.max
        // keeps the count from going negative.
        int prepareFailCount = Math.max(0, uris.size() - files.size());
        if (files == null || files.isEmpty()) {
            // When no path was resolved, the toast is shown here with reason count 1 and result 6.
            AddToCloudProgressListener.showAddToCloudToast(activity, prepareFailCount, 1, 6);
        }
        return prepareFailCount;
    }

    public static SendToCloudTask instance(Activity activity, ArrayList<String> files, CloudFolderHandler.CloudFolderItem item, int prepareFailCount) {
        // Any prepare failure maps to prepare result 6 with one reason; no failures map to 0 and
        // 0.
        return new SendToCloudTask(activity, files, item, prepareFailCount, prepareFailCount <= 0 ? 0 : 6, prepareFailCount > 0 ? 1 : 0);
    }
}
