/*
 * Static entry point for downloads. One lazily created TaskQueue tracks the running tasks by their
 * URL key. enqueue starts a new task or reuses the one already running. The status methods combine
 * a check of the file on disk with the last message of a queued task.
 */
package app.download;

import java.util.List;

public class DownloadManager {

    private static TaskQueue queue;

    /**
     * Double-checked creation under the TaskQueue class lock, so concurrent callers share one
     * queue.
     */
    public static TaskQueue getQueue() {
        if (queue == null) {
            synchronized (TaskQueue.class) {
                if (queue == null) {
                    queue = new TaskQueue();
                }
            }
        }
        return queue;
    }

    /**
     * Same lookup as getStatus, except FINISH requires every URL in the list to have a non-empty
     * resolved file.
     */
    public static int getStatusForList(String url, List<String> urls, PathResolver pathResolver) {
        if (MultiDownloadTask.allExist(urls, pathResolver)) {
            return MessageDispatcher.DownloadMessage.FINISH;
        }

        DownloadTask task = null;

        if (queue != null) {
            task = getQueue().findTask(url);
        }

        if (task == null) {
            return 0;
        } else {
            MessageDispatcher.DownloadMessage msg = task.getLastMessage();
            if (msg == null) {
                return MessageDispatcher.DownloadMessage.START;
            }
            if (msg.isFinish()) {
                return MessageDispatcher.DownloadMessage.FINISH;
            }
            return MessageDispatcher.DownloadMessage.PROGRESS;
        }
    }


    /**
     * Returns FINISH when the resolved file exists and is non-empty; otherwise it looks the task
     * up only if the queue already exists. 0 means neither file nor task, START a task that has
     * sent no message yet, FINISH one whose last message was its finish, and PROGRESS anything
     * else.
     */
    public static int getStatus(String url, PathResolver pathResolver) {

        if (SingleDownloadTask.isDownloaded(url, pathResolver)) {
            return MessageDispatcher.DownloadMessage.FINISH;
        }

        DownloadTask task = null;

        if (queue != null) {
            task = getQueue().findTask(url);
        }

        if (task == null) {
            return 0;
        } else {
            MessageDispatcher.DownloadMessage msg = task.getLastMessage();
            if (msg == null) {
                return MessageDispatcher.DownloadMessage.START;
            }
            if (msg.isFinish()) {
                return MessageDispatcher.DownloadMessage.FINISH;
            }
            return MessageDispatcher.DownloadMessage.PROGRESS;
        }

    }

    /**
     * Looks the task up by request URL, which each request type passes as the task's file name, so
     * a second request for a running URL only swaps the listener.
     */
    public static void enqueue(final DownloadRequest request) {
        DownloadTask task = getQueue().findTask(request.getUrl());
        if (task == null) {
            task = request.createTask();
            task.setQueue(getQueue());
            task.setListener(request.getListener());
            task.setTag(request.getId(), request.getName());
            task.start();
        } else {
            task.setListener(request.getListener());
        }
    }

    public static void cancelAll() {
        if (queue != null) {
            getQueue().cancelAll();
        }
    }

    public static void setListener(String url, DownloadListener listener) {
        DownloadTask task = getQueue().findTask(url);
        if (task != null) {
            task.setListener(listener);
        }
    }
}
