/*
 * Decides whether a path's video format is one of the OnlySupportPlay formats.
 */
package com.xiaomi.videocomponent.framework.utils;

import com.xiaomi.videocomponent.galleryvideo.gallery.VideoFormat;

public class VideoFormatCheck {
    public static boolean onlySupportPlay(String path) {
        String videoFormat = VideoStringUtil.getVideoFormat(path);
        if (VideoStringUtil.isEmpty(videoFormat)) {
            return false;
        }
        VideoFormat.OnlySupportPlay[] values = VideoFormat.OnlySupportPlay.values();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            // Case-insensitive comparison, e.g. "mkv" matches an entry whose format is "MKV"; an
            // empty format already returned false above.
            if (videoFormat.toUpperCase().equals(values[i].format.toUpperCase())) {
                return true;
            }
        }
        return false;
    }
}
