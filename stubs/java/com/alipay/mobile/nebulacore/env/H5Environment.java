// Stand-in for the mPaaS Nebula core's H5Environment: the container's switches from the config
// service, as this process holds them (configs; none are delivered here, so a caller puts them in).
package com.alipay.mobile.nebulacore.env;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Environment {
    public static final Map<String, String> configs = new ConcurrentHashMap<>();

    public static String getConfigWithProcessCache(String key) {
        return configs.get(key);
    }
}
