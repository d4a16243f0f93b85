/*
 * Holds the settings shared by single and multi-file requests. Subclasses build the task from
 * them, and DownloadManager reads the URL key, listener, id and name when enqueueing.
 */
package app.download;

import java.util.concurrent.Executor;

public abstract class DownloadRequest {

    protected DownloadListener listener;
    protected Executor executor;
    protected PathResolver pathResolver;
    protected UrlResolver urlResolver;
    protected String url;
    protected boolean fresh;
    protected int id;
    protected String name;

    public abstract String getUrl();

    public abstract DownloadListener getListener();

    public abstract DownloadTask createTask();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
