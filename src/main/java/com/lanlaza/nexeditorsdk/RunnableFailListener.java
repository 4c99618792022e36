/*
 * A task event listener that runs its stored Runnable for whatever event arrives and ignores the
 * task and event arguments.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.Task;

final class RunnableFailListener implements Task.OnTaskEventListener {
    final Runnable completionAction;

    RunnableFailListener(Runnable completion) {
        completionAction = completion;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        completionAction.run();
    }
}
