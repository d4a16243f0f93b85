// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the Firebase library is not
// available): collects and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Only getInstance here; Firebase's class also records events via logEvent.
 */
public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /** The one analytics instance; getting it starts nothing and sends no data. */
    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }
}
