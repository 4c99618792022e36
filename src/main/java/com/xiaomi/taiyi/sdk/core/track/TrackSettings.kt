package com.xiaomi.taiyi.sdk.core.track

/**
 * 控制链路埋点策略
 */
class TrackSettings(val type: Int = 0, val period: Int = 1, val num: Int = 10)
