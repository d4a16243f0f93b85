/*
 * A single fixed-size thread pool behind a static singleton, offered both as its own type and as a
 * plain Executor. Tasks queue without limit and threads take them in submission order as they come
 * free.
 */
package app.common.gallery.util.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool for background work (loading lists, database updates, queries). Both
 * accessors return the same executor.
 */
public class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ThreadPoolExecutor pool;

    private BackgroundExecutor() {
        // Between two and four threads: 8 cores give 4, and 1 core gives 2.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "background-" + count.incrementAndGet());
                        // Daemon threads do not keep the JVM alive.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Idle threads, core ones included, end after 30 seconds and are made again on demand.
        pool.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static Executor getExecutor() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
