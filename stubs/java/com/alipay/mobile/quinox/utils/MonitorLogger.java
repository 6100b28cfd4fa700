// Stand-in for the mPaaS Quinox framework's MonitorLogger: hands the exception to the mPaaS monitor log.
package com.alipay.mobile.quinox.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.Collections;

public final class MonitorLogger {
    public static void exception(String name, Throwable t, String detail) {
        LoggerFactory.getMonitorLogger().mtBizReport("BIZ_QUINOX", name, String.valueOf(t),
                Collections.singletonMap("detail", detail));
    }
}
