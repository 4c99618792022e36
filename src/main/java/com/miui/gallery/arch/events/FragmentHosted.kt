/*
 * Contract for actions that run against a hosting Fragment when invoked.
 */
package com.miui.gallery.arch.events

import androidx.fragment.app.Fragment

interface FragmentHosted {
    fun invoke(fragment: Fragment)
}
