/*
 * Marks a pool job that can also be ordered against other tasks.
 */
package com.miui.gallery.threadpool;

import com.miui.gallery.concurrent.ThreadPool;

public interface PriorityTask<TASK, RESULT> extends Comparable<TASK>, ThreadPool.Job<RESULT> {
}
