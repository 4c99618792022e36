package com.lanlaza.nexeditorsdk;

/**
 * Overlay animations (smallest version: the move and rotate animations, and the path that tracks an
 * animation's position over its run, which the SDK's track paths implement).
 */
public class nexAnimate {

    /** Gives the translation along a direction (0: x, 1: y, 2: z) at a fraction (0..1) of the run. */
    public interface MoveTrackingPath {
        float getTranslatePosition(int direction, float fraction);
    }

    /** A move over a time span. */
    public static class Move extends nexAnimate {
    }

    /** A rotation over a time span. */
    public static class Rotate extends nexAnimate {
    }
}
