/*
 * Wraps viewModelScope.launch so a ViewModel coroutine runs its body, logs any Exception and then
 * runs exceptionScope, and always runs finallyScope at the end.
 */
package com.miui.gallery.ai.ext

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 *  viewmodel 中 launch 简化
 *
 * @param scope 处理协程逻辑
 * @param context 协程上下文
 * @param finallyScope 最后执行的代码逻辑
 *
 */
fun ViewModel.launch(
    scope: suspend CoroutineScope.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    exceptionScope: suspend CoroutineScope.() -> Unit = {},
    finallyScope: suspend CoroutineScope.() -> Unit = {},
) {
    viewModelScope.launch(context) {
        try {
            scope.invoke(this)
        } catch (e: Exception) {
            // Cancellation throws CancellationException, which is an Exception, so a cancelled job
            // is also logged here and runs exceptionScope.
            Log.e("ViewModelLaunch", "launch: exception is ", e)
            exceptionScope.invoke(this)
        } finally {
            // Runs after success, after a caught Exception, and when a non-Exception Throwable
            // escapes.
            finallyScope.invoke(this)
        }
    }
}
