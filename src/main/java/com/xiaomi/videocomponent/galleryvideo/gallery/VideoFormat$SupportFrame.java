package com.xiaomi.videocomponent.galleryvideo.gallery;

/**
 * 支持取帧的封装格式
 */
public enum VideoFormat$SupportFrame {
    MP4("mp4"),
    MKV("mkv"),
    /**
     * The string, not the constant name, is what to match. For example, _3GB holds "3gp".
     */
    _3GB("3gp"),
    M4V("m4v"),
    MOV("mov"),
    MPEG("mpeg"),
    TS("ts"),
    WEBM("webm"),
    AVI("avi"),
    WMV("wmv"),
    FLV("flv"),
    _3G2("3g2"),
    ASF("asf"),
    MPG("mpg"),
    DV("dv");
    public String format;

    VideoFormat$SupportFrame(String fmt) {
        format = fmt;
    }
}
