/*
 * Lets a lifecycle owner observe its view model's view events and pass each one to onReceiveEvent,
 * which does nothing unless overridden.
 */
package com.miui.gallery.arch.platform

import androidx.lifecycle.LifecycleOwner

import com.miui.gallery.arch.events.ViewEvent
import com.miui.gallery.arch.viewmodel.BaseViewModel

interface UIComponent<VM : BaseViewModel> : LifecycleOwner {

    val viewModel: VM

    fun startObserveEvents() {
        viewModel.viewEvents.observe(this) {
            // The !! throws if a null event is delivered.
            onReceiveEvent(it!!)
        }
    }

    fun onReceiveEvent(event: ViewEvent) {}
}
