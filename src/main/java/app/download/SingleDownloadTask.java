/*
 * Downloads one URL to one path, treating a non-empty existing file as already done unless a fresh
 * download is requested.
 */
package app.download;

import java.io.File;
import java.util.concurrent.Executor;

public class SingleDownloadTask extends DownloadTask {

    private final String path;
    private final String url;
    private final boolean fresh;

    /**
     * url names the task (its key), source is the address fetched and id is the target path.
     */
    public SingleDownloadTask(Executor executor, String url, String source, String id, boolean fresh) {
        super(executor);
        this.url = source;
        this.path = id;
        this.fresh = fresh;
        setFileName(url);
    }

    /**
     * Same test as the shortcut in download, minus the isFile check, applied to the path resolved
     * for origin.
     */
    public static boolean isDownloaded(String origin, PathResolver pathResolver) {
        String path = pathResolver.resolve(origin);
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    @Override
    protected int download() {
        // When not fresh, an existing non-empty file counts as success without any network
        // access.
        if (!fresh) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0) {
                return 0;
            }
        }
        return downloadFile(url, path, fresh);
    }
}
