package com.miui.gallery.biz.story.all.util

import com.miui.gallery.biz.story.data.MediaInfo
import java.util.Collections

/**
 * Ruler to use what kind of medias to make Story
 */
enum class CardMediaRule {
    RULE_NONE, // 空卡片
    RULE_IMAGE, // 照片卡片
    RULE_VIDEO; // 视频卡片

    companion object {
        /**
         * Get top scored images, if less than takeTopLimit, return all of them
         *
         * @param mediaInfoList candidate dataset, videos are filtered out
         */
        fun getTopImages(mediaInfoList: List<MediaInfo>, takeTopLimit: Int = 30): List<MediaInfo> {
            // A zero or negative limit returns an empty list here, so the trimming below never has
            // to handle it.
            if (mediaInfoList.isEmpty() || takeTopLimit <= 0) {
                return emptyList()
            }

            // Picks the best-scored images first, then reorders only those by time. For example,
            // 50 images with a limit of 30 gives the 30 highest-scored images in time order.
            val onlyImages = mediaInfoList.filter { !it.isVideo() }
                .sortedWith(MediaInfo.ScoreComparator())
                .let { if (it.size > takeTopLimit) it.subList(0, takeTopLimit) else it }
                .apply {
                    // sort by time, make sure later content appears after former
                    // 显示时按时间排序，否则中间可能插入新的照片
                    Collections.sort(this, MediaInfo.TimeComparator())
                }
            return onlyImages
        }

        /**
         * Get longest videos, if less than takeTopLimit, return all of them
         *
         * @param mediaInfoList candidate dataset, images are filtered out
         */
        fun getTopVideos(mediaInfoList: List<MediaInfo>, takeTopLimit: Int = 30): List<MediaInfo> {
            if (mediaInfoList.isEmpty() || takeTopLimit <= 0) {
                return emptyList()
            }

            val durationComparator = MediaInfo.DurationComparator()
            // Picks the first takeTopLimit videos in DurationComparator order, and the result
            // keeps that order.
            val onlyVideos = mediaInfoList.filter { it.isVideo() }
                .sortedWith(durationComparator)
                .let { if (it.size > takeTopLimit) it.subList(0, takeTopLimit) else it }
                .apply {
                    // sort by duration, make sure media with descending duration
                    // 显示时，按时长降序排列
                    Collections.sort(this, durationComparator)
                }

            return onlyVideos
        }
    }
}
