/*
 * A fragment base that hands a view model's view events to the fragment. onCreate starts observing
 * viewModel.viewEvents, and each event is run against the host it asks for: the context, the
 * activity or the fragment itself.
 */
package com.miui.gallery.arch.platform

import android.os.Bundle

import com.miui.gallery.arch.events.ActivityHosted
import com.miui.gallery.arch.events.ContextHosted
import com.miui.gallery.arch.events.FragmentHosted
import com.miui.gallery.arch.events.ViewEvent
import com.miui.gallery.arch.viewmodel.BaseViewModel

abstract class BaseUIFragment<VM : BaseViewModel> : BaseFragment(), UIComponent<VM> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing starts here, so a subclass's viewModel must be usable by onCreate.
        startObserveEvents()
    }

    /**
     * The first matching type wins, and other events are ignored. requireContext and
     * requireActivity throw if the fragment is not attached.
     */
    override fun onReceiveEvent(event: ViewEvent) {
        when (event) {
            is ContextHosted -> {
                event.invoke(requireContext())
            }
            is ActivityHosted -> {
                event.invoke(requireActivity())
            }
            is FragmentHosted -> {
                event.invoke(this)
            }
        }
    }
}
