// Stand-in for the app holder of the maker's utility library (not available), which callers name
// ApplicationHolder, AppHolder, AppContext and LibraryContext: one holder under the name most
// callers use.
package com.lb.library;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the Application for code without a Context, and answers which activity is on top.
 */
public class ApplicationHolder {
    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    private Application application;
    private boolean started;

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    /** Keeps the application and makes sure the activity tracker follows its activities. */
    public void init(Application application) {
        this.application = application;
        ActivityTracker.getInstance().init(application);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    /** Whether a first screen has been set up in this process. */
    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
