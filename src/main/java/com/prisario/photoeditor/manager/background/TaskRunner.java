/*
 * Passes each runnable to the shared TaskExecutor singleton for execution.
 */
package com.prisario.photoeditor.manager.background;

import com.lb.library.thread.TaskExecutor;

public class TaskRunner {

    public static void execute2(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

}
