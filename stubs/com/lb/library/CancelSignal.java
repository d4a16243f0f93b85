// Stand-in for com.lb.library.CancelSignal from the maker's utility library (not available).
package com.lb.library;

/** A cancel flag shared between the one who cancels and a running job. */
public class CancelSignal {
    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }
}
