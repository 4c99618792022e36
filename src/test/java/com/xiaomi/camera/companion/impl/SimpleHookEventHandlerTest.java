/*
 * Tests the camera hook handler against a recording virtual camera and a recording native camera
 * proxy, each appending the name of every call, with some arguments, to its own list. With no
 * virtual-camera service set, initialize and face detection both return false. With one set,
 * switching to stream 1 stops the native preview and clears its surface, after which face
 * detection goes to the virtual camera. A server death stops the virtual stream and restarts the
 * native preview.
 */
package com.xiaomi.camera.companion.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.xiaomi.camera.companion.CameraProxy;
import com.xiaomi.camera.companion.StreamConfiguration;
import com.xiaomi.camera.companion.VirtualCameraProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The hook handler of an app's camera: it takes the app's calls only while the remote (virtual) stream runs, hands
 * them to the virtual camera, and goes back to the native camera when the virtual camera's server dies.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleHookEventHandlerTest {
    private final List<String> mVirtualCalls = new ArrayList<>();
    private final List<String> mCameraCalls = new ArrayList<>();

    @After
    public void tearDown() {
        // The service is static on VirtualCameraProxy; left set, it would make the inert test see
        // a virtual camera.
        VirtualCameraProxy.setService(null);
    }

    @Test
    public void withoutVirtualCameraTheHandlerStaysInert() {
        SimpleHookEventHandler handler = new SimpleHookEventHandler(0);
        assertFalse(handler.initialize(Camera.getEmptyParameters()));
        assertFalse(handler.onStartFaceDetection());
    }

    @Test
    public void remoteStreamTakesTheCallsAndServerDeathFallsBackToTheNativeCamera() {
        // The service hands out a new recording camera on each request, whatever camera id is
        // passed.
        VirtualCameraProxy.setService(cameraId -> new RecordingVirtualCamera());
        // Robolectric's shadow camera backs Camera.open, so the handler gets real Parameters to
        // initialize from.
        Camera camera = Camera.open(0);
        SimpleHookEventHandler handler = new SimpleHookEventHandler(0);
        handler.setCameraProxy(new RecordingCameraProxy(camera));
        assertTrue(handler.initialize(camera.getParameters()));

        // the native stream runs: face detection is the native camera's
        assertFalse(handler.onStartFaceDetection());
        assertTrue(mVirtualCalls.isEmpty());

        handler.onChangeCameraStream(1);
        // Order matters here: the preview stops before its surface is cleared, and the surface is
        // printed, so null shows as "null".
        assertEquals(List.of("stopPreview", "setPreviewSurface null"), mCameraCalls);
        assertTrue(handler.onStartFaceDetection());
        // Only the last virtual call is compared, so calls made while switching streams do not
        // affect this check.
        assertEquals("sendCommand 14", mVirtualCalls.get(mVirtualCalls.size() - 1));
        // a texture set while the remote stream runs is the hook's
        assertTrue(handler.onSetPreviewTexture(new SurfaceTexture(0)));

        // Cleared so the next check sees only what the server death triggers.
        mCameraCalls.clear();
        handler.onVirtualCameraServerDied(2);
        assertTrue(mVirtualCalls.contains("stopRepeating"));
        // The fallback sets a preview texture and then restarts the preview, in that order.
        assertEquals(List.of("setPreviewTexture", "startPreview"), mCameraCalls);
        assertFalse(handler.onStartFaceDetection());
        // The handler is released before the camera it drives.
        handler.release();
        camera.release();
    }

    /**
     * Logs each virtual-camera call by name; the stream and surface calls add their list's size,
     * and sendCommand adds only the command.
     */
    private class RecordingVirtualCamera implements VirtualCameraProxy {
        @Override
        public void setDisplayOrientation(int displayOrientation) {
            mVirtualCalls.add("setDisplayOrientation " + displayOrientation);
        }

        @Override
        public void setParameters(String flattenedParameters) {
            mVirtualCalls.add("setParameters");
        }

        @Override
        public void getParameters(Camera.Parameters parameters) {
            mVirtualCalls.add("getParameters");
        }

        @Override
        public void autoFocus() {
            mVirtualCalls.add("autoFocus");
        }

        @Override
        public void cancelAutoFocus() {
            mVirtualCalls.add("cancelAutoFocus");
        }

        @Override
        public void sendCommand(int command, int arg1, int arg2, byte[] data) {
            mVirtualCalls.add("sendCommand " + command);
        }

        @Override
        public int configureOutputStreams(List<StreamConfiguration> streams) {
            mVirtualCalls.add("configureOutputStreams " + streams.size());
            // Reports 0 for every configuration request.
            return 0;
        }

        @Override
        public void startRepeating(List<Surface> surfaces) {
            mVirtualCalls.add("startRepeating " + surfaces.size());
        }

        @Override
        public void stopRepeating() {
            mVirtualCalls.add("stopRepeating");
        }

        @Override
        public void startCapture(List<Surface> surfaces) {
            mVirtualCalls.add("startCapture " + surfaces.size());
        }

        @Override
        public void close() {
            mVirtualCalls.add("close");
        }
    }

    /**
     * Hands back the opened camera from getCamera and logs every other call by name.
     */
    private class RecordingCameraProxy implements CameraProxy {
        private final Camera mCamera;

        RecordingCameraProxy(Camera camera) {
            mCamera = camera;
        }

        @Override
        public Camera getCamera() {
            return mCamera;
        }

        @Override
        public void setPreviewSurface(Surface surface) {
            // String concatenation turns a null surface into "null", matching the expected entry.
            mCameraCalls.add("setPreviewSurface " + surface);
        }

        @Override
        public void setPreviewTexture(SurfaceTexture texture) {
            mCameraCalls.add("setPreviewTexture");
        }

        @Override
        public void startPreview() {
            mCameraCalls.add("startPreview");
        }

        @Override
        public void stopPreview() {
            mCameraCalls.add("stopPreview");
        }

        @Override
        public void callback(int msgType, int arg1, int arg2, byte[] data) {
            mCameraCalls.add("callback " + msgType);
        }

        @Override
        public void dataCallback(int msgType, byte[] data) {
            mCameraCalls.add("dataCallback " + msgType);
        }
    }
}
