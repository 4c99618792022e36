/*
 * Computes a size that fits a video into a given width and height while keeping the video's aspect
 * ratio. Callers set the video size and the ratio mode, call doMeasure, then read the measured
 * width and height. Those results stay in fields until the next doMeasure call.
 */
package com.xiaomi.videocomponent.videoview;

import com.xiaomi.videocomponent.framework.utils.VideoLogUtils;

public class MeasureHelper {

    private static final String TAG = "MeasureHelper";

    public int mVideoWidth, mVideoHeight;
    public int mMeasuredWidth, mMeasuredHeight;
    /**
     * Only the value 1 changes behavior; any other value, including this default of 0, means the
     * video is fitted into the box.
     */
    public int mCurrentAspectRatio = 0;

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /**
     * Both arguments are used directly as pixel sizes and converted to float, not unpacked as
     * Android MeasureSpec values.
     */
    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec, boolean isEvenSpec) {
        VideoLogUtils.d(TAG, "doMeasure before width: " + widthMeasureSpec + " height: "
                + heightMeasureSpec + "  videoWidth: " + mVideoWidth + "  videoHeight: "
                + mVideoHeight + "  currentAspectRatio : " + mCurrentAspectRatio);
        // Aspect ratio mode 1 keeps the given size as it is.
        if (mCurrentAspectRatio != 1 && mVideoWidth > 0 && mVideoHeight > 0) {
            // A height of 0 makes width / height infinite or NaN, so the comparison fails and the
            // else branch sets the width to 0.
            float width = widthMeasureSpec;
            float height = heightMeasureSpec;
            float videoRatio = (float) mVideoWidth / mVideoHeight;
            // Fit the video into the given box, keeping its aspect ratio.
            if (videoRatio > width / height) {
                // For example, a 2000x1000 video in a 1000x1000 box has ratio 2 > 1, so the height
                // becomes 500 and the width stays 1000.
                heightMeasureSpec = Math.round(width / videoRatio);
            } else {
                widthMeasureSpec = Math.round(height * videoRatio);
            }
            // For example, a 1001x1000 box with a 2000x1000 video gives a height of round(500.5) =
            // 501. The even rule then turns 1001x501 into 1000x500.
            if (isEvenSpec) {
                // The > 1 guard keeps a size of 1 from being reduced to 0.
                if (widthMeasureSpec > 1 && widthMeasureSpec % 2 != 0) {
                    widthMeasureSpec--;
                }
                if (heightMeasureSpec > 1 && heightMeasureSpec % 2 != 0) {
                    heightMeasureSpec--;
                }
            }
            VideoLogUtils.d(TAG, "doMeasure after width: " + widthMeasureSpec + " height: "
                    + heightMeasureSpec + "  videoWidth: " + this.mVideoWidth + "  videoHeight: "
                    + this.mVideoHeight);
        }
        // When fitting is skipped, because the mode is 1 or the video size is not positive, the
        // given sizes are stored unchanged.
        this.mMeasuredWidth = widthMeasureSpec;
        this.mMeasuredHeight = heightMeasureSpec;
    }

}
