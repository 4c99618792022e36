package miuix.mipalette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Static front end to the native MiMainColor library. Every bitmap call writes into one shared
 * static pixel buffer, so calls must not run concurrently.
 */
public class MiPalette {
    private static final String TAG = "MiPalette_log";
    public static final int DEFAULT_MAIN_COLORS;
    private static int defaultColor;
    static int MAX_AREA;
    static int[] pixels;
    static Map<String, Integer> map;

    static {
        System.loadLibrary("MiMainColor");
        DEFAULT_MAIN_COLORS = Color.rgb(0x40, 0x7E, 0xBF);
        defaultColor = DEFAULT_MAIN_COLORS;
        MAX_AREA = 112 * 112;
        // Twice MAX_AREA because the ceil in getPixels can push a downscaled size just past
        // MAX_AREA.
        pixels = new int[MAX_AREA * 2];
        map = new HashMap<>();
    }

    /**
     * Initialize the algorithm parameters and color schemes, you must call it if you want to do algorithm related operations!!!
     */
    public static void init() {
        init(20, 20);
    }

    /**
     * Initialize the algorithm parameters and color schemes, you must call it if you want to do algorithm related operations!!!
     * toneThreshold: Define a threshold to determine whether at this level, it approximates white or black in the HCT color space. If it is white, it returns white; if it is black, it returns black.
     * chromaThreshold: Define a threshold to determine whether chroma is chromatic. If it is chromatic, it returns color; if it is white, it returns white.
     */
    public static void init(int toneThreshold, int chromaThreshold) {
        nSetToneThreshold(toneThreshold);
        nSetChromaThreshold(chromaThreshold);
        map.clear();
        // Indices 0 to 4 are the colorType values passed to the native getPaletteColor.
        map.put("primary", 0);
        map.put("secondary", 1);
        map.put("tertiary", 2);
        map.put("neutral", 3);
        map.put("neutral-variant", 4);
        init_module();
    }

    /**
     * Recomplete the default main color. When main color algorithm return DEFAULT_MAIN_COLOR, it will replace the return value with the complete color.
     *
     * @param color new default color.
     */
    public static void setDefaultMainColor(int color) {
        // The Java-side value is what null or invalid input returns here; the same color is also
        // handed to native code.
        defaultColor = color;
        nSetDefaultColor(color);
    }

    /**
     * Define threshold to determine whether at this level, it approximates white or black in the HCT color space.
     *
     * @param toneThreshold tone threshold
     */
    public static void setToneThreshold(int toneThreshold) {
        nSetToneThreshold(toneThreshold);
    }

    /**
     * Define threshold to determine whether chroma is chromatic.
     *
     * @param chromaThreshold chroma threshold
     */
    public static void setChromaThreshold(int chromaThreshold) {
        nSetChromaThreshold(chromaThreshold);
    }

