/*
 * Holds the state of one posted retriever job as waiting, running or ended. RetrieverOpt treats
 * any task that has not ended as pending work.
 */
package com.xiaomi.videocomponent.medialib.mediaretriever

class RetrieverTask(private val taskName: String) {
    private var taskState: Int = TASK_WAITING//等待中，执行中，完成

    companion object {
        private const val TASK_WAITING = 0
        private const val TASK_RUNNING = 1
        private const val TASK_END = 2
    }

    fun running() {
        taskState = TASK_RUNNING
    }

    fun end() {
        taskState = TASK_END
    }

    fun isEnd(): Boolean {
        return taskState == TASK_END
    }

    override fun toString(): String {
        return "taskName: $taskName , taskState: $taskState"
    }

}
