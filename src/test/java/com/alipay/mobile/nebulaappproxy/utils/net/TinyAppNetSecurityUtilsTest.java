/*
 * Tests whether a tiny app's network call is intercepted for using plain http or ws instead of a
 * secure scheme. The event helper builds an H5Event on a page whose bundle carries the isTinyApp
 * flag, appId and installPath, with the URL under param "url". One test sets the rule through
 * H5Environment.configs, an appId threshold and a whitelist. The other sets it through an
 * api_permission file in the app's install directory.
 */
package com.alipay.mobile.nebulaappproxy.utils.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.env.H5Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TinyAppNetSecurityUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call builds a fresh Activity with no lifecycle, used only to back the H5PageImpl;
     * installPath is null wherever the package file plays no part.
     */
    static H5Event event(String action, String url, boolean tinyApp, String appId, String installPath) {
        Bundle params = new Bundle();
        params.putBoolean("isTinyApp", tinyApp);
        params.putString("appId", appId);
        params.putString("installPath", installPath);
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        JSONObject param = new JSONObject();
        param.put("url", url);
        return new H5Event(action, param, new H5PageImpl(Robolectric.buildActivity(Activity.class).get(), bundle));
    }

    @Test
    public void appIdsAboveTheThresholdMustUseSsl() {
        // The threshold is an appId string; 2021000000000001 lies above it and is intercepted for
        // plain http, and 2020000000000003 lies below it.
        H5Environment.configs.put("ta_ssl_appid", "2021000000000000");
        // The whitelist is a JSON array held as a string, and its appId is let through even though
        // it is above the threshold.
        H5Environment.configs.put("ta_useTlsWhitelist", "[\"2021000000000009\"]");
        assertTrue(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("httpRequest", "http://a.example/x", true, "2021000000000001", null)));
        // Both the "httpRequest" and "request" actions fall under the rule.
        assertTrue(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "http://a.example/x", true, "2021000000000001", null)));
        // Under the same appId, an https URL is not intercepted.
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "https://a.example/x", true, "2021000000000001", null)));
        // Not a tiny app, a short appId, below the threshold, on the whitelist
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "http://a.example/x", false, "2021000000000002", null)));
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "http://a.example/x", true, "20210001", null)));
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "http://a.example/x", true, "2020000000000003", null)));
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("request", "http://a.example/x", true, "2021000000000009", null)));
        // The static config map is cleared so that the threshold and whitelist do not carry over
        // into the other test in the same process.
        H5Environment.configs.clear();
    }

    @Test
    public void thePackageCanForceSsl() throws Exception {
        // Each folder gets its own api_permission JSON, one with ForceUseSSL YES and one with NO.
        File forced = folder.newFolder();
        Files.write(new File(forced, "api_permission").toPath(), "{\"ForceUseSSL\":\"YES\"}".getBytes());
        File free = folder.newFolder();
        Files.write(new File(free, "api_permission").toPath(), "{\"ForceUseSSL\":\"NO\"}".getBytes());
        // These appIds start with 2019 and this test configures no threshold, so the package file
        // alone decides; ws under ForceUseSSL YES is intercepted.
        assertTrue(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("connectSocket", "ws://a.example/s", true, "2019000000000001", forced.getPath())));
        // wss is already secure, so even the forcing package is not intercepted.
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("connectSocket", "wss://a.example/s", true, "2019000000000001", forced.getPath())));
        assertFalse(TinyAppNetSecurityUtils.shouldInterceptForSSLAction(event("connectSocket", "ws://a.example/s", true, "2019000000000002", free.getPath())));
    }
}
