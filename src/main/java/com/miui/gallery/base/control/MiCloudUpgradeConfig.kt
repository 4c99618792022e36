/*
 * Upgrade settings: an int stage plus three nullable lists of language-tagged texts, so each list
 * may be absent.
 */
package com.miui.gallery.base.control

data class MiCloudUpgradeConfig(
    val upgradeStage: Int,                //命中实验
    val prefixCustomText: List<CustomTextBean>?, //对应跳转不同版本的文案
    val upgradeCustomText: List<CustomTextBean>?, //升级文案
    val upgradeFreeCustomText: List<CustomTextBean>?
)
