/*
 * Runs person segmentation on an image file descriptor through the AI service's
 * ImageSegmentManager and turns the result into ImageSegmentData. One lazily created instance owns
 * the manager, and each call into the manager after construction takes mNativeLock, so connecting,
 * model setup, segmenting and releasing never overlap. doImageSegmentFromFd connects on demand,
 * waits for the connection, prepares the cache path and person model, segments, then converts the
 * bitmaps, rects and contours via ImageSegmentUtils. The service callback keeps a static connected
 * flag that the connect step reads alongside the manager's own state. Model release runs on the
 * calling thread, while full release runs on a background pool.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

import java.util.List;

public class ImageSegmentAiCrEngine {
    /**
     * Published by getInstance's double-checked lock; volatile so other threads never see a
     * half-built engine.
     */
    public static volatile ImageSegmentAiCrEngine INSTANCE;
    /**
     * Static, so the value written by the callback is shared by every instance;
     * doImageSegmentFromFd skips connectCoreService when either this flag or the manager reports a
     * connection.
     */
    public static volatile boolean mAiServiceConnected;
    /**
     * Guards every manager call; Java monitors are reentrant, so initCache and initModel can take
     * it again while doImageSegmentFromFd already holds it.
     */
    public final Object mNativeLock = new Object();
    public com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager mSegmentManager;
    public VisionAttribute mVisionAttr;

    /**
     * After the default handling, each callback only records the service state in
     * mAiServiceConnected and logs it.
     */
    public AiServiceConnection mAiServiceConnection = new AiServiceConnection() {
        @Override
        public void onServiceConnected(int i) {
            AiServiceConnection.super.onServiceConnected(i);
            DefaultLogger.d("ImageSegmentAiCrEngine", "onServiceConnected: ");
            mAiServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected() {
            AiServiceConnection.super.onServiceDisconnected();
            DefaultLogger.w("ImageSegmentAiCrEngine", "onServiceDisconnected: ");
            mAiServiceConnected = false;
        }
    };

    /**
     * Builds the manager with the application context and this connection callback, and a
     * VisionAttribute with both flags false that every segmentation call reuses.
     */
    public ImageSegmentAiCrEngine() {
        if (mSegmentManager == null) {
            mSegmentManager = new com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager(
                    GalleryApp.sGetAndroidContext(), mAiServiceConnection);
        }

        if (mVisionAttr == null) {
            mVisionAttr = new VisionAttribute(false, false);
        }
    }

    /**
     * The unlocked check avoids synchronizing once the engine exists, and the locked re-check
     * stops two racing threads from each creating one.
     */
    public static ImageSegmentAiCrEngine getInstance() {
        if (shouldCreateNewInstance()) {
            synchronized (ImageSegmentAiCrEngine.class) {
                if (shouldCreateNewInstance()) {
                    INSTANCE = new ImageSegmentAiCrEngine();
                }
            }
        }
        return INSTANCE;
    }

    public static boolean shouldCreateNewInstance(){
        return INSTANCE == null;
    }

    /**
     * Returns without building an engine when none exists, so a release request never constructs a
     * manager just to free it.
     */
    public static void tryReleaseAll() {
        if (shouldCreateNewInstance()) {
            return;
        }
        ImageSegmentAiCrEngine.getInstance().releaseAll();
    }

    /**
     * Any Exception from initAlgorithmCachePath becomes false instead of propagating;
     * doImageSegmentFromFd checks this result.
     */
    public final boolean initCache() {
        synchronized (mNativeLock) {
            try {
                DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager initCache begin ");
                mSegmentManager.initAlgorithmCachePath();
                DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager initCache success ");
            } catch (Exception e) {
                DefaultLogger.e("ImageSegmentAiCrEngine", "segmentManager initCache Exception " + e.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * Only RemoteException becomes false; any other exception from initPersonModel propagates to
     * the caller.
     */
    public final boolean initModel() {
        synchronized (mNativeLock) {
            try {
                DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager initModel begin ");
                mSegmentManager.initPersonModel();
                DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager initModel success ");
            } catch (RemoteException e) {
                DefaultLogger.e("ImageSegmentAiCrEngine", "segmentManager initModel Exception " + e.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * Takes the lock, so it waits for an in-flight segmentation before releasing; a
     * RemoteException is only logged.
     */
    public void releaseModel() {
        synchronized (mNativeLock) {
            try {
                mSegmentManager.releaseModel(true, false);
                DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager releaseModel success ");
            } catch (RemoteException e) {
                DefaultLogger.e("ImageSegmentAiCrEngine", "segmentManager releaseModel Exception " + e.getMessage());
            }
        }
    }

    /**
     * Returns at once and releases on the misc pool; because the task takes mNativeLock, it runs
     * only after any segmentation in progress finishes.
     */
    public final void releaseAll() {
        ThreadManager.getMiscPool().submit(jobContext -> {
            synchronized (mNativeLock) {
                try {
                    if (mSegmentManager != null) {
                        mSegmentManager.releaseAll();
                    }
                    DefaultLogger.d("ImageSegmentAiCrEngine", "segmentManager releaseAll success ");
                } catch (RemoteException e) {
                    DefaultLogger.e("ImageSegmentAiCrEngine", "segmentManager releaseAll Exception " + e.getMessage());
                }
            }
            return null;
        });
    }

    public ImageSegmentData doImageSegmentFromFd(ParcelFileDescriptor fd) {
        // A null descriptor, or one with no underlying FileDescriptor, returns null before the
        // lock or the service is touched.
        if (fd == null || fd.getFileDescriptor() == null) {
            DefaultLogger.e("ImageSegmentAiCrEngine", "doImageSegmentFromFd filePath is null");
            return null;
        }

        synchronized (mNativeLock) {
            DefaultLogger.d("ImageSegmentAiCrEngine", "doImageSegmentFromFd start connect");
            long connectStartTime = System.currentTimeMillis();

            if (!mSegmentManager.isConnected() && !mAiServiceConnected) {
                DefaultLogger.d("ImageSegmentAiCrEngine", "doImageSegmentFromFd connectCoreService");
                mSegmentManager.connectCoreService();
            }

            SegmentResult segmentResult = null;
            // Blocks up to 3000 ms while holding mNativeLock, so other callers wait as well; on
            // timeout segmentResult stays null and the method returns null.
            if (mSegmentManager.isConnected() || mSegmentManager.waitForConnection(3000L)) {
                // Both inits run on every call, before the failure check, even when the first
                // fails; for example, initCache false and initModel true still returns null below.
                boolean initCacheSuccess = initCache();
                boolean initModelSuccess = initModel();

                long connectEndTime =  System.currentTimeMillis();
                DefaultLogger.d("ImageSegmentAiCrEngine", "doImageSegmentFromFd end connect cost:" + (connectEndTime - connectStartTime));

                if (!initCacheSuccess || !initModelSuccess) {
                    DefaultLogger.e("ImageSegmentAiCrEngine", "doImageSegmentFromFd init fail");
                    return null;
                }

                DefaultLogger.i("ImageSegmentAiCrEngine", "doImageSegmentFromFd start segment");
                long segmentStartTime = System.currentTimeMillis();

                // Uses the shared mVisionAttr; a null result becomes a null return rather than an
                // error-coded ImageSegmentData.
                segmentResult = mSegmentManager.segmentByFd(fd, mVisionAttr);

                long segmentEndTime = System.currentTimeMillis();
                DefaultLogger.i("ImageSegmentAiCrEngine", "doImageSegmentFromFd end segment cost:" + (segmentEndTime - segmentStartTime));
            } else {
                DefaultLogger.e("ImageSegmentAiCrEngine", "segmentManager is not connected");
            }

            if (segmentResult == null) {
                return null;
            }

            return convertToImageSegmentData(segmentResult);
        }
    }

    /**
     * Null input yields ImageSegmentData with the default error code and no local data. Otherwise
     * the three lists go to ImageSegmentUtils.convertResultToLocal: a non-null local result sets
     * error code -1, stores the data and records the first bitmap's width and height, while a null
     * one sets IMAGE_SEGMENT_RESULT_ERROR.
     */
    public final ImageSegmentData convertToImageSegmentData(SegmentResult segmentResult) {
        ImageSegmentData imageSegmentData = new ImageSegmentData();
        if (segmentResult != null) {
            ImageSegmentData.ImageSegmentResult croppedResult = new ImageSegmentData.ImageSegmentResult();
            croppedResult.mBitmaps = segmentResult.getBitmaps();
            croppedResult.mRects = segmentResult.getRects();
            croppedResult.mContours = segmentResult.getContours();

            ImageSegmentData.ImageSegmentLocalData segmentLocalData = ImageSegmentUtils.convertResultToLocal(croppedResult);
            if (segmentLocalData != null) {
                imageSegmentData.setErrorCode(-1);
                imageSegmentData.setSegmentLocalData(segmentLocalData);
                List<Bitmap> bitmaps = croppedResult.mBitmaps;
                if (bitmaps != null && bitmaps.size() > 0) {
                    imageSegmentData.setSegmentBitmapSize(croppedResult.mBitmaps.get(0).getWidth(), croppedResult.mBitmaps.get(0).getHeight());
                }
                DefaultLogger.e("ImageSegmentAiCrEngine",
                        "segment bitmap success width:" + croppedResult.mBitmaps.get(0).getWidth() + ",height:" + croppedResult.mBitmaps.get(0).getHeight());
            } else {
                DefaultLogger.e("ImageSegmentAiCrEngine", "segment bitmap result error");
                imageSegmentData.setErrorCode(ImageSegmentData.IMAGE_SEGMENT_RESULT_ERROR);
            }
        } else {
            DefaultLogger.e("ImageSegmentAiCrEngine", "segment bitmap result null");
        }

        return imageSegmentData;
    }
}
