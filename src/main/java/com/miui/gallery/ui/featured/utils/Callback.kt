/*
 * Generic item listener for visibility changes, plus a boolean filter check.
 */
package com.miui.gallery.ui.featured.utils

interface Callback<T> {
   fun onVisible(item: T): Unit
   fun onInvisible(item: T): Unit
   fun onFilter(item: T): Boolean
}
