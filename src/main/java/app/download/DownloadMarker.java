package app.download;

/**
 * 下载任务标记接口。
 *
 */
public interface DownloadMarker {
}
