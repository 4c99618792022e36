package com.xiaomi.camera.companion;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;
import java.util.function.IntFunction;

/**
 * Stand-in for the client of the vendor's virtual camera service (a camera of another device streamed into this
 * one; outside code that no registry serves). open() asks the service for the virtual camera of a camera id; no
 * service runs here, so it answers null unless test code registers one (setService).
 */
public interface VirtualCameraProxy {
    void setDisplayOrientation(int displayOrientation);

    void setParameters(String flattenedParameters);

    void getParameters(Camera.Parameters parameters);

    void autoFocus();

    void cancelAutoFocus();

    void sendCommand(int command, int arg1, int arg2, byte[] data);

    /** 0 when the remote side took the streams. */
    int configureOutputStreams(List<StreamConfiguration> streams);

    void startRepeating(List<Surface> surfaces);

    void stopRepeating();

    void startCapture(List<Surface> surfaces);

    void close();

    static VirtualCameraProxy open(int cameraId) {
        IntFunction<VirtualCameraProxy> service = Service.sService;
        return service != null ? service.apply(cameraId) : null;
    }

    static void setService(IntFunction<VirtualCameraProxy> service) {
        Service.sService = service;
    }

    final class Service {
        static volatile IntFunction<VirtualCameraProxy> sService;

        private Service() {
        }
    }
}
