// Stand-in for com.lb.library.thread.TaskExecutor from the maker's utility library (not
// available). Callers also spelled it app.core.fileops.manager.TaskExecutor.
package com.lb.library.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread, one after another in the order given, so that file jobs
 * (move, copy, delete, rename) never work on the same files at once.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Queues the task and returns without waiting for it. */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
