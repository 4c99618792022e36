/*
 * Draws the made image into a screen rectangle given as a Rect, using the mirror value from the
 * Bundle, and returns the same Rect.
 */
package us.renbenix.edit.sdk.core.output;

import android.graphics.Rect;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class RectConverter implements ResultConverter{

    @Override
    public Object convert(PGRendererMethod method, Object sourceObject, Bundle bundle) {
        return convertRect(method, (Rect) sourceObject, bundle);
    }

    public Rect convertRect(PGRendererMethod method, Rect sourceObject, Bundle bundle) {
        Rect adjustRect = sourceObject;
        // The Rect becomes origin plus size: Rect(10, 20, 110, 70) gives x 10, y 20, width 100,
        // height 50. A Bundle without "mirror" yields 0 from getInt, and a failed draw is only
        // logged.
        if (!method.getMakedImage2Screen(bundle.getInt("mirror"), adjustRect.left, adjustRect.top, adjustRect.right - adjustRect.left,
                adjustRect.bottom - adjustRect.top)) {
            SdkLog.e("Get made image to screen failed!");
        }
        return sourceObject;
    }
}
