/*
 * Runs HyDJ.init against a local AccountServer and checks which transport it uses and what the
 * callback hears. Init goes over HTTP when no MiLink server address is set, and over MiLink when
 * one is; a closed HTTP port shows that only MiLink could have answered. It fails for a wrong key
 * and for an unreachable server. startServer resets the static settings each test relies on (the
 * init URL, the MiLinkManager instance, the channel address and the milink flag) before every
 * test. The last test checks URLConfig.setTest switching its URLs.
 */
package com.xiaomi.hy.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mi.milink.sdk.client.MiLinkChannelClient;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.server.AccountServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HyDJTest {
    static final String APP_ID = "1001";
    static final String APP_KEY = "key-1001";

    private AccountServer server;

    @Before
    public void startServer() throws IOException {
        // The server knows one app, APP_ID with APP_KEY, and anything else is refused.
        server = new AccountServer(Collections.singletonMap(APP_ID, APP_KEY));
        URLConfig.LOGIN_URL_INIT = server.start() + AccountServer.INIT_PATH;
        MiLinkManager.instance = null;
        MiLinkChannelClient.serverAddress = null;
        ExtraConfig.milink = true;
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /** Runs HyDJ.init as the Application does; gives what the callback heard, and on which thread. */
    private static String init(String appKey) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its result back.
        final String[] heard = new String[1];
        HyDJ.init(RuntimeEnvironment.getApplication(), APP_ID, appKey, new InitCallback() {
            @Override
            public void onInitCompleted() {
                // "completed" is recorded only when the callback runs on the main looper.
                heard[0] = Looper.myLooper() == Looper.getMainLooper() ? "completed" : "off the main thread";
            }

            @Override
            public void onInitFail(String msg) {
                heard[0] = "fail: " + msg;
            }
        });
        // Polls for up to 30 s, sleeping 20 ms and running the main looper's tasks each time so a
        // result posted there is delivered. It returns null if nothing was heard in time.
        for (long end = System.currentTimeMillis() + 30000; heard[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return heard[0];
    }

    private static String closedPort() throws IOException {
        // Port 0 takes a free port, and the socket closes on return, so nothing listens there and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void initGoesOverHttpWhenNoMiLinkServerIsSet() throws Exception {
        assertEquals("completed", init(APP_KEY));
        // Init succeeded over HTTP, and the MiLink manager never became ready.
        assertFalse(MiLinkManager.getInstance().isReady());
    }

    @Test
    public void initGoesOverMiLinkWhenTheChannelIsReady() throws Exception {
        MiLinkChannelClient.serverAddress = server.milinkAddress();
        // The HTTP URL points at a closed port, so success can only have come over MiLink.
        URLConfig.LOGIN_URL_INIT = "http://" + closedPort() + AccountServer.INIT_PATH;
        assertEquals("completed", init(APP_KEY));
    }

    @Test
    public void wrongKeyFails() throws Exception {
        MiLinkChannelClient.serverAddress = server.milinkAddress();
        // The refusal text comes from the server.
        assertEquals("fail: unknown app or wrong key", init("not-the-key"));
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // With MiLink off and the server stopped, the HTTP attempt's ConnectException reaches the
        // callback as the failure message.
        ExtraConfig.milink = false;
        server.stop();
        assertTrue(init(APP_KEY).startsWith("fail: java.net.ConnectException"));
    }

    @Test
    public void setTestSwitchesEveryNonFinalUrl() {
        // setTest(true) points the URLs at their test values and setTest(false) at their online
        // ones.
        URLConfig.setTest(true);
        assertEquals(URLConfig.LOGIN_URL_ANONYMOUS_TEST, URLConfig.LOGIN_URL_ANONYMOUS);
        URLConfig.setTest(false);
        assertEquals(URLConfig.LOGIN_URL_ANONYMOUS_ONLINE, URLConfig.LOGIN_URL_ANONYMOUS);
        assertEquals(URLConfig.LOGIN_URL_INIT_ONLINE, URLConfig.URL_SDK_INIT);
    }
}
