/*
 * Wraps a native text renderer behind Java methods: the static initializer loads the freetype,
 * migalleryffmpeg and video_converter libraries and then calls native_init, and each constructor
 * call runs native_setup for that instance. Every public method except the constructor is native,
 * returning an int status or, for drawText, a TextInfo, and the constants name status codes and
 * drawing modes.
 */
package miui.video.transcoder;

import android.util.Log;

public class DrawText {
    private long mNativeContext;  // accessed by native methods
    private static final String TAG = "DrawText";

    // Error constants
    public static final int SUCCESS = 0;
    /**
     * Failure codes are negative and SUCCESS is 0; the JNI group below starts at -1000, so it
     * stays apart from -1 to -6.
     */
    public static final int ERROR_FREETYPE = -1;
    public static final int ERROR_INPUT = -2;
    public static final int ERROR_NOMEM = -3;
    public static final int ERROR_PIXEL_MODE = -4;
    public static final int ERROR_SCALE_FRAME = -5;
    public static final int ERROR_UNKNOWN = -6;

    public static final int ERROR_JNI_NO_MEMORY = -1000;
    public static final int ERROR_JNI_GETENV_NULL = -1001;
    public static final int ERROR_JNI_CLASS_NULL = -1002;
    public static final int ERROR_JNI_CLASS_LOAD_FAILED = -1003;
    public static final int ERROR_JNI_METHOD_LOAD_FAILED = -1004;

    //Draw text mode
    public static final int DRAWTEXT_MODE_NORMAL  = 0;
    public static final int DRAWTEXT_MODE_TOP  = 1;
    public static final int DRAWTEXT_MODE_BOTTOM  = 2;
    public static final int DRAWTEXT_MODE_LEFT  = 3;
    public static final int DRAWTEXT_MODE_RIGHT  = 4;
    public static final int DRAWTEXT_MODE_CENTER  = 5;


    public native int init(String fontPath, int fontSize, int maxGlyphNum);
    public native int destroy();
    public native int setFontSize(int fontSize);
    public native int setMaxGlyphNum(int maxGlyphNum);
    public native int setLineSpacing(int pixel);
    public native int setWordSpacing(int pixel);
    public native int setColor(String fontColor, String shadowColor, String borderColor, String boxColor);
    public native int setAlpha(double fontAlpha, double shadowAlpha, double borderAlpha, double boxAlpha);
    public native int setShadowXY(int shadowX, int shadowY, int mode);
    public native int setBoxBorderWidth(int pixel);
    public native int setPosition(int top, int bottom, int right);
    public native TextInfo drawText(String text);
    public native int setFormatAndSize(int format, int width, int height);



    static {
        // The libraries load in this order, and native_init runs only after all three loads
        // succeed; any Throwable, such as an UnsatisfiedLinkError, is caught and only logged, so
        // the class still loads even though native_init has not run.
        try {
            System.loadLibrary("freetype");
            System.loadLibrary("migalleryffmpeg");
            System.loadLibrary("video_converter");
            native_init();
        } catch (Throwable e) {
            Log.w(TAG, "Unable to load the library: " + e);
        }
    }

    private native void native_setup();

    private static native void native_init();

    public DrawText() {
        native_setup();
    }
}
