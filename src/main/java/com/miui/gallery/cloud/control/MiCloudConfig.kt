package com.miui.gallery.cloud.control

/**
 * Returns the first matching scene's config, or an empty string when none matches.
 */
fun ConfigsBean.getConfig(sceneId: Int): String {
    // 遍历 configs 列表，检查每个 MiCloudSceneConfig 的 sceneId 是否匹配
    configs.forEach { sceneConfig ->
        if (sceneConfig.sceneId == sceneId) {
            return sceneConfig.sceneConfig // 找到匹配的 sceneId，返回对应的 sceneConfig
        }
    }
    return "" // 未找到匹配的 sceneId，返回默认值
}
