/*
 * Decodes bitmaps from file paths or content URIs and can rotate the result to match the image's
 * EXIF orientation. decodeUri decodes the pixels first. When asked, joinExif then opens the same
 * source a second time to read the orientation tag, so the URI must be readable twice. Open
 * failures are logged and give null or the unrotated bitmap rather than an exception.
 */
package com.miui.gallery.editor.photo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.miui.gallery.util.Log;
import com.miui.gallery3d.exif.ExifInterface;
import com.miui.gallery3d.exif.ExifInvalidFormatException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "PhotoEditor.BitmapUtils";

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Same as the four-argument form with needExif false, so no rotation is applied.
     */
    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) {
        return decodeUri(context, uri, options, false);
    }

    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options, boolean needExif) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            // URIs with the file scheme are decoded straight from their path. Every other scheme
            // goes through the content resolver as a stream.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            } else {
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (FileNotFoundException e) {
            // A missing source is logged and leaves bitmap null, which is what the caller
            // receives.
            Log.e(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }

        // Rotation is attempted only after a successful decode, and only on request.
        if ((bitmap != null) && needExif) {
            bitmap = joinExif(context, bitmap, uri);
        }

        return bitmap;
    }

    /**
     * Returns a rotated copy when the EXIF orientation gives a nonzero rotation, and recycles the
     * input. With no orientation tag, zero rotation, or any read or format error, it returns the
     * input bitmap unchanged.
     */
    private static Bitmap joinExif(Context context, Bitmap bitmap, Uri uri) {
        InputStream is = null;

        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                is = new FileInputStream(uri.getPath());
            } else {
                is = context.getContentResolver().openInputStream(uri);
            }

            ExifInterface exif = new ExifInterface();
            exif.readExif(is);
            Integer i = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);

            if (i == null) {
                return bitmap;
            }

            // Turns the orientation tag into degrees for preRotate. For example, 90 turns a
            // 4000x3000 decode into a 3000x4000 bitmap below.
            int degree = ExifInterface.getRotationForOrientationValue(i.shortValue());

            if (degree == 0) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.preRotate(degree);
            // The filter flag smooths the resample. Width and height end up swapped for 90 or 270
            // degrees.
            Bitmap exifBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled here, so callers must use only the returned bitmap from this
            // point on.
            bitmap.recycle();

            return exifBitmap;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        } catch (ExifInvalidFormatException e) {
            Log.w(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }

        // Reached only after a caught exception, and returns the input without rotation.
        return bitmap;
    }
}
