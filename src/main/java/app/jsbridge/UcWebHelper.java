/*
 * Hosts a web game page in the Nebula H5 container: it sets up the framework, registers JS
 * plugins, opens a page and answers requests under a fixed prefix from bundled assets.
 * initUcWebView and registerJsBridge prepare the framework on the Application. startUrl then
 * installs a user agent provider and stub view providers, starts a timed progress chain and asks
 * H5Service for a page asynchronously. When the page arrives, replaceWebViewClient swaps in
 * CacheWebViewClient by reflection, the URL is loaded, the shared static progressCount is pushed
 * past any total to halt the chain, and the page view is passed to the callback.
 */
package app.jsbridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5UrlHelper;
import com.alipay.mobile.nebula.view.H5NavMenuItem;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5WebContentView;
import com.alipay.mobile.nebula.view.IH5TinyPopMenu;
import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.web.H5WebView;
import com.alipay.mobile.nebulacore.web.H5WebViewClient;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.plugin.MPChooseCityPlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.jsbridge.core.DeviceIdUtil;
import app.log.Logger;

public class UcWebHelper {

    /**
     * onProgress receives fractions from 0 to 1 from the timer chain; onPageReady receives the
     * page's content view after loading has started.
     */
    public interface UcWebCallback {
        void onProgress(double progress);
        void onPageReady(View view);
    }

    /**
     * Answers requests under a fixed host prefix from APK assets and passes every other request to
     * the base client.
     */
    public static class CacheWebViewClient extends H5WebViewClient {
        public Activity activity;

        public CacheWebViewClient(H5PageImpl h5Page, Activity activity) {
            super(h5Page);
            this.activity = activity;
        }

