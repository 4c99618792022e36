/*
 * Deletes the files of a list of media items one at a time, then an optional folder, and then runs
 * the supplied database callback. Items are processed from last to first, and the optional
 * listener receives how many items are done and can stop the loop. A cancelled job context returns
 * at once, skipping the folder and the callback, while a stop from the listener only ends the item
 * loop.
 */
package com.miui.gallery.StorageExplorer;

import android.text.TextUtils;

import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.util.ArrayList;

class DeleteRunnable implements Runnable {
    final ArrayList mediaItems;
    final ThreadPool.JobContext jc;
    final String folderPath;
    final AppHelper.DeleteDatabaseInfo deleteDatabaseInfo;
    private AppHelper.ProgressUpdateListener mListener;

    public DeleteRunnable(AppHelper.ProgressUpdateListener listener, ArrayList mediaItems, ThreadPool.JobContext jc, String folderPath, AppHelper.DeleteDatabaseInfo deleteDatabaseInfo) {
        this.mediaItems = mediaItems;
        this.jc = jc;
        this.folderPath = folderPath;
        this.deleteDatabaseInfo = deleteDatabaseInfo;
        this.mListener=listener;
    }

    @Override
    public void run() {
        if (this.mediaItems != null) {
            if (this.mediaItems.size() > 0) {
                // Walks backwards; with 3 items, i = 2 reports 1 done and i = 0 reports 3 done.
                for (int i = this.mediaItems.size() - 1; i >= 0; i--) {
                    if (this.jc == null || !this.jc.isCancelled()) {
                        String filePath = ((MediaItem) this.mediaItems.get(i)).getFilePath();
                        GalleryUtils.deleteFile(filePath);
                        if (mListener != null) {
                            mListener.onProgressUpdate(this.mediaItems.size() - i);
                            if (!mListener.checkShouldContinue()) {
                                break;
                            }
                        }
                    } else {
                        // Returning here skips the folder deletion and the database callback,
                        // unlike the listener stop, which falls through to them.
                        return;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.folderPath)) {
            GalleryUtils.deleteFile(this.folderPath);
        }
        // Called even when the list is null or empty; deleteDatabaseInfo is used without a null
        // check.
        this.deleteDatabaseInfo.delete();
    }
}
