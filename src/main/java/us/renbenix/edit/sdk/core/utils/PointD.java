package us.renbenix.edit.sdk.core.utils;

/** A point with double coordinates (a face feature point in image coordinates). */
public class PointD {
    public double x;
    public double y;
}
