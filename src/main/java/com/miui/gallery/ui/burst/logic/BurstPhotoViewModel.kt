/*
 * Drives the burst-photo preview screen by turning each BurstPhotoAction into either a copy of the
 * immutable BurstPhotoState held in a StateFlow or a one-shot BurstPhotoEvent emitted on a
 * SharedFlow. The selected positions live in selectItemSet, which Save, option handling, the
 * network checks and the processor calls all read. Saving and exporting run through safeInvoke,
 * which collects BurstPhotoProcessor flows in viewModelScope and maps result code 0 to
 * HandleSuccess and any other code to a SAVE_FAILED dialog. Timed-burst options go from
 * prepareDownloads through the network checks and downloadOriginalFile to executeOption, which
 * either exports right away or asks for a resolution that comes back as a CompressVideo action.
 */
package com.miui.gallery.ui.burst.logic

import androidx.lifecycle.viewModelScope
import com.miui.gallery.R
import com.miui.gallery.agreement.AgreementsUtils
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.domain.DeviceFeature
import com.miui.gallery.model.BaseDataSet
import com.miui.gallery.picker.uri.Downloader
import com.miui.gallery.ui.NetworkConsider
import com.miui.gallery.ui.burst.model.BurstNetworkMeteredParam
import com.miui.gallery.ui.burst.model.BurstOptionsParam
import com.miui.gallery.ui.burst.model.BurstPhotoAction
import com.miui.gallery.ui.burst.model.BurstPhotoDialogType
import com.miui.gallery.ui.burst.model.BurstPhotoEvent
import com.miui.gallery.ui.burst.model.BurstPhotoOption
import com.miui.gallery.ui.burst.model.BurstPhotoState
import com.miui.gallery.ui.burst.model.VideoResolutionParam
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.video.timeburst.Resolution
import com.miui.gallery.video.timeburst.ResolutionLevel
import java.util.ArrayList
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

class BurstPhotoViewModel : BaseViewModel() {
    /**
     * Makes initSelected seed the selection only on the first SelectItems action, so later ones
     * keep the user's picks.
     */
    private var selectedInit = false

    private val _state = MutableStateFlow(BurstPhotoState())
    val state = _state.asStateFlow()

    /**
     * With no replay and no buffer, emit waits for every current collector, and an event emitted
     * while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<BurstPhotoEvent>()
    val events = _events.asSharedFlow()

    /**
     * Holds list positions, not item ids. Only SelectItem and initSelected change it, and it is
     * handed by reference to the processor and to DisplayChecked.
     */
    private val selectItemSet = HashSet<Int>()
    /**
     * Created on first use, so onCleared's release call also creates it if nothing used it before.
     */
    private val processor by lazy { BurstPhotoProcessor() }

    private fun updateState(transform: (BurstPhotoState) -> BurstPhotoState) {
        _state.update { transform(it) }
    }

    /**
     * Each event gets its own coroutine, so non-suspending code such as dispatch can emit without
     * waiting for collectors.
     */
    private fun sendEvent(event: BurstPhotoEvent) {
        viewModelScope.launch {
            _events.emit(event)
        }
    }

    /**
     * Used inside onStart and onCompletion so the emit runs within the flow's own coroutine rather
     * than in a separate launch.
     */
    private suspend fun sendSuspendEvent(event: BurstPhotoEvent) {
        _events.emit(event)
    }

