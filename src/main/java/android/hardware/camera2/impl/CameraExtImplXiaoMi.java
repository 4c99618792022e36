/*
 * Plugs a vendor camera layer into the CameraExtImplBase hooks by forwarding nearly every call to
 * static methods of CameraInjector, CameraDeviceImplInjector and CameraMetadataNativeInjector, and
 * returning their results unchanged. The class keeps no fields besides its log tag, so any state
 * lives in those helpers. Only skipStatusChange has logic of its own. It parses the camera id and,
 * by id range and client package, decides whether a status update is withheld, asking
 * isAuxCameraClient about the auxiliary range.
 */
package android.hardware.camera2.impl;

import android.hardware.Camera;
import android.hardware.CameraInjector;
import android.hardware.ICameraService;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.List;

public class CameraExtImplXiaoMi extends CameraExtImplBase {
	private static final String TAG = CameraExtImplXiaoMi.class.getSimpleName();

	public boolean isCameraSoundEnforced(String packageName) {
		return CameraInjector.isCameraSoundEnforced(packageName);
	}

	@Override
	public boolean isAuxCameraClient(String packageName) {
		// A client counts as auxiliary whenever the expose flag is set, whatever its package; only
		// when the flag is off does the base class judge the package.
		return CameraInjector.isExposeAuxCamera() || super.isAuxCameraClient(packageName);
	}

	public boolean isInputConfigurationFormatValid(CameraCharacteristics cameraCharacteristics, InputConfiguration inputConfiguration) {
		return CameraDeviceImplInjector.isInputConfigurationFormatValid(cameraCharacteristics, inputConfiguration);
	}

	public boolean isInputConfigurationSizeValid(CameraCharacteristics cameraCharacteristics, InputConfiguration inputConfiguration) {
		return CameraDeviceImplInjector.isInputConfigurationSizeValid(cameraCharacteristics, inputConfiguration);
	}

	public void initCamera(Camera camera, int cameraId) {
		CameraInjector.initCamera(camera, cameraId);
	}

	public void releaseCamera(Camera camera) {
		CameraInjector.releaseCamera(camera);
	}

	/**
	 * Logs the id before forwarding, so device setup can be matched with releaseCameraDevice in
	 * the log.
	 */
	public void initCameraDevice(CameraDevice cameraDevice, String cameraId) {
		Log.d(TAG, "initCameraDevice: " + cameraId);
		CameraDeviceImplInjector.initCamera(cameraDevice, cameraId);
	}

	public void releaseCameraDevice(CameraDevice cameraDevice, String cameraId) {
		Log.d(TAG, "releaseCameraDevice: " + cameraId);
		CameraDeviceImplInjector.releaseCamera(cameraDevice, cameraId);
	}

	public boolean isCustomStreamConfigurationEnabled() {
		return CameraMetadataNativeInjector.isCustomCameraResolutionEnabled();
	}

	/**
	 * The three lists are passed by reference, so any edits the helper makes to them are what the
	 * caller sees afterward. The returned boolean comes straight from the helper.
	 */
	public boolean limitMiResolution(String packageName, String cameraId, List<StreamConfiguration> streamConfigurationList,
			List<StreamConfigurationDuration> streamDurationsList, List<StreamConfigurationDuration> highSpeedStreamDurationsList) {
		return CameraMetadataNativeInjector.limitMiResolution(packageName, cameraId, streamConfigurationList,
				streamDurationsList, highSpeedStreamDurationsList);
	}

	public boolean addMiResolution(String packageName, String cameraId, List<StreamConfiguration> streamConfigurationList,
			List<StreamConfigurationDuration> streamDurationsList, List<StreamConfigurationDuration> highSpeedStreamDurationsList) {
		return CameraMetadataNativeInjector.addMiResolution(packageName, cameraId, streamConfigurationList,
				streamDurationsList, highSpeedStreamDurationsList);
	}

	public Size getLimitedSensorSize(String packageName, String cameraId) {
		return CameraMetadataNativeInjector.getLimitedSensorSize(packageName, cameraId);
	}

	public Range<Integer> getLimitedSensorIso(String packageName, String cameraId) {
		return CameraMetadataNativeInjector.getLimitedSensorIso(packageName, cameraId);
	}

	public boolean hideCamera() {
		return CameraInjector.hideCamera();
	}

	public boolean isExposeCamera(CameraMetadataNative cameraMetadataNative) {
		return CameraInjector.isExposeCamera(cameraMetadataNative);
	}

	public boolean isVirtualCamera(CameraMetadataNative cameraMetadataNative) {
		return CameraInjector.isVirtualCamera(cameraMetadataNative);
	}

	/**
	 * Returns true to withhold the update from the client. Integer.parseInt throws
	 * NumberFormatException for a non-numeric id, so ids must be decimal strings.
	 */
	public boolean skipStatusChange(String cameraId, String clientPackageId, ICameraService cameraService) {
		// Ids above 100 are reported only to com.drariro.service. Every other client skips them.
		if (Integer.parseInt(cameraId) > 100) {
			if (!"com.drariro.service".equals(clientPackageId)) {
				Log.i(TAG, clientPackageId + " should ignore the status update of camera: " + cameraId);
				return true;
			}
		} else {
			// Ids 2 to 100 form the auxiliary range. For example, id "3" with a client that
			// isAuxCameraClient rejects returns true, while ids 0 and 1 never reach this check.
			if (Integer.parseInt(cameraId) >= 2) { // aux camera
				if (!isAuxCameraClient(clientPackageId)) {
					Log.w(TAG, "ignore the status update of camera: " + cameraId);
					return true;
				}
				if (hideCamera() && cameraService != null) {
					Log.w(TAG, "wait for porting ");
				}
			}
		}
		// Reached for ids 0 and 1, and for permitted clients in either upper range, so those
		// updates are delivered.
		return false;
	}

	public void cameraClosed(String cameraId) {
		CameraInjector.hideTipViewForCamera(cameraId);
	}

	public void cameraOpened(String cameraId, String clientPackageId) {
		CameraInjector.showTipViewForCamera(cameraId, clientPackageId);
	}

	public boolean skipOpenCamera() {
		return CameraInjector.skipOpenCamera();
	}
}
