/*
 * Builder for one-URL download tasks. The first URL set becomes the key the task is known by,
 * while the latest one is what gets resolved and fetched.
 */
package app.download;

import java.util.concurrent.Executor;

public class SingleDownloadRequest extends DownloadRequest {


    private String rawUrl;

    public SingleDownloadRequest() {
    }

    @Override
    public String getUrl() {
        if (url != null) {
            return url;
        }
        return rawUrl;
    }

    @Override
    public DownloadTask createTask() {

        String source = (urlResolver != null ? urlResolver.resolve(rawUrl) : rawUrl);
        // The save path is resolved from the raw URL, so pathResolver must be set before
        // createTask.
        String target = pathResolver.resolve(rawUrl);

        return new SingleDownloadTask(executor, getUrl(), source, target, fresh);
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }

    public SingleDownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public SingleDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public SingleDownloadRequest setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
        return this;
    }

    public SingleDownloadRequest setFresh(boolean fresh) {
        this.fresh = fresh;
        return this;
    }

    /**
     * Example: setUrl("a") then setUrl("b") keeps key "a" but fetches "b" and saves it at the path
     * resolved for "b".
     */
    public SingleDownloadRequest setUrl(String url) {
        this.rawUrl = url;
        if (this.url == null) {
            this.url = url;
        }
        return this;
    }

    public SingleDownloadRequest setTag(int id, String name) {
        this.id = id;
        this.name = name;
        return this;
    }
}