        public final WebResourceResponse shouldInterceptLocalAsset(APWebView view, Uri uri, String method) {
            InputStream inputStream;
            String url = uri.toString();
            Logger.debug("console shouldInterceptRequest: %s", url);

            // Matching is a plain prefix test on the full URL string, so the scheme and host must
            // match exactly.
            String bundleHost = "https://cdn.example/game/xiaomi";
            if (url.startsWith(bundleHost)) {
                // The prefix becomes cache/web and the query is dropped. Example: the prefix
                // followed by /img/a.png?v=2 maps to the asset cache/web/img/a.png.
                String assetPath = url.replace(bundleHost, "cache/web").split("\\?")[0];
                Logger.debug("console yes shouldInterceptRequest: %s -> %s", url, assetPath);
                try {
                    inputStream = activity.getResources().getAssets().open(assetPath);

                    // The type comes from the file extension. Every branch assigns a value, so
                    // this initial value is always overwritten, and unlisted extensions get
                    // application/octet-stream.
                    String contentType = "application/json";
                    if (assetPath.endsWith(".png")) {
                        contentType = "image/png";
                    } else if (assetPath.endsWith(".atlas") || assetPath.endsWith(".json")) {
                        contentType = "application/json";
                    } else if (assetPath.endsWith(".jpg")) {
                        contentType = "image/jpg";
                    } else if (assetPath.endsWith(".webp")) {
                        contentType = "image/webp";
                    } else if (assetPath.endsWith(".js")) {
                        contentType = "text/javascript";
                    } else if (assetPath.endsWith(".css")) {
                        contentType = "text/css";
                    } else if (assetPath.endsWith(".html")) {
                        contentType = "text/html";
                    } else {
                        contentType = "application/octet-stream";
                    }

                    WebResourceResponse response = new WebResourceResponse(contentType, "UTF-8", inputStream);
                    Map<String, String> headers = new HashMap<>();
                    // The wildcard CORS header lets page scripts read the body even when the
                    // page's origin differs from the prefix host.
                    headers.put("Access-Control-Allow-Origin", "*");
                    headers.put("Content-Type", contentType);
                    response.setResponseHeaders(headers);
                    Logger.info("load %s from native apk", url);

                    return response;

                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Reached for non-matching URLs and for assets that fail to open. A missing asset is
            // silent, other I/O errors print a stack trace, and returning null sends the request
            // to the base client.
            Logger.debug("console no shouldInterceptRequest: %s", url);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView view, String url) {
            // The single-URL overload has no method, so GET is passed. Both overloads fall back to
            // super when no asset matched.
            WebResourceResponse response = shouldInterceptLocalAsset(view, H5UrlHelper.parseUrl(url), "GET");
            return response == null ? super.shouldInterceptRequest(view, url) : response;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView view, APWebResourceRequest request) {
            WebResourceResponse response = shouldInterceptLocalAsset(view, request.getUrl(), request.getMethod());
            return response == null ? super.shouldInterceptRequest(view, request) : response;
        }

        @Override
        public void onPageFinished(APWebView view, String url, long ms) {
            Logger.debug("console onPageFinished: %s", url);
            super.onPageFinished(view, url, ms);
            // Reports a load-finished event after the base handling; onPageStarted reports the
            // matching start event.
            DeviceIdUtil.trackEvent(activity, "finishLoadIndex");
        }

        @Override
        public void onPageStarted(APWebView view, String url, Bitmap favicon) {
            Logger.debug("console onPageStarted: %s", url);
            super.onPageStarted(view, url, favicon);
            DeviceIdUtil.trackEvent(activity, "startLoadIndex");
        }
    }

    /**
     * The spacing between progress steps. updateProgress divides by it to get the step count, so
     * it must stay positive.
     */
    public static int progressIntervalMs = 100;
    /**
     * A static step counter shared by every progress chain and by the page callback in startUrl,
     * which sets it past any total to stop the chain. A new startUrl call resets it to 0.
     */
    public static int progressCount;
    /**
     * Builds the page user agent string. setContext must be called before getUa, because getUa
     * dereferences context.
     */
    public static class UserAgentProvider implements H5UaProvider {
        public Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public String getUa(String defaultUaStr) {
            // Fallback values used when the package lookup fails.
            String packageName = "unknown";
            int versionCode = 0;

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
                packageName = info.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Appends the package name, fixed channel and game tags and the device id to the
            // default agent, and puts the version code in both of the last two slots.
            String ua = String.format("%s android package/%s channel/%s game/%s device/%s conchWebview xiaomi fvmini/%s version/%s",
                    defaultUaStr,
                    packageName,
                    "xiaomi",
                    "hamster",
                    DeviceIdUtil.getDeviceId(context),
                    versionCode,
                    versionCode);

            Logger.debug("[UCWebView] defaultUaStr=%s ua=%s", defaultUaStr, ua);
            return ua;
        }
    }

    /**
     * Reports fractions 0, 1/total, ... up to 1 every progressIntervalMs. For example, duration 3
     * gives total 30 steps over about 3 s. Once progressCount goes past total, for example after
     * it is set to 99999999, the chain stops without reporting.
     */
    public static void updateProgress(final Activity activity, final int duration, final UcWebCallback callback) {
        // Uses integer arithmetic: duration 2 with a 100 ms interval gives 2000/100 = 20 steps.
        // Duration 0 gives total 0, so the single report is (double) 0 / 0, which is NaN in Java,
        // and the chain ends at once.
        int total = duration * 1000 / progressIntervalMs;
        Logger.debug("[UCWebView] updateProgress %d %d", progressCount, total);
        if (progressCount > total) {
            return;
        }

        // The counter is incremented before reporting, so the first call reports (1-1)/total = 0.
        // The call that brings progressCount to total+1 reports exactly 1, and the check below
        // then stops the chain.
        progressCount++;
        callback.onProgress((double) (progressCount - 1) / total);

        if (progressCount - 1 >= total) {
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so the chain must start on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-enters through startProgress, which only forwards here. Each step reads
                // progressCount again, which is how an outside change to it stops the chain.
                startProgress(activity, duration, callback);
            }
        }, progressIntervalMs);
    }

    /**
     * The title, menu and pull-header views come from the no-op stubs below; the web content view
     * is returned as null.
     */
    public static class NativeViewProvider implements H5ViewProvider {
        @Override
        public H5NavMenuView createNavMenu() {
            return new NavMenu();
        }

        @Override
        public H5PullHeaderView createPullHeaderView(Context context, ViewGroup viewGroup) {
            return new PullRefreshHeader();
        }

        @Override
        public H5TitleView createTitleView(Context context) {
            return new TitleBar();
        }

        @Override
        public H5WebContentView createWebContentView(Context context) {
            return null;
        }
    }

    /**
     * A stub in which each method does nothing or returns null.
     */
    public static class PullRefreshHeader implements H5PullHeaderView {
        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public void onProgressUpdate(int i) {

        }

        @Override
        public void onRefreshFinish() {

        }

        @Override
        public void setLastRefresh() {

        }

