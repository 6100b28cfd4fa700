// Stand-in for the mPaaS framework's LauncherApplicationAgent: holds the services that
// QuinoxlessFramework.init() starts, found by interface name.
package com.alipay.mobile.framework;

import java.util.HashMap;
import java.util.Map;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext context = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return context;
    }

    public static class MicroApplicationContext {
        public final Map<String, Object> services = new HashMap<>();

        public Object findServiceByInterface(String name) {
            return services.get(name);
        }
    }
}
