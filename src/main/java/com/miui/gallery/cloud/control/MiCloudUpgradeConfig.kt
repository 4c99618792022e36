/*
 * Upgrade stage plus three per-language text lists, each of which may be null.
 */
package com.miui.gallery.cloud.control

data class MiCloudUpgradeConfig(
    val upgradeStage: Int,
    val prefixCustomText:List<CustomTextBean>?,
    val upgradeCustomText: List<CustomTextBean>?,
    val upgradeFreeCustomText:List<CustomTextBean>?
)
