/*
 * Builder for a task that downloads a list of URLs as one job under a single key set by setUrl.
 * createTask maps every URL to a fetch address and a local path. It hands both lists, in the same
 * order, to MultiDownloadTask along with the size limit used as the progress total.
 */
package app.download;

import com.lb.library.CollectionUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class MultiDownloadRequest extends DownloadRequest {

    private long sizeLimit;
    private List<String> urls;

    public MultiDownloadRequest() {
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public DownloadTask createTask() {

        List<String> sources;

        // Without a URL resolver, the original list is fetched as is.
        if (urlResolver != null) {
            sources = CollectionUtil.transform(urls, new CollectionUtil.Converter<String, String>() {

                @Override
                public String convert(String object) {
                    return urlResolver.resolve(object);
                }
            });
        } else {
            sources = urls;
        }

        // Paths are resolved from the original URLs, not the resolved ones, so they match what
        // getStatusForList checks; pathResolver must be set before this runs.
        List<String> targets = CollectionUtil.transform(urls, new CollectionUtil.Converter<String, String>() {

            @Override
            public String convert(String object) {
                return pathResolver.resolve(object);
            }
        });

        return new MultiDownloadTask(executor, getUrl(), sources, targets, sizeLimit, fresh);
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }

    public MultiDownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public MultiDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public MultiDownloadRequest setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
        return this;
    }


    public MultiDownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Used as the progress target for the whole set, for example 1000 when the files sum to 1000
     * bytes.
     */
    public MultiDownloadRequest setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
        return this;
    }

    public MultiDownloadRequest setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public MultiDownloadRequest setTag(int id, String name) {
        this.id = id;
        this.name = name;
        return this;
    }
}
