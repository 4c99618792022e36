package com.miui.gallery.sync.google.model

/**
 * 外部账户信息实体类
 */

data class ExternalAccountInfo(var accountName: String, val userName: String, val iconUrl: String)
