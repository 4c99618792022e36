/*
 * Sits between an app using the legacy android.hardware.Camera API and a virtual camera proxy, and
 * decides whether frames come from the real device camera or from the remote proxy. Overridden
 * events such as parameter changes, preview start and stop, focus, face detection and picture
 * capture go to mVirtualCameraProxy only after the virtual camera has been initialized. Most of
 * them also need the remote stream to be active, which is when mActiveStreamId is 1.
 * configureOutputStreams builds the output surfaces from the last parameters the app set: the
 * app's preview surface, plus two ImageReader surfaces. The two readers feed preview frames and
 * captured pictures back to the app through mCameraProxy on their own HandlerThreads.
 * startNativeStream and startRemoteStream hand the app's preview surface from one producer to the
 * other, and they set mActiveStreamId, which gates nearly every other method.
 */
package com.xiaomi.camera.companion.impl;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.xiaomi.camera.companion.StreamConfiguration;
import com.xiaomi.camera.companion.util.ImageUtils;
import com.xiaomi.camera.companion.util.SurfaceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A simple camera hook event handler.
 */
public final class SimpleHookEventHandler extends AbstractHookEventHandler {
    private static final String TAG = "SimpleHookEventHandler";
    /**
     * True only after super.initialize succeeded, and cleared again by resetState. Every
     * forwarding method checks it together with mVirtualCameraProxy.
     */
    private boolean mInited = false;

    /**
     * mPreviewSurface and mPreviewTexture are mutually exclusive: each setter clears the other,
     * and stream setup prefers the surface when both checks run.
     */
    private Surface mPreviewSurface = null;
    private SurfaceTexture mPreviewTexture = null;
    /**
     * Private copy of the app's most recent parameters. It is the source of preview and picture
     * sizes and formats, and it is replayed to whichever camera becomes active.
     */
    private Camera.Parameters mParametersLastSet = null;

    /**
     * Streams last accepted by the proxy, keyed by usage value. configureOutputStreams compares
     * against it to skip a reconfigure when nothing differs.
     */
    private SparseArray<StreamConfiguration> mActiveStreamConfigurations = null;
    /**
     * These six values are nonzero only while the matching ImageReader was configured
     * successfully. configureOutputStreams zeroes them on failure, and that drops the matching
     * streams.
     */
    private int mPreviewFormat = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mPictureFormat = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    /**
     * Bit flags stored by onSetPreviewCallbackFlags. The preview listener delivers frames only
     * when one of the bits it tests is set.
     */
    private int mPreviewCallbackFlags = 0;
    private int mPictureCallbackFlags = 0;
    /**
     * Set by startRepeating and takePicture, and cleared by stopRepeating, the picture listener
     * and resetState. The listeners check these to drop late or unwanted images.
     */
    private boolean mPreviewCallbackEnabled = false;
    private boolean mPictureCallbackEnabled = false;
    private boolean mFaceDetectionEnabled = false;

    /**
     * Receives preview frames as RGBA images; its surface is added to the remote repeating
     * request.
     */
    private ImageReader mPreviewImageReader = null;
    private Surface mPreviewCallbackSurface = null;

    private ImageReader mPictureImageReader = null;
    private Surface mPictureCallbackSurface = null;
    private HandlerThread mPictureCallbackThread = null;

    private HandlerThread mPreviewCallbackThread;

