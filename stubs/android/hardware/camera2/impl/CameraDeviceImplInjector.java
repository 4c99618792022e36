package android.hardware.camera2.impl;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

/**
 * Stand-in for the vendor framework's camera device hooks (vendor framework, which can't be had).
 * An input configuration is valid as the stock device checks it: its format is one of the camera's
 * input formats, and its size one of that format's input sizes. The open/close hooks do nothing.
 */
public final class CameraDeviceImplInjector {
    private CameraDeviceImplInjector() {
    }

    public static boolean isInputConfigurationFormatValid(CameraCharacteristics characteristics,
            InputConfiguration inputConfiguration) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        for (int format : map.getInputFormats()) {
            if (format == inputConfiguration.getFormat()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInputConfigurationSizeValid(CameraCharacteristics characteristics,
            InputConfiguration inputConfiguration) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        Size[] sizes = map.getInputSizes(inputConfiguration.getFormat());
        if (sizes == null) {
            return false;
        }
        for (Size size : sizes) {
            if (size.getWidth() == inputConfiguration.getWidth() && size.getHeight() == inputConfiguration.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public static void initCamera(CameraDevice cameraDevice, String cameraId) {
    }

    public static void releaseCamera(CameraDevice cameraDevice, String cameraId) {
    }
}
