/*
 * One step of a processing chain, mapping an input to an optional result.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

interface DataProcessor<T, K> {
    fun process(data: T): K?
}
