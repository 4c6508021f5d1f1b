package beatsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's site (www.beat-site.example), which can't be had here. It serves
 * /Pay/M.ashx alone: it keeps each device it is sent (its md5 with the counters) and then answers
 * webSiteRecordedSuccessed, or md5Missing when no md5 comes. The app reaches it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so its URLs stay as they are.
 * Start: java stubs/beatsite/BeatSite.java [port, 8080 by default]
 */
public class BeatSite {
    private final HttpServer server;
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    public BeatSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Pay/M.ashx", this::record);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** md5 → "freeUseCounter=..&usageCounter=.." of each device kept. */
    public Map<String, String> devices() {
        return devices;
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String md5 = query.get("md5");
        String answer = "md5Missing";
        if (md5 != null && !md5.isEmpty()) {
            devices.put(md5, "freeUseCounter=" + query.get("freeUseCounter") + "&usageCounter=" + query.get("usageCounter"));
            answer = "webSiteRecordedSuccessed";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BeatSite site = new BeatSite(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("beat-site stand-in on 127.0.0.1:" + site.port());
    }
}
