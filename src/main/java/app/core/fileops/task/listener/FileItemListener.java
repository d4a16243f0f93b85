/*
 * Callback pair around every item of a file task. Items of any FileModel subtype arrive here, so
 * one listener serves move, rename and transfer items alike.
 */
package app.core.fileops.task.listener;

import android.content.Context;

import app.core.fileops.model.FileModel;
import app.core.fileops.task.FileItem;

/**
 * Hears each item of a file task, on the task's thread: before the item runs (the place to set
 * its target path) and after it ran, so the records can follow the file.
 */
public interface FileItemListener {

    void onItemStart(Context context, FileItem<? extends FileModel> item);

    void onItemFinished(Context context, FileItem<? extends FileModel> item, boolean success);
}
