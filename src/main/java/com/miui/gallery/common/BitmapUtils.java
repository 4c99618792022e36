/*
 * Static helpers for Android bitmaps: choosing a decode sample size from target dimensions or a
 * scale factor, scaling, cropping to a centered square, overlaying a frame, rotating, grabbing a
 * video frame, JPEG compression and MIME-type checks. The resizing methods draw the source onto a
 * new canvas with filtering and dithering. When recycle is true, they recycle the source once it
 * has been drawn, so callers must not touch it afterwards. fitBitmapToScreen and
 * computeThumbNailSampleSize share one scale rule that pairs short side with short side and long
 * side with long side.
 */
package com.miui.gallery.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;

public class BitmapUtils {

    /**
     * Matched exactly and case-sensitively by isSupportedByRegionDecoder, so "IMAGE/JPEG" is not
     * found.
     */
    private static final HashSet<String> REGION_DECODER_SUPPORTED_MIMETYPES;

    static {
        REGION_DECODER_SUPPORTED_MIMETYPES = new HashSet<>();
        REGION_DECODER_SUPPORTED_MIMETYPES.add("image/png");
        REGION_DECODER_SUPPORTED_MIMETYPES.add("image/jpeg");
        REGION_DECODER_SUPPORTED_MIMETYPES.add("image/jpg");
    }

    private BitmapUtils() {
    }

