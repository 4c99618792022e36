/*
 * Chooses a ResultConverter from the runtime type of the output target: a Rect, a String path, an
 * Object[] or a Bitmap.
 */
package us.renbenix.edit.sdk.core.output;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ConverterFactory {
    public static ResultConverter create(Object sourceObject) {
        if (sourceObject instanceof Rect) {
            return new RectConverter();
        } else if (sourceObject instanceof String) {
            return new JpegConverter();
        } else if (sourceObject instanceof Object[]) {
            return new ScreenBitmapConverter();
        } else if (sourceObject instanceof Bitmap) {
            return new BitmapConverter();
        }
        // Any other type ends here. A null argument fails every instanceof test and throws
        // NullPointerException from getClass() before the IllegalArgumentException is built.
        throw new IllegalArgumentException("Unsupported data format:" + sourceObject.getClass().getSimpleName());
    }
}
