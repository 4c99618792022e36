/*
 * Resolves the store lazily: each call asks the producer for its current owner and returns that
 * owner's ViewModelStore.
 */
package com.miui.gallery.gallerywidget.custom.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 返回 ownerProducer 提供的 owner 的 ViewModelStore
 */
internal class ViewModelStoreProducer(private val ownerProducer :()-> ViewModelStoreOwner):()-> ViewModelStore{
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
