package android.hardware;

import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's camera policy hooks (vendor framework, which can't be had).
 * The shutter sound is enforced where the device sets the stock property {@code ro.camera.sound.forced};
 * the vendor's aux and virtual cameras, their hiding and the on-screen camera tip are not here: no aux
 * camera is exposed, no camera is hidden, virtual or kept from opening, and the open/close hooks do nothing.
 */
public final class CameraInjector {
    private CameraInjector() {
    }

    public static boolean isCameraSoundEnforced(String packageName) {
        return SystemProperties.getBoolean("ro.camera.sound.forced", false);
    }

    public static boolean isExposeAuxCamera() {
        return false;
    }

    public static void initCamera(Camera camera, int cameraId) {
    }

    public static void releaseCamera(Camera camera) {
    }

    public static boolean hideCamera() {
        return false;
    }

    public static boolean isExposeCamera(CameraMetadataNative cameraMetadataNative) {
        return true;
    }

    public static boolean isVirtualCamera(CameraMetadataNative cameraMetadataNative) {
        return false;
    }

    public static boolean skipOpenCamera() {
        return false;
    }

    public static void showTipViewForCamera(String cameraId, String clientPackageId) {
    }

    public static void hideTipViewForCamera(String cameraId) {
    }
}
