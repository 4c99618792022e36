/*
 * Picks one display-type code from a GalleryState and checks width/height pairs against standard
 * resolutions. The resolution checks accept either landscape or portrait order.
 */
package com.xiaomi.videocomponent.medialib.mediageneral

import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState

object VideoGeneral {
    /**
     * 按照不同类型的视频返回显示类型，优先级：
     * 1.线上视频
     * 2.全量慢动作
     * 3.标签视频
     * 4.字幕
     * 5.360视频
     * 6.HDR视频
     * 7.其他
     */
    fun showVideoType(mState: GalleryState): Int {
        // The checks run top to bottom and the first true one wins, so a video that is both online
        // and HDR returns 0, never 5.
        return if (mState.isOnlineVideo()) {
            0
        } else if (mState.isAllSlowVideo()) {
            1
        } else if (mState.isTagVideo()) {
            2
        } else if (mState.isSubtitleVideo()) {
            3
        } else if (mState.isVideo360()) {
            4
        } else if (mState.isHdrVideo()) {
            5
        } else {
            6
        }
    }

    /**
     * Only exact sizes match: 1920x1080 and 1080x1920 pass, but 1920x1088 fails.
     */
    fun is1080P(width: Int, height: Int): Boolean {
        return width == 1920 && height == 1080 || width == 1080 && height == 1920
    }

    fun is480P(width: Int, height: Int): Boolean {
        return width == 640 && height == 480 || width == 480 && height == 640
    }

    /**
     * These are minimum sizes, so 7680x4320 also counts as 4K. is8kVideo needs strictly larger
     * sides, so 4096x2160 is 4K but not 8K.
     */
    fun is4kVideo(width: Int, height: Int): Boolean {
        return width >= 3840 && height >= 2160 || width >= 2160 && height >= 3840
    }

    fun is720P(width: Int, height: Int): Boolean {
        return width == 1280 && height == 720 || width == 720 && height == 1280
    }

    fun is8kVideo(width: Int, height: Int): Boolean {
        return width > 4096 && height > 2160 || (width > 2160 && height > 4096)
    }
}
