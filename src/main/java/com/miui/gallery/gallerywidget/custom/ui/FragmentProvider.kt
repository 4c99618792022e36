package com.miui.gallery.gallerywidget.custom.ui

import androidx.fragment.app.Fragment

// 为 viewModels 委托提供 owner 所在的 Fragment
class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    /**
     * Always returns the fragment given at construction.
     */
    override fun invoke() = fragment
}
