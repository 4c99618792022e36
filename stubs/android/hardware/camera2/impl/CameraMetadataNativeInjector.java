package android.hardware.camera2.impl;

import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.util.Range;
import android.util.Size;

import java.util.List;

/**
 * Stand-in for the vendor framework's per-app camera resolution policy (vendor framework, which
 * can't be had): no custom resolution is configured, so no stream list is limited or extended and
 * no app gets a limited sensor size or ISO range.
 */
public final class CameraMetadataNativeInjector {
    private CameraMetadataNativeInjector() {
    }

    public static boolean isCustomCameraResolutionEnabled() {
        return false;
    }

    public static boolean limitMiResolution(String packageName, String cameraId,
            List<StreamConfiguration> streamConfigurationList, List<StreamConfigurationDuration> streamDurationsList,
            List<StreamConfigurationDuration> highSpeedStreamDurationsList) {
        return false;
    }

    public static boolean addMiResolution(String packageName, String cameraId,
            List<StreamConfiguration> streamConfigurationList, List<StreamConfigurationDuration> streamDurationsList,
            List<StreamConfigurationDuration> highSpeedStreamDurationsList) {
        return false;
    }

    public static Size getLimitedSensorSize(String packageName, String cameraId) {
        return null;
    }

    public static Range<Integer> getLimitedSensorIso(String packageName, String cameraId) {
        return null;
    }
}
