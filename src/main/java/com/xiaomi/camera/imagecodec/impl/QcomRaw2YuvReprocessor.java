/*
 * Converts RAW camera images to YUV by reprocessing them through a separate camera device opened
 * by id, handling one task at a time. submit queues a ReprocessData and posts a message to a
 * dedicated handler thread. That thread checks that no task is in flight and that a device and a
 * reprocess session matching the head task exist, and starts opening or rebuilding them
 * asynchronously when they don't. Once ready, the head task's image is queued into the session's
 * input writer, and a reprocess capture targets a YUV ImageReader whose callback hands the result
 * to the task's listener. Completions, failures and most device or session callbacks call
 * sendReprocessRequest again, which moves the queue forward or schedules an idle device close
 * after 30 seconds; mCameraLock is held around device, session, reader and writer changes, and
 * mDataLock around the queue and the in-flight task.
 */
package com.xiaomi.camera.imagecodec.impl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageWriter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Range;
import android.view.Surface;

import com.xiaomi.camera.imagecodec.BaseReprocessor;
import com.xiaomi.camera.imagecodec.ImagePool;
import com.xiaomi.camera.imagecodec.ImageReaderHelper;
import com.xiaomi.camera.imagecodec.OutputConfiguration;
import com.xiaomi.camera.imagecodec.ReprocessData;
import com.xiaomi.camera.imagecodec.Reprocessor;
import com.xiaomi.engine.Log;
import com.xiaomi.protocol.ICustomCaptureResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Obtained only through INSTANCE because the constructor is private. init must run before submit,
 * or submit throws. deInit undoes init and may be followed by another init, since init checks
 * mInitialized again.
 */
public class QcomRaw2YuvReprocessor extends BaseReprocessor {

    private static final String TAG = "QcomRaw2YuvReprocessor";
    /**
     * One bound used in three places: the pool queue limit that submit waits on, the maxImages of
     * the YUV ImageReader, and the capacity of the input ImageWriter. With 2, at most two YUV
     * outputs can be acquired from the reader at once.
     */
    private static final int MAX_IMAGE_BUFFER_SIZE = 2;

    /**
     * create is the factory this holder calls. Because the constructor is private, this is the
     * only way to get an instance from outside the class.
     */
    public static final Reprocessor.Singleton<QcomRaw2YuvReprocessor> INSTANCE = new Reprocessor.Singleton<QcomRaw2YuvReprocessor>() {
        @Override
        protected QcomRaw2YuvReprocessor create() {
            return new QcomRaw2YuvReprocessor();
        }
    };

    /**
     * These are defaults used until setOfflineCameraIds replaces them. createCaptureSessionIfNeed
     * picks the front or back id from each task's isFrontCamera.
     */
    private static String BACK_OFFLINE_CAMERA_ID_DEFAULT = "300";
    private static String FRONT_OFFLINE_CAMERA_ID_DEFAULT = "301";

    private CameraManager mCameraManager;
    private CameraDevice mOfflineCameraDevice;
    private CameraCaptureSession mOfflineCaptureSession;
    private PowerManager.WakeLock mWakeLock;

    private ImageWriter mReprocessImageWriter;
    private ImageReader mYuvImageReader;
    private OutputConfiguration mYuvOutputConfiguration;

    private HandlerThread mReprocessThread;
    private Handler mReprocessHandler;

    private HandlerThread mCameraOperationThread;
    private Handler mCameraOperationHandler;

    private InputConfiguration mInputConfiguration;

    private Range<Integer> mSessionFpsRange;
    /**
     * True while a device open, a device close for an id switch, or a session creation is pending.
     * During that time sendReprocessRequest returns early and createCaptureSessionIfNeed reports
     * not ready. It is cleared by onOpened, onClosed, onConfigured, onConfigureFailed,
     * handleOfflineException, or a failed open or session creation.
     */
    private volatile boolean mCreatingReprocessSession;
    /**
     * Set by init and cleared first thing in deInit, both under mDataLock. While it is false,
     * submit throws and sendReprocessRequest does nothing.
     */
    private boolean mInitialized;

    /**
     * Set only when createCaptureSessionIfNeed closes a device because the expected id changed.
     * onClosed then calls sendReprocessRequest, which reaches createCaptureSessionIfNeed again and
     * opens the new id.
     */
    private boolean mNeedReopenCamera;
    /**
     * Wall-clock start of the current reprocess. The only use is the cost value logged when the
     * YUV image arrives.
     */
    private long mReprocessStartTime;

    private String mBackOfflineCameraId = BACK_OFFLINE_CAMERA_ID_DEFAULT;
    private String mFrontOfflineCameraId = FRONT_OFFLINE_CAMERA_ID_DEFAULT;
    /**
     * Reset to -1 when a device opens and incremented in each onConfigured, so a fresh device's
     * first session gets 0 unless reflection reports another id. reprocessImage passes it when
     * converting the stored capture result.
     */
    private int mCurrentSessionId = -1;

    private final Object mCameraLock = new Object();

