/*
 * Reads the keyed metadata of an MP4 file with jcodec and turns it into a frame-rate type: 0 for
 * normal, 1 for slow motion, 2 for high-frame-rate recordings. getVideoKeyedMeta returns null if
 * parsing fails or finds no meta box, and VideoFrameRateFormat then returns 0. The slow-motion
 * check runs first, and any of the three high-frame-rate keys found later overrides its result
 * with 2.
 */
package com.xiaomi.videocomponent.medialib.mediaretriever;

import com.xiaomi.videocomponent.framework.utils.VideoLogUtils;

import java.io.File;
import java.util.Map;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MetaBox;
import org.jcodec.containers.mp4.boxes.MetaValue;

public class MediaExtractorUtils {

    public static Map<String, MetaValue> getVideoKeyedMeta(String path) {
        MetaBox metaBox;
        try {
            metaBox = MP4Util.parseMeta(new File(path));
            if (metaBox != null) {
                Map<String, MetaValue> keyedMeta = metaBox.getKeyedMeta();
                return keyedMeta;
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing or non-MP4 file, is printed and reported as
            // null.
            e.printStackTrace();
        }
        return null;
    }

    public static int VideoFrameRateFormat(String path) {
        Map<String, MetaValue> keyMetas = getVideoKeyedMeta(path);
        int frameRateType = 0;
        if (keyMetas != null) {
            // Logs every key and value before any decision is made.
            for (Map.Entry<String, MetaValue> entry : keyMetas.entrySet()) {
                VideoLogUtils.d("MediaExtractorUtils", "isSlowMomentVideo: " + entry.getKey() + " = " + entry.getValue());
            }

            // 设置是否为慢动作视频
            MetaValue slowMetaValue = keyMetas.get("com.xiaomi.slow_moment");
            if (slowMetaValue != null) {
                // A slow_moment value of 1, or any value of 120 or more, marks slow motion.
                boolean isSlowMomentVideo = slowMetaValue.getInt() == 1 || slowMetaValue.getInt() >= 120;
                if (isSlowMomentVideo) {
                    frameRateType = 1;
                }
            } else {
                MetaValue androiCaptureFpsMetaValue = keyMetas.get("com.android.capture.fps");
                MetaValue androidVersionMetaValue = keyMetas.get("com.android.version");
                // Used only when slow_moment is absent: needs both keys, a capture fps of at least
                // 120 and a version of at most 12, so fps 240 with version 11 gives 1.
                frameRateType = (androiCaptureFpsMetaValue != null && androidVersionMetaValue != null
                        && (androiCaptureFpsMetaValue.getFloat() >= 120) && (androidVersionMetaValue.getFloat() <= 12)) ? 1 : 0;
            }

            // 提取高帧率视频是否是cinemaster视频信息
            MetaValue cineasteMetaValue = keyMetas.get("com.xiaomi.cinemaster");
            // These checks run after the slow-motion ones, so a video with slow_moment 1 and a
            // value of 120 here ends as 2.
            if (cineasteMetaValue != null && cineasteMetaValue.getInt() >= 120) {
                frameRateType = 2;
            }
            // 提取高帧率视频是否是proMode视频信息
            MetaValue proMetaValue = keyMetas.get("com.xiaomi.pro_video");
            if (proMetaValue != null && proMetaValue.getInt() >= 120) {
                frameRateType = 2;
            }
            // 提取高帧率视频是否是普通视频信息
            MetaValue normalMetaValue = keyMetas.get("com.xiaomi.normal_video");
            if (normalMetaValue != null && normalMetaValue.getInt() >= 120) {
                frameRateType = 2;
            }
        }
        return frameRateType;
    }
}
