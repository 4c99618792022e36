/*
 * Computes gradient noise from a permutation table built once in the static block. generate splits
 * each coordinate into a lattice cell wrapped to 0..255 and a fraction, and hashes the cell's
 * eight corners through P. It takes each corner's gradient dot product with grad and blends the
 * eight with lerp, weighted by fade.
 */
package com.lanlaza.app.common.util;

/**
 * Three-dimensional gradient noise (Perlin's improved noise): smooth pseudo-random values in about
 * -1..1 that vary continuously with the coordinates and are 0 at whole-number points.
 */
public final class NoiseGenerator {
    /**
     * Holds the 256-entry permutation twice, so indexes up to 511 need no wrap: a = P[xi] + yi is
     * at most 510, so P[a + 1] stays in range.
     */
    private static final int[] P = new int[512];

    static {
        int[] permutation = new int[256];
        for (int i = 0; i < 256; i++) {
            permutation[i] = i;
        }
        // A fixed shuffle, so the same point always gives the same value.
        long seed = 0x5DEECE66DL;
        for (int i = 255; i > 0; i--) {
            seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
            // The seed is masked to 48 bits and so is never negative, which keeps j in 0..i for
            // this Fisher-Yates swap.
            int j = (int) ((seed >>> 17) % (i + 1));
            int t = permutation[i];
            permutation[i] = permutation[j];
            permutation[j] = t;
        }
        for (int i = 0; i < 512; i++) {
            P[i] = permutation[i & 255];
        }
    }

    private NoiseGenerator() {
    }

    public static double generate(double x, double y, double z) {
        // Negative inputs wrap: x = -0.5 gives floor -1, cell 255 and fraction 0.5.
        int xi = (int) Math.floor(x) & 255;
        int yi = (int) Math.floor(y) & 255;
        int zi = (int) Math.floor(z) & 255;
        x -= Math.floor(x);
        y -= Math.floor(y);
        z -= Math.floor(z);
        double u = fade(x);
        double v = fade(y);
        double w = fade(z);
        int a = P[xi] + yi;
        int aa = P[a] + zi;
        int ab = P[a + 1] + zi;
        int b = P[xi + 1] + yi;
        int ba = P[b] + zi;
        int bb = P[b + 1] + zi;
        return lerp(w,
                lerp(v, lerp(u, grad(P[aa], x, y, z), grad(P[ba], x - 1, y, z)),
                        lerp(u, grad(P[ab], x, y - 1, z), grad(P[bb], x - 1, y - 1, z))),
                lerp(v, lerp(u, grad(P[aa + 1], x, y, z - 1), grad(P[ba + 1], x - 1, y, z - 1)),
                        lerp(u, grad(P[ab + 1], x, y - 1, z - 1), grad(P[bb + 1], x - 1, y - 1, z - 1))));
    }

    private static double fade(double t) {
        // Computes 6t^5 - 15t^4 + 10t^3; for example fade(0.5) = 0.125 × (0.5 × -12 + 10) = 0.5.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        // For example, h = 5 picks u = x and v = z and negates only u, giving z - x.
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
