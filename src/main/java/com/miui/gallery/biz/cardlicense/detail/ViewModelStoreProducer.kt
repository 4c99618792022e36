/*
 * Returns the ViewModelStore of the owner that the wrapped producer yields, calling the producer
 * again on each invocation.
 */
package com.miui.gallery.biz.cardlicense.detail

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class ViewModelStoreProducer<out VM : ViewModelStoreOwner>(
    private val vmProducer: Function0<VM>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = vmProducer().viewModelStore
}
