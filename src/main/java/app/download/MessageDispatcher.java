/*
 * Fans one task's events out in two ways. Each event becomes the current DownloadMessage, which is
 * posted to a main-looper handler for the task's own listener. It is also passed at once, on the
 * calling thread, to every listener in a static set shared by all dispatchers. The latest message
 * is kept so that a listener attached later can be brought up to date, and so that status lookups
 * can tell start, progress and finish apart.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public class MessageDispatcher implements DownloadListener {

    /**
     * Shared by every dispatcher and iterated under the static lock.
     */
    private final static Set<DownloadListener> listeners;
    private final static MessageHandler handler;
    private static final Object lock;

    private DownloadListener listener;
    private DownloadMessage currentMessage;

    static {
        listeners = new HashSet<DownloadListener>();
        handler = new MessageHandler();
        lock = new Object();
    }

    public DownloadMessage getCurrentMessage() {
        return currentMessage;
    }

    /**
     * Re-posts the latest message to the new listener, so one attached mid-download sees the
     * current state at once; with a null listener nothing is posted.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (currentMessage != null) {
            currentMessage.listener = listener;
            currentMessage.dispatch();
        }
    }

    @Override
    public void onProgress(String url, long currentOffset, long targetSize) {
        currentMessage = DownloadMessage.forProgress(listener, url, currentOffset, targetSize);
        currentMessage.dispatch();
        // The emptiness check skips taking the lock when no shared listener is registered.
        if (!listeners.isEmpty()) {
            synchronized (lock) {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(url, currentOffset, targetSize);
                }
            }
        }
    }

    @Override
    public void onStart(String url) {
        currentMessage = DownloadMessage.forStart(listener, url);
        currentMessage.dispatch();
        if (!listeners.isEmpty()) {
            synchronized (lock) {
                for (DownloadListener listener : listeners) {
                    listener.onStart(url);
                }
            }
        }
    }

    @Override
    public void onFinish(String url, int result) {
        currentMessage = DownloadMessage.forFinish(listener, url, result);
        currentMessage.dispatch();
        if (!listeners.isEmpty()) {
            synchronized (lock) {
                for (DownloadListener listener : listeners) {
                    listener.onFinish(url, result);
                }
            }
        }
    }

    /**
     * Bound to the main looper, so per-task listener callbacks run on the main thread.
     */
    private static class MessageHandler extends Handler {

        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadMessage downloadMsg;

            // msg.what carries the DownloadMessage type and msg.obj the message itself, as set in
            // dispatch.
            switch (msg.what) {
                case DownloadMessage.START:
                    downloadMsg = (DownloadMessage) msg.obj;
                    // The listener is read when the message is handled, so a queued current
                    // message whose listener was cleared meanwhile is dropped.
                    if (downloadMsg.listener != null) {
                        downloadMsg.listener.onStart(downloadMsg.fileName);
                    }
                    break;
                case DownloadMessage.PROGRESS:
                    downloadMsg = (DownloadMessage) msg.obj;
                    if (downloadMsg.listener != null) {
                        downloadMsg.listener.onProgress(downloadMsg.fileName, downloadMsg.offset, downloadMsg.total);
                    }
                    break;
                case DownloadMessage.FINISH:
                    downloadMsg = (DownloadMessage) msg.obj;
                    if (downloadMsg.listener != null) {
                        downloadMsg.listener.onFinish(downloadMsg.fileName, downloadMsg.code);
                    }
                    break;
            }
        }
    }

    /**
     * One event, where type selects which fields are meaningful: code for FINISH, offset and total
     * for PROGRESS.
     */
    public static class DownloadMessage {

        /**
         * These values are also the status codes DownloadManager returns, alongside 0 for no task.
         */
        static final int START = 1;
        static final int PROGRESS = 2;
        static final int FINISH = 3;

        private DownloadListener listener;
        private String fileName;
        private int code;
        private long offset;
        private long total;
        private int type;

        static DownloadMessage forFinish(DownloadListener listener, String url, int code) {
            DownloadMessage msg = new DownloadMessage();
            msg.listener = listener;
            msg.fileName = url;
            msg.code = code;
            msg.type = FINISH;
            return msg;
        }

        static DownloadMessage forProgress(DownloadListener listener, String url, long currentOffset, long target) {
            DownloadMessage msg = new DownloadMessage();
            msg.listener = listener;
            msg.fileName = url;
            msg.offset = currentOffset;
            msg.total = target;
            msg.type = PROGRESS;
            return msg;
        }

        static DownloadMessage forStart(DownloadListener listener, String url) {
            DownloadMessage msg = new DownloadMessage();
            msg.listener = listener;
            msg.fileName = url;
            msg.type = START;
            return msg;
        }

        public boolean isFinish() {
            return type == FINISH;
        }

        /**
         * Posts only when a listener is set; the shared static listeners are not reached through
         * here.
         */
        public void dispatch() {
            if (listener != null) {
                handler.obtainMessage(type, this).sendToTarget();
            }
        }
    }
}
