/*
 * Unwraps an Either by returning the value held by its Right case.
 */
@file:JvmName("EitherKt")

package com.miui.gallery.arch.function

inline fun <L, R> Either<L, R>.getOrElse(defaultValue: R): R = when (this) {
    is Either.Right -> value
}
