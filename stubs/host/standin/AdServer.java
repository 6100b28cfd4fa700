// Stand-in for the ad SDK's ad server (asked by ad.request.AdFetcher): an HTTP server on 127.0.0.1
// with a free port. GET /ad?slot=ID answers the slot's ads from the folder's inventory.json (a JSON
// object of slot id -> array of ads, "{server}" standing for this server's URL), at most "count"
// when that is above 0; GET /files/NAME serves the folder's files (the creatives); any other path
// (monitor and landing URLs) answers 200 empty. Every request is kept in `requests`.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {
    public final String url;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File folder;
    private final JSONObject inventory;

    public static AdServer start(File folder) throws IOException {
        return new AdServer(folder);
    }

    private AdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(folder, "inventory.json").toPath()), StandardCharsets.UTF_8);
        inventory = JSONObject.parseObject(text.replace("{server}", url));
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        byte[] body = new byte[0];
        int status = 200;
        if (path.equals("/ad")) {
            JSONObject query = new JSONObject();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONArray ads = inventory.getJSONArray(query.getString("slot"));
            ads = ads == null ? new JSONArray() : ads;
            int count = query.getIntValue("count");
            body = (count > 0 && ads.size() > count ? new JSONArray(ads.subList(0, count)) : ads).toJSONString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
