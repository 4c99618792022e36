/*
 * Draws the made image into the screen rectangle held in the first element of an Object[], then
 * also reads it back as a new ARGB_8888 Bitmap.
 */
package us.renbenix.edit.sdk.core.output;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class ScreenBitmapConverter implements ResultConverter{

    @Override
    public Object convert(PGRendererMethod method, Object sourceObject, Bundle bundle) {
        // Only element 0 is read. It must be a Rect, and any further elements are ignored.
        Rect adjustRect = (Rect) ((Object[]) sourceObject)[0];
        if (!method.getMakedImage2Screen(bundle.getInt("mirror"), adjustRect.left, adjustRect.top,
                adjustRect.right - adjustRect.left,
                adjustRect.bottom - adjustRect.top)) {
            SdkLog.e("Get made image to screen failed!");
        }

        Bitmap bitmap = null;
        // The buffer is read even when the screen draw failed. A null buffer makes the method
        // return null rather than a Bitmap.
        PGColorBuffer pgColorBuffer = method.getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            SdkLog.e("pgColorBuffer is null");
        } else {
            bitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