    /**
     * Results up to 8 go through Utils.nextPowerOf2. Larger results round up to a multiple of 8:
     * 13 becomes (13+7)/8*8 = 16.
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);
        return initialSize <= 8 ? Utils.nextPowerOf2(initialSize) : (initialSize + 7) / 8 * 8;
    }

    /**
     * -1 disables a limit, and with both disabled the size stays 1. Example: 4000x3000 with
     * maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4.
     */
    private static int computeInitialSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
        int i = 1;
        if (maxNumOfPixels != -1 || minSideLength != -1) {
            if (maxNumOfPixels != -1) {
                i = (int) Math.ceil(Math.sqrt(((double) (w * h)) / maxNumOfPixels));
            }
            if (minSideLength != -1) {
                // The side limit can only raise the size. With minSideLength 1000 on 4000x3000,
                // min(4,3) = 3, so the earlier 4 is kept.
                i = Math.max(Math.min(w / minSideLength, h / minSideLength), i);
            }
        }
        return i;
    }

    /**
     * Uses the larger side ratio and rounds down, so the decoded image keeps at least
     * minSideLength on its shorter side. 4000x3000 with 500 gives max(8,6) = 8. A value of 20
     * becomes 16.
     */
    public static int computeSampleSizeLarger(int w, int h, int minSideLength) {
        int i = 1;
        // Returns 0 here rather than 1, so callers get an invalid sample size on bad input.
        if (minSideLength <= 0) {
            android.util.Log.d("BitmapUtils", "error when compute inSampleSize; cause: minSideLength <= 0");
            i = 0;
        } else {
            int initialSize = Math.max(w / minSideLength, h / minSideLength);
            if (initialSize > 1) {
                i = initialSize <= 8 ? Utils.prevPowerOf2(initialSize) : (initialSize / 8) * 8;
            }
        }
        return i;
    }

    /**
     * Ignores orientation. A 4000x3000 bitmap on a 1080x1920 screen gives min(1080/3000,
     * 1920/4000) = min(0.36, 0.48) = 0.36, so the whole bitmap fits.
     */
    private static float computeThumbNailScaleSize(int bitmapWidth, int bitmapHeight, int screenWidth, int screenHeight) {
        int minO = Math.min(bitmapWidth, bitmapHeight);
        int maxO = Math.max(bitmapWidth, bitmapHeight);
        int minS = Math.min(screenWidth, screenHeight);
        int maxS = Math.max(screenWidth, screenHeight);
        return Math.min(((float) minS) * 1.0f / ((float) minO), ((float) maxS) * 1.0f / ((float) maxO));
    }

    public static int computeThumbNailSampleSize(int bitmapWidth, int bitmapHeight, int screenWidth, int screenHeight) {
        // With scale 0.36, 1/0.36 = 2.77 floors to 2. A bitmap smaller than the screen has a scale
        // above 1, floors to 0, and reviseSampleSize clamps it to 1.
        return reviseSampleSize((int) Math.floor((double) (1.0f / computeThumbNailScaleSize(bitmapWidth, bitmapHeight, screenWidth, screenHeight))));
    }

    private static int reviseSampleSize(int sampleSize) {
        if (sampleSize <= 1) {
            sampleSize = 1;
        }
        // Values up to 8 go to Utils.prevPowerOf2. Larger ones round down to a multiple of 8, e.g.
        // 20 becomes 16.
        return sampleSize <= 8 ? Utils.prevPowerOf2(sampleSize) : (sampleSize / 8) * 8;
    }

    /**
     * Rounds down, keeping the decoded image at least as large as the requested scale. Scale 0.3
     * gives floor(3.33) = 3. Anything that floors to 1 or less returns 1.
     */
    public static int computeSampleSizeLarger(float scale) {
        int initialSize = (int) Math.floor((double) (1.0f / scale));
        return initialSize > 1 ? initialSize <= 8 ? Utils.prevPowerOf2(initialSize) : (initialSize / 8) * 8 : 1;
    }

    public static int computeSampleSize(float scale) {
        Utils.assertTrue(scale > 0.0f);
        // Rounds up instead. Scale 0.3 gives ceil(3.33) = 4, and max(1, …) keeps scales above 1 at
        // 1.
        int initialSize = Math.max(1, (int) Math.ceil((double) (1.0f / scale)));
        return initialSize <= 8 ? Utils.nextPowerOf2(initialSize) : (initialSize + 7) / 8 * 8;
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(((float) bitmap.getWidth()) * scale);
        int height = Math.round(((float) bitmap.getHeight()) * scale);
        // A scale that leaves both sides unchanged returns the same object, and it is not recycled
        // even when recycle is true.
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            Bitmap target = safeCreateBitmap(width, height, getConfig(bitmap));
            // If allocation fails, target is null, the source is not recycled, and null is
            // returned.
            if (target != null) {
                Canvas canvas = new Canvas(target);
                canvas.scale(scale, scale);
                // Filtering and dithering give smooth scaling.
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                if (recycle) {
                    bitmap.recycle();
                }
            }
            bitmap = target;
        }
        return bitmap;
    }

    /**
     * Falls back to ARGB_8888 whenever getConfig reports null, so the result is always usable for
     * createBitmap.
     */
    public static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            return Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // Only shrinks. 4000x3000 with maxLength 1000 gives min(0.25, 0.333) = 0.25, so 1000x750.
        // A bitmap already within maxLength is returned untouched.
        float scale = Math.min((((float) maxLength) * 1.0f) / ((float) srcWidth), (((float) maxLength) * 1.0f) / ((float) srcHeight));
        return scale >= 1.0f ? bitmap : resizeBitmapByScale(bitmap, scale, recycle);
    }

    public static Bitmap fitBitmapToScreen(Bitmap bitmap, int screenWidth, int screenHeight, boolean recycle) {
        return resizeBitmapByScale(bitmap, computeThumbNailScaleSize(bitmap.getWidth(), bitmap.getHeight(), screenWidth, screenHeight), recycle);
    }

    /**
     * Compares short side with short side and long side with long side, so a landscape bitmap can
     * count as fitting a portrait screen.
     */
    public static boolean isBitmapInScreen(int bitmapWidth, int bitmapHeight, int screenWidth, int screenHeight) {
        return Math.min(bitmapWidth, bitmapHeight) <= Math.min(screenWidth, screenHeight) && Math.max(bitmapWidth, bitmapHeight) <= Math.max(screenWidth, screenHeight);
    }

    public static Bitmap resizeDownAndCropCenter(Bitmap bitmap, int size, boolean recycle, int originalWidth, int originalHeight) {
        Bitmap target;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int minSide = Math.min(w, h);
        // Skipped only when the bitmap is already square and no larger than size.
        if (w != h || minSide > size) {
            int min = Math.min(size, minSide);
            // max makes the shorter side fill the square. For 400x300 and size 200, scale =
            // max(0.5, 0.667) = 0.667, giving 267x200.
            float scale = Math.max((((float) min) * 1.0f) / ((float) bitmap.getWidth()), (((float) min) * 1.0f) / ((float) bitmap.getHeight()));
            // For exactly these original dimensions, the square is one pixel smaller per side. The
            // centering offset below is still computed from min.
            if ((originalWidth == 3264 && originalHeight == 1836) || (originalWidth == 1836 && originalHeight == 3264)) {
                target = Bitmap.createBitmap(Math.max(1, min - 1), Math.max(1, min - 1), getConfig(bitmap));
            } else {
                target = Bitmap.createBitmap(Math.max(1, min), Math.max(1, min), getConfig(bitmap));
            }
            Canvas canvas = new Canvas(target);
            // Centers the scaled image and crops the overflow equally. In the 267x200 case, x is
            // shifted by (200-267)/2 = -33.5.
            canvas.translate(((float) (min - Math.round(((float) bitmap.getWidth()) * scale))) / 2.0f, ((float) (min - Math.round(((float) bitmap.getHeight()) * scale))) / 2.0f);
            canvas.scale(scale, scale);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            if (recycle) {
                bitmap.recycle();
            }
            bitmap = target;
        }
        return bitmap;
    }

    public static Bitmap createBitmapWithFrame(Bitmap srcBitmap, Bitmap frameBitmap, boolean recycle) {
        if (srcBitmap == null && frameBitmap == null) {
            return null;
        }
        int w;
        int h;
        Bitmap.Config config;
        // Size and config come from the source when present, otherwise from the frame. The frame
        // is drawn at the origin unscaled, on top of the source.
        if (srcBitmap != null) {
            w = srcBitmap.getWidth();
            h = srcBitmap.getHeight();
            config = getConfig(srcBitmap);
        } else {
            w = frameBitmap.getWidth();
            h = frameBitmap.getHeight();
            config = getConfig(frameBitmap);
        }
        Bitmap target = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        if (srcBitmap != null) {
            canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, paint);
        }
        // Only the source is recycled; the frame is left to the caller.
        if (recycle && srcBitmap != null) {
            srcBitmap.recycle();
        }
        return target;
    }

    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        if (source == null) {
            return null;
        }
        // Zero returns the source itself without recycling it.
        if (rotation == 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix m = new Matrix();
        m.postRotate((float) rotation);
        // Filtering is on. For 90 or 270 degrees, the result has width and height swapped.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        if (recycle) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * Returns null on any failure. Only failures that are not RuntimeExceptions are logged.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // MediaMetadataRetriever is accessed through reflection
        Class<?> retrieverClass = null;
        Object retriever = null;
        try {
            retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            retriever = retrieverClass.newInstance();
            retrieverClass.getMethod("setDataSource", String.class).invoke(retriever, filePath);
            // Up to Gingerbread, one captured frame is the whole result.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                return (Bitmap) retrieverClass.getMethod("captureFrame").invoke(retriever);
            }
            // Later versions prefer embedded artwork. They fall back to getFrameAtTime when there
            // is none or it cannot be decoded.
            byte[] embeddedPicture = (byte[]) retrieverClass.getMethod("getEmbeddedPicture").invoke(retriever);
            if (embeddedPicture != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return (Bitmap) retrieverClass.getMethod("getFrameAtTime").invoke(retriever);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } catch (Throwable t) {
            android.util.Log.e("BitmapUtils", "createVideoThumbnail", t);
            return null;
        } finally {
            // retriever stays null when the class lookup or construction fails, so release is
            // attempted only on a real instance. Errors from release are ignored.
            if (retriever != null) {
                try {
                    retrieverClass.getMethod("release").invoke(retriever);
                } catch (Exception e) {
                }
            }
        }
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 90. The whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    public static boolean isSupportedByRegionDecoder(String mimeType) {
        return REGION_DECODER_SUPPORTED_MIMETYPES.contains(mimeType);
    }

    public static boolean isRotationSupported(String mimeType) {
        // Case-insensitive, and only "image/jpeg". "image/jpg" returns false here even though the
        // region decoder set contains it.
        return mimeType != null && mimeType.toLowerCase().equals("image/jpeg");
    }

    /**
     * Returns null instead of throwing when allocation fails, after logging the error.
     */
    public static Bitmap safeCreateBitmap(int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            android.util.Log.e("BitmapUtils", "safeCreateBitmap() failed OOM: ", e);
        } catch (Throwable t) {
            android.util.Log.e("BitmapUtils", "safeCreateBitmap() failed: ", t);
        }
        return result;
    }
}
