/*
 * A FullyDrawnCounter whose arrive() does nothing.
 */
package com.miui.gallery.ui

class FullyDrawnCounterImpl : FullyDrawnCounter {
    override fun arrive() {
    }
}
