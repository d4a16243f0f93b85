// Stand-in for com.lb.library.thread.ThreadUtil from the maker's utility library (not available).
package com.lb.library.thread;

import android.os.Looper;

public class ThreadUtil {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
