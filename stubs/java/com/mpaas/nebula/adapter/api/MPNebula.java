// Stand-in for the mPaaS Nebula adapter: the H5 plugin registry (class name -> the actions it
// serves), and the user-agent provider that new pages use. Pages here show no title bar, menu or
// pull header, so the views of a custom view provider are not asked for.
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPNebula {
    public static final Map<String, String[]> plugins = new LinkedHashMap<>();
    public static H5UaProvider uaProvider;

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        plugins.put(className, events);
    }

    public static void setUa(H5UaProvider provider) {
        uaProvider = provider;
    }

    public static void setCustomViewProvider(H5ViewProvider provider) {
    }
}
