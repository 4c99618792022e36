/*
 * Scores how closely two strings match on a 0 to 1 scale. A prefix match scores above 0.9 and a
 * substring match above 0.8. Otherwise the Levenshtein similarity is used, set to 0 below a
 * threshold that depends on the all-Chinese flag. isSimilarStr orders its inputs by length before
 * scoring, while the two-argument getSimilarValue passes its base string as the longer one without
 * checking.
 */
package com.miui.gallery.search.utils

import android.text.TextUtils
import java.util.regex.Pattern
import kotlin.math.min

object MatchUtils {

    /**
     * Returns 0 for null or empty input and 1 for identical strings; otherwise base is passed as
     * maxString and target as minString without comparing lengths, and the all-Chinese flag comes
     * from target.
     */
    fun getSimilarValue(baseString: String?, targetString: String?): Float {
        if (baseString.isNullOrEmpty() || targetString.isNullOrEmpty()) return 0f
        if (TextUtils.equals(baseString, targetString)) return 1.0f
        val all = isAllChinese(targetString)
        return getSimilarValue(baseString, targetString, all)
    }

    /**
     * The default flag is computed from the maxString argument before any swap. The longer string
     * becomes max, and on equal lengths the swap keeps maxString as max; e.g. "be" and "beach"
     * score as a prefix match, 2 * 0.1 / 5 + 0.9 = 0.94.
     */
    @JvmStatic
    fun isSimilarStr(
        minString: String?,
        maxString: String?,
        isMaxString: Boolean = isAllChinese(maxString)
    ): Float {
        if (maxString.isNullOrEmpty() || minString.isNullOrEmpty()) return 0f
        var max = minString
        var min = maxString

        if (max.length <= min.length) {
            val temp = min
            min = max
            max = temp
        }

        return getSimilarValue(max, min, isMaxString)
    }

    /**
     * The prefix and substring checks ignore case, but the Levenshtein fallback compares
     * characters exactly; e.g. "seabeach" and "beach" give the substring score 5 * 0.1 / 8 + 0.8 =
     * 0.8625.
     */
    fun getSimilarValue(maxString: String, minString: String, isMaxString: Boolean): Float {
        return when {
            maxString.startsWith(minString, true) -> {
                minString.length * 0.1f / maxString.length + 0.9f
            }
            maxString.contains(minString, true) -> {
                minString.length * 0.1f / maxString.length + 0.8f
            }
            else -> {
                // When isMaxString is true, a shorter string under five characters keeps any
                // similarity and longer ones need more than 0.4; otherwise more than 0.3 is
                // needed, e.g. "sitting" and "kitten" give 1 - 3 / 7 ≈ 0.571, which passes.
                val length = Math.min(minString.length, maxString.length)
                if (isMaxString) {
                    val leven = levenshteinSimilarity(minString, maxString)
                    if (length < 5) leven
                    else if (leven > 0.4f) leven
                    else 0.0f
                } else {
                    val leven = levenshteinSimilarity(minString, maxString)
                    if (leven > 0.3f) leven
                    else 0.0f
                }

            }
        }
    }

    @JvmStatic
    fun isAllChinese(string: String?): Boolean {
        if (string == null) return false
        // The whole string must be one or more characters in U+4E00 to U+9FA5, optionally preceded
        // by digits: "12人" matches, but "人12" and "" do not.
        val p = Pattern.compile("[\\d]+[\u4e00-\u9fa5]+|[\u4e00-\u9fa5]+")
        val m = p.matcher(string)
        return m.matches()
    }


    @JvmStatic
    fun levenshteinSimilarity(source: String?, target: String?): Float {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) return 0f
        val distance = getEditDistance(source!!, target!!)
        // Distance divided by the longer length gives a value from 0 to 1, with 1 for identical
        // strings; null or empty input returns 0.
        return 1 - distance.toFloat() / Math.max(source.length, target.length)
    }

    // 计算编辑距离（Levenshtein距离）
    fun getEditDistance(source: String, target: String): Int {
        // dp[i][j] holds the edit distance between the first i characters of source and the first
        // j characters of target, in (rows + 1) by (cols + 1) cells.
        val rows = source.length
        val cols = target.length
        val dp = Array(rows + 1) { IntArray(cols + 1) }

        // 初始化第一行和第一列
        for (i in 0..rows) {
            // Reducing a prefix to an empty string takes one deletion per character, and building
            // it from empty takes one insertion per character.
            dp[i][0] = i
        }
        for (j in 0..cols) {
            dp[0][j] = j
        }

        // 动态规划计算编辑距离
        for (i in 1..rows) {
            for (j in 1..cols) {
                if (source[i - 1] == target[j - 1]) {
                    dp[i][j] = dp[i - 1][j - 1] // 字符相等，不需要操作
                } else {
                    dp[i][j] = dp[i - 1][j - 1] + 1 // 字符不相等，替换
                }
                // Taking the minimum with one deletion from source or one insertion into target
                // completes each cell; the result is in dp[rows][cols], e.g. 3 for "kitten" and
                // "sitting".
                dp[i][j] = min(dp[i][j], min(dp[i - 1][j] + 1, dp[i][j - 1] + 1)) // 插入和删除
            }
        }
        return dp[rows][cols]
    }
}
