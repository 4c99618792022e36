package com.xiaomi.protocol;

import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;

/**
 * Stand-in for the vendor camera protocol's capture result (outside code that no registry serves): a shot's result
 * metadata and timestamp, carried between the camera app and its reprocessing engine, and turned back into the
 * platform's result that a reprocess request is built from.
 */
public interface ICustomCaptureResult {
    long getTimeStamp();

    CameraMetadataNative getResults();

    static TotalCaptureResult toTotalCaptureResult(ICustomCaptureResult result, int sessionId) {
        return toTotalCaptureResult(result, sessionId, false);
    }

    /** The result as the platform's, tagged with the session id; null without a result. With copy, the
     * metadata is a copy, so later changes to the result do not reach it. */
    static TotalCaptureResult toTotalCaptureResult(ICustomCaptureResult result, int sessionId, boolean copy) {
        if (result == null || result.getResults() == null) {
            return null;
        }
        CameraMetadataNative metadata = copy ? new CameraMetadataNative(result.getResults()) : result.getResults();
        return new TotalCaptureResult(metadata, sessionId);
    }
}
