/*
 * Adapts an owner-producing lambda into a function returning that owner's ViewModelStore, calling
 * the producer on every invoke.
 */
package com.miui.gallery.gallerywidget.custom.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// 从 owner 中取出 ViewModelStore，供 viewModels 委托使用
class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke() = ownerProducer().viewModelStore
}
