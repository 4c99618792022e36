/*
 * Wraps a nexAnimate.Rotate as a tracking path, and getTranslatePosition returns 0 for any
 * direction and fraction.
 */
package com.lanlaza.nexeditorsdk;

class RotateTrackPath implements nexAnimate.MoveTrackingPath {
    final nexAnimate.Rotate rotate;

    RotateTrackPath(nexAnimate.Rotate rotate) {
        this.rotate = rotate;
    }

    @Override
    public float getTranslatePosition(int direction, float fraction) {
        return 0;
    }
}
