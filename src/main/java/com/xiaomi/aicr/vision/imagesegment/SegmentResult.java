/*
 * Parcelable holder for segmentation output: a list of bitmaps plus two lists of float arrays for
 * rects and contours, carried across the binder from the segmentation service.
 */
package com.xiaomi.aicr.vision.imagesegment;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * result of segment
 */
public class SegmentResult implements Parcelable {

    public List<Bitmap> mBitmaps;
    public List<float[]> mRects;
    public List<float[]> mContours;

    /**
     * Leaves all three lists null until the setters are called.
     */
    public SegmentResult() {

    }

    /**
     * Fields are read in the same order writeToParcel writes them: bitmaps, rects, contours.
     * Changing one order without the other corrupts the parcel.
     */
    public SegmentResult(Parcel in) {
        mBitmaps = in.createTypedArrayList(Bitmap.CREATOR);
        // A null rects or contours list written by writeList comes back here as an empty list,
        // while a null bitmap list comes back as null.
        mRects = new ArrayList<>();
        in.readList(mRects, float[].class.getClassLoader());
        mContours = new ArrayList<>();
        in.readList(mContours, float[].class.getClassLoader());
    }

    public List<Bitmap> getBitmaps() {
        return mBitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        mBitmaps = bitmaps;
    }

    public List<float[]> getRects() {
        return mRects;
    }

    public void setRects(List<float[]> rects) {
        mRects = rects;
    }

    public List<float[]> getContours() {
        return mContours;
    }

    public void setContours(List<float[]> contours) {
        mContours = contours;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBitmaps);
        dest.writeList(mRects);
        dest.writeList(mContours);
    }
}
