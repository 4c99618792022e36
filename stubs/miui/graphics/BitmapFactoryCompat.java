package miui.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the vendor SDK's bitmap decoding helper: decodes a file through the stock
 * {@link BitmapFactory} (null where the file is not an image).
 */
public final class BitmapFactoryCompat {
    private BitmapFactoryCompat() {
    }

    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }
}
