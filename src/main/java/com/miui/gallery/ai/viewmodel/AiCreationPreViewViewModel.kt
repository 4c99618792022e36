/*
 * Exposes a preview list of AI creation results and a waiting-time triple as LiveData. Results
 * arrive either directly through updateListRightNow or from the database through updateListFormDb.
 * The database path sorts them by fileNo. While the first stored row still has status 0, it starts
 * AiCreateQueryManager polling, whose callbacks post further list and waiting-time updates. A flag
 * kept across calls limits the offline toast to one per ViewModel.
 */
package com.miui.gallery.ai.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiCreateQueryManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.util.BaseNetworkUtils

class AiCreationPreViewViewModel : ViewModel() {
    private val _aiImageList = MutableLiveData<List<AiCreationResult>>()
    val aiImage: LiveData<List<AiCreationResult>>
        get() = _aiImageList

    /**
     * This is set after the first offline toast and never reset, so later database refreshes stay
     * silent.
     */
    private var isToastMake = false

    private val _waitingTime = MutableLiveData<Triple<Long, Long, Int>>()
    val waitingTime: LiveData<Triple<Long, Long, Int>>
        get() = _waitingTime

    fun updateListRightNow(data: List<AiCreationResult>) {
        // postValue allows calls from background threads; when several posts land before the main
        // thread runs, observers see only the latest one.
        _aiImageList.postValue(data)
    }

    fun updateListFormDb(creationId: String, theme: Theme?, count: Int) {
        val imageList = AiCreateQueryManager.queryCreationFromDb(creationId)
        val imageListSource =
            AiCreateQueryManager.convertToAiCreationList(creationDb = imageList)?.imageInfo
        // A null conversion posts nothing, so observers keep the previous list. Otherwise results
        // are ordered by fileNo, so 3,1,2 becomes 1,2,3.
        imageListSource?.sortedBy { it.fileNo }?.let { result ->
            _aiImageList.postValue(result)
        }
        // Status 0: the creation is still in progress, keep polling for results
        if (imageList != null && imageList.isNotEmpty() && imageList[0].status == 0) {
            if (!isToastMake && !BaseNetworkUtils.isNetworkConnected()) {
                AiToastUtils.makeText(
                    GalleryApp.sGetAndroidContext(),
                    GalleryApp.sGetAndroidContext().getString(R.string.ai_network_failed)
                )
                isToastMake = true
            }
            AiCreateQueryManager.startPolling(
                creationId,
                true,
                theme,
                count,
                { result -> _aiImageList.postValue(result,) },
                { result -> _aiImageList.postValue(result,) },
                { result -> _waitingTime.postValue(result,) }
            )

        }
    }

    companion object {
        val STATE_FAILED = 90
        val STATE_SUCCESS = 91
        val STATE_LOADING = 92
        val STATE_ALL_FAILED = 93
    }
}
