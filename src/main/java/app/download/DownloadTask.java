/*
 * Base runnable for one download job. start registers the task in its queue and hands it to the
 * executor; run asks DownloadCheck whether to proceed, calls the subclass download, then leaves
 * the queue and reports the result. Subclasses fetch through downloadFile, which resumes into a
 * temporary file and reports progress. Every event goes through the task's own MessageDispatcher,
 * whose last message is what status lookups read.
 */
package app.download;

import app.download.check.DownloadCheck;

import com.lb.library.CancelSignal;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.lb.library.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public abstract class DownloadTask implements Runnable {

    protected final MessageDispatcher dispatcher;
    private final CancelSignal cancelFlag;
    private final Executor executor;
    private String fileName;
    private String tag;
    private int priority;
    /**
     * Running byte count, carried across downloadFile calls so that a multi-file task reports
     * cumulative progress.
     */
    protected long downloadedBytes;
    private TaskQueue queue;
    private static int defaultId;
    private static String defaultName;

    public DownloadTask(Executor executor) {
        this.executor = executor;
        this.dispatcher = new MessageDispatcher();
        this.cancelFlag = new CancelSignal();
    }

    /**
     * The task joins the queue before it is executed, so findTask already sees it and a second
     * enqueue for the same key reuses it.
     */
    public void start() {
        if (queue != null) {
            queue.add(this);
        }
        executor.execute(this);
    }

    public MessageDispatcher.DownloadMessage getLastMessage() {
        return dispatcher.getCurrentMessage();
    }

    public String getFileName() {
        return fileName;
    }

    protected boolean isCancelled() {
        return cancelFlag.isCanceled();
    }

    protected abstract int download();

    // Downloads into "<path>.tmp" and renames it to path when done; returns 0 on success, 1 otherwise.
    protected int downloadFile(String url, String path, boolean fresh) {

        InputStream in = null;
        RandomAccessFile out = null;
        HttpURLConnection connection = null;

        try {
            File tempFile = new File(path + ".tmp");
            URL myUrl = new URL(url);
            connection = (HttpURLConnection) myUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            long currentSize = 0;
            if (!fresh) {
                // continue after the bytes already in the temp file
                currentSize = tempFile.length();
                connection.setRequestProperty("range", "bytes=" + currentSize + "-");
            }
            connection.connect();
            if (isCancelled()) {
                return 1;
            }
            // Resume only if the server answered 206 to the range request; any other status means
            // the body starts at byte 0, so writing restarts at the start of the temp file.
            if (currentSize > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                currentSize = 0;
            }

            FileUtil.prepareFile(tempFile.getAbsolutePath(), fresh);
            in = connection.getInputStream();
            // Example: 1000 bytes already in the temp file and a 206 reply with Content-Length
            // 4000 give a targetSize of 5000, with writes starting at offset 1000.
            long targetSize = connection.getContentLength() + currentSize;

            out = new RandomAccessFile(tempFile, "rw");
            out.seek(currentSize);
            byte[] buffer = new byte[8192];

            downloadedBytes += currentSize;

            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                downloadedBytes += length;
                // Cancellation is checked after each chunk of up to 8192 bytes is written, before
                // its progress is sent.
                if (isCancelled()) {
                    break;
                }
                notifyProgress(url, downloadedBytes, targetSize);
            }

            if (isCancelled()) {
                return 1;
            }

            File outFile = new File(path);
            FileUtil.prepareFile(path, true);
            // The temp file becomes the final file only through this rename; a failed rename is
            // reported as 1.
            return tempFile.renameTo(outFile) ? 0 : 1;
        } catch (Exception e) {
            LogUtil.error("BaseDownloadTask", e);
            return 1;
        } finally {
            // Streams and the connection are released on every exit, including the early cancel
            // returns.
            IoUtil.close(in);
            IoUtil.close(out);
            IoUtil.disconnect(connection);
        }
    }

    protected void notifyFinished(int code) {
        dispatcher.onFinish(fileName, code);
    }

    protected void notifyProgress(String url, long currentOffset, long target) {
        dispatcher.onProgress(fileName, currentOffset, target);
    }

    protected void notifyStart() {
        dispatcher.onStart(fileName);
    }

    public void setListener(DownloadListener listener) {
        dispatcher.setListener(listener);
    }

    public void setQueue(TaskQueue queue) {
        this.queue = queue;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTag(int priority, String name) {
        this.priority = priority;
        this.tag = name;
    }

    @Override
    public void run() {
        // Start and finish callbacks are skipped once the task is cancelled. Result codes are 0
        // for success, 1 for failure and 2 for a refused check.
        if (!isCancelled()) {
            notifyStart();
        }

        // Defaults to failure, so a check status other than the two handled ones reports 1.
        int result = 1;
        String name = this.tag;
        int id = this.priority;

        // Without a tag, the static default id and name are checked instead.
        if (name == null) {
            name = defaultName;
            id = defaultId;
        }

        // 1 lets the download run, 2 is reported as the result, anything else fails
        int status = DownloadCheck.check(id, name);
        if (status == DownloadCheck.REFUSED) {
            result = 2;
        } else if (status == DownloadCheck.ALLOWED) {
            result = download();
        }

        // Leaving the queue before the finish callback means a listener that reacts to the finish
        // by enqueuing the same key gets a new task.
        if (queue != null) {
            queue.remove(this);
        }

        if (!isCancelled()) {
            notifyFinished(result);
        }
    }
}
