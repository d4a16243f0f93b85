/*
 * Runs its file items one by one on whatever thread executes it and counts the successes. For each
 * item it fires the item listener's start, prepares the target folder and name, and runs the item.
 * It then fires the item listener's finish with the outcome, and an exception fails only that
 * item. When all items are done, it posts the item list and the count to the main thread.
 */
package app.core.fileops.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.fileops.model.DefaultTaskHandler;
import app.core.fileops.model.FileModel;
import app.core.fileops.task.listener.FileItemListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of file operations run one after another off the main thread (hand it to the
 * TaskExecutor). The item listener hears every item on the task's thread; the finish listener
 * hears the outcome on the main thread, where it may show toasts and dialogs.
 */
public class FileTask implements Runnable {

    /** Hears the end of a task, on the main thread. */
    public interface FinishListener {
        /** The items of the task and how many of them succeeded. */
        void onTaskFinished(List<FileItem<? extends FileModel>> items, int successCount);
    }

    /**
     * Bound to the main looper when the class loads, so it posts to the main thread from any
     * worker.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    /** Read when the task runs, so items may still be added after construction. */
    private final List<? extends FileItem<? extends FileModel>> items;
    private DefaultTaskHandler taskHandler;
    private FileItemListener itemListener;
    private FinishListener finishListener;
    private boolean privateTarget;

    @SuppressWarnings("unchecked")
    public FileTask(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /** The handler that settles taken target names; null leaves such items failed. */
    public void setTaskHandler(DefaultTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public void setItemListener(FileItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Whether the targets are in the app's private storage; their folders then get a
     * ".nomedia" file so the media scanner never lists the hidden files.
     */
    public void setPrivateTarget(boolean privateTarget) {
        this.privateTarget = privateTarget;
    }

    @Override
    public void run() {
        // A snapshot taken at the start: items added to the source list during the run are not
        // processed, and the finish listener receives this same copy.
        final List<FileItem<? extends FileModel>> list = new ArrayList<FileItem<? extends FileModel>>(items);
        int successCount = 0;
        for (FileItem<? extends FileModel> item : list) {
            if (itemListener != null) {
                itemListener.onItemStart(context, item);
            }
            boolean success;
            try {
                // Short-circuits, so an item whose target cannot be prepared is never run.
                success = prepareTarget(item) && item.execute(context);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (itemListener != null) {
                itemListener.onItemFinished(context, item, success);
            }
            if (success) {
                successCount++;
            }
        }
        // A final copy that the anonymous runnable can capture.
        final int count = successCount;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The listener field is read when the posted runnable runs on the main thread, not
                // when it was queued.
                if (finishListener != null) {
                    finishListener.onTaskFinished(list, count);
                }
            }
        });
    }

    /**
     * Makes the target's folder, settles a taken target name through the handler and marks a
     * private folder. False when the item has no usable target.
     */
    private boolean prepareTarget(FileItem<? extends FileModel> item) throws IOException {
        if (!item.writesTarget()) {
            return true;
        }
        FileModel data = item.getData();
        // Both paths are needed; a null in either fails the item before any disk work.
        if (data.getTargetPath() == null || data.getPath() == null) {
            return false;
        }
        File source = new File(data.getPath());
        File target = new File(data.getTargetPath());
        boolean samePath = source.getAbsolutePath().equals(target.getAbsolutePath());
        // A move onto its own path is not a conflict. Without a handler the taken target stays,
        // and an item such as CopyItem then fails on it. With a handler, copying to "/b/IMG.jpg"
        // when that file exists goes to "/b/IMG (1).jpg" instead.
        if (target.exists() && !(samePath && item.movesSource()) && taskHandler != null) {
            data.setTargetPath(taskHandler.resolveConflict(data.getTargetPath()));
            target = new File(data.getTargetPath());
        }
        File folder = target.getParentFile();
        // Missing folders, parents included, are created, and a failure to create them fails the
        // item.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        if (privateTarget && folder != null) {
            File noMedia = new File(folder, ".nomedia");
            if (!noMedia.exists()) {
                // The marker goes only in the target's own folder, not in its parents.
                noMedia.createNewFile();
            }
        }
        return true;
    }
}
