package us.renbenix.edit.sdk.core.input;

import android.graphics.Bitmap;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Render engine input image by bitmap object
 *
 */
public class BitmapInput implements ImageInput {

    /**
     * Read the pixels from a bitmap.
     *
     * @param bitmap The bitmap object, make sure it is not NULL.
     * @return The argb pixels of the bitmap
     */
    private int[] readPixels(Bitmap bitmap) {
        // One packed ARGB int per pixel, so a 1920x1080 bitmap needs 2,073,600 ints, about 8 MB.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so rows are copied back to back with no padding.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Set a bitmap to render engine and do render
     *
     * @param bitmap The render bitmap
     * @param params The input params bundle
     * @return true if this operation succeed, otherwise return false.
     */
    public boolean setBitmapInput(PGRendererMethod methodEntity, Bitmap bitmap, Bundle params) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be NULL!");
        }
        // A recycled bitmap can not be read
        if (bitmap.isRecycled()) {
            SdkLog.w("Bitmap already recycled!");
            return false;
        }

        boolean result = true;
        // Reset the clean color
        methodEntity.setCleanColor();
        // Set input bitmap
        boolean rawImage = true;
        // If an adjustment branch runs below, its result replaces this one as the return value.
        result = methodEntity.setImageFromARGB(0, readPixels(bitmap), bitmap.getWidth(), bitmap.getHeight());
        if (!result) {
            SdkLog.e("Set argb image failed, image:" + bitmap.getWidth() + ", " + bitmap.getHeight());
            return false;
        }

        final int orientation;
        final int maxLength;
        final boolean hasMirror;
        final boolean inverseX;
        final boolean inverseY;
        final PGRect adjustRect;
        // Null params means no rotation, scaling, crop or mirror step.
        if (params != null) {
            orientation = params.getInt("orientation", 0);
            maxLength = params.getInt("max_length", 0);
            // The mirror branch is enabled when either key is present, even if its value is false.
            hasMirror = params.containsKey("input_mirror_x") || params.containsKey("input_mirror_y");
            inverseX = params.getBoolean("input_mirror_x", false);
            inverseY = params.getBoolean("input_mirror_y", false);
            adjustRect = (PGRect) params.getSerializable("input_adjust_rect");
        } else {
            orientation = 0;
            maxLength = 0;
            inverseX = false;
            inverseY = false;
            hasMirror = false;
            adjustRect = null;
        }

        // Adjust image
        if (orientation != 0) {
            // True when orientation is not a multiple of 180, e.g. 90 or 270; 0 and 180 give
            // false.
            final boolean inverse = orientation % 180 != 0;
            result = methodEntity.adjustImage(0, inverse, orientation, adjustRect, inverseX, inverseY, maxLength, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (maxLength != 0) {
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (hasMirror) {
            // The rect is always null here, since a non-null rect would have taken the branch
            // above.
            result = methodEntity.adjustImage(0, false, 0, null, inverseX, inverseY, maxLength, rawImage);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        }

        return result;
    }

    @Override
    public boolean setInput(PGRendererMethod methodEntity, Object data, Bundle params) {
        return setBitmapInput(methodEntity, (Bitmap) data, params);
    }

}
