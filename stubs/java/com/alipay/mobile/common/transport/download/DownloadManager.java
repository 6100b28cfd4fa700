// Stand-in for the mPaaS transport DownloadManager: downloads a request's URL to its path on a
// background thread, reporting each step to the request's callback.
package com.alipay.mobile.common.transport.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /** The future fails with the download's error. */
    public Future<?> addDownload(final DownloadRequest request) {
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                TransportCallback callback = request.getTransportCallback();
                if (callback != null) callback.onPreExecute(request);
                try {
                    int code = download(request, callback);
                    if (callback != null) callback.onPostExecute(request, new Response(code));
                    return null;
                } catch (Exception e) {
                    if (callback != null) callback.onFailed(request, -1, String.valueOf(e));
                    throw e;
                }
            }
        });
    }

    private int download(DownloadRequest request, TransportCallback callback) throws IOException {
        if (request.onlyWifi) {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
                throw new IOException("not on wifi: " + request);
            }
        }
        URLConnection connection = new URL(request.getUrl()).openConnection();
        int code = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
        if (code != 200) {
            throw new IOException("HTTP " + code + ": " + request);
        }
        long length = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(request.path));
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (callback != null && length > 0) callback.onProgressUpdate(request, done / (double) length);
            }
        } finally {
            StreamUtil.closeSafely(in);
            StreamUtil.closeSafely(out);
        }
        return code;
    }
}
