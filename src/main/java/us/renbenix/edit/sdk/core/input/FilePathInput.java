package us.renbenix.edit.sdk.core.input;

import android.os.Bundle;

import java.io.File;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Render engine input image by file path
 *
 */
public class FilePathInput implements ImageInput {

    /**
     * Set an image from path as jpg, falling back to png
     *
     * @param filePath  The file path
     * @param maxLength Not used
     * @return true if this operation succeed, otherwise return false.
     */
    private boolean setJpegFromPath(PGRendererMethod methodEntity, String filePath, int maxLength) {
        boolean result;
        result = methodEntity.setImageFromPath(0, filePath);
        if (!result) {
            SdkLog.e("Set jpg image failed, try to set image by png format:" + filePath);
            result = methodEntity.setSupportImageFromPNGPath(0, filePath);
            if (!result) {
                SdkLog.e("Set png image failed, path:" + filePath);
            }
        }
        return result;
    }

    /**
     * Set an image from path as png, falling back to jpg
     *
     * @param filePath  The file path
     * @param maxLength Not used
     * @return true if this operation succeed, otherwise return false.
     */
    private boolean setPngFromPath(PGRendererMethod methodEntity, String filePath, int maxLength) {
        boolean result;
        result = methodEntity.setSupportImageFromPNGPath(0, filePath);
        if (!result) {
            SdkLog.e("Set png image failed, try to set image by jpg format:" + filePath);
            result = methodEntity.setImageFromPath(0, filePath);
            if (!result) {
                SdkLog.e("Set jpg image failed, path:" + filePath);
            }
        }
        return result;
    }

    @Override
    public boolean setInput(PGRendererMethod methodEntity, Object data, Bundle params) {
        return setFilePathInput(methodEntity, (String) data, params);
    }


    /**
     * Set an image to render engine by file path
     *
     * @param filePath The file path
     * @param params   The input params bundle
     * @return true if this operation succeed, otherwise return false.
     */
    public boolean setFilePathInput(PGRendererMethod methodEntity, String filePath, Bundle params) {
        if (filePath == null) {
            throw new IllegalArgumentException("Image path cannot be NULL!");
        }
        boolean result = false;

        // Check file first
        if (!new File(filePath).exists()) {
            SdkLog.e("Image does not exists, path:" + filePath);
            return false;
        }

        // Params is used without a null check, so it must be non-null.
        final int maxLength = params.getInt("max_length", 0);
        // Decode the image
        final String formatCheck = filePath.toLowerCase();
        if (formatCheck.endsWith("jpg") || formatCheck.endsWith("jpeg")) {
            result = setJpegFromPath(methodEntity, filePath, maxLength);
        } else if (formatCheck.endsWith("png")) {
            result = setPngFromPath(methodEntity, filePath, maxLength);
        } else {
            // Other extensions try JPEG first and fall back to PNG.
            result = setJpegFromPath(methodEntity, filePath, maxLength);
        }

        if (!result) {
            return false;
        }

        final int orientation = params.getInt("orientation", 0);

        final boolean hasMirror;
        final boolean inverseX;
        final boolean inverseY;
        final PGRect adjustRect;

        // The mirror branch is enabled when either key is present, even if its value is false.
        hasMirror = params.containsKey("input_mirror_x") || params.containsKey("input_mirror_y");
        inverseX = params.getBoolean("input_mirror_x", false);
        inverseY = params.getBoolean("input_mirror_y", false);
        adjustRect = (PGRect) params.getSerializable("input_adjust_rect");

        // Adjust image
        if (orientation != 0) {
            final boolean inverse = orientation % 180 != 0;
            result = methodEntity.adjustImage(0, inverse, orientation, adjustRect, inverseX, inverseY, maxLength, true);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, true);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (hasMirror) {
            result = methodEntity.adjustImage(0, false, 0, null, inverseX, inverseY, maxLength, true);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (maxLength != 0) {
            // Max length alone still triggers a pass, with no rect and the mirror flags as read.
            result = methodEntity.adjustImage(0, false, 0, null, inverseX, inverseY, maxLength, true);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        }

        // Returns the adjustment result when one ran, otherwise the decode result.
        return result;
    }
}
