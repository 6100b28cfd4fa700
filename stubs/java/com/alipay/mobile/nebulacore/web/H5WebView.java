// Stand-in for the mPaaS Nebula web view, on android.webkit.WebView: the H5WebViewClient set here
// gets the page's loads and resource requests.
package com.alipay.mobile.nebulacore.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;

public class H5WebView extends WebView implements APWebView {
    public H5WebView(Context context) {
        super(context);
    }

    public void setWebViewClient(final H5WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            long startedAt;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startedAt = SystemClock.uptimeMillis();
                client.onPageStarted(H5WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(H5WebView.this, url, SystemClock.uptimeMillis() - startedAt);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return client.shouldInterceptRequest(H5WebView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                return client.shouldInterceptRequest(H5WebView.this, new APWebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }

                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }
                });
            }
        });
    }
}
