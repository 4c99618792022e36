/*
 * Wraps one SegmentAbility built from the application context and runs segmentation on file
 * descriptors with it. The ability is created in the constructor, so isSupport reports on it right
 * away. release destroys it asynchronously on the misc thread pool, and doImageSegmentFromFd
 * recreates it when it finds the field null. mNativeLock makes segmentation and destruction wait
 * for each other.
 */
package com.miui.gallery.gallerywidget.segment;

import android.os.ParcelFileDescriptor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.taiyi.api.segment.SegmentAbility;
import com.xiaomi.taiyi.segment.data.SegmentResult;

public class WidgetSegmentTaiyiEngine {

    private static final String TAG = "WidgetSegmentTaiyiEngine";
    private SegmentAbility mSegmentAbility;
    private static volatile WidgetSegmentTaiyiEngine INSTANCE;
    private final Object mNativeLock = new Object();

    public static WidgetSegmentTaiyiEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (WidgetSegmentTaiyiEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WidgetSegmentTaiyiEngine();
                }
            }
        }
        return INSTANCE;
    }

    private WidgetSegmentTaiyiEngine() {
        initWidgetSegmentManager();
    }

    /**
     * Returns false after release has destroyed the ability, until a segmentation call recreates
     * it.
     */
    public boolean isSupport() {
        if (mSegmentAbility != null) {
            return mSegmentAbility.isSupport();
        }
        return false;
    }

    public void release() {
        releaseAll();
    }

    private void initWidgetSegmentManager() {
        if (mSegmentAbility == null) {
            mSegmentAbility = new SegmentAbility(GalleryApp.sGetAndroidContext());
        }
    }

    /**
     * Returns before destruction happens. The job takes mNativeLock, so it waits for any running
     * segmentation. Exceptions from destroy are logged and dropped, and the field then stays set.
     */
    private void releaseAll() {
        ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                synchronized (mNativeLock) {
                    try {
                        if (mSegmentAbility != null) {
                            mSegmentAbility.destroy();
                            mSegmentAbility = null;
                        }
                        DefaultLogger.d(TAG, "segmentAbility releaseAll success ");
                    } catch (Exception e) {
                        DefaultLogger.e(TAG, "segmentAbility releaseAll Exception " + e.getMessage());
                    }
                }
                return null;
            }
        });
    }

    SegmentResult doImageSegmentFromFd(ParcelFileDescriptor fd) {
        SegmentResult segmentResult = null;
        // A null descriptor, or one without an underlying FileDescriptor, returns null without
        // touching the ability.
        if (fd != null && fd.getFileDescriptor() != null) {
            synchronized (mNativeLock) {
                // Rebuilds the ability after an earlier release, under the lock so a pending
                // destroy cannot interleave.
                if (mSegmentAbility == null) {
                    initWidgetSegmentManager();
                }
                DefaultLogger.d(TAG, "doImageSegmentFromFd start connect");
                long start = System.currentTimeMillis();
                if (mSegmentAbility != null) {
                    segmentResult = mSegmentAbility.segmentByFd(fd, false, false);
                    DefaultLogger.i(TAG, "doImageSegmentFromFd end segment cost:" + (System.currentTimeMillis() - start));
                } else {
                    DefaultLogger.e(TAG, "segmentAbility is invalid");
                }
            }
            return segmentResult;
        }
        DefaultLogger.e(TAG, "doImageSegmentFromFd filePath is null");
        return null;
    }

}
