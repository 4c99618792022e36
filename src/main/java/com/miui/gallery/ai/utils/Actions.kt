/*
 * Bundles callbacks for the default, ready and creating states, each defaulting to a no-op so
 * callers override only what they need.
 */
package com.miui.gallery.ai.utils

import com.miui.gallery.ai.viewmodel.AiCreationResult
import kotlin.Triple

data class Actions(
    val defaultAction: (data: List<AiCreationResult>) -> Unit = {
        // AI 默认状态的UI操作
    },
    val readyAction: (data: List<AiCreationResult>) -> Unit = {
        // 有经典结果数据可供创作时的UI操作
    },
    val creatingAction: (Triple<Long, Long, Int>) -> Unit = {
        // AI 正在创作时的UI操作
    }
)
