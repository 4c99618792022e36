package com.miui.gallery.ui

import android.view.ViewGroup
import com.miui.gallery.picker.bottombar.SearchPickerBottomBarManager

/**
 * Builds a bottom-bar ViewHolder for the given viewType inside parent.
 */
interface ViewHolderFactory {
    fun createViewHolder(parent: ViewGroup, viewType: Int): SearchPickerBottomBarManager.ViewHolder
}