        @Override
        public void showFinish() {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void showOpen(int i) {

        }

        @Override
        public void showOver() {

        }
    }

    /**
     * A stub that reports an empty menu: count 0, no item views, and the list it is given is
     * ignored.
     */
    public static class NavMenu implements H5NavMenuView {

        @Override
        public int getListCount() {
            return 0;
        }

        @Override
        public View getItemView(int i, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void setList(List<H5NavMenuItem> list) {

        }
    }

    /**
     * A stub title bar in which every method does nothing or returns null or 0.
     */
    public static class TitleBar implements H5TitleView {

        @Override
        public void setH5Page(H5Page app) {

        }

        @Override
        public void setTitle(String title) {

        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void setImgTitle(Bitmap bitmap) {

        }

        @Override
        public void setImgTitle(Bitmap bitmap, String tinyAppId) {

        }

        @Override
        public void setSubTitle(String subtitle) {

        }

        @Override
        public void setTitleView(View titleView) {

        }

        @Override
        public View setTitleBarSearch(Bundle bundle) {
            return null;
        }

        @Override
        public void setBtIcon(Bitmap bitmap, int i) {

        }

        @Override
        public void setTitleTxtColor(int color) {

        }

        @Override
        public void setIconBlueTheme() {

        }

        @Override
        public void setIconWhiteTheme() {

        }

        @Override
        public void setTitleColorBlueTheme() {

        }

        @Override
        public void setTitleColorWhiteTheme() {

        }

        @Override
        public void switchToBlueTheme() {

        }

        @Override
        public void switchToWhiteTheme() {

        }

        @Override
        public void showTitleLoading(boolean b) {

        }

        @Override
        public void showOptionMenu(boolean b) {

        }

        @Override
        public void setOptionMenu(String s, JSONObject object) {

        }

        @Override
        public void setOptionMenu(JSONObject object) {

        }

        @Override
        public void setOptionType(H5Param.OptionType optionType) {

        }

        @Override
        public void setOptionType(H5Param.OptionType optionType, int i, boolean b) {

        }

        @Override
        public void initTitleSegControl(JSONObject jsonObject) {

        }

        @Override
        public void resetTitleColor(int i) {

        }

        @Override
        public void showTitleDisclaimer(boolean b) {

        }

        @Override
        public void setBackgroundAlphaValue(int i) {

        }

        @Override
        public void setBackgroundColor(int i) {

        }

        @Override
        public void enableBackButtonBackground(boolean b) {

        }

        @Override
        public void showBackButton(boolean b) {

        }

        @Override
        public void showCloseButton(boolean b) {

        }

        @Override
        public void showBackHome(boolean b) {

        }

        @Override
        public void openTranslucentStatusBarSupport(int i) {

        }

        @Override
        public void setBackCloseBtnImage(String s) {

        }

        @Override
        public void switchToTitleBar() {

        }

        @Override
        public void enableTitleSegControl(boolean b) {

        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public void setIH5TinyPopMenu(IH5TinyPopMenu ih5TinyPopMenu) {

        }

        @Override
        public View getDivider() {
            return null;
        }

        @Override
        public TextView getMainTitleView() {
            return null;
        }

        @Override
        public TextView getSubTitleView() {
            return null;
        }

        @Override
        public View getHdividerInTitle() {
            return null;
        }

        @Override
        public View getPopAnchor() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getOptionMenuContainer(int i) {
            return null;
        }

        @Override
        public View getOptionMenuContainer() {
            return null;
        }

        @Override
        public IH5TinyPopMenu getH5TinyPopMenu() {
            return null;
        }

        @Override
        public ColorDrawable getContentBgView() {
            return null;
        }

        @Override
        public void releaseViewList() {

        }
    }

    public static void installWebViewClient(H5Page h5Page, Activity activity) {
        replaceWebViewClient(h5Page, activity);
    }

    /**
     * The public entry to the progress chain. updateProgress calls back into this method for every
     * later step, so the chain keeps no state apart from progressCount.
     */
    public static void startProgress(Activity activity, int duration, UcWebCallback callback) {
        updateProgress(activity, duration, callback);
    }

    public static void registerJsBridge(Application application) {
        Logger.debug("[UCWebView] registerJSBridge...");
        // Plugin registration runs in onPostInit, after the framework finishes its setup. It
        // registers the API names of JsCallbackTarget and the two city-plugin actions, both in
        // page scope.
        QuinoxlessFramework.setup(application, new IInitCallback() {
            @Override
            public void onPostInit() {
                String className = JsCallbackTarget.class.getName();
                Logger.debug("[UCWebView] registerH5Plugin... %s", className);
                MPNebula.registerH5Plugin(className, "", "page", JsCallbackTarget.APIs);
                MPNebula.registerH5Plugin(MPChooseCityPlugin.class.getName(), "", "page",
                        new String[]{MPChooseCityPlugin.GET_CITIES, MPChooseCityPlugin.SET_LOCATED_CITY});
            }
        });
    }

    public static void initUcWebView(Application application) {
        Logger.debug("[UCWebView] init...");
        // MultiDex is installed before the framework is initialised, so classes in secondary dex
        // files can be loaded.
        MultiDex.install(application);
        QuinoxlessFramework.init();
    }

    public static void startUrl(final Activity activity, final String url, final int duration, final UcWebCallback callback) {
        Logger.debug("[UCWebView] startUrl... %s", url);

        // A fresh provider is bound to the application context here, so getUa never sees a null
        // context.
        UserAgentProvider provider = new UserAgentProvider();
        provider.setContext(activity.getApplicationContext());
        MPNebula.setUa(provider);
        MPNebula.setCustomViewProvider(new NativeViewProvider());

        // Resets the shared counter and reports 0 right away. The chain then runs on its own timer
        // until the page callback halts it.
        progressCount = 0;
        updateProgress(activity, duration, callback);

        // The page is created with empty params; the URL is not passed here but loaded later on
        // the ready page.
        Bundle bundle = new Bundle();

        final H5Service h5Service = (H5Service)
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());

        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);