    /**
     * FIFO of pending tasks. checkConditionIsReady only peeks at the head. reprocessImage polls it
     * to start work, and onConfigureFailed polls it to drop the task that could not get a session.
     */
    private LinkedList<ReprocessData> mTaskDataList = new LinkedList<>();
    private ReprocessData mCurrentProcessingData;

    private final Object mDataLock = new Object();

    /**
     * Runs on Raw2YuvThread. Both messages are handled one after another on that thread, so
     * reprocessImage and the idle device close never overlap each other.
     */
    private class ReprocessHandler extends Handler {

        private static final int MSG_REPROCESS_IMG = 1;
        private static final int MSG_CLOSE_OFFLINE_CAMERA = 2;

        ReprocessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPROCESS_IMG:
                    Log.d(TAG, "recv MSG_REPROCESS_IMG");
                    // checkConditionIsReady may itself start an open or a session creation and
                    // return false. In that case the matching callback later calls
                    // sendReprocessRequest, which posts this message again.
                    if (checkConditionIsReady()) {
                        reprocessImage();
                    }
                    break;
                case MSG_CLOSE_OFFLINE_CAMERA:
                    Log.d(TAG, "recv MSG_CLOSE_OFFLINE_CAMERA");
                    // Done under mCameraLock so the close cannot interleave with
                    // createCaptureSessionIfNeed. The next task then finds a null device and
                    // reopens it, and onOpened drops the old session reference.
                    synchronized (mCameraLock) {
                        if (mOfflineCameraDevice != null) {
                            Log.i(TAG, "close current OfflineCamera: " + mOfflineCameraDevice);
                            mOfflineCameraDevice.close();
                            mOfflineCameraDevice = null;
                        }
                    }
                    // The wake lock taken in submit is released here, so it stays held until the
                    // device has been idle for the delayed close.
                    releaseWakeLock();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private QcomRaw2YuvReprocessor() {
        // Starts at zero size and is replaced with the task's output size when the first session
        // is created.
        mYuvOutputConfiguration = new OutputConfiguration(0, 0, ImageFormat.YUV_420_888);
    }

    @Override
    public void init(Context context) {
        Log.i(TAG, "init>>");
        synchronized (mDataLock) {
            // The guard makes repeated init calls harmless: later calls keep the services and
            // threads created by the first one.
            if (!mInitialized) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                // With reference counting off, one release frees the lock however many acquires
                // came before. acquireWakeLock also skips acquiring when the lock is already held.
                mWakeLock.setReferenceCounted(false);

                mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                // CameraOperationThread receives the device, session, capture and image reader
                // callbacks, while Raw2YuvThread runs ReprocessHandler. Creating the threads here
                // is what lets sendReprocessRequest use mReprocessHandler.
                mCameraOperationThread = new HandlerThread("CameraOperationThread");
                mCameraOperationThread.start();
                mCameraOperationHandler = new Handler(mCameraOperationThread.getLooper());

                mReprocessThread = new HandlerThread("Raw2YuvThread");
                mReprocessThread.start();
                mReprocessHandler = new ReprocessHandler(mReprocessThread.getLooper());
                mInitialized = true;
            }
        }
        Log.i(TAG, "init<<");
    }

    @Override
    public void deInit() {
        Log.i(TAG, "deInit>>");

        // mInitialized is cleared before anything is torn down, so a concurrent submit throws and
        // sendReprocessRequest returns instead of posting to a quitting handler. A second deInit
        // returns here.
        synchronized (mDataLock) {
            if (mInitialized) {
                mInitialized = false;
            } else {
                return;
            }

            mCameraManager = null;
            mCurrentProcessingData = null;
        }

        // The session, reader, writer and device are all closed under mCameraLock, so none of them
        // is replaced by a camera callback while they are being closed.
        synchronized (mCameraLock) {
            if (mOfflineCaptureSession != null) {
                mOfflineCaptureSession.close();
                mOfflineCaptureSession = null;
            }
            if (mYuvImageReader != null) {
                mYuvImageReader.close();
                mYuvImageReader = null;
            }
            if (mReprocessImageWriter != null) {
                mReprocessImageWriter.close();
                mReprocessImageWriter = null;
            }

            if (mOfflineCameraDevice != null) {
                mOfflineCameraDevice.close();
                mOfflineCameraDevice = null;
            }
        }

        // quitSafely lets messages already due run before the looper stops, and join waits for the
        // thread to end. If join is interrupted, the thread and handler fields stay set.
        if (mCameraOperationThread != null) {
            mCameraOperationThread.quitSafely();
            try {
                mCameraOperationThread.join();
                mCameraOperationThread = null;
                mCameraOperationHandler = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "deInit:" + e.getMessage());
            }
        }


