/*
 * Sums the byte size and file count under a set of root paths by spreading the directory walk over
 * a shared background pool. getFileInfo passes each root to startExploreDir, which schedules an
 * ExploreDir task. Each task counts the files directly inside its directory and schedules its
 * subdirectories in the same way. Tasks put their partial sums on two queues, which getFileInfo
 * drains. A shared atomic counter of unfinished tasks tells the draining loop when it can stop.
 */
package com.miui.gallery.util;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class FileInfoConcurrentStatistics {
    /**
     * Each task puts its byte total here and its file count on the next queue; the queues are
     * polled separately, so only the sums matter, not the pairing.
     */
    public final BlockingQueue<Long> fileSizeQueue = new LinkedBlockingQueue<Long>();
    public final BlockingQueue<Long> fileCountQueue = new LinkedBlockingQueue<Long>();
    /**
     * Number of scheduled visits not yet finished; it is raised before a task is submitted and
     * lowered in that task's finally block.
     */
    public final AtomicLong pendingFileVisitsFlag = new AtomicLong();

    public interface Filter {
        boolean filter(File file);
    }

    /**
     * When null, every regular file is counted.
     */
    public Filter mFilter = null;

    /**
     * Returns this so the filter can be set in a chain before getFileInfo.
     */
    public FileInfoConcurrentStatistics filter(Filter filter) {
        mFilter = filter;
        return this;
    }

    /**
     * Returns (total bytes, total files); on an exception, the totals gathered so far are logged
     * and still returned.
     */
    public Pair<Long, Long> getFileInfo(String[] roots) {
        long totalSize = 0;
        long totalCount = 0;
        try {
            for (String path : roots) {
                File[] files = new File[]{new File(path)};
                for (final File file : files) {
                    startExploreDir(file);
                }
            }
            // Drain results until every scheduled visit has finished and both queues are empty
            while (pendingFileVisitsFlag.get() > 0 || fileSizeQueue.size() > 0 || fileCountQueue.size() > 0) {
                // Short timed polls keep the loop rechecking the pending counter instead of
                // blocking on one empty queue.
                Long size = fileSizeQueue.poll(50, TimeUnit.MICROSECONDS);
                Long count = fileCountQueue.poll(50, TimeUnit.MICROSECONDS);
                if (size != null) {
                    totalSize = totalSize + size;
                }
                if (count != null) {
                    totalCount = totalCount + count;
                }
            }
        } catch (Exception e) {
            DefaultLogger.e("FileInfoConcurrentStatistics", "getFileInfo: ", e);
            DefaultLogger.w("FileInfoConcurrentStatistics", "getFileInfo totalSize = " + totalSize + " totalCount = " + totalCount);
        }
        return new Pair<>(totalSize, totalCount);
    }

    public final void startExploreDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Directories that cannot be listed or have no children are dropped here, so no task is
        // scheduled for them.
        if (file.isDirectory()) {
            File[] subfiles = file.listFiles();
            if (subfiles == null || subfiles.length == 0) {
                return;
            }
        }
        // If the pool is shut down, nothing is scheduled and this path adds nothing to the totals.
        if (!ThreadManager.getMiscPool().isShutdown()) {
            // Counting before execute keeps the drain loop from seeing zero while a task is queued
            // but not yet started.
            pendingFileVisitsFlag.incrementAndGet();
            ThreadManager.getMiscPool().asExecutorService().execute(new ExploreDir(file));
        }
    }

    public class ExploreDir extends Thread {
        public File mExploreDir;

        public ExploreDir(File file) {
            mExploreDir = file;
        }

        public void run() {
            super.run();
            long fileSize = 0;
            long fileCount = 0;
            boolean fileValid = true;
            if (mExploreDir.isDirectory()) {
                File[] files = mExploreDir.listFiles();
                // Only report a directory when at least one of its files was counted
                fileValid = false;
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // The child is counted before this task's finally block decrements, so
                            // the counter cannot reach zero while work remains.
                            startExploreDir(file);
                        } else if (mFilter == null || mFilter.filter(file)) {
                            fileSize += file.length();
                            fileCount = fileCount + 1;
                            fileValid = true;
                        }
                    }
                }
            } else {
                if (mFilter == null || mFilter.filter(mExploreDir)) {
                    fileSize = mExploreDir.length();
                    // A root that is itself a file of length 0 is reported as 1 byte, so an empty
                    // file root yields (1, 1), while empty files inside directories add 0 bytes.
                    if (fileSize <= 0) {
                        fileSize = 1;
                    }
                    fileCount = 1;
                } else {
                    fileValid = false;
                }
            }

            try {
                if (fileValid) {
                    try {
                        fileSizeQueue.put(fileSize);
                        fileCountQueue.put(fileCount);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            } finally {
                // Runs even when put fails, so a failed task cannot leave getFileInfo waiting
                // forever.
                pendingFileVisitsFlag.decrementAndGet();
            }
        }
    }
}
