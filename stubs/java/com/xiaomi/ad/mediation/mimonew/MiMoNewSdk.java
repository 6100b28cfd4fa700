// Stand-in for the Xiaomi ad-mediation SDK's entry: hands on to the project's own ad SDK, ads.sdk.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

import ads.sdk.AdSdk;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        AdSdk.init(context, appId);
        AdSdk.setTestMode(config.staging);
        AdSdk.setLogEnabled(config.debug);
        // Always reports success here, while the SDK can report failure through onFailed.
        listener.onSuccess();
    }
}
