/*
 * Hosts the game page in a WebView that serves game files from the APK's bundled assets when it
 * can, and reports failures of the main page to the main activity. The constructor installs a
 * single WebViewClient and then applies settings. loadUrl records the requested address in
 * currentUrl, and the client compares failing requests against it so that only the tracked page
 * triggers the error handler. Requests under a fixed CDN prefix are mapped to asset paths and
 * answered locally, falling back to the network when no matching asset exists.
 */
package com.prilarel.minigame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.jsbridge.JsBridgeHelper;
import app.jsbridge.core.DeviceIdUtil;

import app.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView {

    /**
     * Address last passed to loadUrl(String); null until the first load. onReceivedHttpError
     * compares it with the URL of each failing request.
     */
    public String currentUrl;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Installed before initWebSettings, so the client is in place before any page can load.
        this.setWebViewClient(webViewClient);

        // 初始化 setting
        initWebSettings();
    }

    /**
     * 重写 loadUrl 方法记录 currentUrl
     */
    @Override
    public void loadUrl(String url) {
        // Only this one-argument overload records currentUrl. Navigations that
        // shouldOverrideUrlLoading routes through here also update it.
        super.loadUrl(url);
        this.currentUrl = url;
    }

    /**
     * The field initializer runs before the constructor body, so this client already exists when
     * the constructor installs it.
     */
    public WebViewClient webViewClient = new WebViewClient() {

        // Loading the URL in the same view and returning true keeps every navigation inside this
        // WebView, and the overridden loadUrl updates currentUrl.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.debug("console override url loading: %s", url);
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            Logger.debug("onLoadResource %s", url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Logger.debug("console onPageStarted: %s", url);
            super.onPageStarted(webView, url, favicon);
            // Each page start sends a tracking event; onPageFinished sends the matching finish
            // event.
            DeviceIdUtil.trackEvent(X5WebView.this.getContext(), "startLoadIndex");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logger.debug("console onPageFinished: %s", url);
            super.onPageFinished(webView,url);
            DeviceIdUtil.trackEvent(X5WebView.this.getContext(), "finishLoadIndex");
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            Logger.debug("doUpdateVisitedHistory %s %b", url, isReload);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {

            // Only an HTTP error for the exact URL last loaded is shown to the user. Errors for
            // images, scripts and other subresources go to the default handling.
            if(request.getUrl() != null && request.getUrl().toString().equals(currentUrl)){
                Logger.debug("onReceivedHttpError CODE: %s", errorResponse.getStatusCode());
                // The message fills a string resource with a label and the status code, so a 404
                // fills in RECEIVED_HTTP_ERROR and 404.
                MainActivity.instance.HttpErrorHandle(String.format(
                        getResources().getString(R.string.network_not_connect_with_error),
                        "RECEIVED_HTTP_ERROR", errorResponse.getStatusCode()) );
            }else{
                super.onReceivedHttpError(webView, request, errorResponse);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request){
            String url = request.getUrl().toString();
            Logger.debug("console shouldInterceptRequest: %s", request.getUrl().toString());
            // Only requests under this fixed CDN prefix can be served locally; all others go
            // straight to the default handling at the end.
            if (url.startsWith("https://cdn.game.example/hamster/xiaomi")) {
                Logger.debug("console yes shouldInterceptRequest: %s", request.getUrl().toString());
                // For example, the prefix followed by /res/a.png?v=3 becomes web/res/a.png?v=3
                // here, and then web/res/a.png after the split.
                url = url.replace("https://cdn.game.example/hamster/xiaomi", "web");
                // Cutting at the first '?' drops any query string so the name matches the bundled
                // asset; a URL with no query keeps its whole path.
                url = url.split("\\?")[0];
                try {
                    // When no such asset exists this throws FileNotFoundException, and the first
                    // catch turns that into a silent fallback to the network.
                    InputStream inputStream = getResources().getAssets().open(url);
                    // Every branch below replaces this initial value; unknown extensions are
                    // served as application/octet-stream.
                    String mimeType = "application/json";
                    if (url.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (url.endsWith(".atlas") || url.endsWith(".json")) {
                        mimeType = "application/json";
                    } else if (url.endsWith(".jpg")) {
                        mimeType = "image/jpg";
                    } else if (url.endsWith(".webp")) {
                        mimeType = "image/webp";
                    } else if (url.endsWith(".js")) {
                        mimeType = "text/javascript";
                    } else if (url.endsWith(".css")) {
                        mimeType = "text/css";
                    } else if (url.endsWith(".html")) {
                        mimeType = "text/html";
                    } else {
                        mimeType = "application/octet-stream";
                    }
                    WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    Map<String, String> headers = new HashMap<>();
                    // Lets scripts from any origin read the locally served file.
                    headers.put("Access-Control-Allow-Origin", "*");
                    headers.put("Content-Type", mimeType);
                    response.setResponseHeaders(headers);
                    Logger.info("load %s from native apk", request.getUrl().toString());
                    return response;
                } catch (FileNotFoundException e) {
                    // not bundled in the apk: fall back to the network
                } catch (IOException e) {
                    // Other read failures are logged and then fall through to the default request
                    // below.
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

    };

    /**
     * Applies all WebView settings and builds the user agent; the constructor calls it once, after
     * setting the client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebSettings () {

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Fallbacks if the package lookup fails, so the user agent then reports unknown and
        // version 0.
        String packageName = "unknown";
        int versionCode = 0;
        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The first append is written back before the format below reads getUserAgentString. The
        // final string therefore holds both the short marker and the longer labelled section, and
        // versionCode appears three times.
        String ua  = webSettings.getUserAgentString();
        ua += " conchWebview fvmini/" + versionCode;
        webSettings.setUserAgentString(ua);

        JsBridgeHelper.checkPackageName(packageName);
        // The labelled section adds the package name, fixed channel and game labels, the device ID
        // and versionCode twice; with version 7 it ends in fvmini/7 version/7.
        ua = String.format( "%s package/%s channel/%s game/%s device/%s conchWebview xiaomi fvmini/%s version/%s", webSettings.getUserAgentString(), packageName, "xiaomi", "hamster",  DeviceIdUtil.getDeviceId(getContext()), versionCode, versionCode);

        Logger.debug("useragent: %s", ua);
        webSettings.setUserAgentString(ua);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed-content mode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // This static setting applies to every WebView in the process, not just this instance.
        WebView.setWebContentsDebuggingEnabled(false);

    }

}
