package com.xiaomi.videocomponent.galleryvideo.gallery;

/**
 * 只支持播放的封装格式
 */
public enum VideoFormat$OnlySupportPlay {
    /**
     * Match on the format string, which is lowercase, not on the constant name.
     */
    FLI("fli");
    public String format;

    VideoFormat$OnlySupportPlay(String fmt) {
        format = fmt;
    }

}
