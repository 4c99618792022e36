/*
 * Item views implement this so the factory can hand them the click listener.
 */
package com.miui.gallery.search.navigationpage

interface INavigationClickableView {
    fun setNavigationViewClickListener(listener: INavigationViewClickListener)
}
