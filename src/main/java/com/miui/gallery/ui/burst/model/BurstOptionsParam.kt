/*
 * Holds what burst options depend on: timed or not, video export support, and selected photo
 * count.
 */
package com.miui.gallery.ui.burst.model

data class BurstOptionsParam(/**当前burst是否是定时连拍*/
                             val isTimed: Boolean,
                             /**如果是定时的，那么是否支持视频导出*/
                             val supportVideoExport: Boolean,
                             /**已经选中了多少张照片*/
                             val selectedCount: Int)
