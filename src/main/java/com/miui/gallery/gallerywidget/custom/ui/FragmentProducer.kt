/*
 * Wraps a fixed fragment as a producer function that returns the same instance on every call.
 */
package com.miui.gallery.gallerywidget.custom.ui

import androidx.fragment.app.Fragment

/**
 * viewModels 的默认 ownerProducer，返回 fragment 本身
 */
internal class FragmentProducer(private val fragment :Fragment) : ()-> Fragment{
    override fun invoke(): Fragment {
        return fragment
    }
}
