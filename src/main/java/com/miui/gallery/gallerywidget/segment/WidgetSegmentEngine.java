/*
 * Runs image segmentation on a file descriptor through an AI vision service and keeps one shared
 * engine, which getInstance rebuilds whenever the service is not known to be connected. The
 * constructor creates the segment manager bound to mAiServiceConnection. That connection's
 * callbacks set the static connected flag and, on disconnect, drop the manager and attribute.
 * doImageSegmentFromFd is the main path: it waits for the connection, prepares the cache and
 * models, then segments. Calls into the manager here run under mNativeLock, as does the disconnect
 * handler's clearing of it, so these steps do not interleave.
 */
package com.miui.gallery.gallerywidget.segment;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.ImageSegmentManager;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

/**
 * 通过单例持有，服务断开后重新创建
 */
public class WidgetSegmentEngine {

    private static final String TAG = "WidgetSegmentEngine";

    /**
     * Serialises each call into the segment manager with the disconnect handler's reset of the
     * manager and attribute fields.
     */
    public final Object mNativeLock = new Object();


    public volatile static WidgetSegmentEngine INSTANCE;

    public ImageSegmentManager mSegmentManager;
    public VisionAttribute mVisionAttr;
    /**
     * Static, so a callback from any engine instance sets the flag that getInstance reads; it
     * starts false, so until onServiceConnected fires, each getInstance call builds a fresh
     * engine.
     */
    public static volatile boolean mAiServiceConnected = false;

    public static WidgetSegmentEngine getInstance() {
        // The outer test skips the lock on the common path, and the inner test stops two threads
        // that both saw a stale instance from each building one; after a disconnect the false flag
        // forces a new engine, because the old one's manager was set to null.
        if ((INSTANCE == null) || !mAiServiceConnected) {
            synchronized (WidgetSegmentEngine.class) {
                if ((INSTANCE == null) || !mAiServiceConnected) {
                    INSTANCE = new WidgetSegmentEngine();
                }
            }
        }
        return INSTANCE;
    }

    public void release() {
        releaseAll();
    }

    public WidgetSegmentEngine() {
        initWidgetSegmentManager();
    }

    /**
     * Fills only fields that are still null, so calling it again is harmless; the manager is given
     * mAiServiceConnection, so its callbacks update this engine's fields.
     */
    public final void initWidgetSegmentManager() {
        if (mSegmentManager == null) {
            mSegmentManager = new ImageSegmentManager(GalleryApp.sGetAndroidContext(), mAiServiceConnection);
        }
        if (mVisionAttr == null) {
            mVisionAttr = new VisionAttribute(false, true);
        }
    }

    /**
     * Catches any Exception and returns false instead of throwing, so the caller can return a null
     * result.
     */
    public final boolean initCache() {
        synchronized (mNativeLock) {
            try {
                DefaultLogger.d(TAG, "segmentManager initCache begin ");
                mSegmentManager.initAlgorithmCachePath();
                DefaultLogger.d(TAG, "segmentManager initCache success ");
                return true;
            } catch (Exception e) {
                DefaultLogger.e(TAG, "segmentManager initCache Exception " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Loads the person model, then the sky model; if the first throws a RemoteException, the
     * second is not tried and false is returned.
     */
    public final boolean initModel() {
        synchronized (mNativeLock) {
            try {
                DefaultLogger.d(TAG, "segmentManager initModel begin ");
                mSegmentManager.initPersonModel();
                mSegmentManager.initSkyModel();
                DefaultLogger.d(TAG, "segmentManager initModel success ");
                return true;
            } catch (RemoteException e) {
                DefaultLogger.e(TAG, "segmentManager initModel Exception " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Returns at once; the release runs later on the misc pool under mNativeLock, so it waits for
     * any segmentation in progress.
     */
    public final void releaseAll() {
        ThreadManager.getMiscPool().submit((ThreadPool.JobContext context) -> {
            synchronized (mNativeLock) {
                try {
                    // The null check covers a manager already cleared by onServiceDisconnected.
                    ImageSegmentManager segmentManager = mSegmentManager;
                    if (segmentManager != null) {
                        segmentManager.releaseAll();
                    }
                    DefaultLogger.d(TAG, "segmentManager releaseAll success ");
                } catch (RemoteException e) {
                    DefaultLogger.e(TAG, "segmentManager releaseAll Exception " + e.getMessage());
                }
            }
            return null;
        });
    }

    /**
     * Returns null when there is no manager, no descriptor, no connection within 5000 ms, or a
     * failed cache or model setup; otherwise returns the service's result.
     */
    public SegmentResult doImageSegmentFromFd(ParcelFileDescriptor fd) {
        if (mSegmentManager == null) {
            initWidgetSegmentManager();
        }
        if (mSegmentManager == null) {
            DefaultLogger.e(TAG, "doImageSegmentFromFd fail => segmentManager is null");
            return null;
        }

        if (fd == null || fd.getFileDescriptor() == null) {
            DefaultLogger.e(TAG, "doImageSegmentFromFd filePath is null");
            return null;
        }

        synchronized (mNativeLock) {
            // Checked again under the lock because a disconnect may have cleared the manager after
            // the first check.
            if (mSegmentManager == null) {
                initWidgetSegmentManager();
            }
            DefaultLogger.d(TAG, "doImageSegmentFromFd start connect");
            long beginConnectTime = System.currentTimeMillis();

            // Waits only when not yet connected, for up to 5 seconds, while other users of the
            // lock are blocked.
            if (!mSegmentManager.isConnected() && !mSegmentManager.waitForConnection(5000L)) {
                DefaultLogger.e(TAG, "segmentManager is not connected");
                return null;
            }

            // Both steps run on every call before segmenting, and the second runs even if the
            // first fails.
            boolean initCache = initCache();
            boolean initModel = initModel();
            DefaultLogger.d(TAG, "doImageSegmentFromFd end connect cost:" + (System.currentTimeMillis() - beginConnectTime));
            if (!initCache || !initModel) {
                DefaultLogger.e(TAG, "doImageSegmentFromFd init fail");
                return null;
            }

            DefaultLogger.i(TAG, "doImageSegmentFromFd start segment");
            long beginSegmentTime = System.currentTimeMillis();
            SegmentResult result = mSegmentManager.segmentByFd(fd, mVisionAttr);
            DefaultLogger.i(TAG, "doImageSegmentFromFd end segment cost:" + (System.currentTimeMillis() - beginSegmentTime));
            return result;
        }
    }

    public final AiServiceConnection mAiServiceConnection = new AiServiceConnection() {
        @Override
        public void onServiceConnected(int capabilityState) {
            AiServiceConnection.super.onServiceConnected(capabilityState);
            DefaultLogger.d(TAG, "onServiceConnected: ");
            mAiServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected() {
            AiServiceConnection.super.onServiceDisconnected();
            DefaultLogger.d(TAG, "onServiceDisconnected: ");
            // Clearing under the lock means a call holding it never sees these fields vanish
            // mid-use; the flag is cleared afterwards, so the next getInstance builds a new
            // engine.
            synchronized (mNativeLock) {
                mSegmentManager = null;
                mVisionAttr = null;
            }
            mAiServiceConnected = false;
        }
    };
}
