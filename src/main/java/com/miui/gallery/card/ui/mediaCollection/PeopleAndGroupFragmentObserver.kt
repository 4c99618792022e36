/*
 * Wraps a lambda as a LiveData observer whose equality and hash come from the wrapped function, so
 * two wrappers around the same function count as one observer. Each change is passed to the
 * function unchanged.
 */
package com.miui.gallery.card.ui.mediaCollection

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class PeopleAndGroupFragmentObserver(private val function: (Any?) -> Unit): Observer<Any?>,
    FunctionAdapter{

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?) =
        other is Observer<*> &&
                other is FunctionAdapter &&
                functionDelegate == (other as FunctionAdapter).functionDelegate

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(data: Any?) {
        function.invoke(data)
    }

}
