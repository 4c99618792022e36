/*
 * Collects the view model's recreate-confirmation flag and passes each changed value to
 * collectConfirmReCreate.
 */
package com.miui.gallery.ai.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun launchConfirmReCreate(fragment: AiImageProgressFragment) {
    fragment.mViewModel.confirmReCreateImage
        .flowWithLifecycle(
            fragment.lifecycle,
            minActiveState = Lifecycle.State.CREATED
        )
        .distinctUntilChanged()
        .collectLatest {
            collectConfirmReCreate(fragment, it)
        }
}
