package com.miui.gallery.util.concurrent

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Coroutine context dispatcher of supported operations
 *
 *  在不同的线程上运行协程主要有三个原因:
 *  1. 它允许主（Main）线程执行用户交互。
 *  2. 它允许（Default）线程执行CPU密集型计算。代码越优化，在相同的计算做得越快。
 *  3. 它允许（IO）线程执行磁盘或网络等I / O操作。
 *
 * @property io  The dispatcher to be used for coroutines that perform I/O operations.
 * @property computation The dispatcher to be used for coroutines that perform CPU-intensive work.
 * @property main The dispatcher to be used for coroutines that execute code on the UI Thread
 */
data class CoroutineDispatcherProvider(
    val io: CoroutineDispatcher,
    val computation: CoroutineDispatcher,
    val main: CoroutineDispatcher
)
