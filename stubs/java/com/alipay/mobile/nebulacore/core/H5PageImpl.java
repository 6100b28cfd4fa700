// Stand-in for the mPaaS Nebula H5 page: a WebView (field a) with its client (field k) and the user
// agent from MPNebula's provider. The page's script calls the registered plugins through the JS
// interface NebulaBridge.call(action, paramsJson, callbackId); each call runs on the main thread in
// the first plugin that serves the action, and with none the page gets error 1 (not found).
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebulacore.web.H5WebView;
import com.alipay.mobile.nebulacore.web.H5WebViewClient;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class H5PageImpl implements H5Page {
    private final H5WebView a;
    private final Activity activity;
    private final Bundle startParams;
    private H5WebViewClient k;
    private final Map<String, H5SimplePlugin> plugins = new HashMap<>();
    private final Map<String, H5EventFilter> filters = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public H5PageImpl(Activity activity, H5Bundle bundle) {
        a = new H5WebView(activity);
        this.activity = activity;
        startParams = bundle.getParams();
        WebSettings settings = a.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (MPNebula.uaProvider != null) {
            settings.setUserAgentString(MPNebula.uaProvider.getUa(settings.getUserAgentString()));
        }
        k = new H5WebViewClient(this);
        a.setWebViewClient(k);
        a.addJavascriptInterface(this, "NebulaBridge");
    }

    @Override
    public void loadUrl(String url) {
        a.loadUrl(url);
    }

    @Override
    public View getContentView() {
        return a;
    }

    @Override
    public Bundle getParams() {
        return startParams;
    }

    public Activity getActivity() {
        return activity;
    }

    @JavascriptInterface
    public void call(final String action, final String params, final String callbackId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dispatch(action, params == null || params.isEmpty() ? new JSONObject() : JSON.parseObject(params), callbackId);
            }
        });
    }

    private void dispatch(String action, JSONObject params, String callbackId) {
        H5BridgeContext context = new H5BridgeContext(this, callbackId);
        H5Event event = new H5Event(action, params, this);
        for (Map.Entry<String, String[]> entry : MPNebula.plugins.entrySet()) {
            if (Arrays.asList(entry.getValue()).contains(action)) {
                H5SimplePlugin plugin = plugin(entry.getKey());
                if (filters.get(entry.getKey()).actions.contains(action) && plugin.handleEvent(event, context)) {
                    return;
                }
            }
        }
        context.sendError(H5Event.Error.NOT_FOUND.ordinal(), "not found: " + action);
    }

    private H5SimplePlugin plugin(String className) {
        if (!plugins.containsKey(className)) {
            try {
                H5SimplePlugin plugin = (H5SimplePlugin) Class.forName(className).newInstance();
                H5EventFilter filter = new H5EventFilter();
                plugin.onPrepare(filter);
                filters.put(className, filter);
                plugins.put(className, plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return plugins.get(className);
    }

    public void evaluate(final String script, final ValueCallback<String> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                a.evaluateJavascript(script, callback);
            }
        });
    }
}
