/*
 * Wraps a native OCR library behind a process-wide singleton: a static block loads the native
 * libraries, and init creates a native handle kept in mNativeObj. Calls that use the handle run
 * under mNativeLock, and most recreate the handle lazily with the paths saved by init when it is
 * zero, for example after release. Besides whole-image OCR, detection, recognition and page
 * orientation, it runs a frame-driven region loop: startOCRRegionDetect, then per frame
 * isOCRRegionDetectNeedFrame, setOCRRegionDetectImage and doOCRRegionDetect, then
 * getOCRRegionImage. When loading failed, some methods return a default while others throw
 * IllegalStateException.
 */
package com.xiaomi.ocr.sdk_ocr;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.ocr.sdk_ocr.OCRData.FocusPoint;
import com.xiaomi.ocr.sdk_ocr.OCRData.Location;
import com.xiaomi.ocr.sdk_ocr.OCRData.OCRResult;
import com.xiaomi.ocr.sdk_ocr.OCRData.RegionData;
import com.xiaomi.ocr.sdk_ocr.OCRData.RegionDetectResult;
import com.xiaomi.ocr.sdk_ocr.OCRData.RotateFlags;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class OCREngine {
    private static final String TAG = "OCREngine";
    private static final OCREngine INSTANCE = new OCREngine();
    /**
     * Set by checkAndLoadLibOCR; the public entry points that reach native code consult it first.
     */
    private static boolean sIsLoadSuccess = false;

    /**
     * Guards mNativeObj and serializes the native calls that take the handle, so creation, use and
     * release of the handle do not overlap.
     */
    private final Object mNativeLock = new Object();
    private final AtomicBoolean mRegionEnable = new AtomicBoolean(false);
    /**
     * True while doOCRRegionDetect runs; isOCRRegionDetectNeedFrame refuses frames while it is
     * set.
     */
    private final AtomicBoolean mRegionBusy = new AtomicBoolean(false);
    /**
     * Earliest frame timestamp the native detector wants next; -1 lets any timestamp through.
     */
    private final AtomicLong mRegionNextTimestamp = new AtomicLong(-1L);

    /**
     * Native handle; 0 means not yet created or already released.
     */
    private long mNativeObj = 0;
    private String mVersion = "";
    private String mCacheDir = "";
    private String mLibDir = "";

    static {
        checkAndLoadLibOCR();
    }

    /**
     * Returns at once after a successful load, so it can be called before each operation; a
     * failure is logged and retried on the next call.
     */
    private static void checkAndLoadLibOCR() {
        if (sIsLoadSuccess) {
            return;
        }

        try {
                // The three libraries load in this fixed order; if any one throws, the flag stays
                // false and a later call retries all three.
                System.loadLibrary("c++_shared");
                System.loadLibrary("miocr");
                System.loadLibrary("miocr_wrapper");

            sIsLoadSuccess = true;
        } catch (Throwable error) {
            sIsLoadSuccess = false;
            DefaultLogger.e(TAG, "load jni failed.", error);
        }
    }

    private OCREngine() {
    }

    /**
     * Retries the library load if it previously failed, but returns the same instance whether or
     * not loading succeeds.
     */
    public static OCREngine getInstance() {
        if (!sIsLoadSuccess) {
            checkAndLoadLibOCR();
        }

        return INSTANCE;
    }

    /**
     * 初始化引擎
     * @param cachePath 调用者指定文件缓存路径
     * @param libPath 库路径
     * @return true 初始化成功, false 初始化失败
     */
    public boolean init(@NonNull String cachePath, @NonNull String libPath) throws IllegalStateException {
        checkAndLoadLibOCR();
        if (!sIsLoadSuccess) {
            return false;
        }

        long cost = System.currentTimeMillis();
        boolean ret;
        synchronized (mNativeLock) {
            // An existing handle makes init return true without storing the new paths, so a second
            // init with different paths keeps the first ones.
            if (mNativeObj != 0) {
                return true;
            }

            // These paths are kept so later calls can recreate the handle after release or a
            // failed init.
            mCacheDir = cachePath;
            mLibDir = libPath;

            mNativeObj = nativeInit(cachePath, libPath);
            ret = mNativeObj != 0;
        }

        if (ret) {
            // Fetched outside the lock, and only when the native handle was created.
            mVersion = version();
        }

        Log.d(TAG, "init: cachePath:" + cachePath + ", init time:"
                + (System.currentTimeMillis() - cost));
        return ret;
    }

    /**
     * 获取SDK版本信息
     *
     * @return 版本信息
     */
    @NonNull
    public String version() throws IllegalStateException {
        checkAndLoadLibOCR();
        if (!sIsLoadSuccess) {
            return "";
        }

        return nativeGetVersion();
    }

    /**
     * 释放资源并退出
     */
    public void release() throws IllegalStateException {
        checkAndLoadLibOCR();
        if (!sIsLoadSuccess) {
            return;
        }

        long cost = System.currentTimeMillis();
        synchronized (mNativeLock) {
            // Clearing the handle under the lock makes later calls lazily create a new one from
            // the saved paths.
            long handle = mNativeObj;
            if (handle != 0) {
                nativeRelease(handle);
                mNativeObj = 0;
            }
        }
        long useTime = System.currentTimeMillis() - cost;

        Log.d(TAG, "release: cost time " + useTime);
    }

    /**
     * 识字全流程识别入口，输入图像时已经通过剪切缩放处理好的Bitmap
     *
     * @param bitmap 截图 Bitmap
     * @return OCRResult 识别结果
     */
     @Nullable
    public OCRResult doOCR(@NonNull Bitmap bitmap) throws IllegalStateException {
        // Unlike doOCRDetect and doOCRRecognize, this does not retry loading and throws instead of
        // returning null.
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        synchronized (mNativeLock) {
            if (mNativeObj == 0) {
                // Recreates the handle with the paths from the last init; if that fails the method
                // logs and returns null.
                mNativeObj = nativeInit(mCacheDir, mLibDir);

            }

            if (mNativeObj != 0) {
                return nativeOCRBitmap(mNativeObj, bitmap);
            } else {
                Log.e(TAG, "doOCR: OCR init failed!");
            }
        }

        return null;
    }

    /**
     * 文本检测入口
     *
     * @param bitmap 输入 Bitmap
     * @return 位置信息
     */
    @Nullable
    public Location[] doOCRDetect(@NonNull Bitmap bitmap) throws IllegalStateException {
        checkAndLoadLibOCR();
        if (!sIsLoadSuccess) {
            return null;
        }

        synchronized (mNativeLock) {
            if (mNativeObj == 0) {
                mNativeObj = nativeInit(mCacheDir, mLibDir);

            }

            if (mNativeObj != 0) {
                return nativeOCRLineDetectBitmap(mNativeObj, bitmap);
            } else {
                Log.e(TAG, "doOCRDetect: OCR init failed!");
            }
        }

        return null;
    }

    /**
     * 文本识别入口
     *
     * @param bitmap 输入 Bitmap
     * @param lines  文本定位结果
     * @return 识别结果
     */
    @Nullable
    public OCRResult doOCRRecognize(@NonNull Bitmap bitmap, @Nullable Location[] lines)
            throws IllegalStateException {
        checkAndLoadLibOCR();
        if (!sIsLoadSuccess) {
            return null;
        }

        synchronized (mNativeLock) {
            if (mNativeObj == 0) {
                mNativeObj = nativeInit(mCacheDir, mLibDir);
            }

            if (mNativeObj != 0) {
                // Passes true as textAngle; doOCRRegionRecognize makes the same call with false.
                return nativeOCRRecognizeBitmap(mNativeObj, bitmap, lines, true);
            } else {
                Log.e(TAG, "doOCRRecognize: OCR init failed!");
            }

            return null;
        }
    }

    /**
     * 文本识别入口, 区域范围由 lines 确定
     *
     * @param bitmap 输入 Bitmap
     * @param lines  文本定位结果，按指定区域识别
     * @return 识别结果
     */
    public OCRResult doOCRRegionRecognize(@NonNull Bitmap bitmap, @Nullable Location[] lines)
            throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        synchronized (mNativeLock) {
            if (mNativeObj == 0) {
                mNativeObj = nativeInit(mCacheDir, mLibDir);

            }

            if (mNativeObj != 0) {
                return nativeOCRRecognizeBitmap(mNativeObj, bitmap, lines, false);
            } else {
                Log.e(TAG, "doOCRRegionRecognize: OCR init failed!");
            }

            return null;
        }
    }

    /**
     * 启动区域检测
     *
     * @param start 为 true 时先初始化 native 区域检测
     */
    public void startOCRRegionDetect(boolean start) throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        // With start false the native region detector is not initialized; only the Java-side flags
        // are reset.
        if (start) {
            synchronized (mNativeLock) {
                if (mNativeObj == 0) {
                    mNativeObj = nativeInit(mCacheDir, mLibDir);

                }

                if (mNativeObj != 0) {
                    nativeOCRRegionDetectInit(mNativeObj);
                } else {
                    Log.e(TAG, "startOCRRegionDetect: OCR init failed!");
                    // Returns before enabling, so a failed handle creation leaves region detection
                    // off.
                    return;
                }
            }
        }

        mRegionEnable.set(true);
        // Resetting to -1 makes the next frame acceptable regardless of its timestamp.
        mRegionNextTimestamp.set(-1);
    }

    public void stopOCRRegionDetect() {
        // The busy flag is left alone; a detection already running still clears it in its finally
        // block.
        mRegionEnable.set(false);
        mRegionNextTimestamp.set(-1);
    }

    public boolean isOCRRegionDetectStart() {
        return mRegionEnable.get();
    }

    public boolean isOCRRegionDetectNeedFrame(long ts) {
        // A frame is wanted only when detection is enabled, no detection is running, and ts has
        // reached the native next timestamp; with a next timestamp of 1000, ts 999 is refused and
        // ts 1000 is accepted.
        return mRegionEnable.get() && (mRegionBusy.get() == false)
                && (ts >= mRegionNextTimestamp.get());
    }

    /**
     * setOCRRegionDetectImage
     *
     *
     * @param image input image
     * @param flags image rotate
     *
     */
    public void setOCRRegionDetectImage(Image image, RotateFlags flags) throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        // Passes the image and the flag's ordinal without the native handle and without taking
        // mNativeLock.
        nativeOCRRegionDetectSetInput(image, flags.ordinal());
    }

    /**
     * doOCRRegionDetect
     *
     *
     * @param coord current focus point
     *
     */
    @Nullable
    public Location doOCRRegionDetect(FocusPoint coord) throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        // Returns null without touching the busy flag or the next timestamp once detection has
        // been stopped.
        if (!mRegionEnable.get()) {
            return null;
        }

        // The busy flag is set before the native call so isOCRRegionDetectNeedFrame rejects frames
        // while this detection runs. On success it is cleared only after the next timestamp is
        // stored.
        mRegionBusy.set(true);

        try {
            RegionDetectResult ret;
            synchronized (mNativeLock) {
                if (mNativeObj == 0) {
                    mNativeObj = nativeInit(mCacheDir, mLibDir);
                }

                if (mNativeObj != 0) {
                    ret = nativeOCRRegionDetect(mNativeObj, coord);
                } else {
                    Log.e(TAG, "doOCRRegionDetect: OCR init failed!");
                    // Returning here still runs the finally block, so the busy flag is cleared
                    // while the next timestamp keeps its old value.
                    return null;
                }
            }

            // Stores the native-supplied throttle before the finally block clears the busy flag,
            // so the next accepted frame respects it.
            mRegionNextTimestamp.set(ret.nextTimestamp);

            return ret.regionLoc;
        } finally {
            mRegionBusy.set(false);
        }
    }

    /**
     * getOCRRegionImage
     * needs startOCRRegionDetect()
     * needs setOCRRegionDetectImage()
     * needs result of doOCRRegionDetect()
     *
     */
    @Nullable
    public RegionData getOCRRegionImage() throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        synchronized (mNativeLock) {
            long handle = mNativeObj;
            // Unlike the other calls, this does not create the handle; with no handle it logs and
            // returns null.
            if (handle != 0) {
                return nativeOCRRegionImage(handle);
            } else {
                Log.e(TAG, "getOCRRegionImage: OCR init failed!");
            }

            return null;
        }
    }

    /**
     * doOCRPageOrient 单独的文档方向识别接口
     *
     * @param bitmap input image
     * @return RotateFlags ordinal
     *
     */
    public int doOCRPageOrient(@NonNull Bitmap bitmap) throws IllegalStateException {
        if (!sIsLoadSuccess) {
            throw new IllegalStateException("ocr so load failed");
        }

        synchronized (mNativeLock) {
            if (mNativeObj == 0) {
                mNativeObj = nativeInit(mCacheDir, mLibDir);
            }

            if (mNativeObj != 0) {
                return nativeOCRPageOrient(mNativeObj, bitmap);
            } else {
                Log.e(TAG, "doOCRPageOrient: OCR init failed!");
            }

            // Falls back to the ROTATE_0 ordinal when the handle cannot be created.
            return RotateFlags.ROTATE_0.ordinal();
        }
    }

    private native long nativeInit(String cachePath, String libPath);
    private native String nativeGetVersion();
    private native void nativeRelease(long ocr);
    private native OCRResult nativeOCRBitmap(long ocr, Bitmap bitmap);
    private native Location[] nativeOCRLineDetectBitmap(long ocr, Bitmap bitmap);
    private native OCRResult nativeOCRRecognizeBitmap(long ocr, Bitmap bitmap, Location[] lines, boolean textAngle);
    private native void nativeOCRRegionDetectInit(long ocr);
    private native void nativeOCRRegionDetectSetInput(Image image, int rotate);
    private native RegionDetectResult nativeOCRRegionDetect(long ocr, FocusPoint coord);
    private native RegionData nativeOCRRegionImage(long ocr);
    private native int nativeOCRPageOrient(long ocr, Bitmap bitmap);
}
