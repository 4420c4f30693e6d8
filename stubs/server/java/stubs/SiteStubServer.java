// Stand-in for the servers the app calls and that can't be had here: the site's API (FSApi, ClubApi, PvApi hosts),
// the site's own pages, image, upload and user paths, the push server (PUSH_HOST), the push-config server and an
// MQTT broker (Moquette). It answers from the site's settings in stubs/site.json and keeps its state in memory.
// The app's HTTP hosts reach it through the JVM's proxy settings (use()), the broker through PushBuildConfig.MQTT_HOST.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kzpush.utils.KeyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class SiteStubServer {
    /** A 1x1 PNG for every image the site serves. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0,
            0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99,
            (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0,
            'I', 'E', 'N', 'D', (byte) 0xae, 'B', '`', (byte) 0x82};
    private static final long SIGN_WINDOW_SECONDS = 300;

    private final JsonObject site;
    private final HttpServer http;
    private final Server broker = new Server();
    private final int mqttPort;
    private final File uploads;

    /** device token -> bound user id ("" when none) */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** auth token -> device token */
    private final Map<String, String> authTokens = new ConcurrentHashMap<>();
    /** access token -> user id */
    private final Map<String, String> logins = new ConcurrentHashMap<>();
    /** "traceId traceKey" -> count, and pushId -> acks */
    public final Map<String, AtomicInteger> pageViews = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> acks = new ConcurrentHashMap<>();
    public final Set<String> subscriptions = new CopyOnWriteArraySet<>();
    private final AtomicInteger pushIds = new AtomicInteger();

    public SiteStubServer(File siteFile, int httpPort) throws IOException {
        site = new JsonParser().parse(new String(Files.readAllBytes(siteFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        uploads = Files.createTempDirectory("site-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        try (ServerSocket socket = new ServerSocket(0)) {
            mqttPort = socket.getLocalPort();
        }
    }

    public void start() throws IOException {
        http.start();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "false");
        // MQTT user name = access id, password = an auth token this server issued to that client
        IAuthenticator authenticator = (clientId, username, password) -> password != null
                && clientId.equals(authTokens.get(new String(password, StandardCharsets.UTF_8)))
                && site.get("push_access_id").getAsString().equals(username);
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "site-stub";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getTopicFilter());
            }
        }), null, authenticator, null);
    }

    /** Points this JVM's HTTP hosts at this server; the broker's address is for PushBuildConfig.MQTT_HOST. */
    public String use() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return "tcp://127.0.0.1:" + mqttPort;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    /** Publishes "pushId|{message, url}" to the site's topic, or to one device's topic. */
    public String push(String message, String url, String deviceToken) {
        String pushId = "p" + pushIds.incrementAndGet();
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.addProperty("url", url);
        String topic = "kzapp/" + (deviceToken == null ? site.get("push_access_id").getAsString() : deviceToken) + "/msg";
        byte[] payload = (pushId + "|" + data).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE,
                false, 0), new MqttPublishVariableHeader(topic, 0), Unpooled.wrappedBuffer(payload)), "push-server");
        return pushId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getRawPath().replaceAll("/+", "/");
            String method = exchange.getRequestMethod();
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> form = form(uri.getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            route(exchange, host, method, path, form, body, type);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String host, String method, String path, Map<String, String> form, byte[] body,
                       String type) throws IOException {
        String siteId = site.get("site_id").getAsString();
        if (path.startsWith("/app/")) {
            if (!site.get("request_token").getAsString().equals(exchange.getRequestHeaders().getFirst("X-APP-Request-Token"))) {
                json(exchange, 403, error("bad request token"));
            } else if (path.equals("/app/config/ad/" + siteId)) {
                json(exchange, 200, site.get("ad"));
            } else if (path.equals("/app/config/notice/" + siteId)) {
                json(exchange, 200, site.get("notice"));
            } else if (path.equals("/app/config/loading/" + siteId)) {
                json(exchange, 200, site.get("loading"));
            } else if (path.equals("/app/config/share/" + siteId)) {
                json(exchange, 200, site.get("share"));
            } else if (path.equals("/app/config/push/" + siteId)) {
                JsonObject config = new JsonObject();
                config.addProperty("code", 0);
                config.addProperty("msg", "ok");
                config.add("data", site.get("push"));
                json(exchange, 200, config);
            } else if (path.equals("/app/" + siteId + "/check-site-version")) {
                json(exchange, 200, site.get("version"));
            } else {
                json(exchange, 404, error("no such config"));
            }
        } else if (path.equals("/site/ajax-site-public-info")) {
            JsonObject navi = new JsonObject();
            boolean known = siteId.equals(form.get("site_id"));
            navi.addProperty("ret", known ? 0 : 1);
            navi.add("data", known ? site.get("navigation") : null);
            json(exchange, 200, navi);
        } else if (path.equals("/club/apiv1/union/app-wx-login") && "POST".equals(method)) {
            // a WeChat auth code is exchanged for the site's access token (answered as a JSON string);
            // the WeChat account signing in is the data file's first user
            String code = form.get("code");
            if (!siteId.equals(form.get("site_id")) || code == null || code.isEmpty()) {
                json(exchange, 400, error("bad login"));
            } else {
                String token = "at-" + UUID.randomUUID().toString().replace("-", "");
                // Any non-empty code signs in here, and nothing is checked with WeChat. In
                // WeChat's sign-in flow, a server only learns which account signed in by
                // exchanging the code with WeChat.
                logins.put(token, site.getAsJsonObject("users").keySet().iterator().next());
                json(exchange, 200, new Gson().toJsonTree(token));
            }
        } else if (path.equals("/passport/main/api/app/users/me")) {
            String user = logins.get(String.valueOf(form.get("access_token")));
            JsonObject me = new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("user_id", user);
            me.add("data", data);
            json(exchange, user == null ? 401 : 200, user == null ? error("not logged in") : me);
        } else if (path.equals("/club/apiv1/me")) {
            String user = logins.get(cookie(exchange, "access_token"));
            json(exchange, user == null ? 401 : 200, user == null ? error("not logged in") : site.getAsJsonObject("users").get(user));
        } else if (path.equals("/club/apiv1/me/upload") && "POST".equals(method)) {
            upload(exchange, host, body, type);
        } else if (path.startsWith("/uploads/")) {
            File file = new File(uploads, new File(path).getName());
            send(exchange, file.isFile() ? 200 : 404, "application/octet-stream", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (path.equals("/newInc") && "POST".equals(method)) {
            count(pageViews, form.get("traceId") + " " + form.get("traceKey"));
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/api/v1/")) {
            pushApi(exchange, method, path, form);
        } else if (path.equals("/img/icon.ttf")) {
            send(exchange, 200, "font/ttf", Files.readAllBytes(new File("src/main/assets/icon.ttf").toPath()));
        } else if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", PNG);
        } else {
            send(exchange, 200, "text/html", ("<html><head><title>" + path + "</title></head><body>" + host + path
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void pushApi(HttpExchange exchange, String method, String path, Map<String, String> form) throws IOException {
        if (path.equals("/api/v1/push") && "POST".equals(method)) {
            JsonObject sent = new JsonObject();
            sent.addProperty("pushId", push(form.get("message"), form.get("url"), form.get("deviceToken")));
            json(exchange, 200, sent);
            return;
        }
        if (!signed(form)) {
            json(exchange, 403, error("bad sign"));
            return;
        }
        JsonObject data = new JsonObject();
        if (path.equals("/api/v1/devices/device") && "POST".equals(method)) {
            String deviceToken = "dev-" + UUID.randomUUID().toString().replace("-", "");
            devices.put(deviceToken, "");
            data.addProperty("deviceToken", deviceToken);
        } else if (path.equals("/api/v1/tokens/token") && "POST".equals(method) && devices.containsKey(form.get("clientId"))) {
            String token = "mq-" + UUID.randomUUID().toString().replace("-", "");
            authTokens.put(token, form.get("clientId"));
            data.addProperty("token", token);
        } else if (path.equals("/api/v1/devices/user") && devices.containsKey(form.get("deviceToken"))) {
            boolean bind = "POST".equals(method);
            if (bind || form.get("userId").equals(devices.get(form.get("deviceToken")))) {
                devices.put(form.get("deviceToken"), bind ? form.get("userId") : "");
            }
        } else if (path.equals("/api/v1/stats/inc") && "POST".equals(method) && devices.containsKey(form.get("deviceToken"))) {
            count(acks, form.get("pushId"));
        } else {
            json(exchange, 404, error("unknown device or path"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        json(exchange, 200, answer);
    }

    /** Checks the request's sign as the push client makes it (KeyUtil), with the site's access key. */
    private boolean signed(Map<String, String> form) {
        try {
            long accessId = site.get("push_access_id").getAsLong();
            long timestamp = Long.parseLong(form.get("timestamp"));
            return String.valueOf(accessId).equals(form.get("accessId"))
                    && Math.abs(System.currentTimeMillis() / 1000 - timestamp) <= SIGN_WINDOW_SECONDS
                    && KeyUtil.generateSign(accessId, site.get("push_access_key").getAsString(), timestamp).equals(form.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Stores the multipart "file" part and answers its URL on the page's host. */
    private void upload(HttpExchange exchange, String host, byte[] body, String type) throws IOException {
        if (logins.get(cookie(exchange, "access_token")) == null) {
            json(exchange, 401, error("not logged in"));
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int disposition = text.indexOf("name=\"file\"");
        int nameStart = text.indexOf("filename=\"", disposition) + 10;
        String name = new File(text.substring(nameStart, text.indexOf('"', nameStart))).getName();
        int start = text.indexOf("\r\n\r\n", disposition) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String stored = UUID.randomUUID().toString().substring(0, 8) + "-" + name;
        Files.write(new File(uploads, stored).toPath(), Arrays.copyOfRange(body, start, end));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.addProperty("data", "http://" + host + "/uploads/" + stored);
        json(exchange, 200, answer);
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? Collections.<String>emptyList() : headers) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    private static void count(Map<String, AtomicInteger> counts, String key) {
        counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("msg", message);
        return error;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                try {
                    form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", String.valueOf(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
