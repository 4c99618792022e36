/*
 * Routes segmentation and model release to one of two backends, chosen once when the singleton is
 * built: the TaiYi engine if it reports support, otherwise the AiCr engine. The choice stays fixed
 * for the life of INSTANCE, so later changes in support are not seen.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.os.ParcelFileDescriptor;

import com.miui.gallery.util.logger.DefaultLogger;

public class ImageSegmentEngine {
    public boolean mIsSupportTaiYI = false;
    public static volatile ImageSegmentEngine INSTANCE;

    public ImageSegmentEngine() {
        if (ImageSegmentTaiYiEngine.getInstance().isSupport()) {
            DefaultLogger.d("ImageSegmentEngine", "ImageSegmentEngine mIsSupportTaiYI true");
            mIsSupportTaiYI = true;
        } else {
            DefaultLogger.d("ImageSegmentEngine", "ImageSegmentEngine mIsSupportTaiYI false");
        }
    }

    public static ImageSegmentEngine getInstance() {
        if (INSTANCE == null) {
            synchronized (ImageSegmentEngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImageSegmentEngine();
                }
            }
        }
        return INSTANCE;
    }

    public ImageSegmentData doImageSegmentFromFd(ParcelFileDescriptor fd) {
        if (mIsSupportTaiYI) {
            return ImageSegmentTaiYiEngine.getInstance().doImageSegmentFromFd(fd, false, false);
        } else {
            return ImageSegmentAiCrEngine.getInstance().doImageSegmentFromFd(fd);
        }
    }

    public void releaseModel() {
        if (mIsSupportTaiYI) {
            ImageSegmentTaiYiEngine.getInstance().release();
        } else {
            ImageSegmentAiCrEngine.getInstance().releaseModel();
        }
    }

    /**
     * Static and independent of the backend choice: it calls releaseAll on the TaiYi engine's
     * instance and tryReleaseAll on AiCr, which skips AiCr if that engine was never built.
     */
    public static void tryReleaseAll() {
        ImageSegmentTaiYiEngine.getInstance().releaseAll();
        ImageSegmentAiCrEngine.tryReleaseAll();
    }
}
