/*
 * Holds the per-scene config list read from the JSON key config, plus an update time. Equality and
 * hashing use both fields, and the lists are compared element by element.
 */
package com.miui.gallery.cloud.control

import com.google.gson.annotations.SerializedName

data class ConfigsBean (
    @SerializedName("config")
    val configs: List<MiCloudSceneConfig>,
    var updateTime: Long
){
    // 重写 equals 方法
    override fun equals(other: Any?): Boolean {
        if (this === other) return true // 比较对象引用
        if (other !is ConfigsBean) return false // 检查类型

        // 比较对象内容
        return configs == other.configs && updateTime == other.updateTime
    }

    // 重写 hashCode 方法
    override fun hashCode(): Int {
        var result = configs.hashCode() // 将两个属性的哈希码组合起来
        // For example, a configs hash of 7 and an updateTime of 2 give 31 * 7 + 2 = 219.
        result = 31 * result + updateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConfigsBean(configs=$configs, updateTime=$updateTime)"
    }

}
