// Stand-in for com.lb.library.DebugConfig from the maker's utility library (not available).
package com.lb.library;

public class DebugConfig {

    /** Whether caught errors are printed; off as in a release build. */
    public static boolean DEBUG = false;
}
