package com.xiaomi.camera.companion;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for the vendor camera companion's view of the app's hooked camera (outside code that no registry
 * serves): the native camera calls that a hook falls back to, and the event posts that reach the app's callbacks
 * (msg 1 error, 2 shutter, 4 focus, 0x10 preview frame, 0x100 compressed picture, as the camera's native events).
 */
public interface CameraProxy {
    Camera getCamera();

    void setPreviewSurface(Surface surface) throws IOException;

    void setPreviewTexture(SurfaceTexture texture) throws IOException;

    void startPreview();

    void stopPreview();

    void callback(int msgType, int arg1, int arg2, byte[] data);

    void dataCallback(int msgType, byte[] data);
}
