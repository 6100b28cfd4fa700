/*
 * Downloads an APK through the system DownloadManager and reports its lifecycle to one
 * DownloadListener. startDownload reports completion at once when a file named after the URL plus
 * ".apk" is already in the download directory. Otherwise it enqueues the request and registers a
 * ProgressObserver on the downloads provider. On each provider change the observer queries its row
 * and turns the status into start, progress, pause, failure or completion calls. It unregisters
 * itself on success, on failure, or when the row has vanished.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ad.util.AppLog;
import ad.util.AppStorage;
import ad.util.FileNameUtils;
import ad.util.app.AppInfo;
import ads.mobile.sdk.core.impl.util.file.FileUtils;

import java.io.File;

/**
 * 下载任务。
 *
 */

public class DownloadTask implements DownloadMarker {

    public Context context;
    public DownloadManager downloadManager;
    public long downloadId;
    public String filePath;
    public int lastStatus = DownloadManager.STATUS_PENDING;
    public DownloadListener listener;
    //used for control Progress callback dedupe.也用来控制防止重复下载。
    public boolean downloading;
    public Handler handler;

    public DownloadTask(Context context) {
        // Keeps the application context so the task, which DownloadTaskCache may hold for a long
        // time, does not retain an activity.
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloading = false;
        // The observer is built with this main-looper handler, so its onChange, and every listener
        // call made from it, runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void deleteFile() {
        if (FileUtils.exists(filePath)) {
            AppInfo.delete(context, filePath);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Fails right away when no download directory can be resolved or the URL is empty.
     */
    public void startDownload(String url, String title) {
        if (AppStorage.getDownloadDir(context) == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onDownloadFailed(this);
            }
            return;
        }
        if (tryUseExistingFile(url)) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // An empty title falls back to the current time in milliseconds, so the notification
        // always has some text.
        request.setTitle(TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // This name (URL-derived name plus ".apk") must match what tryUseExistingFile and the
        // observer build, or a finished file would not be found.
        request.setDestinationUri(Uri.fromFile(new File(AppStorage.getDownloadDir(context), FileNameUtils.getFileName(url) + ".apk")));
        downloadId = downloadManager.enqueue(request);
        ProgressObserver progressObserver = new ProgressObserver(downloadId, FileNameUtils.getFileName(url) + ".apk");
        // Watches all download rows, descendants included, so the observer wakes for every
        // download and filters by its own id when it queries.
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, progressObserver);

    }


    /**
     * Builds the same path as the destination URI; a hit reports completion with that path but
     * sets neither filePath nor downloading, and no observer is registered.
     */
    public final boolean tryUseExistingFile(String url) {
        final String destFileName = FileNameUtils.getFileName(url) + ".apk";
        String downloadDir = AppStorage.getDownloadDir(context);
        if (downloadDir != null) {
            final String destFilePath = downloadDir + "/" + destFileName;
            if (FileUtils.exists(destFilePath)) {
                notifyComplete(destFilePath);
                return true;
            }
        }
        return false;
    }


    public final void notifyProgress(int progress) {
        if (listener != null) {
            listener.onDownloadProgress(this, progress);
        }
    }

    public final void notifyStart() {
        if (listener != null) {
            listener.onDownloadStart(this);
        }
    }

    public final void notifyComplete(String filePath) {
        if (listener != null) {
            listener.onDownloadComplete(this, filePath);
        }
    }

    public final void notifyPaused() {
        if (listener != null) {
            listener.onDownloadPaused(this);
        }
    }

    public final void notifyFailed() {
        if (listener != null) {
            listener.onDownloadFailed(this);
        }
    }

    /**
     * Observer bound to one enqueued download; it holds its own copy of the id and the destination
     * file name.
     */
    public class ProgressObserver extends ContentObserver {

        public long downloadId;
        public String fileName;

        public ProgressObserver(long downloadId, String fileName) {
            super(handler);
            this.downloadId = downloadId;
            this.fileName = fileName;
        }

        /**
         * Reads the row for this observer's id; if the query or cursor throws, the error is only
         * logged and the listener hears nothing.
         */
        public final void queryStatus() {
            Cursor cursor = null;
            try {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    AppLog.debugObjects("DownloadTask","downloadStatus: ",downloadStatus);
                    switch (downloadStatus) {

                        // Pause only informs the listener; the observer stays registered so it
                        // sees the download resume.
                        case DownloadManager.STATUS_PAUSED:
                            notifyPaused();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;
                            // This assigns the observer's own id, which shadows the task's field,
                            // so the task keeps its last id.
                            downloadId = 0L;
                            notifyFailed();
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            AppLog.debug("DownloadTask","STATUS_RUNNING");
                            // The first running update only sets downloading and fires start;
                            // later ones report progress. The percent uses long arithmetic, e.g.
                            // 512 of 2048 bytes gives 51200 / 2048 = 25, and a total not above
                            // zero sends nothing.
                            if (downloading) {
                                AppLog.debugObjects("DownloadTask","downloadedBytes: ",bytesDownloaded," totalBytes: ",total);
                                if (total > 0) {
                                    notifyProgress((int) (bytesDownloaded * 100 / total));
                                }
                            } else {
                                downloading = true;
                                notifyStart();
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //download complete
                            downloading = false;
                            downloadId = 0L;
                            AppLog.info("DownloadTask","STATUS_SUCCESSFUL in");
                            String downloadDir = AppStorage.getDownloadDir(context);
                            // Completion is reported only when the download directory can still be
                            // resolved; the observer is unregistered either way.
                            if (downloadDir != null) {
                                filePath = downloadDir + "/" +  fileName;
                                notifyComplete(filePath);
                            }
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        default:
                            break;
                    }
                    lastStatus = downloadStatus;
                } else {
                    // the row is gone: the user or the system removed the download
                    downloading = false;
                    // No listener call is made here, so the listener hears neither failure nor
                    // pause for a removed download.
                    context.getContentResolver().unregisterContentObserver(this);
                }

            } catch (Exception e) {
                AppLog.infoWithThrowable("DownloadTask","updateDownloadStatus e : ", e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    AppLog.infoWithThrowable("DownloadTask","updateDownloadStatus close exception e : ", e);
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            queryStatus();
        }
    }

}
