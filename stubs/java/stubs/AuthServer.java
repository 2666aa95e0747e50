package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Stand-in for the real-name server (a sign-in-like service that can't be had here), on loopback at
 * the address of the app's own setting (src/main/assets/auth.properties). Plain, but it answers
 * from what it is sent. It also answers the IP lookup (/cityjson) that IpLocator's fixed urls
 * reach once http.proxyHost/http.proxyPort point at it (useAsHttpProxy).
 */
public class AuthServer {

    public static final String VISITOR_TIPS = "游客请先完成实名认证才可进入游戏。";
    public static final String FORBID_TIME_TIPS = "未成年人仅可在周五、周六、周日20:00-21:00进行游戏。";
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private final HttpServer server;
    private final String path;
    private final Clock clock;
    /** Every call received: its params, "method" among them. */
    public final List<Map<String, String>> calls = new ArrayList<>();
    /** While set, every call is answered with HTTP 500. */
    public volatile boolean failing;

    public AuthServer(Clock clock) throws Exception {
        this.clock = clock;
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/auth.properties")) {
            settings.load(in);
        }
        URI host = URI.create(settings.getProperty("request_host"));
        path = host.getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort()), 0);
        server.createContext(path, this::api);
        server.createContext("/cityjson", this::cityJson);
        server.start();
    }

    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void cityJson(HttpExchange exchange) throws java.io.IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        reply(exchange, 200, "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"00\", \"cname\": \"LOCAL\"};");
    }

    private void api(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (calls) {
            calls.add(params);
        }
        if (failing) {
            reply(exchange, 500, "server error");
            return;
        }
        String method = params.getOrDefault("method", "");
        JSONObject answer = new JSONObject();
        try {
            if (method.equals("v4.config.getPackageRealName")) {
                answer = ok("ok", new JSONObject().put("state", 2)
                        .put("crackVisitorTips", VISITOR_TIPS).put("crackForbidTimeTips", FORBID_TIME_TIPS));
            } else if (method.equals("v4.user.crackAuth")) {
                answer = realName(params.getOrDefault("name", ""), params.getOrDefault("idCard", ""));
            } else if (method.equals("v4.config.playGame")) {
                LocalDate birth = birthOfToken(params.get("token"));
                answer = ok("ok", new JSONObject().put("canPlay", birth == null || isAdult(birth) || inMinorHours()));
            } else {
                answer.put("code", 404).put("msg", "unknown method").put("isSuccess", false);
            }
            reply(exchange, 200, new JSONObject().put(method, answer).toString());
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    private JSONObject realName(String name, String idCard) throws Exception {
        LocalDate birth = null;
        if (idCard.length() == 18) {
            try {
                birth = LocalDate.parse(idCard.substring(6, 14), BIRTH);
            } catch (Exception e) {
                birth = null;
            }
        }
        if (birth == null || name.isEmpty() || birth.isAfter(LocalDate.now(clock))) {
            return ok("身份信息有误，请重新填写", new JSONObject().put("isAuth", false));
        }
        String token = Base64.getUrlEncoder().encodeToString((name + ";" + birth.format(BIRTH)).getBytes(StandardCharsets.UTF_8));
        return ok("实名认证成功", new JSONObject().put("isAuth", true).put("isAdult", isAdult(birth)).put("token", token));
    }

    private LocalDate birthOfToken(String token) {
        try {
            String person = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            return LocalDate.parse(person.substring(person.lastIndexOf(';') + 1), BIRTH);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isAdult(LocalDate birth) {
        return Period.between(birth, LocalDate.now(clock)).getYears() >= 18;
    }

    private boolean inMinorHours() {
        LocalDateTime now = LocalDateTime.now(clock);
        DayOfWeek day = now.getDayOfWeek();
        return (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) && now.getHour() == 20;
    }

    private static JSONObject ok(String msg, JSONObject results) throws Exception {
        return new JSONObject().put("code", 200).put("msg", msg).put("isSuccess", true).put("results", results);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
