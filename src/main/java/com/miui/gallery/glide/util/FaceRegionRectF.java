package com.miui.gallery.glide.util;

import android.graphics.RectF;

/**
 * The region of a face in its image, handed to the people pages in a bundle (a parcelable RectF).
 */
public class FaceRegionRectF extends RectF {
    /** The EXIF orientation of the image that the region was found in, in degrees. */
    public int orientation;
    /** Set once the region has been turned upright by {@link #rotate}, so it is never turned twice. */
    public boolean isRotated;
    /** The cluster type of the face's person ("PET" for a pet), when the region came from a face row. */
    private String mFaceType;

    public FaceRegionRectF() {
    }

    public FaceRegionRectF(float left, float top, float right, float bottom, int orientation) {
        super(left, top, right, bottom);
        this.orientation = orientation;
    }

    public FaceRegionRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public boolean isRotated() {
        return isRotated;
    }

    public void setRotated(boolean rotated) {
        isRotated = rotated;
    }

    public void setFaceType(String faceType) {
        mFaceType = faceType;
    }

    /** A pet's face, whose region the people pages widen before they crop it. */
    public boolean isPetFace() {
        return "PET".equals(mFaceType);
    }

    /**
     * Turns a region (fractions of the stored image) clockwise by the image's orientation (0, 90, 180,
     * 270 degrees), giving the same region in the upright image: left, top, right, bottom.
     */
    public static float[] rotate(float left, float top, float right, float bottom, int orientation) {
        switch (((orientation % 360) + 360) % 360) {
            case 90:
                return new float[]{1 - bottom, left, 1 - top, right};
            case 180:
                return new float[]{1 - right, 1 - bottom, 1 - left, 1 - top};
            case 270:
                return new float[]{top, 1 - right, bottom, 1 - left};
            default:
                return new float[]{left, top, right, bottom};
        }
    }

    /** A region that can be decoded: not empty and inside the image (fractions 0..1). */
    public static boolean isValidRegion(RectF region) {
        return region != null && region.left >= 0 && region.top >= 0 && region.right <= 1 && region.bottom <= 1
                && region.left < region.right && region.top < region.bottom;
    }
}
