/*
 * Holds the properties of one video stream as plain public fields. VideoDecoder's constructors
 * fill the size, rotation, frame rate, MIME type and, in one constructor, the color fields.
 * setVideoFormat then fills the stride, crop-derived padding and the color fields again from a
 * decoder output format.
 */
package miui.video.transcoder;

import android.media.MediaFormat;
import android.util.Log;

public class VideoParams {
    private String TAG = VideoParams.class.getSimpleName();
    private final static String KEY_FORMAT_CROP_TOP = "crop-top";
    private final static String KEY_FORMAT_CROP_BOTTOM = "crop-bottom";
    private final static String KEY_FORMAT_CROP_LEFT = "crop-left";

    public int videoWidth = 0;
    public int videoHeight = 0;
    public int videoDegree = 0;

    public int frameRate = 0;
    public int colorFormat;
    public int colorRange;
    public int colorTransfer;
    public int colorStandard;

    public int stride = 0;
    public int topPaddingSize = 0;
    public int leftPaddingSize = 0;
    public int intervalPaddingSize = 0;
    public String mimeType;

    /**
     * Stride, crop-top, crop-bottom, crop-left and height are read without a fallback, so a format
     * missing any of them throws NullPointerException and leaves the later fields unchanged. The
     * color keys each fall back to 0.
     */
    public void setVideoFormat(MediaFormat format) {
        stride = format.getInteger(MediaFormat.KEY_STRIDE);

        topPaddingSize = format.getInteger(KEY_FORMAT_CROP_TOP);
        int bottomPaddingSize = format.getInteger(KEY_FORMAT_CROP_BOTTOM);
        leftPaddingSize = format.getInteger(KEY_FORMAT_CROP_LEFT);
        int sliceHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Treats the crop bounds as inclusive, hence the +1: crop-top 0 and crop-bottom 1079 give
        // 1080 visible rows.
        int frameVideoHeight = bottomPaddingSize - topPaddingSize + 1;
        //colorFormat

        try {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        } catch (NullPointerException e) {
            Log.d(TAG, "get color-format fail, use 0 by default");
            colorFormat = 0;
        }

        //colorRange
        try {
            colorRange = format.getInteger(MediaFormat.KEY_COLOR_RANGE);
        } catch (NullPointerException e) {
            colorRange = 0;
        }

        //colorTransfer
        try {
            colorTransfer = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
        } catch (NullPointerException e) {
            colorTransfer = 0;
        }

        //colorStandard
        try {
            colorStandard = format.getInteger(MediaFormat.KEY_COLOR_STANDARD);
        } catch (NullPointerException e) {
            colorStandard = 0;
        }

        // Counts the rows in the buffer below the visible picture: with height 1088, crop-top 0
        // and a visible height of 1080, intervalPaddingSize is 1088 - 1080 - 0 = 8.
        intervalPaddingSize = sliceHeight - frameVideoHeight - topPaddingSize;
        Log.d(TAG, "mVideoParamsHolder.stride : " + stride);
        Log.d(TAG, "mVideoParamsHolder.topPaddingSize : " + topPaddingSize);
        Log.d(TAG, "mVideoParamsHolder.leftPaddingSize : " + leftPaddingSize);
        Log.d(TAG, "mVideoParamsHolder.intervalPaddingSize : " + intervalPaddingSize);
        Log.d(TAG, "mVideoParamsHolder.colorFormat:" + colorFormat);
        Log.d(TAG, "mVideoParamsHolder.colorRange:" + colorRange);
        Log.d(TAG, "mVideoParamsHolder.colorTransfer:" + colorTransfer);
        Log.d(TAG, "mVideoParamsHolder.colorStandard:" + colorStandard);
    }
}
