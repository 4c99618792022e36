/*
 * Loads a JPEG or YUV420SP byte array into render engine slot 0, then optionally rotates or crops
 * it. The "image_format" entry of params picks the path: "input_format_file_path" hands data to
 * the JPEG loader, passing max_length as well when it is nonzero, and
 * "input_format_bytes_yuv420sp" hands it to the YUV420SP loader with "preview_width" and
 * "preview_height". Only after a successful load is adjustImage called, driven by orientation or
 * an adjust rect, with both mirror flags fixed to false. Each stage logs its elapsed milliseconds.
 */
package us.renbenix.edit.sdk.core.input;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Render engine input image by byte array
 *
 */
public class ByteArrayInput implements ImageInput {
    @Override
    public boolean setInput(PGRendererMethod methodEntity, Object data, Bundle params) {
        return setByteArrayInput(methodEntity, (byte[]) data, params);
    }

    /**
     * Set jpeg or yuv420sp data to render engine
     *
     * @param data   The input image data
     * @param params The input params bundle
     * @return true if this operation succeed, otherwise return false.
     */
    public boolean setByteArrayInput(PGRendererMethod methodEntity, byte[] data, Bundle params) {
        long start = System.currentTimeMillis();
        if (data == null) {
            throw new IllegalArgumentException("Data cannot be NULL!");
        }
        boolean result = true;

        // Parameters check
        if (data.length < 1024) {
            // Arrays under 1024 bytes are refused: a 1000-byte array returns false before params
            // is read.
            SdkLog.e("Invalid data length:" + data.length);
            return false;
        }
        SdkLog.i("Pre check time:" + (System.currentTimeMillis() - start));

        long prevImageFormatTime = System.currentTimeMillis();
        // params must be non-null here, since this path has no null fallback, and it must hold
        // "image_format" for the equals calls below.
        final String format = params.getString("image_format");
        SdkLog.i("Get image format time:" + (System.currentTimeMillis() - prevImageFormatTime));

        final int maxLength = params.getInt("max_length", 0);

        // Set data start
        boolean rawImage = false;

        prevImageFormatTime = System.currentTimeMillis();
        if (format.equals("input_format_file_path")) {
            // Only the JPEG path marks the image as raw; YUV frames reach adjustImage with false.
            rawImage = true;
            // A max_length of 0 selects the two-argument overload.
            if (maxLength != 0) {
                result = methodEntity.setImageFromJPEG(0, data, maxLength);
            } else {
                result = methodEntity.setImageFromJPEG(0, data);
            }
            if (!result) {
                SdkLog.e("Set image from jpeg failed:" + data.length);
            }
        } else if (format.equals("input_format_bytes_yuv420sp")) {
            SdkLog.i("Set clean color time:" + (System.currentTimeMillis() - prevImageFormatTime));

            prevImageFormatTime = System.currentTimeMillis();
            // Bundle.getInt with no default yields 0 when the key is absent.
            final int previewWidth = params.getInt("preview_width");
            final int previewHeight = params.getInt("preview_height");
            SdkLog.i("Get width height time:" + (System.currentTimeMillis() - prevImageFormatTime)
                    + "/" + data.length + "/" + previewWidth + "/" + previewHeight);

            final long prevSetImageTime = System.currentTimeMillis();
            result = methodEntity.setImageFromYUV420SP(0, data, previewWidth, previewHeight);
            SdkLog.i("Set Image time:" + (System.currentTimeMillis() - prevSetImageTime));

            prevImageFormatTime = System.currentTimeMillis();
            if (!result) {
                SdkLog.e("Set image from yuv420sp failed:" + data.length);
            }
        } else {
            SdkLog.e("Unknown image format:" + data.length);
            return false;
        }
        SdkLog.i("Post time:" + (System.currentTimeMillis() - prevImageFormatTime));

        prevImageFormatTime = System.currentTimeMillis();

        // A failed load from either branch ends here, so no adjustment runs.
        if (!result) {
            return false;
        }

        // Adjust image
        final int orientation = params.getInt("orientation", 0);
        PGRect adjustRect = (PGRect) params.getSerializable("input_adjust_rect");
        final boolean inverseX = false;
        final boolean inverseY = false;
        // Quarter turns swap axes: orientation 90 gives 90 % 180 = 90, so inverse is true, while
        // 180 gives false.
        if (orientation != 0) {
            final boolean inverse = orientation % 180 != 0;
            // This branch passes 0 as max length, whereas the adjust-rect branch below passes
            // max_length.
            result = methodEntity.adjustImage(0, inverse, orientation, adjustRect, inverseX, inverseY, 0, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        }
        SdkLog.i("Adjust image time:" + (System.currentTimeMillis() - prevImageFormatTime));

        // True when neither orientation nor an adjust rect was given, otherwise the adjustment
        // outcome.
        return result;
    }
}
