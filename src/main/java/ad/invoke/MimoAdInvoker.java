/*
 * Gates ad requests on connectivity before handing them to an AdFetcher. One shared instance,
 * built lazily by getInstance, holds the SDK context from AdSdkConfig and a single fetcher that
 * requests go through. startRequest logs, fails fast when there is no network, and only warns on
 * networks other than Wi-Fi or 4G before it calls fetch.
 */
package ad.invoke;

import android.content.Context;

import ad.request.AdFetcher;
import ad.request.model.AdRequest;
import ad.util.AdSdkConfig;
import ad.util.AppLog;
import ad.sdk.core.base.common.util.error.AdError;
import ad.util.network.NetworkType;
import ad.util.network.NetworkUtils;

public class MimoAdInvoker implements AdInvoker {
    public Context context;
    public AdFetcher fetcher;

    public static volatile MimoAdInvoker instance;

    public MimoAdInvoker() {
        this.context = AdSdkConfig.getContext();
        fetcher = new AdFetcher();
    }

    public static AdInvoker getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from each building one.
        if (instance == null) {
            synchronized (MimoAdInvoker.class) {
                if (instance == null) {
                    instance = new MimoAdInvoker();
                }
            }
        }
        return instance;
    }

    @Override
    public void startRequest(AdRequest request) {
        AppLog.info("MimoAdInvoker", "startRequest");
        try {
            // With no network the callback gets an AdError and the fetcher is never called.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                AppLog.error("MimoAdInvoker", "network is not accessible");
                AdError error = new AdError();
                error.setMessage("no network");
                request.callback.onFailure(error);
                return;
            }

            // Only Wi-Fi or 4G count as good; on any other connected network a warning is logged
            // and the fetch still goes ahead.
            boolean isGoodNetwork = NetworkUtils.isNetworkType(context, NetworkType.NETWORK_WIFI.value())
                    || NetworkUtils.isNetworkType(context, NetworkType.NETWORK_4G.value());

            if (!isGoodNetwork) {
                AppLog.warn("MimoAdInvoker", "slow network");
            }

            AppLog.info("MimoAdInvoker", "start real time request");
            fetcher.fetch(request);
        } catch (Exception e) {
            AppLog.errorWithThrowable("MimoAdInvoker", "getAdResponse exception:", e);
        }
    }
}
