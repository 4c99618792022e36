package us.renbenix.edit.sdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap helpers of the edit SDK. */
public class BitmapUtils {

    /**
     * Decodes the picture at path with its longer side scaled to maxLength (aspect kept), filtering the
     * scale when filter is set; null when it can't be decoded.
     */
    public static Bitmap scalePicture(String path, int maxLength, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0 || maxLength <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxLength) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float scale = (float) maxLength / Math.max(decoded.getWidth(), decoded.getHeight());
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        return Bitmap.createScaledBitmap(decoded, width, height, filter);
    }
}
