/*
 * Holds a photo list and the current position as LiveData for an AI photo page, and updateList
 * posts the list so that it can be called from any thread.
 */
package com.miui.gallery.ai.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList

class AiPhotoPageViewModel(application: Application) : AndroidViewModel(application) {
    companion object

    private val _photos = MutableLiveData<List<Photo>>()
    val photos: LiveData<List<Photo>> = _photos
    private val _currentPosition = MutableLiveData<Int>()
    val currentPosition: LiveData<Int> = _currentPosition
    fun updateList(list: ArrayList<Photo>) {
        _photos.postValue(list)
    }
}
