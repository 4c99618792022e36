/*
 * Marks a record that also exposes a non-null name string.
 */
package com.miui.gallery.provider.cache

interface IAlbum : IRecord {
    val name: String
}
