/*
 * Keys generated bytes by url path and binds to the port of the last listed url, so content()
 * matches on the end of that path. Each request is logged in ranges, then gets 500 while failing,
 * 404 for an unknown path, or else the body from the range offset, in chunks of at most 8192
 * bytes. After stallAt(), a transfer that reaches the offset pauses until release() or 30 seconds
 * pass.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's file server, which can't be had here: on loopback at the urls of the
 * shipped game info (src/main/assets/game_info.json), it serves each listed file with content it
 * makes of the listed size at start, and honours "Range: bytes=N-".
 */
public class DownloadServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /** The Range header of each request, "" where there was none. */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /** While set, every request is answered with HTTP 500. */
    public volatile boolean failing;
    private volatile long stallAt = -1;
    private volatile CountDownLatch stall = new CountDownLatch(0);

    public DownloadServer() throws Exception {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/game_info.json")),
                StandardCharsets.UTF_8)).getJSONArray("files");
        int port = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject file = list.getJSONObject(i);
            URI url = URI.create(file.getString("url"));
            port = url.getPort();
            byte[] content = new byte[(int) file.getLong("size")];
            for (int b = 0; b < content.length; b++) {
                content[b] = (byte) (b * 31 + i);
            }
            files.put(url.getPath(), content);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public byte[] content(String name) {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getKey().endsWith("/" + name)) {
                return file.getValue();
            }
        }
        return null;
    }

    /** Holds every transfer once it reaches offset in its file, until release(). */
    public void stallAt(long offset) {
        stall = new CountDownLatch(1);
        stallAt = offset;
    }

    public void release() {
        stallAt = -1;
        stall.countDown();
    }

    public void stop() {
        release();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        byte[] content = files.get(exchange.getRequestURI().getPath());
        if (failing || content == null) {
            exchange.sendResponseHeaders(failing ? 500 : 404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            exchange.sendResponseHeaders(206, content.length - from);
        } else {
            exchange.sendResponseHeaders(200, content.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < content.length; ) {
                if (at == stallAt) {
                    out.flush();
                    stall.await(30, TimeUnit.SECONDS);
                }
                int end = content.length;
                if (stallAt > at) {
                    end = (int) Math.min(end, stallAt);
                }
                end = Math.min(end, at + 8192);
                out.write(content, at, end - at);
                at = end;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
