/*
 * Feeds a GL texture, identified by the "texture_id" entry of params, into render engine slot 0,
 * then optionally rotates, scales or crops it. Width, height, orientation, max_length and the
 * adjust rect all come from params, which must be non-null. Mirroring is never applied, and the
 * raw-image flag given to adjustImage is always false. Each stage logs its elapsed milliseconds.
 */
package us.renbenix.edit.sdk.core.input;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Render engine input image by texture id
 *
 */
public class TextureInput implements ImageInput {

    /**
     * Set a texture to render engine
     *
     * @param texture The surface texture; the texture id is read from params
     * @param params  The render parameters
     * @return true if this operation succeed, otherwise return false.
     */
    public boolean setTextureInput(PGRendererMethod methodEntity, SurfaceTexture texture, Bundle params) {
        final long prevTime = System.currentTimeMillis();
        SdkLog.i("setInputImage: updateTexImage");
        SdkLog.i("Set clean color time:" + (System.currentTimeMillis() - prevTime));

        final long prevWidthHeightTime = System.currentTimeMillis();
        // Bundle.getInt without a default returns 0 for a missing key, so an absent texture id or
        // size reaches the engine as 0.
        final int textureId = params.getInt("texture_id");
        final int previewWidth = params.getInt("preview_width");
        final int previewHeight = params.getInt("preview_height");
        SdkLog.i("Get width height time:" + (System.currentTimeMillis() - prevWidthHeightTime)
                + "/" + previewWidth + "/" + previewHeight);

        boolean result = true;
        final long prevSetImageTime = System.currentTimeMillis();
        result = methodEntity.setImageFromTexture(0, textureId, previewWidth, previewHeight, false);
        SdkLog.i("Set Image time:" + (System.currentTimeMillis() - prevSetImageTime));
        // A load failure returns at once, so no adjustment is tried.
        if (!result) {
            SdkLog.e("Set image from texture failed:" + textureId);
            return false;
        }

        final long prevAdjustImageTime = System.currentTimeMillis();
        final int orientation = params.getInt("orientation", 0);
        final int maxLength = params.getInt("max_length", 0);
        PGRect adjustRect = (PGRect) params.getSerializable("input_adjust_rect");

        final boolean inverseX = false;
        final boolean inverseY = false;

        // Adjust image
        if (orientation != 0) {
            // For example, orientation 270 gives 270 % 180 = 90, so inverse is true, and 180 gives
            // false.
            final boolean inverse = orientation % 180 != 0;
            result = methodEntity.adjustImage(0, inverse, orientation, adjustRect, inverseX, inverseY, maxLength, false);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (maxLength != 0) {
            // Checked before the rect, so a nonzero max_length with a rect lands here and still
            // passes the rect along.
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, false);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            result = methodEntity.adjustImage(0, false, 0, adjustRect, inverseX, inverseY, maxLength, false);
            if (!result) {
                SdkLog.e("Adjust image failed:" + orientation);
            }
        }
        SdkLog.i("Adjust Image time:" + (System.currentTimeMillis() - prevAdjustImageTime));

        // This message covers a failure of the adjustment.
        if (!result) {
            SdkLog.e("Set image from texture failed:" + textureId);
        }
        // True when no orientation, max_length or rect was set.
        return result;
    }

    @Override
    public boolean setInput(PGRendererMethod methodEntity, Object data, Bundle params) {
        // InputFactory pairs this class with SurfaceTexture data; any other type makes this cast
        // throw ClassCastException.
        return setTextureInput(methodEntity, (SurfaceTexture) data, params);
    }
}
