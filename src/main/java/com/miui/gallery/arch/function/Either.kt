package com.miui.gallery.arch.function

/**
 * Right is the only subclass, so a `when` over Either needs just one branch.
 */
sealed class Either<out L, out R> {
    // Only the Right case is defined
    data class Right<out R>(val value: R) : Either<Nothing, R>() {
        @JvmField
        val isRight = true
    }
}
