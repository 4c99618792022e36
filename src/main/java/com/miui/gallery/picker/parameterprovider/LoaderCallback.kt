/*
 * Receives the data a provider's loader delivers when loading finishes.
 */
package com.miui.gallery.picker.parameterprovider

interface LoaderCallback {
    fun onLoaderFinished(data:Any?)
}