    fun dispatch(action: BurstPhotoAction) {
        DefaultLogger.d(TAG, "dispatch action -- $action")
        when (action) {
            is BurstPhotoAction.UpdateTitle -> updateState {
                it.copy(
                    isTimed = action.isTimed,
                    pageTitle = if (action.isTimed) R.string.time_burst_preview_title
                    else R.string.burst_preview_title
                )
            }

            is BurstPhotoAction.UpdateData -> updateState { it.copy(data = action.data) }
            BurstPhotoAction.Discard -> sendEvent(BurstPhotoEvent.Close)
            BurstPhotoAction.Save ->
                sendEvent(
                    BurstPhotoEvent.ShowDialogOrTips(
                        type = BurstPhotoDialogType.OPTIONS,
                        params = BurstOptionsParam(
                            isTimed = _state.value.isTimed,
                            supportVideoExport = isVideoExportEnabled(),
                            selectedCount = selectItemSet.size
                        )
                    )
                )

            is BurstPhotoAction.SelectOption -> {
                // A null type means the previously chosen option is continued, for example after a
                // confirmation dialog. With no previous option either, the action is ignored.
                val option =
                    action.type ?: _state.value.currentOption ?: return
                val continueLast = action.type == null
                DefaultLogger.d(
                    TAG,
                    "select option -- option[$option], continue last selected[$continueLast]"
                )
                // The option is stored before it runs, so a later SelectOption with a null type
                // can resume it.
                updateState { it.copy(currentOption = option) }

                when (option) {
                    BurstPhotoOption.BURST_SAVE_SELECTED -> {
                        val totalCount = _state.value.data?.count ?: 0
                        // Example: with 10 items and 3 selected, the first pass shows
                        // DELETE_CONFIRM with 7. Confirming re-dispatches with a null type, which
                        // reaches saveBurstPhoto(false). When every item is selected, everything
                        // is saved directly.
                        if (selectItemSet.size < totalCount) {
                            if (action.type != null) {
                                sendEvent(
                                    BurstPhotoEvent.ShowDialogOrTips(
                                        type = BurstPhotoDialogType.DELETE_CONFIRM,
                                        params = totalCount - selectItemSet.size
                                    )
                                )
                            } else {
                                saveBurstPhoto(false)
                            }
                        } else {
                            saveBurstPhoto(true)
                        }
                    }

                    // Every other option is a timed-burst option and goes through the download
                    // check first.
                    BurstPhotoOption.BURST_SAVE_ALL -> saveBurstPhoto(true)
                    else -> processTimedBurstPhoto(option)
                }
            }

            is BurstPhotoAction.SelectItem -> {
                if (action.selected) {
                    selectItemSet.add(action.position)
                } else {
                    selectItemSet.remove(action.position)
                }
                // The pair is the selected count and whether the action is enabled. Video export
                // keeps it enabled even when nothing is selected.
                updateState {
                    it.copy(
                        selectPair = selectItemSet.size to
                                (isVideoExportEnabled() || selectItemSet.size > 0)
                    )
                }
            }

            is BurstPhotoAction.SelectItems -> {
                // Selects position 0 before the first checked-state display, so the view starts
                // with one item ticked.
                initSelected()
                sendEvent(
                    BurstPhotoEvent.DisplayChecked(
                        selectItemSet = selectItemSet,
                        selected = action.selected,
                        supportVideoExport = this@BurstPhotoViewModel.isVideoExportEnabled()
                    )
                )
            }

            BurstPhotoAction.CancelDownload -> processor.cancelDownload()

            is BurstPhotoAction.CompressVideo ->
                compressVideo(action.resolutionLevel, action.resolution)

            BurstPhotoAction.CancelExportVideo -> processor.cancelExportVideo()
        }
    }

