// Stand-in for com.lb.library.ActivityTracker from the maker's utility library (not available):
// follows the activities through the Application's lifecycle callbacks.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: whether any is started (state 1, foreground) or none (state 0,
 * background), and which one is on top.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /** Told when the app goes to the background (0, no started activity) or foreground (1). */
    public interface StateListener {
        void onStateChanged(int state);
    }

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<StateListener> listeners = new ArrayList<>();
    /** Living activities, the most recently resumed last. */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;
    private int startedCount;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the lifecycle callbacks once per application; later calls with it do nothing. A
     * new application (a new process, as each test run has) starts with no activity and listener.
     */
    public void init(Application application) {
        if (this.application != application) {
            this.application = application;
            listeners.clear();
            activities.clear();
            startedCount = 0;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The most recently resumed activity that is not destroyed, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private void notifyState(int state) {
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            notifyState(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                notifyState(0);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
