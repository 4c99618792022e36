/*
 * A record with a Long id that can be compared against any item.
 */
package com.miui.gallery.provider.cache

import com.miui.gallery.widget.recyclerview.DiffableItem

interface IRecord : DiffableItem<Any> {
    val id: Long
}
