/*
 * Sends one SDK init request to a local AccountServer through MiLinkManager's channel in four
 * ways: the form posted as bytes, posted as params, sent as a query, and sent as a proto message.
 * The first three must come back as HTTP 200 with retCode 200. Before use, the channel client is
 * wrapped to record each packet's text and then forward it to the real client, so the test can
 * check which packets were marked cacheable.
 */
package com.xiaomi.hy.dj.milink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkChannelClient;
import com.xiaomi.hy.dj.init.SdkUtils;
import com.xiaomi.hy.dj.pb.HttpTransfer;
import com.xiaomi.hy.dj.server.AccountServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

@RunWith(RobolectricTestRunner.class)
public class MiLinkManagerTest {
    /**
     * The status and the body's retCode must both be 200, and the body is the failure message if
     * retCode is not.
     */
    private static void assertInitAnswer(HttpTransfer.ResponseInfo response) throws Exception {
        assertEquals(200, response.getCode());
        JSONObject body = new JSONObject(response.getByteArrayEntity().toStringUtf8());
        assertEquals(body.toString(), 200, body.getInt("retCode"));
    }

    @Test
    public void tunnelledRequestsReturnTheServersBody() throws Exception {
        AccountServer server = new AccountServer(Collections.singletonMap("1", "key"));
        String url = server.start() + AccountServer.INIT_PATH;
        try {
            MiLinkChannelClient.serverAddress = server.milinkAddress();
            // Clearing the instance makes getInstance build a fresh manager for the address just
            // set.
            MiLinkManager.instance = null;
            MiLinkManager manager = MiLinkManager.getInstance();
            assertTrue(manager.isReady());
            // The real client is kept so the wrapper can still forward every packet to it.
            final MiLinkChannelClient channel = manager.channelClient;
            final List<String> sent = new ArrayList<>();
            manager.channelClient = new MiLinkChannelClient() {
                @Override
                public PacketData sendDataBySimpleChannel(PacketData packet, int timeoutMs) {
                    sent.add(packet.toString());
                    return channel.sendDataBySimpleChannel(packet, timeoutMs);
                }
            };

            LoginProto.SdkInitReq request = LoginProto.SdkInitReq.newBuilder().setChannel("xiaomi").setDevAppId("1")
                    .setAppKey("key").setPackageName("com.prilarel.minigame").build();
            String form = SdkUtils.encodeRequest(request, "key", "1");
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : form.split("&")) {
                // The limit of 2 keeps any '=' inside a value, and values are URL-decoded so
                // postWithParams and getWithQuery send the same fields as the raw form.
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            Map<String, String> headers = Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");

            assertInitAnswer(manager.postByteArray(url, headers, form.getBytes("UTF-8")));
            assertInitAnswer(manager.postWithParams(url, headers, params));
            assertInitAnswer(manager.getWithQuery(url, null, params));
            manager.sendProtoMessage("cmd", request);
            // Queries and proto messages go out marked cacheable; posts do not.
            assertEquals(4, sent.size());
            for (int i = 0; i < sent.size(); i++) {
                // The expected cacheable flag is i >= 2: packets 0 and 1 must not end with
                // needCached=true, while packets 2 and 3 must.
                assertEquals(sent.get(i), i >= 2, sent.get(i).endsWith("needCached=true}"));
            }
        } finally {
            // The server is stopped and the channel address cleared even on failure, so later
            // tests do not connect to a dead server.
            server.stop();
            MiLinkChannelClient.serverAddress = null;
        }
    }
}
