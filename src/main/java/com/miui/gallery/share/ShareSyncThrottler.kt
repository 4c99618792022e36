/*
 * Collapses bursts of query requests into few album lookups and shares the latest result with
 * collectors. triggerQuery stores the id and emits a signal; the pipeline delays, debounces, then
 * queries with whichever id was stored last.
 */
package com.miui.gallery.share

import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class ShareSyncThrottler(
    private val repo: ShareSyncRepository,
    private val scope: CoroutineScope
) {

    private var serverId: String? = null

    /**
     * A child of the scope's job, so triggers end with the scope, while cancelChildren leaves it
     * usable for later triggers.
     */
    private val triggerJobs = SupervisorJob(scope.coroutineContext[Job])

    /**
     * Without a collector, signals are dropped, so triggers only query while queryResults is
     * collected.
     */
    private val _queryEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 64)
    val queryResults: Flow<ShareAlbumData?> = _queryEvents
        .onEach {
            DefaultLogger.d(TAG, "get query event")
            delay(50)
        }
        .debounce(500)
        .transformLatest {
            emitAll(flow { emit(repo.safeQuery(serverId)) })
        }
        .flowOn(Dispatchers.IO)
        .shareIn(
            scope = scope,
            started = SharingStarted.WhileSubscribed(5000),
            replay = 1
        )

    fun triggerQuery(serverId: String?) {
        this.serverId = serverId
        scope.launch(triggerJobs) {
            DefaultLogger.d(TAG, "send query request")
            _queryEvents.emit(Unit)
        }
    }

    fun cancelPendingQueries() {
        // Cancels pending triggers only; the sharing coroutine started by shareIn keeps running.
        triggerJobs.cancelChildren()
    }

    companion object {
        private const val TAG = "ShareSyncThrottler"
    }
}
