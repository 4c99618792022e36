/*
 * Runs periodic background maintenance for the cloud gallery on its own thread. Each pass may
 * refresh database statistics and indexes and calls RenameBySHA1.execute. It then either runs
 * every registered scanner, runs only the thumbnail scanner, or does nothing, depending on elapsed
 * time, scanner change reports, a restore flag and whether cloud sync is allowed. A class-wide
 * request counter merges overlapping runs: a thread started while another is scanning returns at
 * once, and the active thread makes one more pass. Scanner supplies a shared stop flag and SQL
 * IN-list builders, and SaveToCloudFileScannerBase finds files in a folder whose SHA1 is not yet
 * in the cloud table.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.temperaturecontrol.ThumbnailScanner;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.RenameBySHA1;
import com.miui.gallery.util.deprecated.Preference;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miui.os.ExtraFileUtils;

public class ScanWorkerThread extends Thread {
    private final static String TAG = "ScanWorkerThread";
    /**
     * doScanAll runs these in insertion order; the thumbnail scanner is also kept in
     * mThumbnailScanner so it can run alone.
     */
    private List<Scanner> mScanners;
    /**
     * Set by forceStop; checked before scanning and again after a full scan so that a stopped scan
     * does not record a new last-scan time.
     */
    private boolean mForceStop = false;
    /**
     * Shared by every instance and only touched under the ScanWorkerThread.class lock; counts run
     * requests made during the current pass.
     */
    private static int sRequestRun = 0;

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms between full scans.
     */
    private static final long SLOW_SCAN_TIME_INTERVAL = 12 * 60 * 60 * 1000;
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms between database index rebuilds.
     */
    private static final long DATABASE_BUILD_INDICE_DURATION = 3 * 24 * 60 * 60 * 1000;//3天

    /**
     * Cached from the preference at class load; the setter updates this field and the preference
     * together.
     */
    private static boolean sShouldScanAfterDeleteAccount = Preference.sShouldScanAfterDeleteAccount();

    private ThumbnailScanner mThumbnailScanner;
    private boolean mForceScanThumbnail = false;

    public ScanWorkerThread() {
        this(false);
    }

    /**
     * A true argument makes a pass that skips the full scan still run the thumbnail scanner.
     */
    public ScanWorkerThread(boolean forceScanThumbnail) {
        mScanners = Lists.newArrayList();
        mThumbnailScanner = new ThumbnailScanner();
        mScanners.add(mThumbnailScanner);
        mScanners.add(new WaitUploadFolderScanner());
        mScanners.add(new InvalidInvitationScanner());
        mForceScanThumbnail = forceScanThumbnail;
    }

    private void doScanAll() {
        for (Scanner scanner : mScanners) {
            scanner.scan();
        }
    }

    private void doScanThumbnail() {
        mThumbnailScanner.scan();
    }

    /**
     * Raises the thread flag and every scanner's flag, so scanners that check mForceStop stop at
     * their next check.
     */
    public void forceStop() {
        mForceStop = true;
        for (Scanner scanner : mScanners) {
            scanner.forceStop();
        }
    }

    public static boolean shouldScanAfterDeleteAccount() {
        return sShouldScanAfterDeleteAccount;
    }

    public static void setShouldScanAfterDeleteAccount(boolean shouldScanAfterDeleteAccount) {
        sShouldScanAfterDeleteAccount = shouldScanAfterDeleteAccount;
        Preference.sSetShouldScanAfterDeleteAccount(sShouldScanAfterDeleteAccount);
    }

    /**
     * Order matters: isOutOfScanTimeInterval runs first and rewrites every scanner's mIsNeedScan,
     * and when it returns true the || skips isFolderChanged.
     */
    private boolean isTimeNeedScan() {
        return isOutOfScanTimeInterval() || isFolderChanged();
    }

    /**
     * Example: last slow scan 13 hours ago exceeds the 12-hour interval, so every scanner gets
     * mIsNeedScan = true and the method returns true; at 5 hours every flag is set to false.
     */
    private boolean isOutOfScanTimeInterval() {
        boolean outOfTime = GalleryUtils.compareTimeout(
                Preference.sGetLastSlowScanTime(), SLOW_SCAN_TIME_INTERVAL);
        if (outOfTime) { // 超过12小时即重新遍历文件夹
            for (Scanner scanner : mScanners) {
                scanner.mIsNeedScan = true;
            }
        } else {
            for (Scanner scanner : mScanners) {
                scanner.mIsNeedScan = false;
            }
        }
        return outOfTime;

    }

    /**
     * True if any scanner reports a change; the base Scanner always reports false, so only
     * overriding scanners can trigger a scan this way.
     */
    private boolean isFolderChanged() {
        boolean changed = false;
        for (Scanner scanner : mScanners) {
            // 每个 scanner 都需要检查，因此不提前返回
            if (scanner.isChangedAndNeedScan()) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The new timestamp is stored before the SQL runs. ANALYZE refreshes SQLite's query-planner
     * statistics and REINDEX rebuilds the indexes named by cloud.
     */
    private void tryToBuildDatabaseIndice() {
        // 每 3 天重新统计数据库信息并重建索引
        boolean outOfTime = GalleryUtils.compareTimeout(Preference.sGetDatabaseBuildIndiceTime(), DATABASE_BUILD_INDICE_DURATION);
        if (outOfTime) {
            Log.d(TAG, "rebuild database indice start");
            Preference.sSetDatabaseBuildIndiceTime();
            GalleryDBHelper.getInstance().execSQL("analyze;");
            GalleryDBHelper.getInstance().execSQL("reindex cloud;");
            Log.d(TAG, "rebuild database indice end");
        }
    }

    private void doTasksForEachRun() {
        tryToBuildDatabaseIndice();
    }

    @Override
    public void run() {
        while (true) {
            // The first request raises the counter to 1 and scans; a thread entering during that
            // scan raises it to 2 or more and returns, leaving the higher count as a signal for
            // the active thread.
            synchronized (ScanWorkerThread.class) {
                sRequestRun++; // 每调用一次, ++ run_Time, 如果大于1, 不在执行
                if (sRequestRun > 1) {
                    Log.d(TAG, "scanner request run = " + sRequestRun + ", return");
                    return;
                }
            }
            Log.v(TAG, "start scan name: " + Thread.currentThread().getName());
            long startTime = System.currentTimeMillis();

            doTasksForEachRun();

            // A true result from RenameBySHA1.execute skips all scanning for this pass.
            boolean restoreFromLocalNeedStop = RenameBySHA1.execute();
            if (!mForceStop && !restoreFromLocalNeedStop) {
                // A full scan needs the time or change check to pass, no pending restore of local
                // operations, and a syncable cloud account.
                if (isTimeNeedScan() && !Preference.isShouldRestoreLocalOperationAfterSync()
                        && GalleryCloudUtils.isGalleryCloudSyncable(GalleryApp.sGetAndroidContext())) {
                    Log.d(TAG, "scan all...");
                    doScanAll();
                    // Skipping the write on stop keeps the old timestamp, so the interval still
                    // counts as elapsed and the next run scans again.
                    if (!mForceStop) {
                        Log.d(TAG, "scan finished, write preference");
                        long lastScanTime = System.currentTimeMillis();
                        Preference.sSetLastSlowScanTime(lastScanTime);
                    }
                } else if (shouldScanAfterDeleteAccount() || mForceScanThumbnail) {
                    Log.d(TAG, "scan thumbnail...");
                    doScanThumbnail();
                } else {
                    // do nothing.
                    Log.d(TAG, "scan nothing...");
                }
            }
            // Despite its name, endTime holds this pass's duration in ms.
            long endTime = System.currentTimeMillis() - startTime;
            Log.v(TAG, "scan end. time costing: " + (endTime));
            // Example: three threads start together; the first scans while the other two return,
            // leaving the counter at 3. Since 3 > 1, the counter is reset to 0 and the loop runs
            // again, where the increment brings it back to 1.
            synchronized (ScanWorkerThread.class) {
                // 扫描期间没有新的请求, 直接退出
                if (sRequestRun <= 1) {
                    sRequestRun = 0;
                    break;
                }
                // 置零后重新扫描
                sRequestRun = 0;
            }
        }
        Log.v(TAG, "slow scanner 运行结束");
    }

    /**
     * Base for the scanners run by ScanWorkerThread; subclasses implement scan and should poll
     * mForceStop.
     */
    public static abstract class Scanner {
        /**
         * Written for every scanner by ScanWorkerThread.isOutOfScanTimeInterval on each time
         * check.
         */
        protected boolean mIsNeedScan = false;
        protected boolean mForceStop = false;
        /**
         * Initial capacity for subclass collections such as the HashSets in
         * UbifocusGarbageScanner.
         */
        protected static final int DEFAULT_DATA_SIZE = 100;

        public abstract void scan();

        public void forceStop() {
            mForceStop = true;
        }

        /**
         * Accepts a file unless CloudUtils lists its extension as one that must not be deleted.
         */
        protected static FilenameFilter sNeedDeleteFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String ext = ExtraFileUtils.getExtension(filename);
                return !CloudUtils.isSuffixNotNeedDelete(ext);
            }
        };

        protected boolean isChangedAndNeedScan() {
            return false;
        }

        /**
         * Numbers go in unquoted, e.g. {"1","2"} gives "(1,2)".
         */
        protected static String concatForIntElement(Collection<String> ids) {
            return concat(ids, "", "");
        }

        /**
         * Values are single-quoted with inner quotes doubled, e.g. {"a","b'c"} gives
         * "('a','b''c')".
         */
        protected static String concatForStringElement(Collection<String> ids) {
            return concat(ids, "'", "'");
        }

        private static String concat(Collection<String> ids, String prefix, String postfix) {
            // Null or empty gives "()", so callers such as deleteDirtyRecords check for emptiness
            // first.
            if (ids == null || ids.isEmpty()) {
                return "()";
            }

            StringBuilder idsString = new StringBuilder();
            idsString.append("(");
            for (String id : ids) {
                // A length above 1 means at least one element follows the "(", so a separator is
                // needed.
                if (idsString.length() > 1) {
                    idsString.append(",");
                }
                // 字符串元素中的单引号需要转义
                String element = (id != null && "'".equals(prefix)) ? id.replace("'", "''") : id;
                idsString.append(prefix).append(element).append(postfix);
            }
            idsString.append(")");
            return idsString.toString();
        }
    }

    /**
     * Base for scanners that upload folder contents; its own scan does nothing and subclasses call
     * scanFileNeedAdd.
     */
    public static abstract class SaveToCloudFileScannerBase extends Scanner {
        private static final String TAG = "SaveToCloudFileScanner";

        /**
         * Requires CloudUtils.canUpload to return 0, and checks owner space separately for each
         * file.
         */
        private static FilenameFilter sNeedScanFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return CloudUtils.canUpload(new File(dir, filename)) == 0
                        && !SpaceFullHandler.isOwnerSpaceFull();
            }
        };

        /**
         * Lists the filtered files, skips ubifocus images, hashes each file and builds a quoted
         * SHA1 IN list. It then drops files whose SHA1 already exists in the cloud table and
         * merges the rest into FilesContainer keyed by file name, so equal names from different
         * folders overwrite each other.
         */
        protected void scanFileNeedAdd(String localGroupId, String absoluteFolderPath, HashMap<String, SaveToCloudFile> FilesContainer) {
            long t = System.currentTimeMillis();
            HashMap<String, SaveToCloudFile> needAddToCloudFiles = new HashMap<>();
            File root = new File(absoluteFolderPath);
            File[] files = root.listFiles(sNeedScanFilter);
            // listFiles gives null when the path is not a readable directory; null or empty leaves
            // the container unchanged.
            if (files == null || files.length <= 0) {
                return;
            }

            StringBuilder sha1sString = new StringBuilder();
            sha1sString.append("(");
            if (files != null) {
                for (File f : files) {
                    // A stop returns before anything is merged, so a partial folder never reaches
                    // the container.
                    if (mForceStop) {
                        return;
                    }
                    if (LocalUbifocus.isUbifocusImage(f.getAbsolutePath())) {
                        continue;
                    }
                    SaveToCloudFile saveToCloudFile = new SaveToCloudFile(f);
                    saveToCloudFile.localGroupId = localGroupId;
                    saveToCloudFile.sha1 = CloudUtils.getSha1(saveToCloudFile.file);
                    // Files whose SHA1 cannot be computed are left out of both the map and the
                    // query.
                    if (!TextUtils.isEmpty(saveToCloudFile.sha1)) {
                        needAddToCloudFiles.put(f.getName(), saveToCloudFile);
                        if (sha1sString.length() > 1) {
                            sha1sString.append(",");
                        }
                        sha1sString.append("'").append(saveToCloudFile.sha1).append("'");
                    }
                }
            }
            sha1sString.append(")");

            HashSet<String> existSha1s = getExistSha1sInCloud(sha1sString.toString());

            // When the query fails (null) or finds no matches, every hashed file is kept.
            if (existSha1s != null && existSha1s.size() > 0) {
                for (Iterator<Map.Entry<String, SaveToCloudFile>> iterator = needAddToCloudFiles.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, SaveToCloudFile> saveToCloudFileEntry = iterator.next();
                    SaveToCloudFile saveToCloudFile = saveToCloudFileEntry.getValue();
                    if (existSha1s.contains(saveToCloudFile.sha1)) {
                        iterator.remove();
                    }
                }
            }
            FilesContainer.putAll(needAddToCloudFiles);
        }

        /**
         * Returns null only when the query gives no cursor. A stop ends reading early, so fewer
         * matches are returned and fewer files are filtered out.
         */
        private HashSet<String> getExistSha1sInCloud(String sha1s) {
            HashSet<String> existSha1s = null;
            Cursor c = GalleryApp.sGetAndroidContext().getContentResolver().query(CloudUtils.getCloudDistinctUri(),
                    new String[]{"sha1"}, "sha1 IN " + sha1s, null, null);

            if (c != null) {
                existSha1s = new HashSet<>();
                try {
                    while (c.moveToNext() && !mForceStop) {
                        existSha1s.add(c.getString(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return existSha1s;
        }

        @Override
        public void scan() {
        }

        /**
         * Plain holder: the File plus the group id and SHA1 filled in by scanFileNeedAdd.
         */
        public static class SaveToCloudFile {
            public SaveToCloudFile(File file) {
                this.file = file;
            }

            public File file;
            public String localGroupId;
            public String sha1;
        }
    }
}
