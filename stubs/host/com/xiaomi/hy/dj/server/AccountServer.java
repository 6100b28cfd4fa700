/* Stand-in for the game SDK's account server (its sign-in side only; the real one is Xiaomi's and
 * not to be had). On 127.0.0.1 with free ports it answers the account init of the apps it is given
 * (app id -> app key): over HTTP at INIT_PATH (the signed form devAppId, data, sign, as a POST body
 * or a GET query) and over the MiLink packet path (command "gamesdk.account.init" carrying
 * LoginProto.SdkInitReq). Its MiLink port also carries tunnelled HTTP requests: each
 * HttpTransfer.RequestInfo is sent to its URL and the reply comes back as ResponseInfo.
 * Use: String base = new AccountServer(apps).start(); URLConfig.LOGIN_URL_INIT = base + INIT_PATH;
 * MiLinkChannelClient.serverAddress = server.milinkAddress(); ... server.stop(); */
package com.xiaomi.hy.dj.server;

import com.google.protobuf.ByteString;
import com.googlecode.protobuf.format.JsonFormat;
import com.mi.milink.sdk.aidl.PacketData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.hy.dj.init.SdkUtils;
import com.xiaomi.hy.dj.milink.CommandUtil;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class AccountServer {
    public static final String INIT_PATH = "/sdk-init/accountInit";
    public static final String INIT_COMMAND = "gamesdk.account.init";

    private final Map<String, String> apps;
    private HttpServer http;
    private ServerSocket milink;

    public AccountServer(Map<String, String> apps) {
        this.apps = new HashMap<>(apps);
    }

    /** Starts both sides; returns the HTTP base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext(INIT_PATH, this::answerHttp);
        http.start();
        milink = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptMilink, "milink-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "host:port" of the MiLink side, for MiLinkChannelClient.serverAddress. */
    public String milinkAddress() {
        return "127.0.0.1:" + milink.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        milink.close();
    }

    /** The request must name a known app with its key. */
    LoginProto.SdkInitRsp check(LoginProto.SdkInitReq request) {
        String key = apps.get(request.getDevAppId());
        if (key == null || !key.equals(request.getAppKey()) || request.getPackageName().isEmpty()) {
            return answer(401, "unknown app or wrong key");
        }
        return answer(SdkUtils.RET_OK, "ok");
    }

    /** The signed form: sign must be HMAC-SHA1 of data with the app's key, and data the request. */
    LoginProto.SdkInitRsp checkSigned(Map<String, String> form) throws IOException {
        String devAppId = form.get("devAppId");
        String key = apps.get(devAppId);
        String data = form.get("data");
        if (key == null || data == null || !hmacSha1Hex(key, data).equals(form.get("sign"))) {
            return answer(401, "bad sign");
        }
        LoginProto.SdkInitReq request = LoginProto.SdkInitReq.parseFrom(Base64.getUrlDecoder().decode(data));
        return devAppId.equals(request.getDevAppId()) ? check(request) : answer(401, "app id differs");
    }

    private static LoginProto.SdkInitRsp answer(int retCode, String errMsg) {
        return LoginProto.SdkInitRsp.newBuilder().setRetCode(retCode).setErrMsg(errMsg).build();
    }

    private static String hmacSha1Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        byte[] body;
        try {
            body = new JsonFormat().printToString(checkSigned(parseForm(form))).getBytes(StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            body = new JsonFormat().printToString(answer(400, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private void acceptMilink() {
        while (!milink.isClosed()) {
            try {
                Socket socket = milink.accept();
                Thread channel = new Thread(() -> serveChannel(socket), "milink-channel");
                channel.setDaemon(true);
                channel.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers each packet in turn with one of the same command, until the client goes. */
    private void serveChannel(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                PacketData request = PacketData.readFrom(in);
                PacketData reply = new PacketData();
                reply.setCommand(request.getCommand());
                if (INIT_COMMAND.equals(request.getCommand())) {
                    reply.setData(check(LoginProto.SdkInitReq.parseFrom(request.getData())).toByteArray());
                } else if (request.getCommand().startsWith(CommandUtil.HTTP_COMMAND)) {
                    reply.setData(forward(HttpTransfer.RequestInfo.parseFrom(request.getData())).toByteArray());
                }
                reply.writeTo(out);
            }
        } catch (IOException gone) {
            // the client closed the channel, or the server stopped
        }
    }

    /** Sends a tunnelled request to its URL and wraps the reply. */
    private static HttpTransfer.ResponseInfo forward(HttpTransfer.RequestInfo request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        for (HttpTransfer.NameValuePair header : request.getHeadersList()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        if (request.getMethod() == MiLinkManager.METHOD_POST) {
            byte[] body = request.getByteArrayEntity().toByteArray();
            if (request.getParamsCount() > 0) {
                StringBuilder form = new StringBuilder();
                for (HttpTransfer.NameValuePair param : request.getParamsList()) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                body = form.toString().getBytes(StandardCharsets.UTF_8);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        HttpTransfer.ResponseInfo.Builder response = HttpTransfer.ResponseInfo.newBuilder().setCode(code);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            for (String value : header.getKey() == null ? Collections.<String>emptyList() : header.getValue()) {
                response.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(header.getKey()).setValue(value));
            }
        }
        InputStream body = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        if (body != null) {
            try (InputStream in = body) {
                response.setByteArrayEntity(ByteString.copyFrom(in.readAllBytes()));
            }
        }
        return response.build();
    }
}