        // Without an H5Service no page is created: progress still runs up to 1, but onPageReady is
        // never called.
        if (h5Service != null) {
            Logger.debug("[UCWebView] createPageAsync %d", progressCount);
            h5Service.createPageAsync(activity, h5Bundle, new H5PageReadyListener() {
                @Override
                public void getH5Page(final H5Page h5Page) {
                    Logger.debug("[UCWebView] getH5Page %d", getProgressCount());
                    // The client is swapped before loadUrl, so the page's first requests already
                    // pass through CacheWebViewClient.
                    installWebViewClient(h5Page, activity);
                    Logger.debug("[native]h5service =>%s, h5page=> %s", h5Service.getClass().getName(), h5Page.getClass().getName());
                    h5Page.loadUrl(url);
                    // The halt below works because the value exceeds any realistic total. Example:
                    // duration 3 gives total 30, far below 99999999, so the next scheduled step
                    // returns without reporting.
                    View pageContentView = h5Page.getContentView();
                    // stops the pending progress updates
                    setProgressCount(99999999);
                    callback.onPageReady(pageContentView);
                }
            });
        }
    }

    /**
     * getDeclaredField looks only at fields declared on the page's runtime class, not its
     * superclasses. A single CacheWebViewClient instance is written into field "k" and also set on
     * the H5WebView read from field "a".
     */
    public static void replaceWebViewClient(H5Page h5Page, Activity activity) {
        try {
            // Get private field from H5PageImpl
            Field webViewField = h5Page.getClass().getDeclaredField("a");
            webViewField.setAccessible(true);
            Field clientField = h5Page.getClass().getDeclaredField("k");
            clientField.setAccessible(true);

            // This cast and the H5WebView cast below are not covered by the two catches, so a
            // different page or view type throws out of this method.
            CacheWebViewClient client = new CacheWebViewClient((H5PageImpl)h5Page, activity);
            Logger.debug("[UCWebView] setWebViewClient: " + client.toString());
            clientField.set(h5Page, client);

            Object webView = webViewField.get(h5Page);
            ((H5WebView) webView).setWebViewClient(client);

            Logger.debug("[UCWebView] setWebViewClient success");
        } catch (NoSuchFieldException e) {
            // On failure the error is logged and the page keeps its existing client, so there is
            // no local asset interception.
            Logger.error(e, "[UCWebView] setWebViewClient error!");
        } catch (IllegalAccessException e) {
            Logger.error(e, "[UCWebView] setWebViewClient error!");
        }
    }

    public static int getProgressCount() {
        return progressCount;
    }

    /**
     * Returns the value it stores. startUrl passes a very large value so that the next
     * updateProgress sees progressCount above total and stops.
     */
    public static int setProgressCount(final int count) {
        progressCount = count;
        return count;
    }
}
