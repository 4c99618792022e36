package com.xiaomi.camera.companion.impl;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.xiaomi.camera.companion.CameraProxy;
import com.xiaomi.camera.companion.VirtualCameraProxy;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the vendor camera companion's hook base (outside code that no registry serves). The vendor's
 * modified android.hardware.Camera hands each call of an app's camera to a hook first (the on* methods; true means
 * the hook took it and the native camera is not called) and posts the hook's events back to the app through its
 * CameraProxy. initialize() connects to the virtual camera service (VirtualCameraProxy.open) of the camera id; with
 * none registered it fails and the handler stays inert. Stream 0 is the native camera's, stream 1 the remote one's.
 */
public abstract class AbstractHookEventHandler {
    protected static final boolean IS_DEBUGGABLE = Build.IS_DEBUGGABLE;

    protected final int mCameraId;
    protected CameraProxy mCameraProxy;
    protected VirtualCameraProxy mVirtualCameraProxy;
    protected int mActiveStreamId;
    protected boolean mIsCameraSwitchingInSameApp;
    protected CountDownLatch mRemoteStreamReadySignal;

    protected AbstractHookEventHandler(int cameraId) {
        mCameraId = cameraId;
    }

    /** The hooked camera hands itself to the handler once it is open; null once it is closed. */
    public void setCameraProxy(CameraProxy cameraProxy) {
        mCameraProxy = cameraProxy;
    }

    public boolean initialize(Camera.Parameters parameters) {
        resetState();
        mVirtualCameraProxy = VirtualCameraProxy.open(mCameraId);
        return mVirtualCameraProxy != null;
    }

    public void release() {
        if (mVirtualCameraProxy != null) {
            mVirtualCameraProxy.close();
            mVirtualCameraProxy = null;
        }
        resetState();
    }

    protected void resetState() {
        mActiveStreamId = 0;
        mIsCameraSwitchingInSameApp = false;
        mRemoteStreamReadySignal = null;
    }

    protected abstract boolean onSetDisplayOrientation(int displayOrientation);

    protected abstract boolean onSetParameters(Camera.Parameters parameters);

    protected abstract boolean onGetParameters(Camera.Parameters parameters);

    protected abstract boolean onSetPreviewSurface(Surface previewSurface);

    protected abstract boolean onSetPreviewTexture(SurfaceTexture previewTexture);

    protected abstract boolean onStartPreview();

    protected abstract boolean onStopPreview();

    protected abstract boolean onAutoFocus();

    protected abstract boolean onCancelAutoFocus();

    protected abstract boolean onStartFaceDetection();

    protected abstract boolean onStopFaceDetection();

    protected abstract boolean onSetPreviewCallbackFlags(int flags);

    protected abstract boolean onSetShutterSoundEnabled(int value);

    protected abstract boolean onTakePicture(int msgType);

    protected abstract void onChangeCameraStream(int streamId);

    protected abstract void onVirtualCameraServerDied(int reason);

    protected abstract void onShutterCallback();

    protected abstract void onAutoFocusCallback(int status);
}
