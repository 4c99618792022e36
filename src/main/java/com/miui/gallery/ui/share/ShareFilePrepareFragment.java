/*
 * The fragment holds the items, listeners and dialog style given by newInstance and the setters,
 * and starts one worker from onStart. For each item the worker calls prepare, which walks the step
 * bits through runStep; download, decrypt and convertToJpeg each turn one uri into the next.
 * Progress and the final result go back through ThreadManager.runOnMainThread. The worker and the
 * cancel paths share the volatile mCancelled flag: stop sets it, and the worker checks it between
 * items and after each step. mDuringPrepare is true from the start until the result is posted or
 * stop runs.
 */
package com.miui.gallery.ui.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.sdk.download.DownloadOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.ImageDownloader;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.GalleryDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Makes the items of a share ready with a progress dialog, off the main thread: each item runs the steps that its
 * flags hold, in order (1 download the cloud file, 2 decrypt a secret file with its key, 4 convert a HEIF picture to
 * JPEG), each leaving the uri that the next one reads; an item that got through all its steps is prepared at the
 * last uri, one that failed a step keeps that step's bit and the uri before it. Then the listener hears all the
 * items, on the main thread. Cancelling the dialog stops the preparation and tells the cancel listener instead.
 * Decrypted and converted files go to the app's cache. Written from its callers.
 */
public class ShareFilePrepareFragment<T extends PrepareItem> extends GalleryDialogFragment {
    private static final String TAG = "ShareFilePrepareFragment";
    /**
     * Step bits of the item flags, checked after DownloadItem.FLAG_DOWNLOAD in the order prepare
     * gives them.
     */
    private static final int FLAG_SECRET = 2;
    private static final int FLAG_CONVERT = 4;
    /**
     * The only convert type that the convert step handles; an item with bit 4 and any other
     * convert type fails that step.
     */
    private static final long CONVERT_HEIF = 1L;

    /**
     * The fragment's own copy of the list it was given, so later changes to the caller's list do
     * not reach it. The item objects are shared with the caller and are changed in place.
     */
    private ArrayList<T> mItems = new ArrayList<>();
    private OnPrepareListener<T> mListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private boolean mCircleProgressStyle;
    private String mTitleStr;
    private Future<?> mFuture;
    /**
     * The main thread writes these flags and the worker reads them, so each write is visible to
     * the other thread.
     */
    private volatile boolean mCancelled;
    private volatile boolean mDuringPrepare;

    public static <T extends PrepareItem> ShareFilePrepareFragment<T> newInstance(ArrayList<T> items,
            OnPrepareListener<T> listener, boolean circleProgressStyle) {
        ShareFilePrepareFragment<T> fragment = new ShareFilePrepareFragment<>();
        if (items != null) {
            fragment.mItems = new ArrayList<>(items);
        }
        fragment.mListener = listener;
        fragment.mCircleProgressStyle = circleProgressStyle;
        return fragment;
    }

