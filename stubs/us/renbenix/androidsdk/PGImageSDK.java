// Stand-in for PGImageSDK of the native image SDK (us.renbenix.androidsdk). The Java side is kept: the
// SDK owns one render thread on which each PGRendererMethod's rendererAction() runs, in order. The
// renderer (GL, effects, mosaic brush, skin analysis) is native (System.loadLibrary) and not to be had
// here: its calls answer as a renderer that could not do the step (false, 0 or null).
package us.renbenix.androidsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PGImageSDK {

    public enum MosaicType {
        MOSAIC_NORMAL, MOSAIC_ERASER
    }

    private HandlerThread mRenderThread;
    private Handler mRenderHandler;
    private volatile boolean mDestroyed;

    public PGImageSDK(Context context, String key, byte[] shader) {
        mRenderThread = new HandlerThread("PGImageSDK-render");
        mRenderThread.start();
        mRenderHandler = new Handler(mRenderThread.getLooper());
    }

    /** Queues the action on the render thread. */
    public void renderAction(final PGRendererMethod method) {
        if (mDestroyed) {
            return;
        }
        mRenderHandler.post(method::rendererAction);
    }

    /** Runs the action on the render thread and returns when it has run. */
    public void renderActionWithWait(final PGRendererMethod method) {
        if (mDestroyed) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mRenderHandler.post(() -> {
            try {
                method.rendererAction();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    /** Lets the queued actions run, then ends the render thread. */
    public void destroySDK() {
        mDestroyed = true;
        mRenderThread.quitSafely();
    }

    public double[] getBenchmarkSkinColor(byte[] buffer, int width, int height, int faceLeft, int faceRight,
                                          int faceTop, int faceBottom, int landscape, int noCloud) {
        return null;
    }

    public float getSkinAverageBrightness(byte[] buffer, int width, int height, int faceLeft, int faceRight,
                                          int faceTop, int faceBottom, int landscape, int noCloud) {
        return 0f;
    }

    public boolean setMosicImage(String path) {
        return false;
    }

    public boolean setMosaicType(MosaicType type, List<String> texturePaths, AssetManager assets) {
        return false;
    }

    public int getCurrentStepNum() {
        return 0;
    }

    public boolean backwardMosaicStep() {
        return false;
    }

    public boolean forwardMosaicStep() {
        return false;
    }

    public int getMosaicImageWidth() {
        return 0;
    }

    public int getMosaicImageHeight() {
        return 0;
    }

    public void drawMosaicAtPoints(List points) {
    }

    public boolean saveMosaicImageToStepList() {
        return false;
    }

    public boolean setMaxMosaicStep(int stepNum) {
        return false;
    }

    public boolean setBrushThickness(int thickness) {
        return false;
    }

    public boolean saveMosaicResult(String path, int scale) {
        return false;
    }

    public byte[] getMosaicResult() {
        return null;
    }

    public boolean getDetailsRect(int startX, int startY, int width, int height, Bitmap previewBitmap) {
        return false;
    }

    public void cleanMosaicImage() {
    }

    public void updatePreviewImageWithSize(Bitmap previewBitmap) {
    }
}
