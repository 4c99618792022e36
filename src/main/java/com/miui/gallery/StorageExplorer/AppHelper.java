/*
 * Static helpers for the storage explorer screens: confirmation and info dialogs, guide popups,
 * sharing through the system chooser, wallpaper crop intents, and deletion of files or media
 * items. ProgressDialogTask is an AsyncTask base that opens a progress dialog before the work
 * starts, moves it from published progress and closes it on completion or cancellation. The delete
 * paths subclass it and report progress through ProgressUpdateListener, which also lets the work
 * stop once the task is cancelled. File deletion removes files in batches of 100 and then deletes
 * matching rows from four media content URIs with "_data in (...)" clauses. sSingleTaskManager is
 * a shared loader stack set up in the static block for one task and one worker thread.
 */
package com.miui.gallery.StorageExplorer;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.gallery.cloud.CloudMediaItem;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.LocalImage;
import com.miui.gallery.data.LocalVideo;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.MenuExecutor;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.text.util.MiuiFormatter;
import miui.widget.GuidePopupWindow;

public final class AppHelper {
    /**
     * Shared across callers; it is configured in the static initializer when the class loads.
     */
    public static AsyncLoadTaskStack sSingleTaskManager = new AsyncLoadTaskStack();

    /**
     * Subclasses supply doInBackground; the dialog exists only when showProgress was true, so
     * mDialog may be null, and every dialog method checks for that.
     */
    public static abstract class ProgressDialogTask extends AsyncTask<Void, Integer, Void> {
        private boolean mCancelable;
        protected Context mContext;
        private ProgressDialog mDialog;
        private int mMessageId;
        private int mProgressMax;
        private boolean mShowProgress;
        private int mTitleId;

        /**
         * progressMax becomes the dialog maximum, titleId and messageId are string resource ids,
         * and cancelable decides whether the user can stop the task from the dialog.
         */
        public ProgressDialogTask(Context context, int progressMax, int titleId, int messageId, boolean cancelable, boolean showProgress) {
            this.mContext = context;
            this.mProgressMax = progressMax;
            this.mTitleId = titleId;
            this.mMessageId = messageId;
            this.mCancelable = cancelable;
            this.mShowProgress = showProgress;
        }

