/*
 * Downloads each URL of a list to the path at the same index, one after another on one executor
 * thread. It reports progress for the whole list against a fixed total.
 */
package app.download;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class MultiDownloadTask extends DownloadTask {

    private final List<String> paths;
    private final List<String> urls;
    private final long totalSize;
    private final boolean fresh;

    public MultiDownloadTask(Executor executor, String fileName, List<String> urls, List<String> paths, long totalSize, boolean fresh) {
        super(executor);
        this.urls = urls;
        this.paths = paths;
        this.totalSize = totalSize;
        this.fresh = fresh;
        setFileName(fileName);
    }

    /**
     * True only if every URL resolves to an existing non-empty file; an empty list gives true.
     */
    public static boolean allExist(List<String> urls, PathResolver pathResolver) {
        for (String url : urls) {
            String path = pathResolver.resolve(url);
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int download() {
        String url;
        String path;
        File file;
        int status;

        // Example: with totalSize 1000 and files of 300 and 700 bytes where the first is present,
        // progress jumps to 300/1000 and then climbs through the second download to 1000/1000.
        for (int i = 0, size = urls.size(); i < size; i++) {
            url = urls.get(i);
            path = paths.get(i);

            // When not fresh, an existing non-empty file is skipped instead of downloaded
            // again.
            if (fresh || !((file = new File(path)).exists() && file.length() > 0)) {
                status = downloadFile(url, path, fresh);
                // The first failing file ends the job with 1, and later files are not tried.
                if (status != 0) {
                    return 1;
                }
            } else {
                // already present: count it towards the progress
                downloadedBytes += file.length();
                if (!isCancelled()) {
                    notifyProgress(url, downloadedBytes, totalSize);
                }
            }
        }

        return 0;
    }

    // Progress is reported for the whole set against the configured total size.
    @Override
    protected void notifyProgress(String url, long offset, long target) {
        dispatcher.onProgress(getFileName(), offset, totalSize);
    }
}
