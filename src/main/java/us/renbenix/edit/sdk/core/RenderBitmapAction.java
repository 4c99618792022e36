/*
 * Renderer task that reads the made image into a color buffer and hands it to the callback as an
 * ARGB_8888 Bitmap with code 0. It then draws the image to the screen at the stored width and
 * height. The callback is invoked without a null check, so it must be non-null.
 */
package us.renbenix.edit.sdk.core;

import android.graphics.Bitmap;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;

class RenderBitmapAction extends PGRendererMethod {

    final PGEditCoreAPI api;
    final IPGEditCallback callback;
    final int width;
    final int height;

    RenderBitmapAction(PGEditCoreAPI api,
            IPGEditCallback callback, int width, int height) {
        this.api = api;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void rendererAction() {
        
        PGColorBuffer colorBuffer = getMakedImage2Buffer();
        if (colorBuffer == null) {
            // Failure is reported as -1 with a null bitmap; a produced bitmap comes with 0.
            callback.onEditFinish(-1, null);
        } else {
            int[] buffer = colorBuffer.getColorBuffer();
            int bufferWidth = colorBuffer.getImageWidth();
            int bufferHeight = colorBuffer.getImageHeight();
            // The bitmap's size comes from the buffer, not from width and height, which are used
            // only for the screen draw below.
            Bitmap bitmap = Bitmap.createBitmap(buffer, bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
            callback.onEditFinish(0, bitmap);
            // This draw runs only after onEditFinish returns, and only on success.
            getMakedImage2Screen(0, 0, 0, width, height);
        }
    }
}
