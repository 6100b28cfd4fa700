/*
 * Caches creatives on disk under the MD5 hex of their URL. startDownload streams a URL into a
 * .part file on the background executor, renames it into place, then tells each registered
 * callback whether it worked. getCachedPath looks for that same final name. The callbacks run on
 * the executor thread, and the list is a CopyOnWriteArrayList, so it can be changed from any
 * thread, even while callbacks are being notified.
 */
package ad.sdk.core.base.common.request.init;

import android.content.Context;

import ad.util.AppLog;
import ad.util.AppStorage;
import ad.util.FileNameUtils;
import ad.util.ThreadPools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads creatives in the background into a cache folder, one file per URL, and tells every
 * registered callback how each URL went.
 */
public class ResourceDownloader {
    private static final String TAG = "ResourceDownloader";

    public interface DownloadCallback {
        void onDownloadSuccess(String url);
        void onDownloadFailed(String url);
    }

    private final File cacheDir;
    /**
     * Shared by all downloads: each callback hears the result of every URL, not only the URLs it
     * asked for, so it has to check the url argument.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();

    public ResourceDownloader(Context context) {
        cacheDir = new File(AppStorage.getFilesSubdir(context, "mimoResource"));
    }

    /** The local file of a downloaded URL, or null. */
    public String getCachedPath(String url) {
        // Only the final name is checked, so the .part file of an unfinished download is never
        // returned.
        File file = new File(cacheDir, FileNameUtils.encode(url));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public void addCallback(DownloadCallback callback) { callbacks.add(callback); }
    public void removeCallback(DownloadCallback callback) { callbacks.remove(callback); }
    /**
     * These aliases call the methods above and behave the same.
     */
    public void addDownloadCallback(DownloadCallback callback) { addCallback(callback); }
    public void removeDownloadCallback(DownloadCallback callback) { removeCallback(callback); }
    public void download(String url) { startDownload(url); }

    public void startDownload(final String url) {
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(cacheDir, FileNameUtils.encode(url));
                // Writing to the .part name first means getCachedPath sees the file only once it
                // is complete.
                File part = new File(cacheDir, file.getName() + ".part");
                boolean ok = false;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    // Allows 30 seconds between reads, against 10 to connect.
                    connection.setReadTimeout(30000);
                    // try-with-resources closes both streams before the rename.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // If the rename fails, ok stays false, the .part file stays on disk, and the
                    // callbacks hear failure.
                    ok = part.renameTo(file);
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, "download failed: " + url, e);
                    // Removes a partly written file; if the file was never created, delete just
                    // returns false.
                    part.delete();
                }
                // Runs after success and after failure alike, so each download makes exactly one
                // call per registered callback.
                for (DownloadCallback callback : callbacks) {
                    if (ok) {
                        callback.onDownloadSuccess(url);
                    } else {
                        callback.onDownloadFailed(url);
                    }
                }
            }
        });
    }
}