    /**
     * Releases processor resources when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        processor.release()
    }

    private fun initSelected() {
        if (selectedInit) {
            return
        }

        selectItemSet.clear()
        selectItemSet.add(0)
        selectedInit = true
    }

    /**
     * The PROCESSING dialog is shown when collection starts and hidden on completion, including
     * when it fails.
     */
    private fun saveBurstPhoto(saveAll: Boolean) = safeInvoke { _, baseDataSet ->
        processor.saveBurstPhoto(baseDataSet, selectItemSet, saveAll)
            .onStart { sendSuspendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.PROCESSING)) }
            .onCompletion { sendSuspendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.PROCESSING, false)) }
            .collect {
                if (it.code == 0) {
                    sendEvent(BurstPhotoEvent.HandleSuccess(it.path))
                } else {
                    sendEvent(BurstPhotoEvent.ShowDialogOrTips(BurstPhotoDialogType.SAVE_FAILED, params = it))
                }
            }
    }

    /**
     * prepareDownloads yields the tasks whose originals are still missing. An empty list means all
     * files are local, so the option runs at once.
     */
    private fun processTimedBurstPhoto(option: BurstPhotoOption) = safeInvoke { _, baseDataSet ->
        val downloadParam = processor.prepareDownloads(baseDataSet, selectItemSet, option)
        downloadParam
            .collect {
                if (it.isEmpty()) {
                    executeOption(option)
                    return@collect
                }

                if (networkAvailable(it)) {
                    downloadOriginalFile(it, option)
                }
            }
    }

    /**
     * The checks run in this order: connection, networking agreement, metered-network consent. The
     * first one that fails sends its own dialog and returns false, so the caller simply stops.
     */
    private fun networkAvailable(retryDownloads: ArrayList<Downloader.DownloadTask>): Boolean {
        if (!BaseNetworkUtils.isNetworkConnected()) {
            DefaultLogger.e(TAG, "network not available -- network unconnected")
            sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.NETWORK_UNCONNECTED))
            return false
        }

        if (!AgreementsUtils.isNetworkingAgreementAccepted()) {
            DefaultLogger.e(TAG, "network not available -- cta disagree")
            sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.NETWORK_CTA))
            return false
        }

        // An unmetered network passes with no further check.
        if (!BaseNetworkUtils.isActiveNetworkMetered()) {
            DefaultLogger.e(TAG, "network available -- not metered")
        } else {
            if (!NetworkConsider.sAgreedUsingMeteredNetwork) {
                DefaultLogger.e(TAG, "network not available -- disagree metered")
                // Example: tasks of size 2, 3 and 5 give 10. With 5 items selected, localCount is
                // 5 - 3 = 2.
                val totalSize = retryDownloads.fold(0) { acc, task -> acc + task.mSize }
                sendEvent(
                    BurstPhotoEvent.ShowDialogOrTips(
                        type = BurstPhotoDialogType.NETWORK_METERED,
                        params = BurstNetworkMeteredParam(
                            downloadCount = retryDownloads.size,
                            localCount = selectItemSet.size - retryDownloads.size,
                            downloadSize = totalSize
                        )
                    )
                )
                return false
            } else {
                DefaultLogger.e(TAG, "network available -- agree metered")
            }
        }
        return true
    }

    private fun downloadOriginalFile(retryDownloads: ArrayList<Downloader.DownloadTask>, option: BurstPhotoOption) =
        safeInvoke { _, baseDataSet ->
            processor.download(baseDataSet, retryDownloads, {
                // Code 2 from the progress callback reports a failure while the download is still
                // running.
                if (it.code == 2) {
                    sendEvent(
                        BurstPhotoEvent.ShowDialogOrTips(
                            type = BurstPhotoDialogType.SAVE_FAILED,
                            params = it
                        )
                    )
                }
            })
                .onStart { sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.DOWNLOAD)) }
                .onCompletion { sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.DOWNLOAD, false)) }
                .collect {
                    // A non-zero final result re-runs the network checks on the remaining tasks,
                    // so a dropped connection or missing consent shows the matching dialog instead
                    // of a silent stop.
                    if (it.code == 0) {
                        executeOption(option)
                    } else {
                        networkAvailable(it.retryDownloads)
                    }
                }
        }

    /**
     * Video export first asks for a resolution. The user's choice returns through
     * BurstPhotoAction.CompressVideo.
     */
    private fun executeOption(option: BurstPhotoOption) {
        if (option == BurstPhotoOption.TIME_BURST_EXPORT_VIDEO) {
            // The first item's size seeds the resolution dialog. An empty or missing data set
            // gives 0 by 0.
            val item = _state.value.data?.takeIf { it.count > 0 }?.getItem(null, 0)
            sendEvent(
                BurstPhotoEvent.ShowDialogOrTips(
                    type = BurstPhotoDialogType.RESOLUTION,
                    params = VideoResolutionParam(
                        width = item?.width ?: 0,
                        height = item?.height ?: 0
                    )
                )
            )
        } else {
            // Only TIME_BURST_EXPORT_ALL exports every frame; any other option exports only the
            // selected positions.
            exportTimedBurstPhoto(option == BurstPhotoOption.TIME_BURST_EXPORT_ALL)
        }
    }

    /**
     * Follows the same PROCESSING-dialog and result-code handling as saveBurstPhoto, but uses the
     * timed-burst export.
     */
    private fun exportTimedBurstPhoto(saveAll: Boolean) = safeInvoke { _, baseDataSet ->
        processor.exportTimedBurstPhoto(baseDataSet, selectItemSet, saveAll)
            .onStart { sendSuspendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.PROCESSING)) }
            .onCompletion { sendSuspendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.PROCESSING, false)) }
            .collect {
                if (it.code == 0) {
                    sendEvent(BurstPhotoEvent.HandleSuccess(it.path))
                } else {
                    sendEvent(
                        BurstPhotoEvent.ShowDialogOrTips(
                            type = BurstPhotoDialogType.SAVE_FAILED,
                            params = it
                        )
                    )
                }
            }
    }

    private fun compressVideo(level: ResolutionLevel, resolution: Resolution) = safeInvoke { _, baseDataSet ->
        processor.compressVideo(baseDataSet, level, resolution, {
            // Code 1 from the progress callback shows the failure dialog while compression is
            // still in progress.
            if (it.code == 1) {
                sendEvent(
                    BurstPhotoEvent.ShowDialogOrTips(
                        type = BurstPhotoDialogType.SAVE_FAILED,
                        params = it
                    )
                )
            }
        })
            .onStart { sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.VIDEO_COMPRESS)) }
            .onCompletion { sendEvent(BurstPhotoEvent.ShowDialogOrTips<Any>(BurstPhotoDialogType.VIDEO_COMPRESS, false)) }
            .collect {
                if (it.code == 0) {
                    sendEvent(BurstPhotoEvent.HandleSuccess(it.path))
                } else {
                    sendEvent(
                        BurstPhotoEvent.ShowDialogOrTips(
                            type = BurstPhotoDialogType.SAVE_FAILED,
                            params = it
                        )
                    )
                }
            }
    }

    /**
     * Example: a timed burst with 29 frames returns false, and one with 30 returns true if the
     * device supports timed-burst video.
     */
    private fun isVideoExportEnabled(): Boolean {
        return _state.value.isTimed &&
                DeviceFeature.isDeviceSupportTimeBurstVideo() &&
                (_state.value.data?.count ?: 0) >= 30
    }

    // Runs the block with the current data set, or reports a save failure when there is none
    private fun safeInvoke(block: suspend (CoroutineScope, BaseDataSet) -> Unit) {
        // The data set is read once when this is called, and the block runs in a new
        // viewModelScope coroutine. A null data set sends SAVE_FAILED with -3 instead.
        _state.value.data?.let {
            viewModelScope.launch {
                block(this, it)
            }
        } ?: run {
            sendEvent(
                BurstPhotoEvent.ShowDialogOrTips(
                    type = BurstPhotoDialogType.SAVE_FAILED,
                    params = -3
                )
            )
        }
    }

    companion object {
        private const val TAG = "BurstPhotoViewModel"
    }
}
