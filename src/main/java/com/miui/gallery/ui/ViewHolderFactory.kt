/*
 * Creates a PickerBottomBarManager.ViewHolder for a parent ViewGroup and a view type.
 */
package com.miui.gallery.ui

import android.view.ViewGroup


interface ViewHolderFactory {
    fun createViewHolder(parent: ViewGroup, viewType: Int): PickerBottomBarManager.ViewHolder
}
