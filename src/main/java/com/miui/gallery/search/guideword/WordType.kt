/*
 * Lists guide-word kinds, each tied to a fixed integer value running from 1 to 13 in declaration
 * order.
 */
package com.miui.gallery.search.guideword

enum class WordType(val value: Int) {
    TIME(1), LOCATION(2), PEOPLE(3), TAG(4), TIME_YEAR(5), TIME_SEASON(6),
    TIME_MORNING(7), TIME_AFTERNOON(8), TIME_NIGHT(9), TIME_NOON(10), TIME_EVENING(11),
    ONLY_LOCATION(12), ONLY_DAILY(13)
}
