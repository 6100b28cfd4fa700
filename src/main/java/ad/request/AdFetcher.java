/*
 * Loads a slot's ads: fetch builds a GET query from the AdRequest and the static AdSdkConfig
 * settings, read downloads the body as UTF-8 text, fastjson turns it into AdInfo objects, and the
 * request's callback gets either the list or an AdError. Both callbacks are called from inside the
 * Runnable given to ThreadPools.backgroundExecutor, not from the caller's thread.
 */
package ad.request;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.sdk.core.base.common.util.error.AdError;
import ad.util.AdSdkConfig;
import ad.util.AppLog;
import ad.util.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Asks the ad server (AdSdkConfig.getServerUrl) for a slot's ads in the background:
 * GET {server}/ad?appId=&slot=&type=&count=&test= answers a JSON array of ads.
 */
public class AdFetcher {
    private static final String TAG = "AdFetcher";

    public void fetch(final AdRequest request) {
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty slotId falls back to adCode, so slotId "" with adCode "a1" sends
                // slot=a1. The same value is later written into ads that lack a slotId of their
                // own.
                String slot = TextUtils.isEmpty(request.slotId) ? request.adCode : request.slotId;
                List<AdInfo> ads;
                try {
                    // appendQueryParameter percent-encodes each value; type and count are sent as
                    // decimal text, and test is 1 or 0.
                    String url = Uri.parse(AdSdkConfig.getServerUrl() + "/ad").buildUpon()
                            .appendQueryParameter("appId", AdSdkConfig.getAppId())
                            .appendQueryParameter("slot", slot)
                            .appendQueryParameter("type", String.valueOf(request.adType))
                            .appendQueryParameter("count", String.valueOf(request.adCount))
                            .appendQueryParameter("test", AdSdkConfig.isTestMode() ? "1" : "0")
                            .build().toString();
                    ads = JSON.parseArray(read(url), AdInfo.class);
                    // A null result from parseArray is turned into a failure here, while an empty
                    // array still reaches onSuccess as an empty list.
                    if (ads == null) {
                        throw new IllegalStateException("empty answer");
                    }
                } catch (Exception e) {
                    // Any exception from building the URL, the network, parsing or the null check
                    // ends here. The AdError keeps its default code 0 and carries only the
                    // exception text, and the return stops onSuccess from also firing.
                    AppLog.errorWithThrowable(TAG, "ad request failed", e);
                    AdError error = new AdError();
                    error.setMessage("server error: " + e);
                    request.callback.onFailure(error);
                    return;
                }
                // An ad the server sent without a slotId takes the requested slot.
                for (AdInfo ad : ads) {
                    if (ad.slotId == null) {
                        ad.slotId = slot;
                    }
                }
                request.callback.onSuccess(ads);
            }
        });
    }

    /**
     * Reads the whole body into memory. Connect and read each time out after 10 seconds, which
     * shows up as an exception in fetch's catch; the loop ends when read reports the end of the
     * stream.
     */
    private static String read(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
