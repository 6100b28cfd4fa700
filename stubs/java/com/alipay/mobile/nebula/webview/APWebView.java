// Stand-in for the mPaaS Nebula web view interface (H5WebView implements it).
package com.alipay.mobile.nebula.webview;

public interface APWebView {
}
