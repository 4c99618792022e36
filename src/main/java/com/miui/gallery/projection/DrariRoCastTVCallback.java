/*
 * Receives playback updates: position, duration, play or pause state, and the end of video play.
 */
package com.miui.gallery.projection;

public interface DrariRoCastTVCallback {
    void updateProgress(long progress);
    void updateDuration(long duration);
    void updatePlayState(boolean isPlaying);
    void stopVideoPlay();
}
