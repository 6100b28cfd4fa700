/*
 * Lazily creates one shared MiLinkChannelClient and tunnels requests through it. The URL-based
 * methods wrap an HTTP-style call in an HttpTransfer.RequestInfo protobuf, while sendProtoMessage
 * and sendPacket pass a caller's payload under a caller-chosen command. Construction starts
 * channel mode and then blocks the creating thread for up to five seconds waiting on lock.
 * Readiness is stored in channelReady through setReady. Every send uses the 15-second timeout and
 * returns null when the client hands back no packet.
 */
package com.xiaomi.hy.dj.milink;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkChannelClient;
import com.mi.milink.sdk.client.MiLinkObserver;
import com.xiaomi.hy.dj.log.Logger;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class MiLinkManager {

    public static final String TAG = "MiDJSdk.MiLinkManager";
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int PROTOCOL_HTTP = 0;
    public static final int PROTOCOL_HTTPS = 1;
    public static final int TIMEOUT_MS = 15000;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    public volatile static MiLinkManager instance = null;
    public MiLinkChannelClient channelClient;
    /**
     * This is written only through setReady; callers such as SdkInitTask check it through isReady
     * before sending.
     */
    public boolean channelReady;

    public long createTime = 0;
    /**
     * A zero-length array used only as the monitor for waitUntilReady.
     */
    public byte[] lock = new byte[0];
    /**
     * Field initializers run before the constructor body, so this observer already exists when it
     * is registered below.
     */
    public MiLinkObserver stateObserver = new MiLinkStateObserver(this);

    public MiLinkManager() {
        Logger.debug(TAG, "new MiLinkManager start");
        this.channelClient = new MiLinkChannelClient();
        // The observer and listener are attached before initUseChannelMode, so state changes
        // during initialization can reach this manager.
        this.channelClient.setMilinkStateObserver(this.stateObserver);
        this.channelClient.setEventListener(new MiLinkEventListener(this));

        this.createTime = System.currentTimeMillis();
        this.channelClient.initUseChannelMode();
        // The result is ignored: the constructor returns after readiness or after the wait ends,
        // and callers must check isReady themselves.
        waitUntilReady();

        Logger.debug(TAG, "new MiLinkManager end");
    }

    /**
     * 等待 channel 就绪，最多阻塞 5 秒
     *
     * @return boolean
     */
    private boolean waitUntilReady() {
        // Fast path for when readiness was already reported during initUseChannelMode.
        if (this.channelReady) {
            return true;
        }
        synchronized (this.lock) {
            try {
                // A timed wait ends on notify, on timeout or spuriously. The flag is reread
                // afterwards, so a wakeup without readiness simply returns false.
                this.lock.wait(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.channelReady;
    }

    /**
     * client 初始化，连接成功之后置为 true
     *
     * @param manager   MiLinkManager
     * @param connected boolean
     */
    public static boolean setReady(MiLinkManager manager, boolean connected) {
        // This is static and takes the instance, so any holder of the manager can update it; it
        // returns the value it stored.
        manager.channelReady = connected;
        return connected;
    }

    public boolean isReady() {
        return this.channelReady;
    }

    public static MiLinkManager getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads from both constructing. The first caller bears
        // construction's wait of up to five seconds.
        if (instance == null) {
            synchronized (MiLinkManager.class) {
                if (instance == null) {
                    instance = new MiLinkManager();
                }
            }
        }

        return instance;
    }

    /**
     * @param url     String
     * @param headers Map
     * @param body    byte[]
     * @return com.xiaomi.hy.dj.pb.HttpTransfer.ResponseInfo
     * @throws IOException e
     */
    public HttpTransfer.ResponseInfo postByteArray(String url, Map<String, String> headers, byte[] body) throws IOException {
        HttpTransfer.RequestInfo.Builder builder = HttpTransfer.RequestInfo.newBuilder();
        builder.setUrl(url);
        builder.setMethod(METHOD_POST);

        // Example: an https URL gets PROTOCOL_HTTPS (1), and an http URL or any other prefix gets
        // PROTOCOL_HTTP (0). The check is case-sensitive.
        if (url.startsWith("https")) {
            builder.setProtocol(PROTOCOL_HTTPS);
        } else {
            builder.setProtocol(PROTOCOL_HTTP);
        }

        // A null or empty body leaves the entity unset rather than sending zero bytes.
        if (body != null && body.length > 0) {
            builder.setByteArrayEntity(ByteString.copyFrom(body));
        }

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }
        }

        HttpTransfer.RequestInfo request = builder.build();

        PacketData packetData = new PacketData();
        packetData.setCommand(CommandUtil.getCommand(url));
        packetData.setData(request.toByteArray());
        PacketData response = channelClient.sendDataBySimpleChannel(packetData, TIMEOUT_MS);

        // A null packet yields null rather than an exception, while a malformed reply makes
        // parseFrom throw an IOException subtype.
        return response != null ?
                HttpTransfer.ResponseInfo.parseFrom(response.getData()) : null;
    }

    /**
     * @param url     String
     * @param headers Map
     * @param params  Map
     * @return com.xiaomi.hy.dj.pb.HttpTransfer.ResponseInfo
     * @throws IOException e
     */
    public HttpTransfer.ResponseInfo postWithParams(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpTransfer.RequestInfo.Builder builder = HttpTransfer.RequestInfo.newBuilder();
        builder.setUrl(url);
        builder.setMethod(METHOD_POST);

        if (url.startsWith("https")) {
            builder.setProtocol(PROTOCOL_HTTPS);
        } else {
            builder.setProtocol(PROTOCOL_HTTP);
        }

        // Params are sent as name-value pairs inside the message, not appended to the URL as
        // getWithQuery does; their order follows the map's iteration order.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }
        }

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }
        }

        HttpTransfer.RequestInfo request = builder.build();

        String command = CommandUtil.getCommand(url);
        // This logs at warn level, so requests and replies are printed whenever Logger.warnEnabled
        // is true.
        Logger.warn(TAG, command + " req " + request);
        PacketData packetData = new PacketData();
        packetData.setCommand(command);
        packetData.setData(request.toByteArray());
        PacketData response = channelClient.sendDataBySimpleChannel(packetData, TIMEOUT_MS);
        HttpTransfer.ResponseInfo responseInfo = response != null ?
                HttpTransfer.ResponseInfo.parseFrom(response.getData()) : null;
        Logger.warn(TAG, command + " resp " + responseInfo);
        return responseInfo;
    }

    /**
     * setNeedCached：定义了是否需要缓存
     *
     * @param url     String
     * @param headers Map
     * @param params  Map
     * @return com.xiaomi.hy.dj.pb.HttpTransfer.ResponseInfo
     * @throws IOException e
     */
    public HttpTransfer.ResponseInfo getWithQuery(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpTransfer.RequestInfo.Builder builder = HttpTransfer.RequestInfo.newBuilder();
        // The URL is set later here than in the POST methods because the query string must be
        // appended to it first.
        builder.setMethod(METHOD_GET);

        if (url.startsWith("https")) {
            builder.setProtocol(PROTOCOL_HTTPS);
        } else {
            builder.setProtocol(PROTOCOL_HTTP);
        }

        if (params != null && params.size() > 0) {
            StringBuilder query = new StringBuilder();
            // Example: params a=1 and b="x y" build a=1&b=x+y. Keys are written as-is, and values
            // are URL-encoded as UTF-8.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(entry.getKey());
                query.append("=");
                try {
                    // A null value makes encode throw, and the catch then appends nothing, which
                    // leaves key= for that entry.
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    query.append("");
                }
            }
            if (!query.toString().isEmpty() && !query.toString().equals("?")) {
                // Example: a URL that already contains ?id=3 becomes ...?id=3&a=1, while a URL
                // without ? gets ?a=1.
                url = url + (url.contains("?") ? "&" : "?") + query.toString();
            }
        }

        builder.setUrl(url);

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }
        }

        HttpTransfer.RequestInfo request = builder.build();

        PacketData packetData = new PacketData();
        // The command is derived from the URL after the query is appended, so the query string is
        // part of what CommandUtil receives.
        packetData.setCommand(CommandUtil.getCommand(url));
        packetData.setData(request.toByteArray());
        // GET requests are marked for caching; the POST methods do not set this flag.
        packetData.setNeedCached(true);
        PacketData response = channelClient.sendDataBySimpleChannel(packetData, TIMEOUT_MS);
        return response != null ?
                HttpTransfer.ResponseInfo.parseFrom(response.getData()) : null;
    }

    /**
     * @param packetData PacketData
     * @return PacketData
     */
    public PacketData sendPacket(PacketData packetData) {
        // Sends the caller's packet unchanged; the command, data and cache flag are all up to the
        // caller.
        return channelClient.sendDataBySimpleChannel(packetData, TIMEOUT_MS);
    }

    /**
     * @param command String
     * @param message MessageLite
     * @return PacketData
     * @throws IOException e
     */
    public PacketData sendProtoMessage(String command, MessageLite message) throws IOException {
        // A null message or an empty command returns null without sending, which SdkInitTask
        // treats the same as receiving no reply.
        if (message == null || TextUtils.isEmpty(command)) {
            return null;
        }
        Logger.warn(TAG, command + " req " + message);
        PacketData packetData = new PacketData();
        packetData.setCommand(command);
        packetData.setData(message.toByteArray());
        packetData.setNeedCached(true);
        PacketData data = channelClient.sendDataBySimpleChannel(packetData, TIMEOUT_MS);
        Logger.warn(TAG, command + " resp " + data);
        return data;
    }

}
