/*
 * Holds tasks that have started but not finished, each found by its file name key. Every access
 * locks the list itself, since tasks add and remove themselves from executor threads.
 */
package app.download;

import com.lb.library.StringUtil;

import java.util.LinkedList;
import java.util.List;

class TaskQueue {

    private final List<DownloadTask> tasks;

    TaskQueue() {
        tasks = new LinkedList<DownloadTask>();
    }

    void add(DownloadTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    DownloadTask findTask(String url) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (StringUtil.isEqual(url, task.getFileName())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Only clears each task's listener; the tasks stay queued.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                task.setListener(null);
            }
        }
    }

    void remove(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }
}
