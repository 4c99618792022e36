/*
 * Serves the AI image list as LiveData that re-queries the repository on each view event. Once, a
 * second after creation, it runs pre-work for loaded images whose status passes isCreatable.
 */
package com.miui.gallery.ai.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.miui.gallery.ai.arch.Resource
import com.miui.gallery.ai.data.ImageCloudDataSource
import com.miui.gallery.ai.data.ImageLocalDataSource
import com.miui.gallery.ai.data.ImageRepositoryImp
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiPreWorkUtils
import com.miui.gallery.arch.events.Signal
import com.miui.gallery.arch.viewmodel.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ViewModel holding the list of AI images, reloaded on each view event.
 */
class AiImageViewModel : BaseViewModel() {
    companion object

    private val repo: ImageRepositoryImp = ImageRepositoryImp(
        ImageLocalDataSource(), ImageCloudDataSource(),
        viewModelScope
    )

    /**
     * Each event swaps in a fresh repo.queryImages() result, replacing the previous list.
     */
    val images: LiveData<Resource<List<AiImage>>> = viewEvents.switchMap { repo.queryImages() }

    init {
        //pre work after images loaded
        viewModelScope.launch(Dispatchers.IO) {
            delay(1000)
            // If no list is loaded by then, value is null and this one-time pass does nothing.
            images.value?.data?.forEach {
                if (AiImageStatusUtils.isCreatable(it.status)) {
                    AiPreWorkUtils.handleNoPreWork(it.aiImageToken)
                }
            }
        }
    }

    fun refresh() {
        // A new Signal makes the switchMap above query again.
        publish(Signal())
    }
}
