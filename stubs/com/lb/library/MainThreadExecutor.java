// Stand-in for com.lb.library.MainThreadExecutor from the maker's utility library (not available).
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs tasks on the main thread. */
public class MainThreadExecutor implements Executor {
    private static volatile MainThreadExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    /** Queues the task on the main thread's message queue. */
    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
