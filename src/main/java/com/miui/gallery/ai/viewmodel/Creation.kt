/*
 * Holds one AI creation with its image, theme, type and results.
 */
package com.miui.gallery.ai.viewmodel

data class Creation(
    val index: Int,
    val creationId: String,
    val aiImage: AiImage,
    val theme: Theme,
    val type: Int,
    val creationImageList: List<AiCreationResult>
)
