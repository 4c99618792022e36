package com.xiaomi.taiyi.sdk.transfer.data

import com.xiaomi.taiyi.sdk.common.DataFormat

/**
 * One block of data in a shared-memory region: its format and value, x elements (the row length
 * for two-dimensional formats), y rows, and the raw byte length for byte and unknown formats.
 */
class AIFrame @JvmOverloads constructor(
    val format: DataFormat,
    val value: Any?,
    val x: Int = 0,
    val y: Int = 0,
    val byteLength: Int = 0
)
