package com.miui.gallery.arch.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.miui.gallery.arch.events.ViewEvent

/**
 * The base of the gallery's view models: an AndroidX [ViewModel], whose coroutines run in its
 * `viewModelScope` and end with it.
 */
open class BaseViewModel : ViewModel() {
    /** The events that the view model hands to its screen, which observes them as a UIComponent. */
    val viewEvents: MutableLiveData<ViewEvent?> = MutableLiveData()

    /** Hands an event to the screen (from any thread). */
    fun publish(event: ViewEvent) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            viewEvents.value = event
        } else {
            viewEvents.postValue(event)
        }
    }
}
