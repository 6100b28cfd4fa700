/*
 * Holds one static ResourceDownloader. getResourceDownloader returns null until init runs, and
 * each init call replaces the instance, which drops any callbacks registered on the old one.
 */
package ad.sdk.core.base.common.request.init;

import android.content.Context;

/**
 * Creates the SDK's shared creative downloader at init.
 */
public class AdInitializer {
    private static ResourceDownloader resourceDownloader;

    public static void init(Context context) {
        resourceDownloader = new ResourceDownloader(context);
    }

    public static ResourceDownloader getResourceDownloader() {
        return resourceDownloader;
    }
}
