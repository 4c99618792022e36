package miuix.graphics;

import android.graphics.BitmapFactory.Options;

/**
 * Stand-in for the vendor UI SDK's bitmap helpers: the size of an image file, read from its header with the
 * framework's decoder (no pixels are decoded; 0 x 0 where the file can't be read).
 */
public class BitmapFactory {
    private BitmapFactory() {
    }

    public static Options getBitmapSize(String path) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            android.graphics.BitmapFactory.decodeFile(path, options);
        }
        return options;
    }
}
