/*
 * A generic interface for anything that returns a host Fragment of type HOST.
 */
package com.miui.gallery.ui

import androidx.fragment.app.Fragment

interface HostProvider<HOST : Fragment> {
    fun provide(): HOST
}
