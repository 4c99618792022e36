/*
 * Broadcasts changes of an integer editor state to registered observers on a background coroutine.
 * updateState filters out repeats and an initial 0, then queues the new state in an unbounded
 * channel. A single coroutine started at init drains the channel in order and calls each
 * observer's onChange on Dispatchers.Default. The observer list is shared between callers and that
 * coroutine and is guarded by lock.
 */
package com.miui.mediaeditor.api

import com.miui.gallery.glide.util.DefaultLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object ReEditorStateManager {

    interface ReEditorStateObserver {
        fun onChange(editorState: Int)
    }

    private val observers = ArrayList<ReEditorStateObserver>()
    /**
     * Unlimited capacity means trySend in updateState never fails for lack of space, so no
     * accepted state is dropped by the queue.
     */
    private val channel = Channel<Int>(Channel.UNLIMITED)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * -1 marks that no state has been accepted yet.
     */
    private var editorState = -1

    private val lock = Any()

    init {
        scope.launch {
            for (state in channel) {
                // Copies the list under the lock and calls observers outside it, so an observer
                // may register or unregister from onChange without breaking iteration or blocking
                // registration.
                val list = synchronized(lock) { observers.toList() }
                list.forEach {
                    val log = { tag: String ->
                        DefaultLogger.d(tag, "onChange it = {${it}}, state = $state")
                    }
                    it.onChange(state)
                    log("ReEditorStateManager")
                }
            }
        }
    }

    fun registerObserver(observer: ReEditorStateObserver) {
        synchronized(lock) {
            observers.add(observer)
        }
    }

    fun unRegisterObserver(observer: ReEditorStateObserver) {
        synchronized(lock) {
            observers.remove(observer)
        }
    }

    fun updateState(state: Int) {
        val stateNow = editorState
        // While still at -1, a first 0 is ignored: -1 then 0 sends nothing, -1 then 1 sends 1, and
        // a later 0 is sent.
        if (stateNow == -1 && state == 0) {
            return
        }
        // The same state twice in a row is dropped, e.g. 1 then 1 sends only one event.
        if (stateNow == state) {
            return
        }
        editorState = state
        DefaultLogger.d("ReEditorStateManager", "updateState editorState = $editorState")
        channel.trySend(editorState)
    }
}
