package com.tetras.pet.model;

import android.graphics.RectF;

/**
 * Stand-in for the pet detection SDK's result for one pet (the SDK is not on this machine): its
 * face and body boxes, key points, scores, feature vector and a reserved parameter, as the AI
 * service sends them.
 */
public class PetInfo {
    public int id;
    public RectF faceRect;
    public RectF bodyRect;
    public Point3f[] points;
    public float bodyScore;
    public float faceScore;
    public byte[] feature;
    public float qualityScore;
    public float iqaScore;
    public float poseScore;
    public float sizeScore;
    public float occludeScore;
    public String reservedParam;
}
