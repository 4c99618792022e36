/*
 * Maps a numeric template id to one of four layout kinds, which the inline comments describe as
 * small corner, large corner filling top and bottom, large corner, and empty data. matched tests
 * cloud ids first, then a list of fixed ids, then ranges found by splitting the id into a hundreds
 * part (timeType) and a remainder (scenarioType), so branch order settles any id that fits several
 * tests. isSeason and isAnnual reuse the same split, and together they accept exactly the ids that
 * matched maps to CENTER. matched never returns EMPTY.
 */
package com.miui.gallery.gallerywidget.recommend.template

enum class TemplateType {
    CORNER,  //小圆角
    CENTER_TOP, //大圆角+上下顶满
    CENTER, //大圆角
    EMPTY;  //空数据

    companion object {
        @JvmStatic
        fun matched(templateId: Int): TemplateType {
            return when {
                // Cloud ids are handled before every fixed id, and any cloud id not in the list
                // below gets CORNER.
                isCLoudStory(templateId) -> {
                    when (templateId) {
                        10001, 10002, 10004, 10199, 10099, 10100 -> CENTER_TOP
                        else -> CORNER
                    }
                }
                templateId == 102 -> CORNER
                templateId == 104 -> CENTER
                templateId == 106 -> CENTER_TOP
                templateId == 108 -> CENTER
                templateId == 201 || templateId == 408 || templateId == 114 || templateId == 115 -> CENTER_TOP
                templateId == 118 || templateId == 119 || templateId == 120 -> CENTER_TOP
                templateId == 121 -> CENTER
                templateId == 122 || templateId == 123 -> CENTER_TOP
                templateId == 401 -> CENTER_TOP
                templateId == 402 -> CENTER_TOP
                templateId == 403 -> CORNER
                templateId == 404 -> CENTER_TOP
                // For example 1450 has timeType 1400, so it maps to CENTER.
                when (timeType(templateId)) {
                    1400, 1500 -> true
                    else -> false
                } -> CENTER
                when (timeType(templateId)) {
                    1600, 1700, 1800, 1900, 2000 -> true
                    else -> false
                } -> {
                    // For example 1702 has scenario 2 and maps to CORNER, while 1705 maps to
                    // CENTER_TOP.
                    when (scenarioType(templateId)) {
                        2 -> CORNER
                        else -> CENTER_TOP
                    }
                }
                when (timeType(templateId)) {
                    2100, 2200 -> true
                    else -> false
                } -> {
                    // For example 2100 (scenario 0) maps to CENTER, while 2203 maps to CENTER_TOP.
                    when (scenarioType(templateId)) {
                        0, 2 -> CENTER
                        else -> CENTER_TOP
                    }
                }
                // Any id in 2400..2499, such as 2450, is CENTER_TOP; ids that match no branch,
                // such as 300 or 10000, fall through to CORNER.
                timeType(templateId) == 2400 -> CENTER_TOP
                else -> CORNER
            }
        }

        fun timeType(templateId: Int): Int {
            // floorDiv rounds toward negative infinity, so 1523 gives 1500 and -50 gives -100.
            return templateId.floorDiv(100) * 100
        }

        fun scenarioType(templateId: Int): Int {
            // 1523 gives 23; Kotlin's % keeps the dividend's sign, so -50 gives -50.
            return templateId % 100
        }

        fun isSeason(templateId: Int): Boolean {
            return if (isCLoudStory(templateId)) {
                false
            } else {
                when {
                    templateId == 104 -> true
                    templateId == 108 -> true
                    else -> {
                        return when (timeType(templateId)) {
                            1400, 1500 -> true
                            else -> false
                        }
                    }
                }
            }
        }

        fun isAnnual(templateId: Int): Boolean {
            return if (isCLoudStory(templateId)) {
                false
            } else {
                when {
                    templateId == 121 -> true
                    else -> {
                        return when (timeType(templateId)) {
                            2100, 2200 -> {
                                when (scenarioType(templateId)) {
                                    0, 2 -> true
                                    else -> false
                                }
                            }
                            else -> false
                        }
                    }
                }
            }
        }

        /**
         * Float division makes 10000 give 1.0, which is not above 1, so cloud ids start at 10001,
         * and every larger id counts, including 40000 and above.
         */
        fun isCLoudStory(templateId: Int): Boolean {
            //云端模版以1XXXX  2XXXX  3XXXX这种模式
            return templateId.toFloat().div(10000) > 1
        }
    }
}
