/*
 * Picks the ImageInput implementation from the runtime type of data: a Bitmap, a String path, a
 * byte array or a SurfaceTexture.
 */
package us.renbenix.edit.sdk.core.input;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public class InputFactory {
    public static ImageInput create(Object data) {
        ImageInput result;
        if (data instanceof Bitmap) {
            result = new BitmapInput();
        } else if (data instanceof String) {
            result = new FilePathInput();
        } else if (data instanceof byte[]) {
            result = new ByteArrayInput();
        } else if (data instanceof SurfaceTexture) {
            result = new TextureInput();
        } else {
            // Null data fails every instanceof test, so getClass throws NullPointerException here.
            throw new IllegalArgumentException("Unsupported data format:" + data.getClass().getSimpleName());
        }
        return result;
    }
}
