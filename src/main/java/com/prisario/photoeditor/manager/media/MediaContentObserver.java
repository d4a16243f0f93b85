/*
 * Debounces image-store change callbacks. Each onChange cancels any pending message and posts a
 * new delayed one, so a burst of changes ends in a single main-thread call to
 * MediaObserverManager.dispatchChange(false).
 */
package com.prisario.photoeditor.manager.media;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaContentObserver extends ContentObserver {
    private long lastChangeTime;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MediaObserverManager.getInstance().dispatchChange(false);
            // Records when the dispatch ran, and onChange measures its delay from this time.
            lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaContentObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(1);
        // The delay is never below 2 s or above 6 s. For example, a change 1 s after the last
        // dispatch waits 5 s. A change 10 s after gives 6000 - 10000 < 0, so the delay is 2 s.
        // Before the first dispatch lastChangeTime is 0, so the delay is 2 s.
        long interval = Math.max(2000, 6000 - (System.currentTimeMillis() - lastChangeTime));
        handler.sendEmptyMessageDelayed(1, interval);
    }
}
