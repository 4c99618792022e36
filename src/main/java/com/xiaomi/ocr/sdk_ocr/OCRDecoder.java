/*
 * Decodes an image from a stream, file path or byte array into a Bitmap for OCR, downsampling
 * large images by a power of two and rotating them to match their EXIF orientation tag. The stream
 * and path overloads of decode read all bytes into memory and pass them to decode(byte[]). That
 * method reads the bounds first, picks a sample size, decodes, forces ARGB_8888, then rotates.
 * decodeByPath follows the same steps directly from the file but skips the ARGB_8888 conversion.
 */
package com.xiaomi.ocr.sdk_ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@SuppressWarnings("ALL")
public class OCRDecoder {
    private final static String TAG = "OCRDecoder";

    // 处理长图片时缩放目标，让短边长度尽可能变大
    private static final int LONG_PIC_TARGET_AREA  = 6000000;
    // target: 2560 * 1440
    private static final int NORMAL_PIC_TARGET_AREA = 3686400;

    // 长图片判断阈值：宽高比
    private static final float LONG_PIC_RATIO = 5f;

    /**
     * Reads the stream to its end via readFully; the stream is not closed here, so the caller
     * keeps ownership of it.
     */
    public static Bitmap decode(InputStream inputStream) throws Throwable {
        byte[] buffer = readFully(inputStream);
        return decode(buffer);
    }

    public static Bitmap decode(String path) throws Throwable {
        Path p = new File(path).toPath();
        byte[] buffer = Files.readAllBytes(p);
        return decode(buffer);
    }

    public static Bitmap decode(byte[] buffer) throws Throwable {
        // get image size first
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
        int width = option.outWidth;
        int height = option.outHeight;

        // An aspect ratio above 5 or below 1/5 counts as a long image and gets the larger
        // 6,000,000 target; for example 1000x8000 gives 0.125, so the long target applies.
        int targetArea = ((float) width / height > LONG_PIC_RATIO || (float) width / height < 1.0f / LONG_PIC_RATIO)
                ? LONG_PIC_TARGET_AREA: NORMAL_PIC_TARGET_AREA;
        int sampleSize = 1;
        // Doubles the sample size only while the next halving would still exceed the target, so
        // the decoded area can end up above the target. Example: 8000x6000 with target 3,686,400:
        // at 1 the halved area 4000*3000 = 12,000,000 is larger, so it becomes 2; then 2000*1500 =
        // 3,000,000 is not, so it stops and decodes about 4000x3000. A 4000x3000 image stays at 1.
        while (width / (sampleSize << 1) * (height / (sampleSize << 1)) > targetArea) {
            sampleSize = sampleSize << 1;
        }

        option = new BitmapFactory.Options();
        option.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);
        // A non-ARGB_8888 result is copied into a mutable ARGB_8888 bitmap, so a non-null bitmap
        // from this overload has that config.
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A new ByteArrayInputStream over the same buffer lets ExifInterface parse the tags from
        // the start of the data.
        int rotate = readImageFileRotate(new ByteArrayInputStream(buffer));
        if (rotate == 0) {
            return bitmap;
        } else {
            // rotate image to exif orientation
            Matrix m = new Matrix();
            m.postRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

            // createBitmap applies the matrix and sizes the result to the rotated bounds, so 90
            // and 270 degrees swap width and height.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }
    }

    public static Bitmap decodeByPath(String path) throws Throwable {
        // Load bitmap and scale to target area
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int width = option.outWidth;
        int height = option.outHeight;

        int targetArea = ((float) width / height > LONG_PIC_RATIO || (float) width / height < 1.0f / LONG_PIC_RATIO)
                ? LONG_PIC_TARGET_AREA: NORMAL_PIC_TARGET_AREA;
        int sampleSize = 1;
        while (width / (sampleSize << 1) * (height / (sampleSize << 1)) > targetArea) {
            sampleSize = sampleSize << 1;
        }

        option = new BitmapFactory.Options();
        option.inSampleSize = sampleSize;
        // Unlike decode(byte[]), the bitmap keeps whatever config the decoder chose.
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        int rotate = readImageFileRotate(path);
        if (rotate == 0) {
            return bitmap;
        } else {
            // rotate image to exif orientation
            Matrix m = new Matrix();
            m.postRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }
    }

    private static int readImageFileRotate(String path) throws IOException {
        // image is flipped in certain image, so fix this with Exif
        int rotate = 0;
        final ExifInterface exifInterface = new ExifInterface(path);
        // -1 is the fallback when the orientation tag is absent.
        int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (exifOrientation != -1) {
            // Only the three pure rotations map to degrees; mirrored, normal and unknown
            // orientations all give 0, so such images are returned unrotated.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }

        return rotate;
    }

    private static int readImageFileRotate(InputStream inputStream) throws IOException {
        // image is flipped in certain image, so fix this with Exif
        int rotate = 0;
        final ExifInterface exifInterface = new ExifInterface(inputStream);
        int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (exifOrientation != -1) {
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }

        return rotate;
    }

    private static byte[] readFully(InputStream input) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read returns -1; an empty stream yields an empty array.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }
}
