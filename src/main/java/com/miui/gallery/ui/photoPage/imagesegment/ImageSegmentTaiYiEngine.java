/*
 * Wraps one shared SegmentAbility that segments an image from a file descriptor into bitmaps,
 * rectangles and contours and turns the result into ImageSegmentData. getInstance lazily builds
 * the single instance. doImageSegmentFromFd and releaseAll both hold mNativeLock, so segmentations
 * never overlap and a destroy waits for a running segmentation. releaseAll destroys the ability
 * asynchronously and clears INSTANCE, so the next getInstance builds a fresh engine, while a
 * caller still holding the old one sees isSupport false and null results.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.os.ParcelFileDescriptor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.taiyi.api.segment.SegmentAbility;
import com.xiaomi.taiyi.segment.data.SegmentResult;

public class ImageSegmentTaiYiEngine {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance;
     * releaseAll resets it to null.
     */
    public static volatile ImageSegmentTaiYiEngine INSTANCE = null;
    public SegmentAbility mSegmentAbility;
    /**
     * Guards the native calls so that segmentByFd and destroy never run at the same time.
     */
    public final Object mNativeLock = new Object();

    public static ImageSegmentTaiYiEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (ImageSegmentTaiYiEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImageSegmentTaiYiEngine();
                }
            }
        }
        return INSTANCE;
    }

    public ImageSegmentTaiYiEngine() {
        mSegmentAbility = new SegmentAbility(GalleryApp.sGetAndroidContext());
    }

    public boolean isSupport() {
        SegmentAbility segmentAbility = mSegmentAbility;
        if (segmentAbility != null) {
            return segmentAbility.isSupport();
        }
        return false;
    }

    public ImageSegmentData doImageSegmentFromFd(ParcelFileDescriptor parcelFileDescriptor, boolean issHdr, boolean isWorldPhoto) {
        ImageSegmentData imageSegmentData = null;
        // A null return tells the caller that nothing ran; it is not wrapped in an error code
        // here.
        if (mSegmentAbility == null || parcelFileDescriptor == null || parcelFileDescriptor.getFileDescriptor() == null) {
            DefaultLogger.e("ImageSegmentTaiYiEngine", "doImageSegmentFromFd filePath is null");
            return null;
        }
        synchronized (mNativeLock) {
            long startTime = System.currentTimeMillis();
            DefaultLogger.i("ImageSegmentTaiYiEngine", "doImageSegmentFromFd start segment");
            // Checked again under the lock because releaseAll may have destroyed and cleared the
            // ability between the check above and acquiring the lock.
            SegmentResult result = mSegmentAbility != null ? mSegmentAbility.segmentByFd(parcelFileDescriptor, issHdr, isWorldPhoto) : null;
            DefaultLogger.i("ImageSegmentTaiYiEngine", "doImageSegmentFromFd end segment cost:" + (System.currentTimeMillis() - startTime));
            if (result != null) {
                // A null SegmentResult also leaves the method returning null, the same as bad
                // input.
                imageSegmentData = convertToImageSegmentData(result);
            }
        }
        return imageSegmentData;
    }

    public final ImageSegmentData convertToImageSegmentData(SegmentResult segmentResult) {
        ImageSegmentData imageSegmentData = new ImageSegmentData();
        if (segmentResult != null) {
            ImageSegmentData.ImageSegmentResult resultData = new ImageSegmentData.ImageSegmentResult();
            resultData.mBitmaps = segmentResult.getBitmaps();
            resultData.mRects = segmentResult.getRects();
            resultData.mContours = segmentResult.getContours();
            ImageSegmentData.ImageSegmentLocalData localData = ImageSegmentUtils.convertResultToLocal(resultData);
            if (localData != null) {
                // Code -1 marks success, and the request task counts it as a successful run; it is
                // set only when convertResultToLocal returns data.
                imageSegmentData.setErrorCode(-1);
                imageSegmentData.setSegmentLocalData(localData);
                if (resultData.mBitmaps != null && resultData.mBitmaps.size() > 0) {
                    // The reported size comes from the first bitmap only. With no bitmaps the size
                    // stays unset while the result still counts as success.
                    imageSegmentData.setSegmentBitmapSize(resultData.mBitmaps.get(0).getWidth(), resultData.mBitmaps.get(0).getHeight());
                    DefaultLogger.e("ImageSegmentTaiYiEngine", "segment bitmap success width:" + resultData.mBitmaps.get(0).getWidth() + ",height:" + resultData.mBitmaps.get(0).getHeight());
                }
            } else {
                DefaultLogger.e("ImageSegmentTaiYiEngine", "segment bitmap result error");
                imageSegmentData.setErrorCode(ImageSegmentData.IMAGE_SEGMENT_RESULT_ERROR);
            }
        } else {
            DefaultLogger.e("ImageSegmentTaiYiEngine", "segment bitmap result null");
        }
        return imageSegmentData;
    }

    public void release() {
        SegmentAbility segmentAbility = mSegmentAbility;
        if (segmentAbility != null) {
            // Only asks the ability to stop and does not take mNativeLock, so it can be called
            // while a segmentation holds the lock. The ability is kept, unlike in releaseAll.
            segmentAbility.stopAsync();
        }
    }

    public void releaseAll() {
        // Runs on the misc pool, so the caller returns at once while the destroy waits there for
        // any segmentation holding mNativeLock.
        ThreadManager.getMiscPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                synchronized (mNativeLock) {
                    try {
                        if (mSegmentAbility != null) {
                            mSegmentAbility.destroy();
                            mSegmentAbility = null;
                        }
                        // Cleared even when no ability was left, so the next getInstance creates a
                        // new engine with a new SegmentAbility. If destroy throws, INSTANCE keeps
                        // this engine and the exception is only logged.
                        INSTANCE = null;
                        DefaultLogger.d("ImageSegmentTaiYiEngine", "segmentManager releaseAll success ");
                    } catch (Exception e) {
                        DefaultLogger.e("ImageSegmentTaiYiEngine", "segmentManager releaseAll Exception " + e.getMessage());
                    }
                }
                return null;
            }
        });
    }
}
