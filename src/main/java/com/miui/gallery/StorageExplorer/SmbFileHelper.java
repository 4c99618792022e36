/*
 * Gives the gallery local copies of files that may live on SMB shares, and deletes SMB files.
 * ensureData sorts its inputs into files already usable (local paths, or SMB files whose cached
 * copy has the expected size) and files to fetch. After a one-time confirmation it downloads the
 * rest on an AsyncTask behind a cancelable progress dialog. It then prunes the cache and reports
 * logical/stored path pairs through DataReadyListener. The bulk delete uses the same
 * AsyncTask-and-dialog pattern and reports counts through DeleteFinishListener. Every cached copy
 * lives in one shared directory and is named only after the source file's last path segment.
 */
package com.miui.gallery.StorageExplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.miui.gallery.R;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.UIHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbFileHelper {
    /**
     * Evaluated once when the class is initialised and used for every cache lookup, download and
     * prune.
     */
    private static final String SMB_DOWNLOAD_DIR = StorageUtils.getMainSDCardSmbDownloadPath();

    /**
     * Links the path the caller asked for (mLogicPath) to the local file holding its bytes
     * (mStorePath); for non-SMB inputs both hold the same path.
     */
    public static class FilePair {
        public String mLogicPath;
        public String mStorePath;

        public FilePair(String logicPath, String storePath) {
            mLogicPath = logicPath;
            mStorePath = storePath;
        }
    }

    /**
     * Receives a whole-percent value (0–100) for one file, called on the downloading thread.
     */
    private interface DownloadProgressListener {
        public void onDownloadProgressUpdate(int progress);
    }

    public interface DataReadyListener {
        public void onDataReady(ArrayList<FilePair> filePairs);
    }

    public interface DeleteFinishListener {
        public void onDeleteFinish(int success, int failed);
    }

    /**
     * Only the directory creation decides the result; failing to create the .nomedia marker, which
     * keeps Android's media scanner out of the cache, is just logged.
     */
    private static boolean makeDownloadDirIfNecessary() {
        File download = new File(SMB_DOWNLOAD_DIR);
        boolean succ = true;
        if (!download.exists()) {
            succ = download.mkdirs();
        }

        try {
            File noMedia = new File(SMB_DOWNLOAD_DIR + "/" + ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            Log.e("SmbFileOperation", "unable to create .nomedia", e);
        }
        return succ;
    }

    /**
     * Turns a server-side failure into a false result instead of an exception.
     */
    public static boolean delete(SmbFile smbFile) {
        boolean succ = false;
        try {
            smbFile.delete();
            succ = true;
        } catch (SmbException e) {
            Log.e("SmbFileOperation", "del file failed: " + smbFile.getPath(), e);
        }
        return succ;
    }

    /**
     * A path that is not a plain file is deleted with a trailing slash, the form jcifs uses for
     * directory URLs; any SmbException, including one from isFile, yields false.
     */
    public static boolean delete(String smbFilePath) {
        boolean succ = false;
        try {
            SmbFile smbFile = new SmbFile(smbFilePath);
            if (smbFile.isFile()) {
                smbFile.delete();
            } else {
                new SmbFile(smbFilePath + "/").delete();
            }
            succ = true;
        } catch (MalformedURLException e) {
            Log.e("SmbFileOperation", "del file failed: " + smbFilePath, e);
        } catch (SmbException e) {
            Log.e("SmbFileOperation", "del file failed: " + smbFilePath, e);
        }
        return succ;
    }

    /**
     * Deletes each path on a background thread while the dialog counts items from 0 to
     * smbPaths.size(); once cancelled, AsyncTask runs onCancelled instead of onPostExecute, so the
     * listener is not told.
     */
    public static void delete(
            final Activity activity,
            final ArrayList<String> smbPaths,
            final DeleteFinishListener listener,
            final boolean cancelable) {
        new AsyncTask<Void, Integer, Integer>() {
            private ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = showProgressDialog(activity, R.string.deleting, smbPaths.size(),
                        cancelable, this);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int progress = 0;
                int fail = 0;
                // Progress counts attempted items, not successes. Example: with 3 paths where the
                // second fails, it publishes 1, 2, 3 and returns 1.
                for (String url : smbPaths) {
                    if (!delete(url)) {
                        fail++;
                    }
                    publishProgress(++progress);
                    // Checked only between items, so a delete already in progress always
                    // completes.
                    if (isCancelled()) {
                        break;
                    }
                }
                return fail;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                mDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener != null) {
                    // Successes are derived as total minus failures; for the 3-path example the
                    // listener gets (2, 1).
                    listener.onDeleteFinish(smbPaths.size() - result, result);
                }
                mDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Copies one SMB file to destLocalPath and returns true only when the source is a regular file
     * and the whole stream was written. A directory, a missing file or any error gives false, and
     * the partial local file is removed in finally.
     */
    public static boolean download(
            String smbFilePath, String destLocalPath, DownloadProgressListener listener) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        boolean succ = false;
        try {
            Log.v("SmbFileOperation", "download: " + smbFilePath + " -> " + destLocalPath);
            SmbFile file = new SmbFile(smbFilePath);
            if (file.isFile()) {
                bis = new BufferedInputStream(new SmbFileInputStream(file));
                fos = new FileOutputStream(destLocalPath);
                byte[] buffer = new byte[8192];
                int read = 0;
                long sum = 0;
                // The server-reported length scales the per-chunk percentage.
                long total = file.length();
                while ((read = bis.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                    if (listener != null) {
                        sum += read;
                        // Long arithmetic keeps sum * 100 from overflowing on large files.
                        // Example: 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50.
                        int prog = (int) (sum * 100 / total);
                        listener.onDownloadProgressUpdate(prog);
                    }
                }
                succ = true;
            }
        } catch (MalformedURLException e) {
            Log.e("SmbFileOperation", "download smb file failed", e);
        } catch (SmbException e) {
            Log.e("SmbFileOperation", "download smb file failed", e);
        } catch (UnknownHostException e) {
            Log.e("SmbFileOperation", "download smb file failed", e);
        } catch (IOException e) {
            Log.e("SmbFileOperation", "download smb file failed", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e("SmbFileOperation", "fail to close InputStream");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("SmbFileOperation", "fail to close OutputStream");
                }
            }
            // Runs on every failure path, so no truncated copy is left where hasCache could later
            // mistake it for a complete one.
            if (!succ) {
                GalleryUtils.deleteFile(destLocalPath);
            }
        }
        return succ;
    }

    public static boolean isSmbFile(String path) {
        return path != null && (path.startsWith("//") || path.startsWith("smb://"));
    }

    /**
     * Shows a dialog ranging from 0 to maxProgress. Both back-press cancel and the Cancel button
     * call task.cancel(true), which interrupts the worker. The worker loops also poll isCancelled
     * between items.
     */
    private static ProgressDialog showProgressDialog(
            final Activity activity,
            int messageId,
            int maxProgress,
            boolean cancelable,
            final AsyncTask task) {
        ProgressDialog dialog =
                GalleryUtils.showProgressDialog(
                        activity, messageId, 0, maxProgress, cancelable);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        task.cancel(true);
                    }
                });
        dialog.setButton(
                ProgressDialog.BUTTON_NEGATIVE,
                activity.getText(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        task.cancel(true);
                    }
                });
        dialog.show();
        return dialog;
    }

    /**
     * Downloads every path into the cache directory and hands the successful pairs to the listener
     * on the UI thread.
     */
    public static void download(
            final Activity activity,
            final ArrayList<String> smbPaths,
            final DataReadyListener listener) {
        new AsyncTask<Void, Integer, ArrayList<FilePair>>() {
            private ProgressDialog mDialog;
            private ArrayList<FilePair> mDownloadResult = new ArrayList<FilePair>();

            @Override
            protected void onPreExecute() {
                final int MAX = 100;
                // One file shows a percentage bar (max 100) fed by byte progress; several files
                // show a count bar. Example: 3 paths give max 3, advanced once per finished file.
                int total = smbPaths.size() > 1 ? smbPaths.size() : MAX;
                mDialog =
                        showProgressDialog(
                                activity, R.string.download_smb_title, total, true, this);
            }

            @Override
            protected ArrayList<FilePair> doInBackground(Void... params) {
                int progress = 0;
                DownloadProgressListener apartUpdateProgressListener = null;
                // Byte-level updates are wired only for a single file; otherwise the listener
                // stays null and download skips per-chunk reporting.
                if (smbPaths.size() == 1) {
                    apartUpdateProgressListener =
                            new DownloadProgressListener() {

                                @Override
                                public void onDownloadProgressUpdate(int progress) {
                                    publishProgress(progress);
                                }
                            };
                }
                for (String url : smbPaths) {
                    String destLog = getDownloadFile(url);
                    if (download(url, destLog, apartUpdateProgressListener)) {
                        mDownloadResult.add(new FilePair(url, destLog));
                    }
                    // With one file the bar is already driven by percentages, so item counts are
                    // not published on top of them.
                    if (apartUpdateProgressListener == null) {
                        publishProgress(++progress);
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
                return mDownloadResult;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                mDialog.setProgress(progress[0]);
            }

            // Cancelling deletes the copies finished so far. Because onPostExecute is skipped, the
            // listener (and thus ensureData's caller) gets no callback.
            @Override
            protected void onCancelled() {
                // remove files already downloaded
                for (FilePair pair : mDownloadResult) {
                    new File(pair.mStorePath).delete();
                }
            }

            @Override
            protected void onPostExecute(ArrayList<FilePair> result) {
                if (listener != null) {
                    listener.onDataReady(result);
                }
                mDialog.dismiss();
            }
        }.execute();
    }

    private static String getDownloadFile(String smbFilePath) {
        return isSmbFile(smbFilePath)
                ? SMB_DOWNLOAD_DIR + "/" + new File(smbFilePath).getName()
                : smbFilePath;
    }

    /**
     * ensure each input file has a local copy, downloading smb files when needed
     *
     * @param activity
     * @param fileInfos
     * @param listener
     */
    public static void ensureData(
            final Activity activity,
            final ArrayList<FileInfo> fileInfos,
            final DataReadyListener listener) {
        // Fails early with a toast and no listener callback when the cache directory can't be
        // made.
        if (!makeDownloadDirIfNecessary()) {
            UIHelper.toast(R.string.unable_to_create_download_directory);
            return;
        }

        final ArrayList<FilePair> readyFiles = new ArrayList<FilePair>();
        final ArrayList<String> needDownloads = new ArrayList<String>();
        classify(fileInfos, readyFiles, needDownloads);

        // Everything is already local or cached. The listener is called synchronously on the
        // caller's thread, and the cache is not pruned on this path.
        if (needDownloads.size() <= 0) {
            listener.onDataReady(readyFiles);
            return;
        }

        confirmAndDownload(
                activity,
                needDownloads,
                new DataReadyListener() {

                    @Override
                    public void onDataReady(ArrayList<FilePair> downloadSuccess) {
                        // Example: 5 needed, 3 downloaded gives fail = 2. Downloaded pairs are
                        // appended after the already-ready ones, so the result order is not the
                        // input order.
                        int fail = needDownloads.size() - downloadSuccess.size();
                        readyFiles.addAll(downloadSuccess);
                        processDownloadResult(activity, readyFiles, fail, listener);
                    }
                });
    }

    /**
     * Prunes the cache, then chooses among three outcomes. With no failures the listener is called
     * at once. With some failures but at least one ready file, an alert names the failure count
     * and the listener runs only when OK is pressed. With nothing ready, only a toast is shown and
     * the listener is never called.
     */
    private static void processDownloadResult(
            final Activity activity,
            ArrayList<FilePair> readyFiles,
            int fail,
            final DataReadyListener listener) {
        // Keeps just the files in readyFiles, so cached copies from earlier requests are
        // discarded.
        clearOldCache(readyFiles);
        if (fail > 0) {
            if (readyFiles.size() <= 0) {
                UIHelper.toast(R.string.preview_file_fail);
                return;
            }
            DialogInterface.OnClickListener posListener =
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onDataReady(readyFiles);
                        }
                    };
            String formatString =
                    activity.getResources().getQuantityString(R.plurals.nfile, fail);
            String nfile = String.format(formatString, fail);
            AppHelper.showConfirmAlert(
                    activity,
                    posListener,
                    activity.getString(R.string.download_smb_title),
                    activity.getString(R.string.download_smb_fail, nfile),
                    activity.getString(android.R.string.ok));
        } else {
            listener.onDataReady(readyFiles);
        }
    }

    /**
     * The first call ever shows an explanatory dialog and downloads only on OK. The run-once flag
     * is stored before the dialog appears, so later calls download without asking even if this
     * dialog was dismissed.
     */
    private static void confirmAndDownload(
            final Activity activity,
            final ArrayList<String> smbPaths,
            final DataReadyListener listener) {
        boolean hadConfirmed =
                PreferenceHelper.sGetRunOnceFlag(
                        "confirm-download-smb-file");
        if (hadConfirmed) {
            download(activity, smbPaths, listener);
        } else {
            PreferenceHelper.sSetRunOnceFlag("confirm-download-smb-file");
            DialogInterface.OnClickListener posListener =
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(activity, smbPaths, listener);
                        }
                    };
            String title =
                    activity.getString(R.string.download_smb_title);
            String formatString =
                    activity.getResources().getQuantityString(R.plurals.nfile, smbPaths.size());
            String nfile = String.format(formatString, smbPaths.size());
            String message =
                    activity.getString(
                            R.string.download_smb_message, nfile);
            String posButtonText = activity.getString(android.R.string.ok);
            AppHelper.showConfirmAlert(activity, posListener, title, message, posButtonText);
        }
    }

    /**
     * An SMB path with a matching cached copy becomes ready under its cache path; an SMB path
     * without one goes to needDownloads. Any other path is ready as itself.
     */
    private static void classify(
            ArrayList<FileInfo> paths,
            ArrayList<FilePair> readys,
            ArrayList<String> needDownloads) {
        for (FileInfo fileInfo : paths) {
            String path = fileInfo.getAbsolutePath();
            if (isSmbFile(path)) {
                String destPath = getDownloadFile(path);
                if (hasCache(destPath, fileInfo)) {
                    readys.add(new FilePair(path, destPath));
                } else {
                    needDownloads.add(path);
                }
            } else {
                readys.add(new FilePair(path, path));
            }
        }
    }

    /**
     * A cached copy counts as valid when it exists and its length equals the size reported for the
     * remote file; contents are not compared.
     */
    private static boolean hasCache(String storePath, FileInfo smbFileInfo) {
        File local = new File(storePath);
        return local.exists() && smbFileInfo.getSize() == local.length();
    }

    /**
     * Deletes every entry of the cache directory whose absolute path is not one of the valid store
     * paths, always sparing .nomedia. An empty list returns early and deletes nothing. Matching is
     * by exact string equality with paths built from SMB_DOWNLOAD_DIR.
     */
    private static void clearOldCache(ArrayList<FilePair> validFiles) {
        if (validFiles.size() <= 0) {
            return;
        }

        ArrayList<String> validPaths = new ArrayList<String>();
        for (FilePair pair : validFiles) {
            validPaths.add(pair.mStorePath);
        }
        File dir = new File(SMB_DOWNLOAD_DIR);
        File[] olds = dir.listFiles();
        if (olds != null) {
            for (File file : olds) {
                if (!validPaths.contains(file.getAbsolutePath())
                        && !file.getName().equals(".nomedia")) {
                    file.delete();
                }
            }
        }
    }
}
