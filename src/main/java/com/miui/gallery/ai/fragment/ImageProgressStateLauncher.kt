package com.miui.gallery.ai.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/** Follows the creation's progress state while the page is created (as the other sections of the page do). */
internal suspend fun launchImageProgressState(fragment: AiImageProgressFragment) {
    fragment.mViewModel.imageProgress
        .flowWithLifecycle(
            fragment.lifecycle,
            minActiveState = Lifecycle.State.CREATED
        )
        .distinctUntilChanged()
        .collectLatest {
            collectImageProgressState(fragment, it)
        }
}
