/*
 * Turns search entry types and banner suggestions into the fixed text used as tracking event
 * parameters. Both functions are @JvmStatic, so Java code can call them directly on the class.
 */
package com.miui.gallery.search.utils

import com.miui.gallery.search.core.suggestion.Suggestion

/**
 * Track汇报中，事件参数的文案获取类
 * 仅记录Track参数专用
 */
class SearchTrackTextUtil {
    companion object {
        /**
         * 此方法是为了提供搜索入口类型字符串（track相关)
         *
         * @param type 搜索入口类型
         * @return 自定义输入      为 0，
         * 点击引导词      为 1，
         * 点击历史记录    为 2，
         * 点击推荐语      为 3，
         * 外部搜索调起    为其他值
         */
        @JvmStatic
        fun getSearchSourceByType(type: Int): String {
            // Any value outside 0 to 3, including negative values, falls to the external-launch
            // text.
            return when (type) {
                0 -> {
                    "自定义输入"
                }
                1 -> {
                    "点击引导词"
                }
                2 -> {
                    "点击历史记录"
                }
                3 -> {
                    "点击推荐语"
                }
                else -> {
                    "外部搜索调起"
                }
            }
        }

        /**
         * Banner 事件 Track 记录所用的文案
         * 格式："${subTitle}_${title}"，为空的部分以空字符串代替
         */
        @JvmStatic
        fun getBannerItemTrackText(suggestion: Suggestion): String {
            val subTitle = suggestion.getSuggestionSubTitle() ?: ""
            val title = suggestion.getSuggestionTitle() ?: ""
            // The underscore is always present. For example, a null subtitle and the title "Beach"
            // give "_Beach", and both parts null give "_".
            return "%s_%s".format(subTitle, title)
        }
    }
}