    /**
     * Copy bitmap pixels to array, scaling the bitmap down when its area exceeds MAX_AREA (112*112),
     * and scale the rects accordingly.
     */
    private static Bitmap getPixels(int[] pixs, Bitmap bitmap, List<Rect> rect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Bitmaps at or under MAX_AREA are read unscaled, so the buffer always holds at least
        // width * height pixels.
        if (width * height > MAX_AREA) {
            // Keeps the aspect ratio and aims at MAX_AREA. For 300x100 the scale is about 0.647,
            // giving 194x65, an area of 12610, slightly over 12544.
            float scale = (float) (Math.sqrt((float) MAX_AREA / (height * width)));
            int w = (int) Math.ceil(width * scale);
            int h = (int) Math.ceil(height * scale);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            bitmap.getPixels(pixs, 0, w, 0, 0, w, h);
            if (rect != null) {
                for (Rect r : rect) {
                    // Edges are truncated, so a scaled rect can lose up to a pixel per side.
                    r.left = (int) (r.left * scale);
                    r.right = (int) (r.right * scale);
                    r.top = (int) (r.top * scale);
                    r.bottom = (int) (r.bottom * scale);
                }
            }
            return bitmap;
        }
        bitmap.getPixels(pixs, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Get bitmap main color with default mode.
     */
    public static int getMainColor(Bitmap bitmap) {
        return getMainColorHCT(bitmap);
    }

    /**
     * Get bitmap main color with HCT space.
     */
    public static int getMainColorHCT(Bitmap bitmap) {
        if (bitmap == null) return defaultColor;
        bitmap = getPixels(pixels, bitmap, null);
        return getMainColorHCT(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Get bitmap main color with HCT space according to rect.
     */
    public static int getMainColorRect(Bitmap bitmap, Rect rect) {
        // Here the rect is checked against the bitmap before downscaling.
        if (bitmap != null && isRectValid(rect, bitmap)) {
            List<Rect> ls = new ArrayList<>();
            int[] rectList = new int[4];
            // Copied so the caller's rect is not rescaled in place.
            rect = new Rect(rect);
            ls.add(rect);

            bitmap = getPixels(pixels, bitmap, ls);
            // The native rect layout is left, top, width, height.
            rectList[0] = rect.left;
            rectList[1] = rect.top;
            rectList[2] = rect.width();
            rectList[3] = rect.height();
            return getMainColorRect(pixels, bitmap.getWidth(), bitmap.getHeight(), rectList);
        } else {
            return defaultColor;
        }
    }

    /**
     * Get bitmap main colors with HCT space according to rects.
     *
     * @param bitmap bitmap
     * @param rect   crop rect
     * @return colors
     */
    public static Vector<Integer> getMainColorMultiRect(Bitmap bitmap, Vector<Rect> rect) {
        // Returns null for a null bitmap or any invalid rect. Unlike the single-rect methods,
        // rects here are checked after scaling, against the downscaled bitmap.
        if (bitmap == null) return null;
        List<Rect> ls = new ArrayList<>();
        for (int i = 0; i < rect.size(); i++) {
            ls.add(new Rect(rect.get(i)));
        }
        bitmap = getPixels(pixels, bitmap, ls);
        // Four ints per rect, in the same left, top, width, height layout.
        int[] rectList = new int[rect.size() * 4];
        for (int i = 0; i < rect.size(); i++) {
            if (!isRectValid(ls.get(i), bitmap)) return null;
            rectList[i * 4] = ls.get(i).left;
            rectList[i * 4 + 1] = ls.get(i).top;
            rectList[i * 4 + 2] = ls.get(i).width();
            rectList[i * 4 + 3] = ls.get(i).height();
        }
        // One color per rect, in input order.
        int[] colors = new int[rect.size()];
        getMainColorMultiRect(colors, pixels, bitmap.getWidth(), bitmap.getHeight(), rectList, rect.size());
        Vector<Integer> vs = new Vector<>();
        for (int c : colors) {
            vs.add(c);
        }
        return vs;
    }

    /**
     * Get bitmap brightness with HCT space.
     */
    public static int getHCTBrightness(Bitmap bitmap) {
        if (bitmap == null) return 0;
        bitmap = getPixels(pixels, bitmap, null);
        return nGetHCTBrightness(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Get bitmap brightness with HCT space according to rect.
     */
    public static int getHCTBrightness(Bitmap bitmap, Rect rect) {
        if (bitmap != null && isRectValid(rect, bitmap)) {
            List<Rect> ls = new ArrayList<>();
            ls.add(new Rect(rect));
            // Crops to the rect first, so the brightness covers only that region.
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            bitmap = getPixels(pixels, bitmap, ls);
            return nGetHCTBrightness(pixels, bitmap.getWidth(), bitmap.getHeight());

        } else {
            return 0;
        }
    }

    /**
     * Get bitmap brightness.
     */
    public static int getBrightness(Bitmap bitmap) {
        if (bitmap == null) return 0;
        bitmap = getPixels(pixels, bitmap, null);
        return getBrightness(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Get bitmap brightness according to rect.
     */
    public static int getBrightnessRect(Bitmap bitmap, Rect rect) {
        if (bitmap != null && isRectValid(rect, bitmap)) {
            List<Rect> ls = new ArrayList<>();
            int[] rectList = new int[4];
            rect = new Rect(rect);
            ls.add(rect);

            bitmap = getPixels(pixels, bitmap, ls);
            rectList[0] = rect.left;
            rectList[1] = rect.top;
            rectList[2] = rect.width();
            rectList[3] = rect.height();
            return getBrightnessRect(pixels, bitmap.getWidth(), bitmap.getHeight(), rectList);
        } else {
            return 0;
        }
    }

    /**
     * Returns the color corresponding to the tone level among the five types of colors in the palette according to the given color.
     * Returns 0 if the palette name is unknown.
     *
     * @param argb        source color.
     * @param paletteName 5 types palette include {primary, secondary, tertiary, neutral，neutral-variant}
     * @param tone        the tone of color.(Range 0 to 100, white is 100, black is 0)
     * @return palette color.
     */
    public static int getPaletteColor(int argb, String paletteName, int tone) {
        // map is filled only by init(), so before init every name returns 0.
        if (map.containsKey(paletteName)) {
            return getPaletteColor(argb, map.get(paletteName), tone);
        } else {
            return 0;
        }
    }

    /**
     * Returns an array containing HCT values corresponding to the given source color.
     * like {h,c,t}
     */
    public static float[] getHCTColor(int argb) {
        return nGetHCTColor(argb);
    }

    /**
     * Set true to get a smooth operation.
     */
    public static void setSmooth(boolean smooth) {
        nSetSmooth(smooth);
    }


    public enum MODE {
        MODE_FAST(0),
        MODE_PRESION(1);

        private int value;

        MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * @param mode default: fast mode
     */
    public static void setMode(MODE mode) {
        // The native side receives the enum's int value.
        nSetMode(mode.getValue());
    }

    /**
     * Get bitmap main color with HSV space.
     */
    public static int getMainColorHSV(Bitmap bitmap) {
        if (bitmap == null) return defaultColor;
        bitmap = getPixels(pixels, bitmap, null);
        return getMainColorHSV(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Get bitmap main color with HSV space according to rect.
     */
    public static int getMainColorHSV(Bitmap bitmap, Rect rect) {
        if (bitmap != null && isRectValid(rect, bitmap)) {
            List<Rect> ls = new ArrayList<>();
            ls.add(new Rect(rect));
            // Crops before reading pixels. Invalid input returns the default color.
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            bitmap = getPixels(pixels, bitmap, null);
            return getMainColorHSV(pixels, bitmap.getWidth(), bitmap.getHeight());

        } else {
            return defaultColor;
        }
    }

    /**
     * Fill the given array with main colors of bitmap with HSV space.
     *
     * @param bitmap bitmap.
     * @param colors array receiving the main colors.
     */
    public static void getMainColorsHSV(Bitmap bitmap, int[] colors) {
        // Does nothing when bitmap or colors is null; otherwise requests colors.length results.
        if (bitmap != null && colors != null) {
            bitmap = getPixels(pixels, bitmap, null);
            getMainColorsHSV(pixels, bitmap.getWidth(), bitmap.getHeight(), colors, colors.length);
        }
    }

    private static boolean isRectValid(Rect rect, Bitmap bitmap) {
        if (rect == null) {
            Log.e(TAG, "rect == null");
            return false;
        }
        // Rejects null, negative and empty rects, and rects extending past the bitmap.
        if (rect.left < 0 || rect.top < 0 || rect.right < 0 || rect.bottom < 0) {
            Log.e(TAG, "fields of Rect must >= 0");
            return false;
        }
        if (rect.left >= rect.right || rect.bottom <= rect.top) {
            Log.e(TAG, "left must < right" + "  or  " + "bottom must > top");
            return false;
        }
        if (rect.right > bitmap.getWidth() || rect.bottom > bitmap.getHeight()) {
            Log.e(TAG, "rect must lie within bitmap bounds");
            return false;
        }

        return true;
    }


    public static native int getDurationTime();

    public static native void reset();

    public static native void init_module();

    public static native int getMainColorRect(int[] pixels, int width, int height, int[] rect);

    public static native int getMainColorMultiRect(int[] colors, int[] pixels, int width, int height, int[] rects, int rectCnt);

    public static native int getMainColorHCT(int[] pixels, int width, int height);

    public static native int nGetHCTBrightness(int[] pixels, int width, int height);

    public static native int getBrightness(int[] pixels, int width, int height);

    public static native int getBrightnessRect(int[] pixels, int width, int height, int[] rect);

    public static native int getPaletteColor(int argb, int colorType, int tone);

    public static native float[] nGetHCTColor(int argb);

    public static native void nSetToneThreshold(int toneThreshold);

    public static native void nSetChromaThreshold(int chromaThreshold);

    public static native void nSetSmooth(boolean smooth);

    public static native void nSetMode(int mode);

    public static native void nSetDefaultColor(int color);

    public static native int getMainColorHSV(int[] pixels, int width, int height);

    public static native void getMainColorsHSV(int[] pixels, int width, int height, int[] result, int size);
}
