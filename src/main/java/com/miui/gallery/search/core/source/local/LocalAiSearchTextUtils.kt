/*
 * Strips recognized fragments such as locations, daily activities or person names out of a search
 * query, together with one adjacent stop-word character on each side. replacePeopleNameText uses
 * that removal to check whether the query holds anything besides names, then swaps each name in
 * the full query for 人.
 */
package com.miui.gallery.search.core.source.local

import android.text.TextUtils
import com.miui.gallery.util.logger.DefaultLogger

class LocalAiSearchTextUtils {
    companion object {
        /**
         * Single characters that are removed along with a fragment when they sit directly before
         * or after it.
         */
        private var STOP_WORD = listOf(
            "的",
            "了",
            "也",
            "很",
            "在",
            "市",
            "区",
            "县",
            "是",
            "到",
            "说",
            "要",
            "去",
            "你",
            "看",
            "这",
            "",
            " ",
            "和",
            "与"
        )

        /**
         * 不考虑多个地点文字或多个日常活动文字的相互覆盖情况
         */
        fun removeIgnoreText(query: String, ignoreText: Array<String>): String {
            // Texts are handled in array order on the shrinking result. For example, 我在北京市拍的照片
            // with 北京 finds 在 before it and 市 after it, removes 在北京市 and gives 我拍的照片. An absent
            // text changes nothing. An exception is logged, and whatever was removed so far is
            // returned.
            var result = query
            try {
                val size = ignoreText.size
                for (i in 0 until size) {
                    if (TextUtils.isEmpty(ignoreText[i])) {
                        continue
                    }
                    val strLength = result.length
                    val ignoreStartIndex = result.indexOf(ignoreText[i])
                    val ignoreLength = ignoreText[i].length
                    if (ignoreLength > strLength) {
                        // This skips only this text; the remaining texts are still processed.
                        continue
                    }
                    val finallyIgnoreText = StringBuilder()
                    //判断location前面字符是否属于合并词，例如：在北京市
                    if (ignoreStartIndex > 0) {
                        val preChar = result.get(ignoreStartIndex - 1).toString()
                        if (STOP_WORD.contains(preChar)) {
                            finallyIgnoreText.append(preChar)
                        }
                    }
                    finallyIgnoreText.append(ignoreText[i])
                    val ignoreEndIndex = ignoreStartIndex + ignoreLength
                    //判断location后面字符是否属于合并词，例如：我还在北京工作
                    if (ignoreEndIndex < strLength) {
                        val aftChar = result.get(ignoreEndIndex).toString()
                        if (STOP_WORD.contains(aftChar)) {
                            finallyIgnoreText.append(aftChar)
                        }
                    }
                    val replaceText = finallyIgnoreText.toString()
                    //一次替换一个文字
                    result = result.replace(replaceText, "")
                }
            } catch (e: Exception) {
                DefaultLogger.w(
                    "LocalAiSearchTextUtils",
                    "removeLocationAndDaily error $e"
                )
            }
            return result
        }

        fun replacePeopleNameText(query: String, peopleName: Array<String>): String {
            // Names and their adjoining stop words are removed only to test what remains. For
            // example, 张三和李四 shrinks to empty and returns "", while 张三在海边 leaves 海边.
            val leftQuery = removeIgnoreText(query, peopleName)
            //去除人名后为空，则返回空字符串
            if (TextUtils.isEmpty(leftQuery)) {
                return ""
            }
            val nameSize = peopleName.size
            // Substitution starts again from the full query and follows array order, so 张三在海边
            // becomes 人在海边. Listing 张三 before 张三丰 would turn 张三丰 into 人丰.
            var replaceName = query
            for (i in 0 until nameSize) {
                if (!TextUtils.isEmpty(peopleName[i])) {
                    if (replaceName.contains(peopleName[i])) {
                        replaceName = replaceName.replace(peopleName!![i]!!, "人")
                    }
                }
            }
            return replaceName
        }
    }
}
