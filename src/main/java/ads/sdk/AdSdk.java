/*
 * Static entry point that passes setup and switches on to other SDK classes; init sets up config
 * first, then runs the core initializer, then loads resource ids.
 */
package ads.sdk;

import android.content.Context;

import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.util.AdSdkConfig;
import ad.util.ResourceIds;

public class AdSdk {
    public static void init(Context context, String appId) {
        AdSdkConfig.init(context, appId);

        AdInitializer.init(context);

        ResourceIds.init();
    }

    public static void setTestMode(boolean isTest) {
        AdSdkConfig.setTestMode(isTest);
    }

    public static void setLogEnabled(boolean enabled) {
        AdSdkConfig.setLogEnabled(enabled);
    }
}