        if (mReprocessThread != null) {
            mReprocessThread.quitSafely();
            try {
                mReprocessThread.join();
                mReprocessThread = null;
                mReprocessHandler = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "deInit:" + e.getMessage());
            }
        }
        releaseWakeLock();

        Log.i(TAG, "deInit<<");
    }

    /**
     * Does nothing; each task's output width, height and format come from its own ReprocessData
     * instead.
     */
    @Override
    public void setOutputPictureSpec(int width, int height, int format) {
    }

    @Override
    public void setOfflineCameraIds(String backCameraId, String frontCameraId) {
        Log.i(TAG, String.format(Locale.ENGLISH, "setOfflineCameraIds: backId=%s frontId=%s",
                backCameraId, frontCameraId));
        // Not applied to an open device right away. The next createCaptureSessionIfNeed compares
        // the new id with the open device's id, and a mismatch closes the device and reopens it
        // under the new id.
        mBackOfflineCameraId = backCameraId;
        mFrontOfflineCameraId = frontCameraId;
    }

    @Override
    public void submit(ReprocessData data) {
        Log.i(TAG, "submit: " + data.getImageTag() + ", raw = "
                + data.getMainImage() + ", fmt = " + data.getOutputFormat());

        // Every result and error path reports through this listener, so a request without one is
        // dropped before any wake lock or pool work. This check comes before the init check, so
        // such a request is dropped even when uninitialized.
        if (data.getResultListener() == null) {
            Log.w(TAG, "submit: drop this request due to no callback was provided!");
            return;
        }

        if (!mInitialized) {
            throw new RuntimeException("NOT initialized. Call init() first!");
        }

        // Taken on every accepted submit and held until the idle close message or deInit releases
        // it.
        acquireWakeLock();

        // Images that are not from the pool are moved into ImagePool under their format and
        // timestamp. Images already from the pool are used as they are.
        if (!data.isImageFromPool()) {
            Image image = data.getMainImage().get(0);
            long timestamp = image.getTimestamp();
            ImagePool.ImageFormat format = ImagePool.toImageQueueKey(image);

            // When the pool's queue for this image format is full at MAX_IMAGE_BUFFER_SIZE, the
            // submitting thread blocks here until the pool frees room.
            if (ImagePool.getInstance().isImageQueueFull(format, MAX_IMAGE_BUFFER_SIZE)) {
                Log.w(TAG, "submit: wait image pool>>");
                ImagePool.getInstance().waitIfImageQueueFull(format, MAX_IMAGE_BUFFER_SIZE, 0);
                Log.w(TAG, "submit: wait image pool<<");
            }

            // replace the input image with the copy held by the pool
            ImagePool.getInstance().queueImage(image);
            // The lookup uses the format and timestamp read before queueing, so the task ends up
            // referring to the pool's image for the same capture. holdImage is balanced by
            // releaseImage in reprocessImage or in the error paths.
            image = ImagePool.getInstance().getImage(format, timestamp);
            Log.i(TAG, "submit: image: " + image + " | " + timestamp);
            data.setMainImage(image);
            ImagePool.getInstance().holdImage(image);
            // The status callback, when one is set, is called with the task's image list after the
            // swap above.
            ReprocessData.DataStatusCallback cb = data.getDataStatusCallback();
            if (cb != null) {
                Log.d(TAG, "close original image");
                cb.onImageClosed(data.getMainImage());
            }
        }

        // Only the append is locked. sendReprocessRequest then decides whether a message needs to
        // be posted.
        synchronized (mDataLock) {
            mTaskDataList.add(data);
        }

        sendReprocessRequest();
    }

    /**
     * Called from submit and from callbacks on both threads. It posts at most one pending
     * MSG_REPROCESS_IMG, and when the queue is empty it schedules the idle device close instead.
     */
    private void sendReprocessRequest() {
        Log.i(TAG, "=============================================================");
        if (!mInitialized) {
            Log.w(TAG, "sendReprocessRequest: NOT initialized!");
            return;
        }

        synchronized (mCameraLock) {
            // Returns while a device or session operation is pending, because the callback that
            // ends it calls this method again.
            if (mCreatingReprocessSession) {
                Log.i(TAG, "sendReprocessRequest: creating session...");
                return;
            }
        }

        synchronized (mDataLock) {
            // 30 * 1000 gives a 30000 ms delay. Each idle call adds another delayed close, and the
            // non-empty branch removes all pending ones, so new work cancels the close.
            if (mTaskDataList.isEmpty()) {
                Log.d(TAG, "sendReprocessRequest: idle. Try to close device 30s later.");
                mReprocessHandler.sendEmptyMessageDelayed(
                        ReprocessHandler.MSG_CLOSE_OFFLINE_CAMERA, 30 * 1000);
                return;
            } else {
                if (mReprocessHandler.hasMessages(ReprocessHandler.MSG_CLOSE_OFFLINE_CAMERA)) {
                    mReprocessHandler.removeMessages(ReprocessHandler.MSG_CLOSE_OFFLINE_CAMERA);
                }
            }
        }

        // A pending MSG_REPROCESS_IMG will already re-check the queue when handled, so a second
        // one is not posted.
        if (mReprocessHandler.hasMessages(ReprocessHandler.MSG_REPROCESS_IMG)) {
            Log.i(TAG, "sendReprocessRequest: busy");
            return;
        }

        Log.i(TAG, "sendReprocessRequest: send MSG_REPROCESS_IMG");
        mReprocessHandler.sendEmptyMessageDelayed(ReprocessHandler.MSG_REPROCESS_IMG, 0);
    }

    /**
     * Returns true when the head task must wait, either because creation is already pending or
     * because this call just started an open, a close or a session creation. Returns false only
     * when the open device and session already match the task. For example, a back task after a
     * front one closes the device and sets mNeedReopenCamera; onClosed then leads to an open,
     * onOpened to session creation, and onConfigured to a final false.
     */
    private boolean createCaptureSessionIfNeed(ReprocessData reprocessData) {
        synchronized (mCameraLock) {
            if (mCreatingReprocessSession) {
                Log.i(TAG, "creating reprocess session...");
                return true;
            }

            // The input side always mirrors the RAW image's own width, height and format, while
            // the output side comes from the task.
            Image rawImage = reprocessData.getMainImage().get(0);
            InputConfiguration inputConfiguration = new InputConfiguration(
                    rawImage.getWidth(), rawImage.getHeight(), rawImage.getFormat());
            OutputConfiguration outputConfiguration = new OutputConfiguration(
                    reprocessData.getOutputWidth(),
                    reprocessData.getOutputHeight(),
                    reprocessData.getOutputFormat());

            // check offline camera changed
            boolean needOpenCamera;
            String expectedDeviceId = reprocessData.isFrontCamera() ? mFrontOfflineCameraId : mBackOfflineCameraId;
            // A device is reused only when it is open under exactly the id this task expects.
            needOpenCamera = mOfflineCameraDevice == null
                    || !expectedDeviceId.equals(mOfflineCameraDevice.getId());
            if (needOpenCamera) {
                // The flag is raised before the open or close, so sendReprocessRequest stays idle
                // until a device callback or a failed open clears it.
                mCreatingReprocessSession = true;
                if (mOfflineCameraDevice == null) {
                    openOfflineCamera(expectedDeviceId);
                } else if (!expectedDeviceId.equals(mOfflineCameraDevice.getId())) {
                    Log.d(TAG, "createCaptureSessionIfNeed: expected device changed. oldId=" +
                            mOfflineCameraDevice.getId() + " newId=" + expectedDeviceId);
                    mOfflineCameraDevice.close();
                    mOfflineCameraDevice = null;
                    // mOfflineCameraDevice is set to null right away, and this flag tells onClosed
                    // to restart the queue so the expected id gets opened.
                    mNeedReopenCamera = true;
                }

                return true;
            } else {
                boolean createReprocessSession = false;
                // The format is only used to pick the label in the log below.
                int format = outputConfiguration.getFormat();
                OutputConfiguration yuvOutputConfig = mYuvOutputConfiguration;

                if (mOfflineCaptureSession == null) {
                    createReprocessSession = true;
                } else if (!inputConfiguration.equals(mInputConfiguration)
                        || !outputConfiguration.equals(yuvOutputConfig)) {
                    Log.i(TAG, String.format(Locale.ENGLISH,
                            "recreate session. in: %dx%d->%dx%d %s out: %dx%d->%dx%d",
                            mInputConfiguration == null ? 0 : mInputConfiguration.getWidth(),
                            mInputConfiguration == null ? 0 : mInputConfiguration.getHeight(),
                            inputConfiguration.getWidth(),
                            inputConfiguration.getHeight(),
                            format == ImageFormat.YUV_420_888 ? "yuv" :
                                    (format == ImageFormat.JPEG ? "jpeg" : "heic"),
                            yuvOutputConfig == null ? 0 : yuvOutputConfig.getWidth(),
                            yuvOutputConfig == null ? 0 : yuvOutputConfig.getHeight(),
                            outputConfiguration.getWidth(),
                            outputConfiguration.getHeight()));
                    createReprocessSession = true;
                }

                if (createReprocessSession) {
                    mCreatingReprocessSession = true;
                    mInputConfiguration = inputConfiguration;
                    // The session's output is always YUV_420_888 at the task's size, whatever
                    // format the task requested. That stored value is what the next task's output
                    // is compared against.
                    mYuvOutputConfiguration = new OutputConfiguration(
                            outputConfiguration.getWidth(),
                            outputConfiguration.getHeight(),
                            ImageFormat.YUV_420_888);
                    createReprocessSession(mInputConfiguration, mYuvOutputConfiguration, reprocessData);
                }

                // True means creation has started, so the task stays queued until onConfigured
                // sends a new request.
                return createReprocessSession;
            }
        }
    }

    /**
     * At most one task is in flight. mCurrentProcessingData is set in reprocessImage and cleared
     * by a failed submit in reprocessImage, onImageAvailable, onCaptureFailed or
     * handleOfflineException. The queue head is only
     * peeked here, so a task that is waiting for a session stays queued.
     */
    private boolean checkConditionIsReady() {
        ReprocessData reprocessData;
        synchronized (mDataLock) {
            if (mCurrentProcessingData != null) {
                Log.i(TAG, "checkConditionIsReady: processor is busy!");
                return false;
            }
            reprocessData = mTaskDataList.peek();
        }

        if (reprocessData == null) {
            Log.w(TAG, "checkConditionIsReady: ignore null request!");
            return false;
        } else {
            // The head is ready only when nothing had to be opened, closed or created for it.
            return !createCaptureSessionIfNeed(reprocessData);
        }
    }

    private void reprocessImage() {
        Log.d(TAG, "reprocessImage>>");
        TotalCaptureResult totalCaptureResult;
        Image image;
        synchronized (mDataLock) {
            // The task is taken off the queue here, and it stays the in-flight task until its YUV
            // image arrives or an error clears it.
            mCurrentProcessingData = mTaskDataList.poll();
            if (mCurrentProcessingData == null) {
                Log.wtf(TAG, "mCurrentProcessingData is null!");
                return;
            }
            ICustomCaptureResult captureResult = mCurrentProcessingData.getTotalCaptureResult();
            // The stored result is converted together with the current session id, so the
            // reprocess request is built for the session that will run it.
            totalCaptureResult = ICustomCaptureResult.toTotalCaptureResult(captureResult,
                    mCurrentSessionId, true);
            // With no usable metadata, the pool image is released, the listener gets a "1_" error
            // and the in-flight slot is freed. The next request is posted to this handler so it
            // runs after this message has finished.
            if (totalCaptureResult == null) {
                Log.wtf(TAG, "reprocessImage<<null metadata!");
                ImagePool.getInstance().releaseImage(
                        mCurrentProcessingData.getMainImage().get(0));
                mCurrentProcessingData.getResultListener().onError("1_",
                        mCurrentProcessingData.getImageTag());
                mCurrentProcessingData = null;
                mReprocessHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendReprocessRequest();
                    }
                });
                return;
            }
            Log.i(TAG, "reprocessImage: tag=" + mCurrentProcessingData.getImageTag());
            image = mCurrentProcessingData.getMainImage().get(0);
        }

        // The start time is read later in onImageAvailable to log the cost.
        mReprocessStartTime = System.currentTimeMillis();

        synchronized (mCameraLock) {
            try {
                // The request is built from the task's capture metadata, and the frame rate range
                // saved when the session was created is applied again to each capture.
                CaptureRequest.Builder requestBuilder =
                        mOfflineCameraDevice.createReprocessCaptureRequest(totalCaptureResult);
                if (mSessionFpsRange != null) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mSessionFpsRange);
                }

                requestBuilder.addTarget(mYuvImageReader.getSurface());
                Log.i(TAG, "reprocessImage: " + image + " | " + image.getTimestamp());
                // The image goes into the session's input writer first, and only then is the
                // pool's hold on it dropped.
                mReprocessImageWriter.queueInputImage(image);

                ImagePool.getInstance().releaseImage(image);

                CameraCaptureSession.CaptureCallback captureCallback =
                        new CameraCaptureSession.CaptureCallback() {

                    // Only logs. The task itself is finished when the YUV image reaches
                    // onImageAvailable.
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session,
                                                   CaptureRequest request,
                                                   TotalCaptureResult result) {
                        Log.i(TAG, "onCaptureCompleted: frameNo=" + result.getFrameNumber() +
                                " taskSize=" + mTaskDataList.size());
                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureFailure failure) {
                        Log.e(TAG, "onCaptureFailed: frameNo=" + failure.getFrameNumber() +
                                " reason=" + failure.getReason() +
                                " imageCaptured=" + failure.wasImageCaptured());

                        // A failed capture reports a "1_" code followed by the failure reason,
                        // frees the in-flight slot and moves on to the next task.
                        synchronized (mDataLock) {
                            if (mCurrentProcessingData != null) {
                                mCurrentProcessingData.getResultListener().onError("1_" + failure.getReason(),
                                        mCurrentProcessingData.getImageTag());
                                mCurrentProcessingData = null;
                            }
                        }

                        sendReprocessRequest();
                    }

                    // Only logs, so the task stays in flight until an image or a failure arrives.
                    @Override
                    public void onCaptureBufferLost(CameraCaptureSession session,
                                                    CaptureRequest request,
                                                    Surface target,
                                                    long frameNumber) {
                        Log.e(TAG, "onCaptureBufferLost: frameNo=" + frameNumber +
                                " target=" + target);
                    }
                };

                // The capture callbacks run on the camera operation thread, not on the reprocess
                // thread.
                mOfflineCaptureSession.capture(requestBuilder.build(), captureCallback,
                        mCameraOperationHandler);

            } catch (CameraAccessException e) {
                // An access error is handled like a failed capture, using the exception's reason
                // as the suffix of the "1_" code.
                Log.w(TAG, "reprocessImage:" + e.getMessage());
                synchronized (mDataLock) {
                    if (mCurrentProcessingData != null) {
                        mCurrentProcessingData.getResultListener().onError("1_" + e.getReason(),
                                mCurrentProcessingData.getImageTag());
                        mCurrentProcessingData = null;
                    }
                }
                sendReprocessRequest();
            }
        }
        Log.d(TAG, "reprocessImage<<");
    }

    /**
     * Called while createCaptureSessionIfNeed holds mCameraLock. The state callbacks run later on
     * the camera operation thread and take that lock themselves.
     */
    private void openOfflineCamera(String id) {
        Log.i(TAG, "openOfflineCamera: " + id);

        try {
            mCameraManager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    synchronized (mCameraLock) {
                        Log.i(TAG, "onOpened>>id=" + camera.getId());
                        mOfflineCameraDevice = camera;
                        Log.i(TAG, "onOpened: " + mOfflineCameraDevice);

                        // A new device starts with no session. The session id is reset so its
                        // first configured session counts from 0, and dropping the session makes
                        // the next check create one.
                        mCurrentSessionId = -1;
                        mOfflineCaptureSession = null;
                        mCreatingReprocessSession = false;
                        // This is called while mCameraLock is held. Java monitors are reentrant,
                        // so sendReprocessRequest can take the same lock again.
                        sendReprocessRequest();
                        Log.i(TAG, "onOpened<<");
                    }
                }

                @Override
                public void onClosed(CameraDevice camera) {
                    synchronized (mCameraLock) {
                        Log.i(TAG, "onClosed>>id=" + camera.getId());
                        // The field is cleared only if it still refers to this device. After an id
                        // switch it has already been set to null in createCaptureSessionIfNeed.
                        mCreatingReprocessSession = false;
                        if (camera == mOfflineCameraDevice) {
                            Log.d(TAG, "onClosed: " + mOfflineCameraDevice);
                            mOfflineCameraDevice = null;
                        }

                        // The queue is restarted only after an id switch. An idle close does not
                        // reopen the device on its own.
                        if (mNeedReopenCamera) {
                            sendReprocessRequest();
                            mNeedReopenCamera = false;
                        }
                        Log.i(TAG, "onClosed<<");
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    Log.e(TAG, "onDisconnected>>id=" + camera.getId());

                    // The integer becomes the prefix of the error code given to the listener; for
                    // example, 2 gives "2_".
                    handleOfflineException(2, camera);
                    Log.e(TAG, "onDisconnected<<");
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "onError>>id=" + camera.getId() + " error=" + error);
                    handleOfflineException(3, camera);
                    Log.e(TAG, "onError<<");
                }
            }, mCameraOperationHandler);
        } catch (CameraAccessException e) {
            // The creating flag is cleared without taking the lock, and the task stays at the head
            // of the queue.
            Log.e(TAG, "openOfflineCamera: open camera failed! No permission Exception.", e);
            mCreatingReprocessSession = false;
        }
    }

    /**
     * The given camera is always closed. The in-flight task is failed only when that camera is the
     * current device, because a stale device's failure does not concern the current work.
     */
    private void handleOfflineException(int error, CameraDevice camera) {
        boolean isClosingOffline = false;
        synchronized (mCameraLock) {
            if (camera == mOfflineCameraDevice) {
                isClosingOffline = true;
            }

            camera.close();
            mCreatingReprocessSession = false;
            if (isClosingOffline) {
                Log.e(TAG, "handleOfflineException: " + mOfflineCameraDevice);
                mOfflineCameraDevice = null;
            }
        }
        synchronized (mDataLock) {
            // only fail the current task when the device in use was the one that failed
            if (mCurrentProcessingData != null && isClosingOffline) {
                ICustomCaptureResult captureResult = mCurrentProcessingData.getTotalCaptureResult();
                mCurrentProcessingData.getResultListener().onError(
                        error + "_", mCurrentProcessingData.getImageTag());
                Log.e(TAG, "handleOfflineException: clear task with timestamp = " +
                        (captureResult == null ? 0L : captureResult.getTimeStamp()));
                mCurrentProcessingData = null;

                sendReprocessRequest();
            }
        }
    }

    /**
     * Wraps the Handler as an Executor that posts each command to it, or passes null when no
     * handler is given. An input configuration is attached only when one is given, which is what
     * makes the session reprocessable. The request supplies the session parameters.
     */
    public static void createCaptureSessionWithSessionConfiguration(
            CameraDevice cameraDevice,
            InputConfiguration inputConfig,
            List<android.hardware.camera2.params.OutputConfiguration> outputs,
            CaptureRequest sessionParams,
            CameraCaptureSession.StateCallback callback,
            Handler handler)
            throws CameraAccessException {
        SessionConfiguration sessionConfig = new SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR,
                outputs,
                handler == null ? null : new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                },
                callback);

        if (inputConfig != null) {
            sessionConfig.setInputConfiguration(inputConfig);
        }

        sessionConfig.setSessionParameters(sessionParams);

        cameraDevice.createCaptureSession(sessionConfig);
    }

    /**
     * Called under mCameraLock from createCaptureSessionIfNeed. It only starts the asynchronous
     * creation; the flag is cleared in the session callbacks or when creation throws.
     */
    private void createReprocessSession(InputConfiguration inputConfig,
                                OutputConfiguration yuvOutputConfig, ReprocessData reprocessData) {
        Log.i(TAG, String.format(Locale.ENGLISH,
                "createReprocessSession>>input[%dx%d@%d] output[%dx%d@%d]",
                inputConfig.getWidth(),
                inputConfig.getHeight(),
                inputConfig.getFormat(),
                yuvOutputConfig.getWidth(),
                yuvOutputConfig.getHeight(),
                yuvOutputConfig.getFormat()));

        // The reader has to match the output size before its surface is used as the session's only
        // output.
        initYuvImageReader(yuvOutputConfig.getWidth(), yuvOutputConfig.getHeight());

        try {
            List<Surface> outputs = Arrays.asList(mYuvImageReader.getSurface());

            android.hardware.camera2.params.InputConfiguration inputConfiguration =
                    new android.hardware.camera2.params.InputConfiguration(
                            inputConfig.getWidth(),
                            inputConfig.getHeight(),
                            inputConfig.getFormat());

            CameraCaptureSession.StateCallback sessionCallback =
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            Log.i(TAG, "onConfigured>>");
                            synchronized (mCameraLock) {
                                if (mOfflineCameraDevice == null) {
                                    Log.e(TAG, "onConfigured: null camera device");
                                    mCreatingReprocessSession = false;
                                    return;
                                } else {
                                    mOfflineCaptureSession = session;
                                    mCurrentSessionId++;
                                    // The reflected framework id is preferred when it differs from
                                    // the local counter. For example, the counter goes from -1 to
                                    // 0, the framework reports 2, and the counter becomes 2, so
                                    // the next session starts from 3.
                                    int sessionId = getSessionId(session);
                                    Log.i(TAG, String.format(Locale.ENGLISH,
                                            "sessionId: %d %d", mCurrentSessionId, sessionId));

                                    if (sessionId != -1 && mCurrentSessionId != sessionId) {
                                        Log.w(TAG,
                                                String.format(Locale.ENGLISH, "sessionId: %d->%d",
                                                mCurrentSessionId, sessionId));
                                        mCurrentSessionId = sessionId;
                                    }

                                    // The writer is bound to this session's input surface, so the
                                    // one from the previous session is closed and a new one is
                                    // made.
                                    if (mReprocessImageWriter != null) {
                                        mReprocessImageWriter.close();
                                    }
                                    Surface surface = session.getInputSurface();
                                    mReprocessImageWriter = ImagePool.makeImageWriter(surface,
                                            MAX_IMAGE_BUFFER_SIZE, true);
                                    mCreatingReprocessSession = false;
                                }
                            }
                            // This runs outside the lock, after the writer is ready. The early
                            // return for a null device does not reach it.
                            sendReprocessRequest();
                            Log.i(TAG, "onConfigured<<");
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.w(TAG, "onConfigureFailed");
                            synchronized (mCameraLock) {
                                // The head task is dropped with a "1_" error and its pool image
                                // released. Left queued, it would ask for the same session again.
                                mCreatingReprocessSession = false;
                                mOfflineCaptureSession = null;
                                if (mReprocessImageWriter != null) {
                                    mReprocessImageWriter.close();
                                }
                                mReprocessImageWriter = null;
                            }
                            ReprocessData failedData;
                            synchronized (mDataLock) {
                                failedData = mTaskDataList.poll();
                            }
                            if (failedData != null) {
                                ImagePool.getInstance().releaseImage(
                                        failedData.getMainImage().get(0));
                                failedData.getResultListener().onError("1_",
                                        failedData.getImageTag());
                            }
                            sendReprocessRequest();
                        }
                    };

            // The single YUV surface is wrapped into a framework OutputConfiguration for the
            // session configuration.
            List<android.hardware.camera2.params.OutputConfiguration> configurationList = new ArrayList<>(outputs.size());
            for (Surface surface : outputs) {
                android.hardware.camera2.params.OutputConfiguration configuration = new android.hardware.camera2.params.OutputConfiguration(surface);
                configurationList.add(configuration);
            }

            CaptureRequest request;
            ICustomCaptureResult captureResult = reprocessData.getTotalCaptureResult();
            // The stored result is converted with session id 0. When that yields null, the session
            // parameters come from the still-capture template instead.
            TotalCaptureResult totalCaptureResult = ICustomCaptureResult.toTotalCaptureResult(
                    captureResult, 0);

            if (totalCaptureResult == null) {
                Log.d(TAG, "create CaptureRequest from template");
                request = mOfflineCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).build();
            } else {
                Log.d(TAG, "create CaptureRequest from captureResult");
                request = mOfflineCameraDevice.createReprocessCaptureRequest(totalCaptureResult).build();
            }

            // The frame rate range from the session parameters is kept in mSessionFpsRange and
            // applied again to each reprocess request in reprocessImage.
            Range<Integer> fpsRange = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
            if (fpsRange != null) {
                int min = fpsRange.getLower();
                int max = fpsRange.getUpper();
                mSessionFpsRange = Range.create(min, max);
            }

            createCaptureSessionWithSessionConfiguration(mOfflineCameraDevice,
                    inputConfiguration,
                    configurationList,
                    request,
                    sessionCallback,
                    mCameraOperationHandler);

        } catch (CameraAccessException e) {
            Log.w(TAG, "createReprocessSession:" + e.getMessage());
            // A creation error only clears the flag. The task stays queued, and no new request is
            // posted from here.
            mCreatingReprocessSession = false;
        }
        Log.i(TAG, "createReprocessSession<<");
    }

    private void initYuvImageReader(int imageWidth, int imageHeight) {
        Log.i(TAG, "initYuvImageReader>>" + imageWidth + "x" + imageHeight);
        // A reader of a different size is closed, and a reader of the same size is kept. No new
        // reader is made for a zero width or height.
        if (mYuvImageReader != null) {
            if (mYuvImageReader.getWidth() != imageWidth
                    || mYuvImageReader.getHeight() != imageHeight) {
                Log.i(TAG, "closing obsolete yuv reader: " + mYuvImageReader);
                mYuvImageReader.close();
                mYuvImageReader = null;
            }
        }

        if (mYuvImageReader == null && imageWidth > 0 && imageHeight > 0) {
            mYuvImageReader = ImageReader.newInstance(
                    imageWidth,
                    imageHeight,
                    ImageFormat.YUV_420_888,
                    MAX_IMAGE_BUFFER_SIZE);

            ImageReaderHelper.setImageReaderNameDepends(mYuvImageReader, ImageReaderHelper.ImageReaderType.YUV, false);

            // The listener runs on the camera operation thread and finishes the in-flight task.
            mYuvImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    long timestamp;
                    synchronized (mDataLock) {
                        // An image with no task in flight is acquired and closed. Otherwise it
                        // would keep occupying one of the reader's two buffers.
                        if (mCurrentProcessingData == null) {
                            Log.w(TAG, "onImageAvailable: no task in flight");
                            Image stale = reader.acquireNextImage();
                            if (stale != null) {
                                stale.close();
                            }
                            return;
                        }
                        // The task's capture timestamp is stamped onto the output image, so the
                        // pool lookup below finds it under that time and the listener gets the
                        // same time as the RAW input.
                        timestamp =
                                mCurrentProcessingData.getTotalCaptureResult().getTimeStamp();
                    }

                    Image image = reader.acquireNextImage();
                    image.setTimestamp(timestamp);
                    ImagePool.ImageFormat imageFormat = ImagePool.toImageQueueKey(image);
                    ImagePool.getInstance().queueImage(image);
                    image = ImagePool.getInstance().getImage(imageFormat, timestamp);
                    Log.i(TAG, "receive yuv image: " + image + " | " + timestamp);

                    // The image is held in the pool before it is handed to the listener, and the
                    // true argument is passed through unchanged.
                    ImagePool.getInstance().holdImage(image);
                    synchronized (mDataLock) {
                        mCurrentProcessingData.getResultListener().onYuvAvailable(image,
                                mCurrentProcessingData.getImageTag(), true);
                        Log.i(TAG,String.format(Locale.ENGLISH,
                                        "yuv return for %s. cost=%d",
                                mCurrentProcessingData.getImageTag(),
                                System.currentTimeMillis() - mReprocessStartTime));
                        // Freeing the in-flight slot lets the next MSG_REPROCESS_IMG pass
                        // checkConditionIsReady.
                        mCurrentProcessingData = null;
                    }

                    sendReprocessRequest();
                }
            }, mCameraOperationHandler);
            Log.i(TAG, "initYuvImageReader<<");
        }
    }

    /**
     * Reads the framework's private mId field by reflection. It returns -1 for a null session or
     * when the class or field can't be found or accessed, in which case onConfigured keeps its own
     * counter.
     */
    private static int getSessionId(CameraCaptureSession session) {
        int id = -1;
        if (session != null) {
            try {
                Class<?> cls = Class.forName("android.hardware.camera2.impl.CameraCaptureSessionImpl");
                Field field = cls.getDeclaredField("mId");
                field.setAccessible(true);
                id = field.getInt(session);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                Log.w(TAG, "getSessionId: failed!", e);
            }
        }
        return id;
    }

    /**
     * The isHeld check makes repeated submits take the lock only once.
     */
    private void acquireWakeLock() {
        if (!mWakeLock.isHeld()) {
            Log.d(TAG, "acquireWakeLock");
            mWakeLock.acquire();
        }
    }

    /**
     * The isHeld check makes both the idle close and deInit safe to call when the lock is not
     * held.
     */
    private void releaseWakeLock() {
        if (mWakeLock.isHeld()) {
            Log.d(TAG, "releaseWakeLock");
            mWakeLock.release();
        }
    }
}
