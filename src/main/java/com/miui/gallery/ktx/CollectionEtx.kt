/*
 * Copies each entry of datas into this map, overwriting values for keys already present.
 */
package com.miui.gallery.ktx

fun <K, V> MutableMap<K, V>.addAll(datas: Map<K, V>) {
    for (entry in datas) {
        this[entry.key] = entry.value
    }
}
