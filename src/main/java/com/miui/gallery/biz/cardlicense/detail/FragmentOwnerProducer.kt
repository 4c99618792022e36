/*
 * Supplies a fixed Fragment as a zero-argument function, returning the same instance on every
 * call.
 */
package com.miui.gallery.biz.cardlicense.detail

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class FragmentOwnerProducer(
    private val thisViewModels: Fragment
) : Function0<Fragment> {
    override fun invoke(): Fragment = thisViewModels
}
