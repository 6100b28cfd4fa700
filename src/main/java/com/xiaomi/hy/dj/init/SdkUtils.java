package com.xiaomi.hy.dj.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.protobuf.MessageLite;
import com.xiaomi.gamecenter.sdk.protocol.HmacSHA1Encryption;
import com.xiaomi.hy.dj.InitCallback;
import com.xiaomi.hy.dj.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/** Helpers of the account init: package versions, the signed HTTP request and its answer. */
public class SdkUtils {
    public static final String TAG = "MiDJSdk.SdkUtils";
    /** retCode of a successful init. */
    public static final int RET_OK = 200;
    /**
     * Applies to connect and read separately, so one request may wait about 30 s before failing.
     */
    public static final int TIMEOUT_MS = 15000;

    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        // 0 when the package is not installed.
        return info != null ? info.versionCode : 0;
    }

    /** null when the package is not installed. */
    public static String getVersionName(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Handler getMainHandler() {
        // A new Handler on each call; work posted to it runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the init answer; a callback, when given, hears success for retCode RET_OK and the
     * server's errMsg otherwise. Runs on the thread that should call the callback.
     */
    public static void handleInitResponse(JSONObject response, InitCallback callback) {
        // A missing or non-numeric retCode reads as -1 and counts as failure.
        int retCode = response.optInt("retCode", -1);
        Logger.debug(TAG, "init retCode " + retCode);
        // Without a callback the answer is only logged.
        if (callback == null) {
            return;
        }
        if (retCode == RET_OK) {
            callback.onInitCompleted();
        } else {
            // Without errMsg the text names the code, e.g. "retCode 500".
            callback.onInitFail(response.optString("errMsg", "retCode " + retCode));
        }
    }

    /**
     * The form the init URL takes: devAppId, data (the request, URL-safe base64) and sign
     * (HMAC-SHA1 of data with the app key, hex).
     */
    public static String encodeRequest(MessageLite request, String appKey, String devAppId)
            throws UnsupportedEncodingException {
        // NO_WRAP keeps data on one line; URL_SAFE avoids '+' and '/', but '=' padding stays and
        // is percent-encoded below.
        String data = Base64.encodeToString(request.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        String sign;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA1"));
            // The sign is over the base64 text, not the raw request bytes.
            sign = HmacSHA1Encryption.bytesToHexString(mac.doFinal(data.getBytes("UTF-8"))).toString();
        } catch (GeneralSecurityException e) {
            // Turns the checked crypto error into an unchecked one, so callers declare only the
            // encoding exception.
            throw new IllegalStateException(e);
        }
        // sign is hex and needs no encoding.
        return "devAppId=" + URLEncoder.encode(devAppId, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8")
                + "&sign=" + sign;
    }

    /**
     * POSTs the init form on this (worker) thread; the callback hears the answer, or the failure,
     * on the main thread.
     */
    public static void sendRequest(final InitCallback callback, String url, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Any status but 200 goes to the catch, so the callback hears an IOException naming
            // "HTTP <code>".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            Logger.debug(TAG, "resp body :\n" + text.toString("UTF-8"));
            final JSONObject response = new JSONObject(text.toString("UTF-8"));
            // Parsing stays on this thread; only the callback runs on the main thread.
            getMainHandler().post(() -> handleInitResponse(response, callback));
        } catch (final Exception e) {
            Logger.warn(TAG, "init request failed: " + e);
            getMainHandler().post(() -> callback.onInitFail(String.valueOf(e)));
        }
    }
}
