/*
 * Collects row data only while the fragment is at least STARTED, the flowWithLifecycle default.
 * Consecutive equal maps are skipped.
 */
package com.miui.gallery.ai.fragment

import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun launchLineData(fragment: AiImageProgressFragment) {
    fragment.mViewModel.lineData
        .flowWithLifecycle(fragment.lifecycle)
        .distinctUntilChanged()
        .collectLatest {
            collectLineData(fragment, it)
        }
}
