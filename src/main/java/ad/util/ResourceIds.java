/*
 * Looks up resource ids by type and name in the app's own package, using the context that init
 * sets.
 */
package ad.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {
    public static Context appContext;

    public static int getResourceId(String type, String name) {
        // init must have run first because appContext is set only there; getIdentifier returns 0
        // when no resource matches.
        Resources resources = appContext.getResources();
        return resources.getIdentifier(name, type, appContext.getPackageName());
    }

    public static void init() {
        appContext = AdSdkConfig.getContext();
    }

    public static int getLayoutId(String name) {
        return getResourceId("layout", name);
    }

    public static int getDrawableId(String name) {
        return getResourceId("drawable", name);
    }

    public static int getViewId(String name) {
        return getResourceId("id", name);
    }

    public static int getStringId(String name) {
        return getResourceId("string", name);
    }
}
