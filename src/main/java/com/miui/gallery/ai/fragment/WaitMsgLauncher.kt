/*
 * Collects wait messages only while the fragment is at least STARTED, dropping repeats of the same
 * string before updating the view.
 */
package com.miui.gallery.ai.fragment

import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun launchWaitMsg(fragment: AiImageProgressFragment) {
    fragment.mViewModel.waitMsg
        .flowWithLifecycle(fragment.lifecycle)
        .distinctUntilChanged()
        .collectLatest {
            collectWaitMsg(fragment, it)
        }
}
