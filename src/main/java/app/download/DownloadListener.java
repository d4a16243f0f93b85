/*
 * Receives a download's start, byte progress and result code, keyed by the task's file name.
 */
package app.download;

public interface DownloadListener {

    void onProgress(String url, long currentOffset, long targetSize);

    void onStart(String url);

    void onFinish(String url, int result);
}
