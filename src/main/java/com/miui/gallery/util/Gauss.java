/*
 * Evaluates a normal density with fixed mean and variance, computing 1/sqrt(2πσ²) and 2σ² once in
 * the constructor.
 */
package com.miui.gallery.util;

public class Gauss {
    private static final String TAG = "Gauss";
    private final double mMean;
    private final double mVariance;
    private final double mCoefficient;
    private final double mExpDiv;

    public Gauss(double mean, double variance) {
        if (variance < 0) {
            throw new IllegalArgumentException("variance can't be negative");
        }
        mMean = mean;
        mVariance = variance;
        mCoefficient = 1 / Math.sqrt(2 * variance * Math.PI);
        mExpDiv = 2 * variance;
    }

    /**
     * Mean 0, variance 1: value(0) ≈ 0.3989. Variance 0 passes the check but returns NaN for every
     * x.
     */
    double value(double x) {
        return mCoefficient * Math.exp( - Math.pow(x - mMean, 2) / mExpDiv);
    }
}
