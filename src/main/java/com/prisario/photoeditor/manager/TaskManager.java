/*
 * Wraps one process-wide executor that callers hand Runnables to.
 */
package com.prisario.photoeditor.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the editor's slow work (decoding, rendering, saving) off the main thread, one task after
 * another in the order given.
 */
public class TaskManager {

    /**
     * One worker thread, so tasks never overlap and a slow task delays every later one. The thread
     * is never shut down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskManager() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
