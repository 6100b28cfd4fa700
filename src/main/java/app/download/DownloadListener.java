/*
 * Callbacks a DownloadTask fires on start, percent progress, pause, failure, and completion with
 * the file path.
 */
package app.download;

/**
 * 供上层监听下载过程中的事件。
 *
 */
public interface DownloadListener {
    void onDownloadFailed(DownloadTask task);

    void onDownloadProgress(DownloadTask task, int downloadPercent);

    void onDownloadComplete(DownloadTask task, String filePath);

    void onDownloadStart(DownloadTask task);

    void onDownloadPaused(DownloadTask task);
}
