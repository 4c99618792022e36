/*
 * Rate-limits media scans per folder of the given path. A folder's first file is scanned on its
 * own, and later files keep being scanned one by one until a sixth arrives within five seconds of
 * a window's start. That sixth file triggers a scan of the whole folder, after which requests for
 * that folder are ignored for sixty seconds. Per-folder state lives in a map guarded by the
 * synchronized entry method. Folder scans go through a reflective call that only logs on failure.
 */
package com.miui.gallery.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class ScanTrigger {
    private static final String TAG = "ScanTrigger";
    public static final int SCAN_TYPE_NONE = 0;
    public static final int SCAN_TYPE_LOCAL = 1;
    /**
     * Keyed by folder path; entries are never removed, so each folder's state lasts as long as the
     * singleton.
     */
    private final Map<String, ScanItem> mScanMap;
    private static final int MAX_COUNT_BEFORE_SCAN_FOLDER = 5;
    private static final long SCAN_FOLDER_INTERVAL = 60000;
    private static final long FILE_SCAN_TIME_WINDOW = 5000;

    private ScanTrigger() {
        mScanMap = Maps.newHashMap();
    }

    static ScanTrigger getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Only SCAN_TYPE_LOCAL leads to a scan; every other type is silently ignored.
     */
    public void scan(String path, int scanType) {
        switch (scanType) {
            case SCAN_TYPE_LOCAL:
                triggerMediaScan(path);
                break;
            default:
                break;
        }
    }

    private synchronized void triggerMediaScan(String filePath) {
        boolean triggerScanFolder = false;

        String folder = Storage.getFolderPath(filePath);
        // A path with no resolvable folder is not scanned at all.
        if (TextUtils.isEmpty(folder)) {
            return;
        }

        ScanItem item = mScanMap.get(folder);
        long time = System.currentTimeMillis();

        // first file of this folder
        if (item == null) {
            item = new ScanItem(time);
            mScanMap.put(folder, item);

            triggerMediaScan(filePath,false);
            return;
        }

        // Within 60 s after a folder scan, requests for that folder are dropped with no scan; a
        // fresh item keeps this time at 0, so it passes.
        if ((time - item.mFolderLastScanTime) > SCAN_FOLDER_INTERVAL) {
            // scan file
            if ((time - item.mFirstFileScanTime) > FILE_SCAN_TIME_WINDOW) {
                item.mFirstFileScanTime = time;
                item.mScanCount = 1;
                triggerMediaScan(filePath,false);
                return;
            }

            // scan folder once too many files were scanned within the time window
            if (item.mScanCount < MAX_COUNT_BEFORE_SCAN_FOLDER) {
                item.mScanCount++;
                triggerMediaScan(filePath, false);
                return;
            } else {
                // Clearing the window makes counting restart cleanly once the 60 s quiet period
                // ends.
                item.mFirstFileScanTime = 0;
                item.mScanCount = 0;
                item.mFolderLastScanTime = time;

                triggerScanFolder = true;
                triggerMediaScan(folder, triggerScanFolder);
            }
        }
    }

    private void triggerMediaScan(String path, boolean isFolder) {
        Context context = GalleryApp.sGetAndroidContext();

        if (isFolder) {
            Log.d(TAG, "trigger to scan folder: " + path);
            triggerMediaScanFolder(context, path);
        } else {
            Log.d(TAG, "trigger to scan file: " + path);
            MediaFileUtils.triggerMediaScan(new File(path), true);
        }
    }

    /**
     * Calls a static scanFolder method found by reflection; if the class or method is absent or
     * throws, only a warning is logged and the file is not scanned singly instead.
     */
    private void triggerMediaScanFolder(Context context, String path) {
        try {
            Class<?> clazz = Class.forName("miui.media.MiuiMediaScannerUtil");
            Method method = clazz.getDeclaredMethod("scanFolder", Context.class, String.class);
            method.invoke(null, context, path);
        } catch (Exception e) {
            Log.w(TAG, "failed to trigger to scan folder: " + path, e);
        }
    }

    private static class ScanItem {
        int mScanCount;
        long mFirstFileScanTime;
        long mFolderLastScanTime;

        /**
         * Counts the file that created the item as the first; the folder scan time stays 0.
         */
        ScanItem(long fileScanTime) {
            mScanCount = 1;
            mFirstFileScanTime = fileScanTime;
        }
    }

    /**
     * The holder class builds the instance on first use, and class initialization makes that
     * thread-safe without locking.
     */
    private static class SingletonHolder {
        static final ScanTrigger sInstance = new ScanTrigger();
    }
}
