/*
 * Counts wrong password entries and runs a timed lock-out shared by every screen. The failure
 * count and end time live in one instance, guarded by its monitor, next to a copy-on-write list of
 * callbacks. Once a lock-out starts, tick reports the time left and reposts itself on the main
 * looper about each second. When getRemainingTime reaches 0, it reports that too and stops.
 */
package app.gallery.imageops;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock-out after wrong passwords: after {@link #MAX_FAILURES} wrong tries on a screen that
 * verifies the password ({@link #addFailure()}), input is locked for {@link #LOCK_TIME} ms. While
 * it runs, every registered callback hears the time left once a second, and 0 when input is open
 * again.
 */
public class LockManager {
    /** Wrong tries in a row that start the lock-out. */
    private static final int MAX_FAILURES = 5;
    /** How long (ms) the input stays locked. */
    private static final long LOCK_TIME = 30000L;
    private static final long TICK = 1000L;

    private static final LockManager INSTANCE = new LockManager();

    /** A screen that shows the lock-out countdown. */
    public interface LockCallback {
        /** The lock-out has the time (ms) left; 0 means it ended and input is open. */
        void onTimeChanged(long remaining);

        /** The password was verified and the lock is open. */
        default void onUnlocked() {
        }
    }

    /**
     * Copy-on-write lets a callback remove itself inside onTimeChanged without breaking the loop
     * that is notifying it.
     */
    private final List<LockCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    /**
     * Posted ticks run on the main thread; the first tick of a lock-out runs on the thread that
     * called addFailure.
     */
    private Handler handler;
    private int failures;
    /** SystemClock.elapsedRealtime() at which the lock-out ends; 0 when none runs. */
    private long lockEndTime;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /** Starts with no wrong tries and no lock-out; called once when the app starts. */
    public synchronized void init() {
        // Removing the pending ticker stops any countdown chain that would otherwise keep posting.
        getHandler().removeCallbacks(ticker);
        callbacks.clear();
        failures = 0;
        lockEndTime = 0L;
    }

    /**
     * Registers a screen for the countdown. If a lock-out runs, the screen hears the time left
     * at once, so it opens with its input locked.
     */
    public void addCallback(LockCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        long remaining = getRemainingTime();
        if (remaining > 0) {
            callback.onTimeChanged(remaining);
        }
    }

    public void removeCallback(LockCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * A wrong password was entered on a screen that verifies it (the lock view tells); the last
     * allowed wrong try starts the lock-out, which the screens hear at once.
     */
    public void addFailure() {
        synchronized (this) {
            // Wrong tries during a lock-out are not counted. Tries one to four only add to the
            // count. The fifth resets failures to 0 and sets the end 30,000 ms ahead.
            if (getRemainingTime() > 0L || ++failures < MAX_FAILURES) {
                return;
            }
            failures = 0;
            lockEndTime = SystemClock.elapsedRealtime() + LOCK_TIME;
        }
        // The monitor is released before callbacks run. The pending ticker is removed first, so
        // only one chain of ticks is posting.
        getHandler().removeCallbacks(ticker);
        tick();
    }

    /**
     * Tells the registered screens the time the lock-out has left, if one runs (after a wrong
     * try or a saved password, so an open screen shows the state).
     */
    public void refresh() {
        long remaining = getRemainingTime();
        if (remaining > 0) {
            notifyTime(remaining);
        }
    }

    /** The password was verified: the wrong tries are forgotten and the screens are told. */
    public void unlock() {
        synchronized (this) {
            // Only the wrong tries reset here; a running lock-out keeps its end time.
            failures = 0;
        }
        for (LockCallback callback : callbacks) {
            callback.onUnlocked();
        }
    }

    private synchronized long getRemainingTime() {
        if (lockEndTime == 0L) {
            return 0L;
        }
        long remaining = lockEndTime - SystemClock.elapsedRealtime();
        // An expired end time is cleared here, so addFailure counts wrong tries again.
        if (remaining <= 0L) {
            lockEndTime = 0L;
            return 0L;
        }
        return remaining;
    }

    private void tick() {
        long remaining = getRemainingTime();
        notifyTime(remaining);
        if (remaining > 0) {
            // Each tick posts at most 1000 ms ahead. With 2,400 ms left, the ticks come after
            // 1000, 1000 and then 400 ms, when 0 is reported and posting stops.
            getHandler().postDelayed(ticker, Math.min(TICK, remaining));
        }
    }

    private void notifyTime(long remaining) {
        for (LockCallback callback : callbacks) {
            callback.onTimeChanged(remaining);
        }
    }

    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
