/*
 * Wraps the AI creation results that are converted from database rows.
 */
package com.miui.gallery.ai.viewmodel

data class AiCreationList(
    val imageInfo: List<AiCreationResult>
)
