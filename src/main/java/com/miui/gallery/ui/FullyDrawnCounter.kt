package com.miui.gallery.ui

/**
 * Called at tracked drawing points; FullyDrawnCounterImpl ignores every call.
 */
interface FullyDrawnCounter {

    /**
     * Indicates arrive at a tracer.
     */
    fun arrive()
}
