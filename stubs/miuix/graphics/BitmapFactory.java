package miuix.graphics;

import android.graphics.BitmapFactory.Options;

/**
 * Stand-in for the vendor UI SDK's bitmap helpers: the size of an image file, read from its header with the
 * framework's decoder (no pixels are decoded; 0 x 0 where the file can't be read); a fast blur of a bitmap (a
 * box blur of the radius, across then down) into a bitmap of its size.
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

    /** The size of the image that the stream reads (bounds only), from the stream's current place. */
    public static Options getBitmapSize(java.io.InputStream is) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        if (is != null) {
            android.graphics.BitmapFactory.decodeStream(is, null, options);
        }
        return options;
    }

    /** Blurs the source into out (of the source's size) with a box of the radius; out is returned. */
    public static android.graphics.Bitmap fastBlur(android.content.Context context, android.graphics.Bitmap source,
            android.graphics.Bitmap out, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                int count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] = (int) (a / count) << 24
                        | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            }
        }
    }
}
