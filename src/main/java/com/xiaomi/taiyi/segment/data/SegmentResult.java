package com.xiaomi.taiyi.segment.data;

import android.os.Parcel;

/**
 * The segmentation result that the Taiyi segment ability returns: the same bitmaps, rects and
 * contours, parceled in the same order, as the AI core library's result type it extends.
 */
public class SegmentResult extends com.xiaomi.aicr.vision.imagesegment.SegmentResult {

    public SegmentResult() {
    }

    public SegmentResult(Parcel in) {
        super(in);
    }

    public static final Creator<SegmentResult> CREATOR = new Creator<SegmentResult>() {
        @Override
        public SegmentResult createFromParcel(Parcel in) {
            return new SegmentResult(in);
        }

        @Override
        public SegmentResult[] newArray(int size) {
            return new SegmentResult[size];
        }
    };
}
