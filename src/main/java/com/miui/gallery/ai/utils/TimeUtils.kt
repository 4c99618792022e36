/*
 * Turns a count of remaining seconds into a localized remaining-time string. formatTime splits the
 * seconds into whole hours and minutes. getProgressRemainTime then picks a minutes-only,
 * hours-only or combined plural resource, depending on which part of that pair is zero.
 */
package com.miui.gallery.ai.utils

import android.content.res.Resources
import com.miui.gallery.GalleryApp
import com.miui.gallery.R

class TimeUtils {
    companion object {
        fun getProgressRemainTime(remainSeconds: Int): String {
            val remainTimeElm = formatTime(remainSeconds)

            val resources = GalleryApp.sGetAndroidContext().resources

            // This branch only gets a pair from formatTime's under-an-hour path, which clamps
            // minutes to at least 1, so the minute plural never shows zero.
            if (remainTimeElm.first == 0) {
                return resources.getQuantityString(
                    R.plurals.ai_create_remain_time_minute,
                    remainTimeElm.second,
                    remainTimeElm.second
                )
            }

            // Exact whole hours end here, for example 7200 seconds gives (2, 0).
            if (remainTimeElm.second == 0) {
                return resources.getQuantityString(
                    R.plurals.ai_create_remain_time_hour,
                    remainTimeElm.first,
                    remainTimeElm.first
                )
            }


            val remainHour = resources.getQuantityString(
                R.plurals.ai_hour,
                remainTimeElm.first,
                remainTimeElm.first
            )
            val remainMin = resources.getQuantityString(
                R.plurals.ai_minute,
                remainTimeElm.second,
                remainTimeElm.second
            )

            return resources.getString(R.string.ai_create_remain_time, remainHour, remainMin)

        }

        fun formatTime(seconds: Int): Pair<Int, Int> {
            if (seconds == 3600) {
                return Pair(1, 0)
            }
            return if (seconds < 60 * 60) {
                // Minutes are truncated and then raised to at least 1. So 0 to 119 seconds all
                // give 1 minute, zero and negative input give 1, and 150 gives 2.
                return Pair(0, if (seconds / 60 >= 1) seconds / 60 else 1)
            } else {
                val hour = seconds / 3600
                // For 3725 seconds this gives hour 1 and minutes (3725 - 3600) / 60 = 2. The 5
                // leftover seconds are dropped.
                val minutes = (seconds - hour * 3600) / 60
                Pair(hour, minutes)
            }
        }
    }

}
