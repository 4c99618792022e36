/*
 * Holds process-wide StateFlows for AI person-album events: a created album id, an upload flag, a
 * cancelled PersonImage and a finish flag. Each flow is exposed read-only with its own notify and
 * reset functions. A StateFlow skips values equal to its current one and replays its latest value
 * to new collectors, so the reset functions are needed to report the same value again.
 */
package com.miui.gallery.ai.utils

import com.miui.gallery.ai.bean.PersonImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object AiGlobalHelper {

    private val _createPersonAlbumId = MutableStateFlow("")
    val createPersonAlbumId: StateFlow<String>
        get() = _createPersonAlbumId

    private val _uploadState = MutableStateFlow(false)
    val uploadState: StateFlow<Boolean>
        get() = _uploadState
    private val _cancelImage = MutableStateFlow<PersonImage?>(null)
    val cancelImage: StateFlow<PersonImage?>
        get() = _cancelImage

    private val _finishFlow = MutableStateFlow(false)
    val finishFlow: StateFlow<Boolean>
        get() = _finishFlow

    fun notifyFinish() {
        _finishFlow.value = true
    }

    fun resetFinishState() {
        _finishFlow.value = false
    }

    /**
     * emit on a MutableStateFlow does not suspend here and acts like setting value.
     */
    suspend fun notifyUploadState(state: Boolean) {
        _uploadState.emit(state)
    }

    suspend fun notifyCreatePersonAlbum(albumId: String) {
        _createPersonAlbumId.emit(albumId)
    }

    fun notifyCancelImageSuccess(personImage: PersonImage) {
        _cancelImage.value = personImage
    }

    fun resetCreateValueState() {
        _createPersonAlbumId.value = ""
    }

    fun resetCancelValueState() {
        _cancelImage.value = null
    }

    private val _imageTokenOldToNew = HashMap<String, String>()

}
