package com.xiaomi.videocomponent.galleryvideo.utils;

import com.xiaomi.videocomponent.framework.utils.VideoStringUtil;
import com.xiaomi.videocomponent.galleryvideo.gallery.VideoFormat;

/**
 *The type Video format check.
 *
 */
public class VideoFormatCheck {
    /**
     * Whether the video format supports frame extraction.
     *
     * @param path the path
     * @return the boolean
     */
    public static boolean supportFrame(String path) {
        // A null or empty format returns false.
        String format = VideoStringUtil.getVideoFormat(path);
        if (VideoStringUtil.isEmpty(format)) {
            return false;
        }
        for (VideoFormat.SupportFrame supportFrame: VideoFormat.SupportFrame.values()) {
            // Both sides are uppercased, so mp4 matches MP4.
            if (format.toUpperCase().equals(supportFrame.format.toUpperCase())) {
                return true;
            }
        }
        return false;
    }
}
