/*
 * Counts the media items in the configured screensaver set on a background thread and posts the
 * count to the given handler, which receives it in a message built from this thread.
 */
package com.miui.gallery.app;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.settings.SystemSettingsHelper;

class CheckScreensaverDataThread extends Thread {
    private Handler mHandler;
    private DataManager mDataManager;

    public CheckScreensaverDataThread(Handler handler, DataManager dataManager) {
        mHandler = handler;
        mDataManager = dataManager;
    }

    @Override
    public void run() {
        // Stays 0 when no screensaver path is set or no media set exists for it.
        int childCount = 0;
        String path = SystemSettingsHelper.sGetScreensaverPath();
        if (!TextUtils.isEmpty(path)) {
            MediaSet mediaSet = mDataManager.getMediaSet(path);
            if (null != mediaSet) {
                String newPath = FilterUtils.newFilterPath(path, 1);
                MediaSet allImageSet = mDataManager.getMediaSet(Path.fromString(newPath));
                // Reloads before counting so the count reflects current data.
                allImageSet.reload();
                childCount = allImageSet.getMediaItemCount();
            }
        }
        // The count travels as arg1 of message code 4, with this thread as obj.
        mHandler.sendMessage(Message.obtain(mHandler, 4, childCount, 0, this));
    }
}
