/*
 * Pairs a pending loop flag with the speed multiple for that next loop; both fields are public and
 * writable.
 */
package com.miui.gallery.video;

public class VideoPlayLoopAndMultipleState {
    //是否标记为下次循环播放
    public boolean isLoop;
    //标记为下次循环时的播放倍数
    public float multiple;

    public VideoPlayLoopAndMultipleState(boolean isLoop, float multiple) {
        this.isLoop = isLoop;
        this.multiple = multiple;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getMultiple() {
        return multiple;
    }
}
