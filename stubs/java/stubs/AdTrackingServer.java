package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server's tracking address, which can't be had here: on loopback, it records
 * the query of every request it gets and answers 200.
 */
public class AdTrackingServer {

    private final HttpServer server;
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    public AdTrackingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            events.add(query);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/track";
    }

    /** The recorded requests of one event. */
    public List<Map<String, String>> of(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (events) {
            for (Map<String, String> query : events) {
                if (event.equals(query.get("event"))) {
                    found.add(query);
                }
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }
}
