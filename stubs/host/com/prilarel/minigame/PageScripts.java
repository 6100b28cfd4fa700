// Host side of the start: stands in for the page's script engine, which Robolectric's WebView
// lacks. Keeps every script the app sends into a page, in order.
package com.prilarel.minigame;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    public static final List<String> sent = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        sent.add(script);
        super.evaluateJavascript(script, callback);
    }
}
