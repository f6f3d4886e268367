package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's own server, which can't be had here: a small HTTP server on 127.0.0.1 for what
 * the SDK calls. Login is a sign-in stand-in (an account is made at its first login; an empty name or
 * password, or a wrong password, is refused); order creation checks the RSA sign; simple pay is a
 * billing stand-in that always answers unpaid; the update check answers the latest version of its data
 * file after checking the md5 sign; statistics records each report.
 * Data: stubs/server/sdk_server.properties. Run: {@code stubs.SdkServer <port>}.
 */
public class SdkServer {
    public static final Properties data = new Properties();
    public static final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();
    /** the simple pay answer: unpaid */
    public static volatile String simplePayAnswer = "{\"msg_code\":402,\"msg_content\":\"unpaid\"}";
    private static final Map<String, String> passwords = new LinkedHashMap<>();
    private static final AtomicLong orderSeq = new AtomicLong(System.currentTimeMillis());
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("SDK server stand-in listening on 127.0.0.1:" + args[0]);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream("stubs/server/sdk_server.properties"), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/simpleLogin", ex -> answer(ex, login(form(ex))));
        server.createContext("/pay/getOrderID", ex -> answer(ex, order(form(ex))));
        server.createContext("/pay/simplePay", ex -> answer(ex, simplePayAnswer));
        server.createContext("/update/check", ex -> answer(ex, update(form(ex))));
        server.createContext("/update/statistics", ex -> answer(ex, statistics(form(ex))));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static synchronized String login(Map<String, String> p) {
        String name = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            return "{\"state\":2}";
        }
        passwords.putIfAbsent(name, password);
        if (!password.equals(passwords.get(name))) {
            return "{\"state\":3}";
        }
        String userID = String.valueOf(new ArrayList<>(passwords.keySet()).indexOf(name) + 1000);
        return "{\"state\":1,\"data\":{\"userID\":\"" + userID + "\",\"sdkUserID\":\"sj_" + userID
                + "\",\"token\":\"" + UUID.randomUUID() + "\",\"extension\":" + quote(name) + "}}";
    }

    /** The sign covers the parameters that the SDK sets before signing: sorted, empty and "0" left out, then the app key. */
    private static String order(Map<String, String> p) {
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.keySet().removeAll(List.of("sign", "version", "device", "userip"));
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (e.getValue().isEmpty() || e.getValue().equals("0")) continue;
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        content.append(data.getProperty("appkey"));
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(data.getProperty("publickey"))));
            Signature verifier = Signature.getInstance("SHA256WithRSA");
            verifier.initVerify(key);
            verifier.update(content.toString().getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.getDecoder().decode(p.getOrDefault("sign", "")))) {
                return "{\"msg_result\":{\"state\":1,\"data\":{\"orderID\":\"" + orderSeq.incrementAndGet()
                        + "\",\"extension\":" + quote(p.getOrDefault("ext", "")) + "}}}";
            }
        } catch (Exception e) {
            System.err.println("order sign check failed: " + e);
        }
        return "{\"msg_result\":{\"state\":2}}";
    }

    private static String update(Map<String, String> p) {
        if (!signed(p)) {
            return "{\"state\":2}";
        }
        return "{\"state\":1,\"data\":{\"app_version\":" + Integer.parseInt(data.getProperty("app_version"))
                + ",\"update_switch\":" + quote(data.getProperty("update_switch"))
                + ",\"app_update_url\":" + quote(data.getProperty("app_update_url"))
                + ",\"vstr\":" + quote(data.getProperty("vstr")) + "}}";
    }

    private static String statistics(Map<String, String> p) {
        if (!signed(p)) {
            return "{\"state\":2}";
        }
        statistics.add(p);
        return "{\"state\":1}";
    }

    /** md5 of appid + pchannel + timestamp, for this app */
    private static boolean signed(Map<String, String> p) {
        try {
            String source = p.get("appid") + p.get("pchannel") + p.get("timestamp");
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return data.getProperty("appid").equals(p.get("appid")) && data.getProperty("pchannel").equals(p.get("pchannel"))
                    && hex.toString().equals(p.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
