package com.miui.gallery.biz.cardlicense.data.viewbean

import com.miui.gallery.biz.cardlicense.data.common.CardLicenseSystemType

//一个卡证类型的数据体。cardLicenseID为其主键
data class CardLicenseViewBean(
    val cardLicenseId: Long,
    val cardLicenseName: String,
    val isSystem: Int, //1 是系统，0 为自建
    var sortOrder: String?,
    @get:JvmName("getIsExpend") var isExpend: Int, // 1 展开; its Java getter is renamed so that isExpend() below is the one Java sees
    val cardLicenseMediaViewBeanList: ArrayList<CardLicenseMediaViewBean>
){
    /**
     * 是否为系统分类
     */
    fun isSystemCardLicense(): Boolean {
        // Only 1 means system. Any other value is treated as custom.
        return isSystem == 1
    }

    /**
     * 是否展开
     */
    fun isExpend(): Boolean {
        return isExpend == 1
    }

    /**
     * 获取卡证类型的显示名称
     * 系统分类返回对应类型的显示名称，其余返回原始名称
     */
    fun getDisplayName(): String {
        return if (isSystemCardLicense()) {
            // This falls back to the stored name when fromName finds no matching system type.
            CardLicenseSystemType.fromName(cardLicenseName)?.displayName ?: cardLicenseName
        } else {
            cardLicenseName
        }
    }
}