        /**
         * onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
         * before any work starts.
         */
        protected void onPreExecute() {
            if (this.mShowProgress) {
                this.mDialog = GalleryUtils.showProgressDialog(this.mContext, this.mTitleId, this.mMessageId, this.mProgressMax, this.mCancelable);
                if (this.mCancelable) {
                    // -2 is DialogInterface.BUTTON_NEGATIVE; its click cancels the task with
                    // interruption.
                    Button cancelButton = this.mDialog.getButton(-2);
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                ProgressDialogTask.this.cancel(true);
                            }
                        });
                    }
                    // Dismissing the dialog with back or an outside touch also cancels the task,
                    // so both routes end in onCancelled.
                    this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            ProgressDialogTask.this.cancel(true);
                        }
                    });
                }
            }
        }

        /**
         * Only the first published value is used; any exception from a dialog that is no longer
         * usable is logged at verbose level and dropped.
         */
        protected void onProgressUpdate(Integer... progress) {
            try {
                if (this.mDialog != null && this.mDialog.isShowing()) {
                    this.mDialog.setProgress(progress[0].intValue());
                }
            } catch (Exception e) {
                Log.v("AppHelper", "progress dialog not attached to window", e);
            }
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so both callbacks
         * dismiss the dialog.
         */
        protected void onPostExecute(Void result) {
            dismissDialog();
        }

        protected void onCancelled() {
            dismissDialog();
        }

        public void dismissDialog() {
            try {
                if (this.mDialog != null && this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showDialog() {
            try {
                if (this.mDialog != null && !this.mDialog.isShowing()) {
                    this.mDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected boolean isDialogShowing() {
            // Reports false when there is no dialog or when isShowing throws.
            boolean showing = false;
            try {
                if (this.mDialog != null) {
                    showing = this.mDialog.isShowing();
                }
            } catch (Exception e) {
            }
            return showing;
        }
    }

    /**
     * checkShouldContinue is polled after each item, and onProgressUpdate receives the count of
     * items handled so far, starting at 1.
     */
    interface ProgressUpdateListener {
        boolean checkShouldContinue();

        void onProgressUpdate(int i);
    }

    public static void ShowInfoDialog(Context context, String info, String title) {
        new AlertDialog.Builder(context).setMessage(info).setTitle(title).setPositiveButton(android.R.string.ok, null).show();
    }

    public interface DeleteDatabaseInfo {
        void delete();
    }

    /**
     * The title comes from a string resource, the message is the caller's text and the confirm
     * button reads OK.
     */
    public static void confirmDelete(Context context, DialogInterface.OnClickListener listener, String mSubTitle) {
        showConfirmAlert(context, listener, context.getString(2131624024), mSubTitle, context.getString(android.R.string.ok));
    }

    /**
     * The confirm button has three outcomes: with no Xiaomi account it starts login, which
     * requires context to be an Activity; with master sync on it enables the gallery sync for the
     * account; otherwise it opens system sync settings filtered to the gallery cloud authority.
     */
    public static void confirmOpenSync(final Context context) {
        final DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Account account = ExtraAccountManager.getXiaomiAccount(context);
                if (account == null) {
                    GalleryUtils.startLoginToXiaomiAccount((Activity) context);
                } else if (ContentResolver.getMasterSyncAutomatically()) {
                    GalleryCloudUtils.enableMainSync(account);
                } else {
                    Intent intent = new Intent("android.settings.SYNC_SETTINGS");
                    intent.putExtra("authorities", new String[]{"com.miui.gallery.cloud.provider"});
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    try {
                        // A missing settings screen is printed and ignored, so the dialog closes
                        // without effect.
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        showConfirmAlert(context, confirmDialogListener, 2131624142, 2131624143, 2131624144);
    }

    /**
     * Cancel closes the dialog without a callback; only the positive button runs the listener.
     */
    public static void showConfirmAlert(Context context, DialogInterface.OnClickListener listener, String mTitle, String mSubTitle, String leftBtn) {
        new AlertDialog.Builder(context).setCancelable(true).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(mTitle).setMessage(mSubTitle).setNegativeButton(android.R.string.cancel, null).setPositiveButton(leftBtn, listener).create().show();
    }

    public static void showConfirmAlert(Context context, DialogInterface.OnClickListener listener, int mTitleId, int mSubTitleId, int leftBtnId) {
        showConfirmAlert(context, listener, context.getString(mTitleId), context.getString(mSubTitleId), context.getString(leftBtnId));
    }

    public static GuidePopupWindow showPopupGuide(Context context, int resId, View anchor) {
        // Touches outside are allowed, but they do not dismiss the window; the window is returned
        // so the caller can dismiss it.
        GuidePopupWindow guideWindow = new GuidePopupWindow(context);
        guideWindow.setGuideText(resId);
        guideWindow.setOutsideTouchable(true);
        guideWindow.enableOutSideWindowTouchDismiss(false);
        guideWindow.show(anchor, 0, 0, false);
        return guideWindow;
    }

    public static void delete(Context context, Runnable runAfterDelete, FileBucket fileBucket, ArrayList<FileInfo> delFiles, int noSelectedTip) {
        // A null delFiles still proceeds, but a null bucket or an empty list shows an alert from
        // resources and deletes nothing.
        if (fileBucket != null && (delFiles == null || delFiles.size() != 0)) {
            delete(context, runAfterDelete, fileBucket, delFiles);
        } else {
            new AlertDialog.Builder(context).setMessage(2131624194).setTitle(2131624245).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void delete(Context context, Runnable runAfterDelete, FileBucket fileBucket, ArrayList<FileInfo> delFiles) {
        if (fileBucket != null) {
            // The bucket is told about the deletion on the calling thread before any file is
            // removed; the files themselves are removed in the background task.
            fileBucket.deleteMedias(delFiles);
            // The dialog maximum is the file count and the dialog is cancelable only for more than
            // one file; with null delFiles the maximum is 0.
            new ProgressDialogTask(context, delFiles == null ? 0 : delFiles.size(), 2131624204, 0, delFiles != null && delFiles.size() > 1, true) {
                protected Void doInBackground(Void... params) {
                    if (delFiles == null) {
                        return null;
                    }
                    if (delFiles.size() <= 0) {
                        return null;
                    }
                    // Files are deleted in batches of 100; cancellation is checked after each batch.
                    int segmentBegin = 0;
                    while (segmentBegin < delFiles.size()) {
                        int segmentEnd;
                        // segmentBegin changes each pass, so its value is copied into a variable
                        // the anonymous listener can capture.
                        int segmentOffset = segmentBegin;
                        // For 250 files the batches are [0,100), [100,200) and [200,250).
                        if (segmentBegin + 100 < delFiles.size()) {
                            segmentEnd = segmentBegin + 100;
                        } else {
                            segmentEnd = delFiles.size();
                        }
                        AppHelper.delete(delFiles.subList(segmentBegin, segmentEnd), new ProgressUpdateListener() {
                            public void onProgressUpdate(int progress) {
                                Integer[] values = new Integer[1];
                                // The batch offset turns per-batch counts into overall progress;
                                // the third file of the second batch publishes 100 + 3 = 103.
                                values[0] = Integer.valueOf(segmentOffset + progress);
                                publishProgress(values);
                            }

                            public boolean checkShouldContinue() {
                                return !isCancelled();
                            }
                        });
                        // A cancel seen inside a batch stops that batch early; this check then
                        // stops before the next batch starts.
                        if (!isCancelled()) {
                            segmentBegin += 100;
                        } else {
                            return null;
                        }
                    }
                    return null;
                }

                // Runs only when the task finished without cancellation, so after a cancel neither
                // updateLastModifiedTime nor runAfterDelete is called.
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    fileBucket.updateLastModifiedTime();
                    if (runAfterDelete != null) {
                        runAfterDelete.run();
                    }
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Each file is deleted from disk on the calling thread, its media row is queued by type and
     * storage location, and after the loop one delete per non-empty clause is sent; null or empty
     * input does nothing.
     */
    public static void delete(List<FileInfo> delFiles, ProgressUpdateListener listener) {
        if (delFiles != null) {
            if (delFiles.size() > 0) {
                Uri[] URIS = new Uri[]{LocalImage.getBaseUri(true), LocalImage.getBaseUri(false), LocalVideo.getBaseUri(true), LocalVideo.getBaseUri(false)};
                // One "_data in (...)" clause per entry of URIS.
                StringBuilder[] clauseBuilders = new StringBuilder[URIS.length];
                for (int i = 0; i < clauseBuilders.length; i++) {
                    clauseBuilders[i] = new StringBuilder();
                }
                for (int i = 0; i < delFiles.size(); i++) {
                    FileInfo fileInfo = delFiles.get(i);
                    fileInfo.delete();
                    boolean isImage = StorageUtils.isImageFromFilePath(fileInfo.mPath);
                    boolean isVideo = StorageUtils.isVideoFromFilePath(fileInfo.mPath);
                    // A file that is neither image nor video is still deleted from disk, but no
                    // row is queued for it.
                    if (isImage || isVideo) {
                        StringBuilder clauseBuilder;
                        if (isImage) {
                            if (StorageUtils.isInternal(fileInfo.mPath)) {
                                clauseBuilder = clauseBuilders[0];
                            } else {
                                clauseBuilder = clauseBuilders[1];
                            }
                            // Single quotes are doubled as SQL literal escaping, so a'b.jpg
                            // becomes 'a''b.jpg', and the trailing comma is trimmed later.
                            clauseBuilder.append("'" + fileInfo.mPath.replace("'", "''") + "',");
                        } else {
                            if (StorageUtils.isInternal(fileInfo.mPath)) {
                                clauseBuilder = clauseBuilders[2];
                            } else {
                                clauseBuilder = clauseBuilders[3];
                            }
                            clauseBuilder.append("'" + fileInfo.mPath.replace("'", "''") + "',");
                        }
                    }
                    if (listener != null) {
                        listener.onProgressUpdate(i + 1);
                        // Breaking here stops deleting further files, but the rows already queued
                        // are still deleted by the loop below.
                        if (!listener.checkShouldContinue()) {
                            break;
                        }
                    }
                }
                for (int j = 0; j < clauseBuilders.length; j++) {
                    Uri uri = URIS[j];
                    if (clauseBuilders[j].length() > 0) {
                        // substring removes the trailing comma, so two internal images give "_data
                        // in ('/a.jpg','/b.jpg')" against the internal image URI.
                        GalleryUtils.safeDelete(uri, "_data in (" + clauseBuilders[j].substring(0, clauseBuilders[j].length() - 1) + ")", new String[0]);
                    }
                }
                return;
            }
        }
    }

    public static void send(Context context, ArrayList<FileInfo> selectedFiles) {
        long totalFileSize = 0;
        ArrayList<Uri> uris = new ArrayList();
        Iterator iterator = selectedFiles.iterator();
        while (iterator.hasNext()) {
            FileInfo meta = (FileInfo) iterator.next();
            totalFileSize += meta.mSize;
            Uri u = Utils.getUriFromPath(meta.mPath);
            uris.add(u);
        }
        send(context, uris, uris.size() == 1 ? StorageUtils.getMimeType(selectedFiles.get(0).mPath) : "image/*", totalFileSize);
    }

    /**
     * Media types from every path are OR-combined into the MIME type, but only paths whose
     * supported operations include bit 4 become URIs and add to the size.
     */
    public static void send(Context context, ArrayList<Path> selectedPaths, DataManager mDataManager) {
        long totalFileSize = 0;
        MediaObject mediaObject;
        ArrayList<Uri> uris = new ArrayList();
        int type = 0;
        for (Path waitDeletePath : selectedPaths) {
            int support = mDataManager.getSupportedOperations(waitDeletePath);
            type |= mDataManager.getMediaType(waitDeletePath);
            if ((support & 4) != 0) {
                uris.add(mDataManager.getContentUriForExternal(waitDeletePath));
                mediaObject = mDataManager.getMediaObject(waitDeletePath);
                if (mediaObject instanceof CloudMediaItem) {
                    // Cloud items are measured by the length of their local file; other media
                    // items use their recorded size, and other objects add nothing.
                    totalFileSize += new File(((CloudMediaItem) mediaObject).getFilePath()).length();
                } else if (mediaObject instanceof MediaItem) {
                    totalFileSize += ((MediaItem) mediaObject).getSize();
                }
            }
        }
        send(context, uris, MenuExecutor.getMimeType(type), totalFileSize);
    }

    public static void send(Context context, ArrayList<Uri> uris, String mimeType, long totalFileSize) {
        // An empty URI list shows an alert from resources instead of the chooser.
        if (uris.isEmpty()) {
            ShowInfoDialog(context, context.getString(2131624194), context.getString(2131624245));
            return;
        }
        Intent intent = new Intent();
        // More than one URI uses SEND_MULTIPLE with a list extra; one URI uses SEND with a single
        // stream.
        if (uris.size() > 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        } else {
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uris.get(0));
        }
        intent.setType(mimeType);
        // The total size is formatted into the chooser title; context must be an Activity, and a
        // missing chooser target is silently ignored.
        String title = context.getString(2131624246, new Object[]{MiuiFormatter.formatFileSize(context, totalFileSize)});
        try {
            ((Activity) context).startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static Intent createWallpaperIntent(boolean isLockscreen, BaseMeta item) {
        Intent attachWallPaperExtras = null;
        // Items that are not images get null instead of an intent.
        if (item.mIsImage) {
            attachWallPaperExtras = prepareWallpaper(isLockscreen, Utils.getUriFromPath(item.mPath), null);
        }
        return attachWallPaperExtras;
    }

    /**
     * Builds a crop intent whose extra chooses lock screen or wallpaper output; mimeType may be
     * null, as createWallpaperIntent passes.
     */
    public static Intent prepareWallpaper(boolean isLockscreen, Uri data, String mimeType) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, mimeType);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(isLockscreen ? "save_lockscreen" : "save_wallpaper", true);
        return intent;
    }

    public static boolean checkSendUpperbound(Context context, int selectedCount, int limitResId) {
        // The limit of 500 is inclusive: 500 items pass, while 501 shows a toast built from
        // limitResId with 500 and returns false.
        if (selectedCount <= 500) {
            return true;
        }
        Toast.makeText(context, context.getString(limitResId, new Object[]{Integer.valueOf(500)}), Toast.LENGTH_SHORT).show();
        return false;
    }

    static {
        // One task at a time on one worker thread at priority 19.
        sSingleTaskManager.setMaxTaskNum(1);
        sSingleTaskManager.setWorkThreadNum(1);
        sSingleTaskManager.setThreadPriority(19);
    }

    public static void deleteMediaItem(Activity mActivity, MediaItem baseMediaItem, DeleteDatabaseInfo deleteDatabaseInfo) {
        final ArrayList<MediaItem> mediaItems = new ArrayList();
        mediaItems.add(baseMediaItem);
        // A single item is below the threshold of 10, so it is deleted on the calling thread
        // without a dialog, job context or folder.
        deleteMediaItems(null, mActivity, null, mediaItems, deleteDatabaseInfo, true);
    }

    /**
     * Builds the dialog path first but uses it only for 10 or more items with an activity; that
     * path posts to the UI thread, where the AsyncTask is created and started.
     */
    public static void deleteMediaItems(ThreadPool.JobContext jc, Activity activity, String folderPath, ArrayList<MediaItem> mediaItems, DeleteDatabaseInfo deleteDatabaseInfo, boolean showProgress) {
        Runnable deleteFile = new Runnable() {
            public void run() {
                // The dialog maximum is the item count, and it is cancelable because this path
                // always has more than one item.
                new ProgressDialogTask(activity, mediaItems.size(), 2131624204, 0, mediaItems.size() > 1, showProgress) {
                    protected Void doInBackground(Void... params) {
                        // The DeleteRunnable runs on the AsyncTask worker thread; its counts are
                        // published directly because there is no batching here.
                        new DeleteRunnable(new ProgressUpdateListener() {
                            public void onProgressUpdate(int progress) {
                                publishProgress(new Integer[]{Integer.valueOf(progress)});
                            }

                            public boolean checkShouldContinue() {
                                return !isCancelled();
                            }
                        }, mediaItems, jc, folderPath, deleteDatabaseInfo).run();
                        return null;
                    }
                }.execute(new Void[0]);
            }
        };
        // Larger deletions with an activity run behind a progress dialog; others run directly.
        if (activity == null || mediaItems.size() < 10) {
            // For example 9 items run here on the calling thread with no listener, so only jc can
            // stop them early.
            new DeleteRunnable(null, mediaItems, jc, folderPath, deleteDatabaseInfo).run();
        } else {
            activity.runOnUiThread(deleteFile);
        }
    }
}