    /**
     * Runs on the preview callback thread. Each check below drops the frame, with no error to the
     * app, unless streaming is enabled, callback flags are set, the remote stream is active and
     * both proxies are alive.
     */
    private final ImageReader.OnImageAvailableListener mPreviewImageAvailableListener =
            (ImageReader reader) -> {
                if (IS_DEBUGGABLE) {
                    Log.d(TAG, "onPreviewImageAvailable");
                }
                // acquireLatestImage skips any older queued frames, and try-with-resources closes
                // the image so its buffer goes back to the reader's fixed pool.
                try (Image image = reader.acquireLatestImage()) {
                    if (image == null) {
                        Log.w(TAG, "onPreviewImageAvailable: null image");
                        return;
                    }
                    if (!mPreviewCallbackEnabled) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "no longer streaming");
                        }
                        return;
                    }
                    // Passes when any of the low three flag bits is set. A flag value of 0
                    // therefore drops every frame.
                    if (!((mPreviewCallbackFlags & 0x5) > 0 ||
                            (mPreviewCallbackFlags & 0x7) > 0)) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "preview callback is disabled");
                        }
                        return;
                    }
                    // Frames are passed on only while the remote stream is the active one; native
                    // frames reach the app through the real camera.
                    if (mActiveStreamId != 0x01) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "remote stream not started");
                        }
                        return;
                    }
                    if (mVirtualCameraProxy == null || !mInited) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "virtual camera is either uninited or already released");
                        }
                        return;
                    }
                    if (mCameraProxy == null) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "camera already closed");
                        }
                        return;
                    }
                    byte[] data = ImageUtils.rgbaImageToRgbaByteArray(image);
                    // The reader's RGBA pixels carry a packed NV21 frame, so the byte count must
                    // equal width × height × 1.5. For 640x480 the reader is 160x720 RGBA, which
                    // gives 160 × 720 × 4 = 460800 = 640 × 480 × 3 / 2.
                    if (data.length != (mPreviewWidth * mPreviewHeight) * 3 / 2) {
                        Log.e(TAG, "Illegal preview callback buffer: " + data.length + " bytes!");
                        return;
                    }

                    // preview frame callback
                    mCameraProxy.dataCallback(0x10, data);
                } catch (Exception e) {
                    Log.e(TAG, "Received exception on preview callback thread", e);
                }
            };

    /**
     * Runs on the picture callback thread and delivers at most one image per takePicture call.
     */
    private final ImageReader.OnImageAvailableListener mPictureImageAvailableListener =
            (ImageReader reader) -> {
                if (IS_DEBUGGABLE) {
                    Log.d(TAG, "onPictureImageAvailable");
                }
                try (Image image = reader.acquireLatestImage()) {
                    if (image == null) {
                        Log.w(TAG, "onPictureImageAvailable: null image");
                        return;
                    }
                    if (!mPictureCallbackEnabled) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "picture callback is disabled");
                        }
                        return;
                    }
                    // Cleared before the remaining checks, so even a dropped image ends the
                    // capture and allows the next takePicture and stream switches.
                    mPictureCallbackEnabled = false;
                    if (mActiveStreamId != 0x01) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "remote stream not started");
                        }
                        return;
                    }
                    if (mVirtualCameraProxy == null || !mInited) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "virtual camera is either uninited or already released");
                        }
                        return;
                    }
                    if (mCameraProxy == null) {
                        if (IS_DEBUGGABLE) {
                            Log.w(TAG, "camera already closed");
                        }
                        return;
                    }
                    // The image is converted to a byte array before it is handed to the app's
                    // callback.
                    byte[] data = ImageUtils.jpegImageToJpegByteArray(image);

                    // compressed image callback
                    mCameraProxy.callback(0x100, 0, 0, data);
                } catch (Exception e) {
                    Log.e(TAG, "Received exception on picture callback thread", e);
                }
            };

    public SimpleHookEventHandler(int cameraId) {
        super(cameraId);
    }

    /**
     * Returns every field owned by this class to its initial state after the base state is reset.
     * Readers and threads are not touched here; release handles those.
     */
    @Override
    protected void resetState() {
        super.resetState();
        mInited = false;
        mParametersLastSet = null;
        mActiveStreamConfigurations = null;
        mPreviewSurface = null;
        mPreviewTexture = null;
        mPreviewCallbackFlags = 0;
        mPictureCallbackFlags = 0;
        mPreviewCallbackEnabled = false;
        mPictureCallbackEnabled = false;
        mPreviewCallbackSurface = null;
        mPictureCallbackSurface = null;
        mFaceDetectionEnabled = false;
        mPreviewFormat = 0;
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mPictureFormat = 0;
        mPictureWidth = 0;
        mPictureHeight = 0;
    }

    /**
     * Starts both callback threads only when the base initialization succeeds, so a failed
     * initialize leaves nothing running. The parameters are copied into a fresh object rather than
     * kept by reference.
     */
    @Override
    public boolean initialize(final Camera.Parameters parameters) {
        Log.d(TAG, "initialize");
        mInited = super.initialize(parameters);
        if (mInited) {
            mParametersLastSet = Camera.getEmptyParameters();
            mParametersLastSet.copyFrom(parameters);
            mPreviewCallbackThread = new HandlerThread("virtual-camera-preview");
            mPreviewCallbackThread.start();
            mPictureCallbackThread = new HandlerThread("virtual-camera-picture");
            mPictureCallbackThread.start();
        }
        return mInited;
    }

    /**
     * Closes each ImageReader before quitting the looper thread its listener runs on, so no new
     * image events get posted to a thread that is going away.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");
        super.release();

        releasePreviewImageReader();
        if (mPreviewCallbackThread != null) {
            mPreviewCallbackThread.quit();
            mPreviewCallbackThread = null;
        }

        releasePictureImageReader();
        if (mPictureCallbackThread != null) {
            mPictureCallbackThread.quit();
            mPictureCallbackThread = null;
        }
    }

    /**
     * Also drops the reader's surface, so configureOutputStreams and startRepeating stop adding
     * it.
     */
    private void releasePreviewImageReader() {
        if (mPreviewImageReader != null) {
            mPreviewImageReader.close();
            mPreviewImageReader = null;
            mPreviewCallbackSurface = null;
        }
    }

    private void releasePictureImageReader() {
        if (mPictureImageReader != null) {
            mPictureImageReader.close();
            mPictureImageReader = null;
            mPictureCallbackSurface = null;
        }
    }

    /**
     * Forwarded whether or not the remote stream is active. It always returns false.
     */
    @Override
    protected boolean onSetDisplayOrientation(int displayOrientation) {
        if (mVirtualCameraProxy != null && mInited) {
            mVirtualCameraProxy.setDisplayOrientation(displayOrientation);
        } else {
            Log.w(TAG, "setDisplayOrientation: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * The copy is updated even while the native stream runs, so a later switch to the remote
     * stream, or back, replays these values.
     */
    @Override
    protected boolean onSetParameters(Camera.Parameters parameters) {
        if (mVirtualCameraProxy != null && mInited) {
            mParametersLastSet.copyFrom(parameters);
            mVirtualCameraProxy.setParameters(parameters.flatten());
        } else {
            Log.w(TAG, "setParameters: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * Fills the caller's parameters from the proxy only while the remote stream is active;
     * otherwise the object is left as it was.
     */
    @Override
    protected boolean onGetParameters(Camera.Parameters parameters) {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId != 0x01) {
                Log.w(TAG, "getParameters: remote stream not started");
                return false;
            }
            mVirtualCameraProxy.getParameters(parameters);
        } else {
            Log.w(TAG, "getParameters: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * Stores the target for later stream setup. It returns true only while the remote stream is
     * active.
     */
    @Override
    protected boolean onSetPreviewSurface(Surface previewSurface) {
        Log.d(TAG, "setPreviewSurface: " + previewSurface);
        mPreviewSurface = previewSurface;
        mPreviewTexture = null;
        return mActiveStreamId == 0x01;
    }

    /**
     * Same as onSetPreviewSurface, but for a texture, which clears any stored surface.
     */
    @Override
    protected boolean onSetPreviewTexture(SurfaceTexture previewTexture) {
        Log.d(TAG, "setPreviewTexture: " + previewTexture);
        mPreviewTexture = previewTexture;
        mPreviewSurface = null;
        return mActiveStreamId == 0x01;
    }

    /**
     * Streams are reconfigured first, so the remote side always has current surfaces. While the
     * native stream is active, preview moves to the remote stream only when a camera switch within
     * the same app is pending. Otherwise it returns false and the remote path is not started.
     */
    @Override
    protected boolean onStartPreview() {
        Log.d(TAG, "startPreview");
        if (mVirtualCameraProxy != null && mInited) {
            configureOutputStreams();
            if (mActiveStreamId == 0) {
                // The switch flag is consumed here, before any early return, so a later
                // startPreview takes the normal path.
                if (mIsCameraSwitchingInSameApp && mRemoteStreamReadySignal != null) {
                    Log.d(TAG, "startPreview: camera switching in same app detected!");
                    mIsCameraSwitchingInSameApp = false;
                    // The remote stream needs an accepted preview stream (usage 1). Without one it
                    // fails before waiting.
                    boolean foundPreviewStream = mActiveStreamConfigurations.get(1, null) != null;
                    if (!foundPreviewStream) {
                        Log.w(TAG, "startPreview: invalid preview surface");
                        return false;
                    }
                    try {
                        // Waits at most 3 seconds. An interrupt is only logged, and the latch
                        // count below decides the outcome.
                        mRemoteStreamReadySignal.await(3000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "command thread interrupted!");
                    }
                    // A nonzero count means the remote side never signalled readiness within the
                    // timeout, so the stream stays native.
                    if (mRemoteStreamReadySignal.getCount() != 0) {
                        Log.w(TAG, "Timed out waiting for remote stream to be ready!");
                        return false;
                    }
                    startRemoteStream();
                    return true;
                }
                Log.w(TAG, "startPreview: remote stream not started");
                return false;
            }
            // The remote stream is already active, so only the repeating request is restarted.
            startRepeating();
        } else {
            Log.w(TAG, "startPreview: virtual camera is either uninited or already released");
            return false;
        }
        return true;
    }

    /**
     * Stops the remote repeating request only when the remote stream is active. It always returns
     * false.
     */
    @Override
    protected boolean onStopPreview() {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId != 0x01) {
                Log.w(TAG, "stopPreview: remote stream not started");
                return false;
            }
            stopRepeating();
        } else {
            Log.w(TAG, "stopPreview: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * Returns true only when autofocus was forwarded to the proxy, which requires the remote
     * stream.
     */
    @Override
    protected boolean onAutoFocus() {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId != 0x01) {
                Log.w(TAG, "autoFocus: remote stream not started");
                return false;
            }
            mVirtualCameraProxy.autoFocus();
        } else {
            Log.w(TAG, "autoFocus: virtual camera is either uninited or already released");
            return false;
        }
        return true;
    }

    /**
     * Forwarded whenever the virtual camera is initialized, with no stream check. It always
     * returns false.
     */
    @Override
    protected boolean onCancelAutoFocus() {
        if (mVirtualCameraProxy != null && mInited) {
            mVirtualCameraProxy.cancelAutoFocus();
        } else {
            Log.w(TAG, "cancelAutoFocus: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * mFaceDetectionEnabled guards against sending the start command twice; a repeat call returns
     * true without resending.
     */
    @Override
    protected boolean onStartFaceDetection() {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId != 0x01) {
                Log.w(TAG, "startFaceDetection: remote stream not started");
                return false;
            }
            if (mFaceDetectionEnabled) {
                Log.d(TAG, "startFaceDetection: face detection already started");
                return true;
            }
            mFaceDetectionEnabled = true;
            // start face detection command
            mVirtualCameraProxy.sendCommand(14, 0, 0, null);
            return true;
        }
        Log.w(TAG, "startFaceDetection: virtual camera is either uninited or already released");
        return false;
    }

    /**
     * A stop is sent only when a start was recorded, and it works even when the native stream is
     * active. It always returns false.
     */
    @Override
    protected boolean onStopFaceDetection() {
        if (mVirtualCameraProxy != null && mInited) {
            if (!mFaceDetectionEnabled) {
                Log.d(TAG, "stopFaceDetection: face detection already stopped");
                return false;
            }
            mFaceDetectionEnabled = false;
            // stop face detection command
            mVirtualCameraProxy.sendCommand(15, 0, 0, null);
        } else {
            Log.w(TAG, "stopFaceDetection: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * While the native stream is active, a zero value does not overwrite stored flags, so earlier
     * nonzero flags survive into the remote stream. While remote, any value, zero included, is
     * stored. When uninitialized, the flags are reset to 0.
     */
    @Override
    protected boolean onSetPreviewCallbackFlags(int flags) {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId == 0) {
                if (flags != 0) {
                    mPreviewCallbackFlags = flags;
                }
            } else {
                mPreviewCallbackFlags = flags;
            }
        } else {
            Log.w(TAG, "setPreviewCallbackFlags: virtual camera is either uninited or already released");
            mPreviewCallbackFlags = 0;
        }
        return false;
    }

    /**
     * The value passes unchanged as the first command argument, without a stream check.
     */
    @Override
    protected boolean onSetShutterSoundEnabled(int value) {
        if (mVirtualCameraProxy != null && mInited) {
            // shutter sound command
            mVirtualCameraProxy.sendCommand(17, value, 0, null);
        } else {
            Log.w(TAG, "setShutterSoundEnabled: virtual camera is either uninited or already released");
        }
        return false;
    }

    /**
     * Starts a single capture on the picture callback surface. It returns false only when
     * uninitialized or not on the remote stream. A capture already in flight or an empty surface
     * list still returns true, with nothing started.
     */
    @Override
    protected boolean onTakePicture(int msgType) {
        if (mVirtualCameraProxy != null && mInited) {
            if (mActiveStreamId != 0x01) {
                Log.w(TAG, "takePicture: remote stream not started");
                return false;
            }
            if (mPictureCallbackEnabled) {
                Log.w(TAG, "takePicture: already taking a picture");
                return true;
            }
            List<Surface> surfaceList = new ArrayList<>();
            // compressed image requested
            if ((msgType & 0x100) > 0 && mPictureCallbackSurface != null) {
                surfaceList.add(mPictureCallbackSurface);
            }
            if (surfaceList.isEmpty()) {
                Log.w(TAG, "takePicture: empty surface list");
                return true;
            }
            // Set before startCapture, so a fast image callback is not dropped by the listener's
            // enabled check.
            mPictureCallbackEnabled = true;
            mVirtualCameraProxy.startCapture(surfaceList);
        } else {
            Log.w(TAG, "takePicture: virtual camera is either uninited or already released");
            return false;
        }
        return true;
    }

    /**
     * Stream 0 switches to the real camera and stream 1 to the remote proxy. Any other value is
     * ignored, and no switch happens while a picture capture is pending.
     */
    @Override
    protected void onChangeCameraStream(int streamId) {
        if (mPictureCallbackEnabled) {
            Log.w(TAG, "cannot switch stream while taking a picture");
            return;
        }
        if (streamId == 0) {
            startNativeStream();
        } else if (streamId == 1) {
            startRemoteStream();
        } else {
            Log.w(TAG, "Unknown stream id: " + streamId);
        }
    }

    /**
     * Acts only when the remote stream was active. With a capture in flight, the app receives the
     * error callback with the given reason. Otherwise preview falls back to the native camera.
     */
    @Override
    protected void onVirtualCameraServerDied(int reason) {
        Log.e(TAG, "onVirtualCameraServerDied: reason = " + reason);
        if (mActiveStreamId == 0x01) {
            if (mPictureCallbackEnabled) {
                if (mCameraProxy != null) {
                    // error callback
                    mCameraProxy.callback(1, reason, 0, null);
                }
            } else {
                startNativeStream();
            }
        }
    }

    /**
     * Passes the proxy's shutter event to the app only while the virtual camera is initialized and
     * the app's camera is still open.
     */
    @Override
    protected void onShutterCallback() {
        if (mVirtualCameraProxy != null && mInited) {
            if (mCameraProxy == null) {
                Log.w(TAG, "onShutterCallback: camera already closed");
                return;
            }
            // shutter callback
            mCameraProxy.callback(2, 0, 0, null);
        } else {
            Log.w(TAG, "onShutterCallback: virtual camera is either uninited or already released");
        }
    }

    /**
     * Passes the focus status unchanged as the first callback argument.
     */
    @Override
    protected void onAutoFocusCallback(int status) {
        if (mVirtualCameraProxy != null && mInited) {
            if (mCameraProxy == null) {
                Log.w(TAG, "onAutoFocusCallback: camera already closed");
                return;
            }
            // focus callback
            mCameraProxy.callback(4, status, 0, null);
        } else {
            Log.w(TAG, "onAutoFocusCallback: virtual camera is either uninited or already released");
        }
    }

    /**
     * Creates or reuses the preview callback reader. Any rejected input releases the old reader,
     * so a stale surface is never reused. Width must be a multiple of 4 and height even, because
     * the NV21 frame is packed as RGBA with exact integer division.
     */
    private boolean configurePreviewImageReader(int width, int height, int format) {
        if (mPreviewCallbackThread == null) {
            Log.d(TAG, "preview callback thread already stopped");
            releasePreviewImageReader();
            return false;
        }
        if (format != ImageFormat.NV21) {
            Log.e(TAG, "preview stream format must be NV21!");
            releasePreviewImageReader();
            return false;
        }
        if (width < 1 || width % 4 != 0) {
            Log.e(TAG, "preview stream width should be positive and multiple of 4!");
            releasePreviewImageReader();
            return false;
        }
        if (height < 1 || height % 2 != 0) {
            Log.e(TAG, "preview stream height should be positive and multiple of 2!");
            releasePreviewImageReader();
            return false;
        }

        // NV21 frame packed into RGBA pixels: 4 bytes per pixel, 1.5 rows per row
        int w = width / 4;
        // Example: 1280x720 NV21 gives a 320x1080 RGBA reader.
        int h = height + height / 2;
        // A size or format change forces a new reader. mPreviewFormat holds the format from the
        // last successful configuration.
        if (mPreviewImageReader != null) {
            if (mPreviewImageReader.getWidth() != w || mPreviewImageReader.getHeight() != h) {
                Log.d(TAG, "preview stream size changed!");
                releasePreviewImageReader();
            }
        }
        if (mPreviewImageReader != null) {
            if (mPreviewFormat != format) {
                Log.d(TAG, "preview stream format changed!");
                releasePreviewImageReader();
            }
        }
        // Up to 8 images can be held at once. The listener's handler is bound to the preview
        // callback thread's looper.
        if (mPreviewImageReader == null) {
            mPreviewImageReader =
                    ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 8);
            mPreviewImageReader.setOnImageAvailableListener(
                    mPreviewImageAvailableListener, new Handler(mPreviewCallbackThread.getLooper()));
            mPreviewCallbackSurface = mPreviewImageReader.getSurface();
        }
        return true;
    }

    /**
     * Creates or reuses the picture reader at the exact picture size and format. Only JPEG or HEIC
     * is accepted, and rejection releases any existing reader.
     */
    private boolean configurePictureImageReader(int width, int height, int format) {
        if (mPictureCallbackThread == null) {
            Log.d(TAG, "picture callback thread already stopped");
            releasePictureImageReader();
            return false;
        }
        if (format != ImageFormat.JPEG && format != ImageFormat.HEIC) {
            Log.e(TAG, "picture stream format must be JPEG or HEIC!");
            releasePictureImageReader();
            return false;
        }
        if (mPictureImageReader != null) {
            if (mPictureImageReader.getWidth() != width || mPictureImageReader.getHeight() != height) {
                Log.d(TAG, "picture stream size changed!");
                releasePictureImageReader();
            }
        }
        if (mPictureImageReader != null) {
            if (mPictureFormat != format) {
                Log.d(TAG, "picture stream format changed!");
                releasePictureImageReader();
            }
        }
        // Up to 4 images can be held at once, and events are handled on the picture callback
        // thread.
        if (mPictureImageReader == null) {
            mPictureImageReader =
                    ImageReader.newInstance(width, height, format, 4);
            mPictureImageReader.setOnImageAvailableListener(
                    mPictureImageAvailableListener, new Handler(mPictureCallbackThread.getLooper()));
            mPictureCallbackSurface = mPictureImageReader.getSurface();
        }
        return true;
    }

    /**
     * Reports true when exactly one side is null, or when size, format, usage or surface id
     * differ; the checks run in that order. Two nulls count as unchanged.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private static boolean isStreamConfigurationChanged(StreamConfiguration oldStream, StreamConfiguration newStream) {
        if (oldStream == null && newStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: both streams are null");
            }
            return false;
        }
        if (oldStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream added");
            }
            return true;
        }
        if (newStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream removed");
            }
            return true;
        }
        if (oldStream.width() != newStream.width() || oldStream.height() != newStream.height()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream size changed from " + oldStream.width() + "x" + oldStream.height() + " to " +
                        newStream.width() + "x" + newStream.height());
            }
            return true;
        }
        if (oldStream.format() != newStream.format()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream format changed from " + oldStream.format() + " to " + newStream.format());
            }
            return true;
        }
        if (oldStream.usage() != newStream.usage()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream usage changed from " + oldStream.usage() + " to " + newStream.usage());
            }
            return true;
        }
        if (oldStream.getId() != newStream.getId()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream surface changed from " + String.format("0x%x", oldStream.getId()) +
                        " to " + String.format("0x%x", newStream.getId()));
            }
            return true;
        }
        if (IS_DEBUGGABLE) {
            Log.d(TAG, "diff: streams are identical");
        }
        return false;
    }

    /**
     * Derives up to three output streams from mParametersLastSet: preview (usage 1), preview
     * callback (usage 2) and picture callback (usage 6). The proxy is reconfigured only when one
     * of them differs from the stream already accepted for the same usage.
     */
    private void configureOutputStreams() {
        int format = mParametersLastSet.getPreviewFormat();
        Camera.Size previewSize = mParametersLastSet.getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        if (configurePreviewImageReader(width, height, format)) {
            mPreviewFormat = format;
            mPreviewWidth = width;
            mPreviewHeight = height;
        } else {
            mPreviewFormat = 0;
            mPreviewWidth = 0;
            mPreviewHeight = 0;
        }

        // Picture settings are handled independently: a bad picture format drops only the picture
        // stream.
        format = mParametersLastSet.getPictureFormat();
        Camera.Size pictureSize = mParametersLastSet.getPictureSize();
        width = pictureSize.width;
        height = pictureSize.height;
        if (configurePictureImageReader(width, height, format)) {
            mPictureFormat = format;
            mPictureWidth = width;
            mPictureHeight = height;
        } else {
            mPictureFormat = 0;
            mPictureWidth = 0;
            mPictureHeight = 0;
        }

        List<StreamConfiguration> outputStreams = new ArrayList<>();
        if (mActiveStreamConfigurations == null) {
            mActiveStreamConfigurations = new SparseArray<>();
        }

        // The preview stream is added only when it has a surface whose id can be read. An
        // abandoned buffer queue skips it rather than failing the whole configuration.
        if (mPreviewWidth > 0 && mPreviewHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            if (mPreviewSurface != null) {
                streamBuilder.surface(mPreviewSurface);
            } else if (mPreviewTexture != null) {
                // A texture is wrapped in a new Surface on every call.
                streamBuilder.surface(new Surface(mPreviewTexture));
            } else {
                Log.w(TAG, "configureOutputStreams: neither surface nor texture provided");
                streamBuilder.surface(null);
            }
            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            // preview usage
            streamBuilder.usage(1);
            StreamConfiguration stream = streamBuilder.build();
            if (stream.surface() != null) {
                try {
                    long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                    stream.setId(surfaceId);
                    outputStreams.add(stream);
                } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                    Log.w(TAG, "invalid preview surface");
                }
            }
        }

        // Uses the preview dimensions rather than the reader's packed RGBA size, so the remote
        // side sees the logical NV21 frame size.
        if (mPreviewCallbackSurface != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPreviewCallbackSurface);
            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            // preview callback usage
            streamBuilder.usage(2);
            StreamConfiguration stream = streamBuilder.build();
            try {
                long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(surfaceId);
                outputStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid preview callback surface");
            }
        }

        if (mPictureCallbackSurface != null && mPictureWidth > 0 && mPictureHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPictureCallbackSurface);
            streamBuilder.width(mPictureWidth);
            streamBuilder.height(mPictureHeight);
            streamBuilder.format(mPictureFormat);
            // still image callback usage
            streamBuilder.usage(6);
            StreamConfiguration stream = streamBuilder.build();
            try {
                long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(surfaceId);
                outputStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid picture callback surface");
            }
        }

        // With no valid streams, the proxy and the active map are both left unchanged.
        int n = outputStreams.size();
        if (n == 0) {
            Log.d(TAG, "configureOutputStreams: empty stream list");
            return;
        }

        boolean changed = false;
        Log.d(TAG, "number of streams: " + n);
        // Each new stream is compared with the active stream that has the same usage. A single
        // difference in any of them triggers a full reconfigure.
        for (int i = 0; i < n; i++) {
            StreamConfiguration newStream = outputStreams.get(i);
            StreamConfiguration oldStream =
                    mActiveStreamConfigurations.get(newStream.usage());
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "old stream[" + i + "] = {");
                if (oldStream != null) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", oldStream.getId()));
                    Log.d(TAG, "  surface : " + oldStream.surface());
                    Log.d(TAG, "  size    : " + oldStream.width() + "x" + oldStream.height());
                    Log.d(TAG, "  format  : " + oldStream.format());
                    Log.d(TAG, "  usage   : " + oldStream.usage());
                }
                Log.d(TAG, "}");
                Log.d(TAG, "new stream[" + i + "] = {");
                if (newStream != null) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", newStream.getId()));
                    Log.d(TAG, "  surface : " + newStream.surface());
                    Log.d(TAG, "  size    : " + newStream.width() + "x" + newStream.height());
                    Log.d(TAG, "  format  : " + newStream.format());
                    Log.d(TAG, "  usage   : " + newStream.usage());
                }
                Log.d(TAG, "}");
            }
            changed |= isStreamConfigurationChanged(oldStream, newStream);
        }

        if (!changed) {
            Log.d(TAG, "configureOutputStreams: nothing changed");
            return;
        }

        // The active map is replaced only when the proxy reports status 0. After a failure the old
        // map stays, so the next call sees the difference again and retries.
        int status = mVirtualCameraProxy.configureOutputStreams(outputStreams);
        if (status == 0) {
            mActiveStreamConfigurations.clear();
            for (StreamConfiguration stream : outputStreams) {
                mActiveStreamConfigurations.put(stream.usage(), stream);
            }
        }
    }

    /**
     * Sends the current parameters and then starts repeating on the app's preview target plus the
     * preview callback surface, when either exists.
     */
    private void startRepeating() {
        if (mVirtualCameraProxy == null || !mInited) {
            Log.w(TAG, "startRepeating: virtual camera is either uninited or already released");
            return;
        }
        List<Surface> surfaceList = new ArrayList<>();
        if (mPreviewSurface != null) {
            surfaceList.add(mPreviewSurface);
        } else if (mPreviewTexture != null) {
            surfaceList.add(new Surface(mPreviewTexture));
        } else {
            Log.w(TAG, "Neither surface nor texture provided");
        }
        // The callback surface is included whatever the preview callback flags are; the listener
        // applies the flags per frame.
        if (mPreviewCallbackSurface != null) {
            Log.d(TAG, "startRepeating: preview callback surface added by default");
            surfaceList.add(mPreviewCallbackSurface);
        }
        if (surfaceList.isEmpty()) {
            Log.w(TAG, "startRepeating: empty surface list");
            return;
        }
        // Enabled before the request starts, so early frames are not dropped by the listener.
        mPreviewCallbackEnabled = true;
        mVirtualCameraProxy.setParameters(mParametersLastSet.flatten());
        mVirtualCameraProxy.startRepeating(surfaceList);
    }

    /**
     * Clearing both flags makes the listeners drop any images still in flight after the stop.
     */
    private void stopRepeating() {
        if (mVirtualCameraProxy == null || !mInited) {
            Log.w(TAG, "stopRepeating: virtual camera is either uninited or already released");
            return;
        }
        mPreviewCallbackEnabled = false;
        mPictureCallbackEnabled = false;
        mVirtualCameraProxy.stopRepeating();
    }

    /**
     * Does nothing when the native stream is already active. Otherwise it stops the remote request
     * and points the real camera back at the app's target. It then replays the last parameters and
     * restarts preview.
     */
    private void startNativeStream() {
        Log.d(TAG, "startNativeStream");
        if (mVirtualCameraProxy == null || !mInited) {
            Log.w(TAG, "startNativeStream: virtual camera is either uninited or already released");
            return;
        }
        if (mCameraProxy == null) {
            Log.w(TAG, "startNativeStream: camera already closed");
            return;
        }
        if (mActiveStreamId == 0) {
            Log.w(TAG, "startNativeStream: stream already started");
            return;
        }
        // Failures are only logged. mActiveStreamId still becomes 0 afterwards, so later calls
        // treat the native stream as active.
        try {
            stopRepeating();

            if (mPreviewSurface != null) {
                mCameraProxy.setPreviewSurface(mPreviewSurface);
            } else if (mPreviewTexture != null) {
                mCameraProxy.setPreviewTexture(mPreviewTexture);
            } else {
                Log.w(TAG, "Neither Surface nor SurfaceTexture was provided");
            }
            // Reapplies parameters the app may have changed while the remote stream ran.
            mCameraProxy.getCamera().setParameters(mParametersLastSet);
            mCameraProxy.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to start native camera stream", e);
        }

        mActiveStreamId = 0;
    }

    /**
     * Unlike startNativeStream, this runs again when already active, so the remote request is
     * restarted.
     */
    private void startRemoteStream() {
        Log.d(TAG, "startRemoteStream");
        if (mVirtualCameraProxy == null || !mInited) {
            Log.w(TAG, "startRemoteStream: virtual camera is either uninited or already released");
            return;
        }
        if (mCameraProxy == null) {
            Log.w(TAG, "startRemoteStream: camera already closed");
            return;
        }
        if (mActiveStreamId == 1) {
            Log.w(TAG, "startRemoteStream: stream already started, try to restart it!");
        }
        try {
            // The real camera stops and lets go of the app's preview surface before the proxy
            // starts repeating into it.
            mCameraProxy.stopPreview();
            mCameraProxy.setPreviewSurface(null);
            startRepeating();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to start remote camera stream", e);
        }

        // Set even if an exception was logged above, which leaves the remote stream marked active.
        mActiveStreamId = 1;
    }

}
