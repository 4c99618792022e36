package com.miui.gallery.error.core;

/**
 * Codes are grouped as local, network, server and common. NO_ERROR and CANCELED are values here
 * too, so not every constant means a failure.
 */
public enum ErrorCode {
    /** 本地错误码 */
    NO_ERROR,
    NO_CTA_PERMISSION,
    NO_NETWORK,
    NO_WIFI_CONNECTED,
    NO_CHARGING,
    POWER_LOW,
    SYNC_OFF,
    STORAGE_LOW,
    STORAGE_FULL,
    STORAGE_NO_WRITE_PERMISSION,
    PRIMARY_STORAGE_WRITE_ERROR,
    SECONDARY_STORAGE_WRITE_ERROR,
    DECODE_ERROR,
    FILE_OPERATE_ERROR,
    WRITE_EXIF_ERROR,

    /** 网络错误码 */
    NETWORK_RESTRICT,  // 网络受限
    NO_ACCOUNT,        // 无账户
    CONNECT_TIMEOUT,   // 连接超时
    SOCKET_TIMEOUT,    // SOCKET超时
    OVER_QUOTA,        // 超出配额
    NOT_SYNCED,        // 未同步

    /** 服务端错误码 */
    PARAMS_ERROR,      // 参数错误
    SERVER_ERROR,      // 服务端异常
    SERVER_INVALID,    // 服务器异常
    DATA_PARSE_ERROR,  // 数据解析错误
    RETRIABLE_ERROR,   // 可重试异常

    /** 公共错误 */
    THUMBNAIL_BUILD_ERROR,
    SOCKET_EXCEPTION,  // socket异常
    UNKNOWN,           // 未知错误
    CANCELED,          // 取消
    ERROR_ID;

    ErrorCode() {
    }
}
