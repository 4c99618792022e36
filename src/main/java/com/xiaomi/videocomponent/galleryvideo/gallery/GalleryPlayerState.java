/*
 * Adds player-side details to the base gallery playback state: two URL and MIME type pairs, a seek
 * position and pause flag to apply once prepared, a rect, a transform matrix and three lock and
 * snapshot flags. It is passed between components as a Parcelable, with the base fields written
 * first and its own fields after them. It is assembled by a Builder that puts these details on top
 * of a base state from the parent builder.
 */
package com.xiaomi.videocomponent.galleryvideo.gallery;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放一个Video所需要的信息都存在这里。
 */
public class GalleryPlayerState extends GalleryState implements Parcelable {
    public String leftUrl = null;
    public String leftMimeType = null;
    public String rightUrl = null;
    public String rightMimeType = null;
    public long seekWhenPrepared;
    public RectF rect = null;
    public boolean pauseWhenPrepared = false;
    /**
     * This field is final and never replaced; the builder and the parcel constructor copy values
     * into it, so anyone holding this reference sees later changes.
     */
    public final Matrix mTransformMatrix = new Matrix();
    public boolean mIsEditLock = false;
    public boolean mIsViewPagerLock = false;
    public boolean mShowSkSnap = false;

    @Override
    public String toString() {
        return "GalleryPlayerState{" +
                "leftUrl='" + leftUrl + '\'' +
                ", leftMimeType='" + leftMimeType + '\'' +
                ", rightUrl='" + rightUrl + '\'' +
                ", rightMimeType='" + rightMimeType + '\'' +
                ", seekWhenPrepared=" + seekWhenPrepared +
                ", rect=" + rect +
                ", pauseWhenPrepared=" + pauseWhenPrepared +
                ", mTransformMatrix=" + mTransformMatrix +
                ", mIsEditLock=" + mIsEditLock +
                ", mIsViewPagerLock=" + mIsViewPagerLock +
                ", mShowSkSnap=" + mShowSkSnap +
                '}' + super.toString();
    }

    public GalleryPlayerState(GalleryState state) {
        super(state);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the parent fields, four strings, the long,
     * four flag bytes, the rect, then the matrix floats. A change on one side must be made on the
     * other.
     */
    public GalleryPlayerState(Parcel in) {
        super(in);
        leftUrl = in.readString();
        leftMimeType = in.readString();
        rightUrl = in.readString();
        rightMimeType = in.readString();
        seekWhenPrepared = in.readLong();
        pauseWhenPrepared = in.readByte() != 0;
        mIsEditLock = in.readByte() != 0;
        mIsViewPagerLock = in.readByte() != 0;
        mShowSkSnap = in.readByte() != 0;
        rect = in.readParcelable(RectF.class.getClassLoader());
        // The writer always sends nine values, which is the count Matrix.setValues needs.
        mTransformMatrix.setValues(in.createFloatArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(leftUrl);
        dest.writeString(leftMimeType);
        dest.writeString(rightUrl);
        dest.writeString(rightMimeType);
        dest.writeLong(seekWhenPrepared);
        dest.writeByte((byte) (pauseWhenPrepared ? 1 : 0));
        dest.writeByte((byte) (mIsEditLock ? 1 : 0));
        dest.writeByte((byte) (mIsViewPagerLock ? 1 : 0));
        dest.writeByte((byte) (mShowSkSnap ? 1 : 0));
        dest.writeParcelable(rect, flags);
        // Matrix is not Parcelable, so its nine values are flattened into a float array.
        float[] matrixValues = new float[9];
        mTransformMatrix.getValues(matrixValues);
        dest.writeFloatArray(matrixValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryPlayerState> CREATOR = new Creator<GalleryPlayerState>() {
        @Override
        public GalleryPlayerState createFromParcel(Parcel in) {
            return new GalleryPlayerState(in);
        }

        @Override
        public GalleryPlayerState[] newArray(int size) {
            return new GalleryPlayerState[size];
        }
    };

    /**
     * Adds player fields on top of the parent builder; only seek and pause have chained setters,
     * and the other fields are assigned directly.
     */
    public static class Builder extends GalleryState.Builder {
        public long seekWhenPrepared;
        public boolean pauseWhenPrepared;
        public Matrix transformMatrix;
        public RectF rect;
        public String leftUrl = null;
        public String leftMimeType = null;
        public String rightUrl = null;
        public String rightMimeType = null;
        public boolean isEditLock;
        public boolean showSkSnap;

        public Builder() {
            transformMatrix = new Matrix();
        }

        public Builder seekWhenPrepared(long seekWhenPrepared) {
            this.seekWhenPrepared = seekWhenPrepared;
            return this;
        }

        public Builder pauseWhenPrepared(boolean pauseWhenPrepared) {
            this.pauseWhenPrepared = pauseWhenPrepared;
            return this;
        }

        @Override
        public GalleryPlayerState build() {
            // super.build() returns a plain GalleryState that the copy constructor then copies, so
            // only the fields that constructor assigns reach the result before the player fields
            // below are set.
            GalleryPlayerState state = new GalleryPlayerState(super.build());

            state.leftUrl = leftUrl;
            state.leftMimeType = leftMimeType;
            state.rightUrl = rightUrl;
            state.rightMimeType = rightMimeType;
            state.seekWhenPrepared = seekWhenPrepared;
            state.rect = rect;
            state.pauseWhenPrepared = pauseWhenPrepared;
            // Copies the builder's matrix values instead of sharing the object, so later edits to
            // the builder's matrix do not affect the state.
            state.mTransformMatrix.set(transformMatrix);
            state.mIsEditLock = isEditLock;
            state.mShowSkSnap = showSkSnap;

            return state;
        }
    }
}
