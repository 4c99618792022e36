/*
 * Tags each image or array data layout with an integer code, and fromValue maps a code back to its
 * entry.
 */
package com.xiaomi.taiyi.sdk.common

enum class DataFormat(val value: Int) {
    UNKNOWN(-1),
    IGNORE(0),
    IMAGE_RGBA(1),
    IMAGE_RGB(2),
    IMAGE_BGR(3),
    IMAGE_RGB_565(4),
    IMAGE_HARDWARE(5),
    IMAGE_GRAY(6),
    IMAGE_YUV_NV21(7),
    IMAGE_YUV_NV12(8),
    IMAGE_YUV_420_888(9),
    IMAGE_YUV_444(10),
    ONE_BYTE_ARRAY(20),
    ONE_SHORT_ARRAY(21),
    ONE_INT_ARRAY(22),
    ONE_LONG_ARRAY(24),
    /**
     * Declaration order differs from code order at 23 and 24, so compare entries by value, not by
     * ordinal.
     */
    ONE_FLOAT_ARRAY(23),
    ONE_DOUBLE_ARRAY(25),
    TWO_BYTE_ARRAY(26),
    TWO_SHORT_ARRAY(27),
    TWO_INT_ARRAY(28),
    TWO_LONG_ARRAY(29),
    TWO_FLOAT_ARRAY(30),
    TWO_DOUBLE_ARRAY(31);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): DataFormat {
            // Linear search over entries. A code with no entry, such as 11 or 32, gives UNKNOWN
            // rather than null.
            return entries.find { it.value == value } ?: UNKNOWN
        }
    }
}
