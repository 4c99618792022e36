/*
 * Turns the renderer's made image into an ARGB_8888 Bitmap read from its color buffer, and falls
 * back to the Bitmap it was given when no buffer comes back.
 */
package us.renbenix.edit.sdk.core.output;

import android.graphics.Bitmap;
import android.os.Bundle;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class BitmapConverter implements ResultConverter{

    @Override
    public Object convert(PGRendererMethod method, Object sourceObject, Bundle bundle) {
        return convertBitmap(method, (Bitmap) sourceObject, bundle);
    }

    public Bitmap convertBitmap(PGRendererMethod method, Bitmap sourceObject, Bundle bundle) {
        // The passed Bitmap is never drawn into. A new Bitmap replaces it only when the buffer
        // exists, so a null buffer returns the input unchanged.
        PGColorBuffer pgColorBuffer = method.getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            SdkLog.e("pgColorBuffer is null");
        } else {
            sourceObject = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
        }
        return sourceObject;
    }
}
