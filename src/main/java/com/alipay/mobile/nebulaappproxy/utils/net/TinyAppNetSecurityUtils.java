/*
 * Decides whether a tiny app must use encrypted transport, and flags its plain http: requests or
 * ws: socket connections so that a caller can intercept them. shouldInterceptForSSLAction reads
 * the page and app id from the event and asks isForceUSeSSL. isForceUSeSSL caches, per app id in a
 * shared concurrent map, the verdict that checkForceUseSSL computes. That verdict comes from three
 * sources checked in order: a whitelist config, an app id threshold config, and the package's
 * api_permission data.
 */
package com.alipay.mobile.nebulaappproxy.utils.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.utils.pkg.TinyAppPkgUtils;
import com.alipay.mobile.nebulacore.env.H5Environment;
import com.alipay.mobile.nebulacore.util.TinyAppParamUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TinyAppNetSecurityUtils {
 
    public static final String TAG = "TinyAppNetSecurityUtils";
    
    /**
     * Holds each app id's verdict for the life of the process; nothing here removes entries, so
     * config read after the first check does not change an app id's result.
     */
    public static final Map<String, Boolean> forceSSLRequestMap = new ConcurrentHashMap<>();
    
    public static boolean checkForceUseSSL(H5Page h5Page, String appId) {
        String tlsConf = H5Environment.getConfigWithProcessCache("ta_useTlsWhitelist");
        if (!TextUtils.isEmpty(tlsConf)) {
            try {
                JSONArray tlsList = JSON.parseArray(tlsConf);
                // The whitelist wins: an "all" entry or the exact app id returns false before the
                // threshold or package data are read.
                if (tlsList.contains("all") || tlsList.contains(appId)) {
                    return false;
                }
            } catch (Exception e) {
                H5Log.e(TAG, e);
            }
        }
        String tlsAppidConf = H5Environment.getConfigWithProcessCache("ta_ssl_appid");
        if (!TextUtils.isEmpty(tlsAppidConf)) {
            try {
                // App ids are compared as numbers; with a threshold of 1000, id 1001 forces SSL
                // and id 999 falls through; a non-numeric value throws, is logged, and falls
                // through to the package check.
                if (Long.parseLong(appId) > Long.parseLong(tlsAppidConf)) {
                    return true;
                }
            } catch (Exception e) {
                H5Log.e(TAG, e);
            }
        }
        byte[] data = TinyAppPkgUtils.getData(h5Page, "api_permission");
        if (data != null) {
            try {
                String json = new String(data);
                JSONObject apiJsonObj = JSON.parseObject(json);
                String forceUseSSLStr = H5Utils.getString(apiJsonObj, "ForceUseSSL");
                // Only the exact string YES forces SSL; a missing key or any other value gives
                // false.
                return TextUtils.equals(forceUseSSLStr, "YES");
            } catch (Exception e) {
                H5Log.e(TAG, e);
            }
        }
        return false;
    }
    
    public static boolean isForceUSeSSL(H5Page h5Page, String appId) {
        // Ids of eight characters or fewer never force SSL and are not cached.
        if (h5Page == null || TextUtils.isEmpty(appId) || appId.length() <= 8) {
            return false;
        }
        boolean isTiny = H5Utils.getBoolean(h5Page.getParams(), "isTinyApp", false);
        if (!isTiny) {
            return false;
        }
        boolean flag;
        if (!forceSSLRequestMap.containsKey(appId)) {
            flag = checkForceUseSSL(h5Page, appId);
            forceSSLRequestMap.put(appId, flag);
        } else {
            // Boolean.TRUE.equals turns a missing value into false.
            flag = Boolean.TRUE.equals(forceSSLRequestMap.get(appId));
        }
        return flag;
    }
    
    public static boolean shouldInterceptForSSLAction(H5Event h5Event) {
        H5Page h5Page = h5Event == null ? null : h5Event.getH5page();
        if (h5Event == null || h5Page == null) {
            return false;
        }
        boolean isTinyApp = H5Utils.getBoolean(h5Page.getParams(), "isTinyApp", false);
        if (!isTinyApp) {
            return false;
        }
        String appId = TinyAppParamUtils.getAppId(h5Event);
        try {
            if (isForceUSeSSL(h5Page, appId)) {
                String action = h5Event.getAction();
                if (TextUtils.equals(action, "httpRequest") || TextUtils.equals(action, "request")) {
                    JSONObject param = h5Event.getParam();
                    String url = H5Utils.getString(param, "url");
                    // startsWith is case-sensitive, so only a lowercase http: prefix is flagged;
                    // https: and relative urls pass.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                        H5Log.d(TAG, "request is not ssl");
                        return true;
                    }
                } else if (TextUtils.equals(action, "connectSocket")) {
                    JSONObject param = h5Event.getParam();
                    String url = H5Utils.getString(param, "url");
                    if (!TextUtils.isEmpty(url) && url.startsWith("ws:")) {
                        H5Log.d(TAG, "request is not ssl");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends in false, so the event is not intercepted.
            H5Log.e(TAG, e);
        }
        return false;
    }
}
