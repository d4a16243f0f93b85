// Stand-in for com.lb.library.NetworkUtils from the maker's utility library (not available).
// Callers used isConnected and isNetworkAvailable for the same question; they all use isConnected.
package com.lb.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state queries. */
public class NetworkUtils {

    /** Whether the device has a connected network right now. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
