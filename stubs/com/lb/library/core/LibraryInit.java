// Stand-in for com.lb.library.core.LibraryInit from the maker's utility library (not available).
package com.lb.library.core;

import com.lb.library.MainThreadExecutor;

public class LibraryInit {

    /**
     * Sets up the library's shared parts once the app holder is initialised: creates the
     * main-thread executor on the main thread.
     */
    public static void init() {
        MainThreadExecutor.getInstance();
    }
}
