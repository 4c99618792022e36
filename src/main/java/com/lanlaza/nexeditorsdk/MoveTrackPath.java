/*
 * Wraps a nexAnimate.Move as a tracking path whose translate position is 0 for every direction and
 * fraction.
 */
package com.lanlaza.nexeditorsdk;

class MoveTrackPath implements nexAnimate.MoveTrackingPath {
    final nexAnimate.Move move;

    MoveTrackPath(nexAnimate.Move move) {
        this.move = move;
    }

    @Override
    public float getTranslatePosition(int direction, float fraction) {
        return 0;
    }
}
