// Stand-in for com.lb.library.ActivityHelper from the maker's utility library (not available).
package com.lb.library;

import android.app.Activity;

public class ActivityHelper {

    /** Makes the library's holders usable from the first screen: application and activity tracking. */
    public static void init(Activity activity) {
        if (ApplicationHolder.getInstance().getApplication() == null) {
            ApplicationHolder.getInstance().init(activity.getApplication());
        }
    }
}
