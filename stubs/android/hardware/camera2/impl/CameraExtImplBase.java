package android.hardware.camera2.impl;

/**
 * Stand-in for the vendor framework's base of the camera extension (vendor framework, which can't
 * be had): what the host answers without a vendor extension. No package is an aux camera client.
 */
public class CameraExtImplBase {
    public boolean isAuxCameraClient(String packageName) {
        return false;
    }
}