    public ShareFilePrepareFragment<T> setTitleStr(String titleStr) {
        mTitleStr = titleStr;
        return this;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public boolean isDuringPrepare() {
        // True from onStart's submit until the result is posted or stop runs.
        return mDuringPrepare;
    }

    /** Stops the preparation without telling anyone and closes the dialog. */
    public void cancelPrepare() {
        // stop sets mCancelled, so run returns without calling onPrepareComplete. Dismissing here
        // does not go through onCancel, so the cancel listener is not told either.
        stop();
        dismissSafely();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt from saved state has no listener, so onStart never starts a worker
        // for it.
        if (mListener == null) {
            // recreated without its caller: nobody would hear the result
            dismissSafely();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        if (mCircleProgressStyle) {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // One progress unit per item, so run's done count of i + 1 reaches the maximum with
            // the last item; for example, 3 items give 1, 2 and 3 of 3.
            dialog.setMax(mItems.size());
        }
        dialog.setMessage(mTitleStr);
        // A touch outside does not close the dialog; only a cancel, which goes through onCancel
        // and stop, or the end of the work closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check on mFuture starts the work only once per instance, even though onStart
        // runs again each time the screen returns.
        if (mFuture == null && mListener != null) {
            // The application context is passed so the worker does not hold the activity; it is
            // used only for the cache directory.
            final Context context = requireContext().getApplicationContext();
            final ArrayList<T> items = new ArrayList<>(mItems);
            mDuringPrepare = true;
            mFuture = ThreadManager.getMiscPool().asExecutorService().submit(() -> run(context, items));
        }
    }

    private void run(Context context, ArrayList<T> items) {
        File cacheFolder = new File(context.getCacheDir(), "share");
        // mCancelled is checked before each item, so a stop takes effect at the next item even if
        // the current one is still running. A null item is skipped but still counts toward
        // progress.
        for (int i = 0; i < items.size() && !mCancelled; i++) {
            T item = items.get(i);
            if (item != null) {
                prepare(item, cacheFolder);
            }
            final int done = i + 1;
            ThreadManager.runOnMainThread(() -> {
                // getDialog is null after a dismiss, so the instanceof check also skips late
                // progress updates.
                if (getDialog() instanceof ProgressDialog) {
                    ((ProgressDialog) getDialog()).setProgress(done);
                }
            });
        }
        // A stopped run ends silently; onCancel has already told the cancel listener.
        if (mCancelled) {
            return;
        }
        ThreadManager.runOnMainThread(() -> {
            mDuringPrepare = false;
            dismissSafely();
            // The listener gets the worker's copy of the list, holding every item, prepared or
            // not, in the order it was given.
            mListener.onPrepareComplete(items);
        });
    }

    /** Runs the item's steps in order; stops at the first that fails. */
    private void prepare(T item, File cacheFolder) {
        Uri uri = item.getSrcUri();
        // The flags are read again for each bit. For example, flags 5 (download and convert) run
        // the download to uri A and clear bit 1, skip bit 2, then convert A to B and clear bit 4,
        // leaving 0, and the item is prepared at B. If the convert fails, bit 4 stays set, the
        // prepared uri stays null, and the last step's uri stays A.
        for (int flag : new int[]{DownloadItem.FLAG_DOWNLOAD, FLAG_SECRET, FLAG_CONVERT}) {
            if ((item.getFlags() & flag) == 0) {
                continue;
            }
            Uri next = runStep(item, flag, uri, cacheFolder);
            if (next == null || mCancelled) {
                DefaultLogger.w(TAG, "step %d of %s failed", flag, item.getSrcUri());
                return;
            }
            item.onStepPrepared(next, flag);
            uri = next;
        }
        item.onPrepared(uri);
    }

    private Uri runStep(T item, int flag, Uri uri, File cacheFolder) {
        // A null source uri, or a null result from an earlier step, fails every step.
        if (uri == null) {
            return null;
        }
        switch (flag) {
            case DownloadItem.FLAG_DOWNLOAD:
                return item instanceof DownloadItem ? download(uri, ((DownloadItem) item).getDownloadType()) : null;
            case FLAG_SECRET:
                return item instanceof MultiFuncItem ? decrypt((MultiFuncItem) item, uri, cacheFolder) : null;
            case FLAG_CONVERT:
                return item instanceof ConvertItem && ((ConvertItem) item).getConvertType() == CONVERT_HEIF
                        ? convertToJpeg(uri, ((DownloadItem) item).getFileTitle(), cacheFolder) : null;
            default:
                return null;
        }
    }

    /** The cloud row's file of that kind, through the gallery's downloader. */
    private static Uri download(Uri uri, DownloadType type) {
        final Uri[] result = new Uri[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The worker thread waits on the latch until one of the three end callbacks counts it
        // down. Only success fills the one-slot array, which the anonymous listener writes because
        // a local variable could not be reassigned from it. A missing type falls back to ORIGIN.
        ImageDownloader.getInstance().load(uri, type == null ? DownloadType.ORIGIN : type,
                new DownloadOptions.Builder().build(), new DownloadListener() {
                    @Override
                    public void onDownloadStarted(Uri u, DownloadType t) {
                    }

                    @Override
                    public void onDownloadSuccess(Uri u, DownloadType t, DownloadedItem item) {
                        result[0] = Uri.fromFile(new File(item.getFilePath()));
                        done.countDown();
                    }

                    @Override
                    public void onDownloadCancel(Uri u, DownloadType t) {
                        done.countDown();
                    }

                    @Override
                    public void onDownloadFail(Uri u, DownloadType t, DownloadFailReason reason) {
                        done.countDown();
                    }
                });
        try {
            // An interrupt, such as the one that stop's cancel(true) can send, ends the wait,
            // keeps the thread's interrupt flag set, and returns whatever result was set, usually
            // null.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /** The secret file decrypted with the item's key into the cache, under its original title and its type. */
    private static Uri decrypt(MultiFuncItem item, Uri uri, File cacheFolder) {
        String path = uri.getPath();
        // The step needs a file path, the item's key and a cache folder; without any of them it
        // fails.
        if (TextUtils.isEmpty(path) || item.getSecretKey() == null || !makeFolder(cacheFolder)) {
            return null;
        }
        boolean isVideo = CloudUtils.SecretAlbumUtils.isEncryptedVideoByPath(path);
        String mimeType = isVideo ? CloudUtils.SecretAlbumUtils.getMimeTypeForLocalEncryptedVideoByPath(path)
                : CloudUtils.SecretAlbumUtils.getMimeTypeForLocalEncryptedImageByPath(path);
        // The output name is the decrypted form of the encrypted file's name plus the extension
        // that MimeTypeMap gives for the detected type.
        String name = CloudUtils.SecretAlbumUtils.getDecryptedLocalFileName(new File(path).getName()) + "."
                + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String target = new File(cacheFolder, name).getPath();
        // decryptFile gives back the written path, or null on failure, which fails the step.
        String decrypted = CloudUtils.SecretAlbumUtils.decryptFile(path, target, isVideo, item.getSecretKey(), false);
        return decrypted == null ? null : Uri.fromFile(new File(decrypted));
    }

    /** The picture written again as a JPEG into the cache, named by its title. */
    private static Uri convertToJpeg(Uri uri, String title, File cacheFolder) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || !makeFolder(cacheFolder)) {
            return null;
        }
        // decodeFile gives null for a file it cannot read as a picture, and that fails the step.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // Without a title, the name comes from the current time in milliseconds. A file of the
        // same name already in the cache folder is written over.
        String name = (TextUtils.isEmpty(title) ? "IMG_" + System.currentTimeMillis() : title) + ".jpg";
        File target = new File(cacheFolder, name);
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality 95. A false result from compress also fails the step.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? Uri.fromFile(target) : null;
        } catch (IOException e) {
            DefaultLogger.w(TAG, "convert %s failed: %s", path, e.getMessage());
            return null;
        } finally {
            // The bitmap is recycled in every case, after compress has finished with it.
            bitmap.recycle();
        }
    }

    private static boolean makeFolder(File folder) {
        // True when the folder already exists or could be created.
        return folder.isDirectory() || folder.mkdirs();
    }

    private void stop() {
        // mCancelled is set before the future is cancelled, so the worker sees it at its next
        // check.
        mCancelled = true;
        mDuringPrepare = false;
        if (mFuture != null) {
            // cancel(true) may interrupt the worker, which ends a download wait early.
            mFuture.cancel(true);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // stop runs before the cancel listener is told, so the worker will not report
        // onPrepareComplete after the cancel.
        stop();
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
