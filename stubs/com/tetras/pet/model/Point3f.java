package com.tetras.pet.model;

/**
 * Stand-in for the pet detection SDK's point type (the SDK is not on this machine): a key point of a pet.
 */
public class Point3f {
    public float x;
    public float y;
    public float z;

    public Point3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
