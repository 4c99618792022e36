package com.xiaomi.videocomponent.galleryvideo.gallery;

/**
 * Container formats of videos; its two enums stand in the first commit as the decompiler's split files
 * VideoFormat$SupportFrame.java and VideoFormat$OnlySupportPlay.java.
 */
public class VideoFormat {
    /**
     * 支持取帧的封装格式
     */
    public enum SupportFrame {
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

        SupportFrame(String fmt) {
            format = fmt;
        }
    }

    /**
     * 只支持播放的封装格式
     */
    public enum OnlySupportPlay {
        /**
         * Match on the format string, which is lowercase, not on the constant name.
         */
        FLI("fli");
        public String format;

        OnlySupportPlay(String fmt) {
            format = fmt;
        }
    }
}
