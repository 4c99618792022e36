/*
 * Callbacks for a video view reporting progress, height and open state, and supplying the current
 * playback position.
 */
package com.miui.gallery.video;

public interface OnSeekBarChangeListener {
    /**
     * 设置播放进度
     */
    void onProgressChanged(int progress);
    /**
     * 视频滚动至中间敞开状态或最底部
     */
    void onHeightChanged(boolean isFullOffset);
    /**
     * 视频播放器展开或隐藏状态
     */
    void onScrollStateChanged(boolean isOpen);
    /**
    * 获取当前播放进度
    */
    int getCurrentPosition();

}
