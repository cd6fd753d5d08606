package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, for tests: the JDK's HTTP server on a port of the loopback address.
 * user_health/alive sums the online seconds per uid, refresh_limit answers from that sum,
 * certification records the uid, game/* decodes the signed param and checks its MD5 sign.
 */
public class SdkServer {
    public static final int DAILY_ALLOWANCE = 5400;
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private final HttpServer server;
    private final Map<String, Integer> alive = new ConcurrentHashMap<>();
    private final Set<String> certified = ConcurrentHashMap.newKeySet();
    /** game/* path: the role fields of its last report */
    public final Map<String, List<String>> roles = new ConcurrentHashMap<>();

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public int todayAlive(String uid) {
        return alive.getOrDefault(uid, 0);
    }

    public boolean isCertified(String uid) {
        return certified.contains(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String uid = form.get("uid");
        int code = 0;
        try {
            Object msg = new JSONObject();
            if (path.equals("user_health/alive")) {
                alive.merge(uid, Integer.parseInt(form.get("duration")), Integer::sum);
            } else if (path.equals("user_health/refresh_limit")) {
                int today = todayAlive(uid);
                msg = new JSONObject().put("limit", String.valueOf(today >= DAILY_ALLOWANCE))
                        .put("online_time_limit", DAILY_ALLOWANCE).put("today_alive", today)
                        .put("message", "Under-age players may play " + DAILY_ALLOWANCE / 60 + " minutes a day");
            } else if (path.equals("user_health/certification")) {
                certified.add(uid);
            } else if (path.startsWith("game/")) {
                String[] param = new String(Base64.getDecoder().decode(form.get("param")), StandardCharsets.UTF_8).split(",", -1);
                List<String> values = Arrays.asList(param).subList(0, param.length - 1);
                String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                        .digest((String.join(",", values) + SIGN_SALT).getBytes(StandardCharsets.UTF_8))));
                if (!sign.equals(param[param.length - 1])) {
                    code = 2;
                    msg = "wrong sign";
                } else {
                    List<String> fields = new ArrayList<>();
                    for (String value : values) {
                        fields.add(decode(value));
                    }
                    roles.put(path, fields);
                    if (!isCertified(fields.get(5))) {
                        msg = new JSONObject().put("sm", new JSONObject().put("force", 1).toString());
                    }
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = new JSONObject().put("code", code).put("msg", msg).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
