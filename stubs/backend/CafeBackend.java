/*
 * Stand-in for the café's PHP backend (admin/app_assets/*.php), which can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver that reads the form fields Volley posts
 * and answers each endpoint with JSON, keeping users, credit, bonus dates, reservations and
 * purchases in memory. Announcements and products come from a small seed: the café's admin panel,
 * which fills them in real life, is not rebuilt.
 * Run alone: java stubs/backend/CafeBackend.java [port]
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes each posted URL-encoded body into a field map, picks the endpoint from the last segment
 * of the request path, and passes both to answer, whose null result becomes a 404 and whose JSON
 * string becomes a 200 reply. answer is synchronized and changes the shared users map and the
 * reservations and purchases lists, and it uses no server state, so it can be called without the
 * server running; start must come before stop, which uses the server start stored. New accounts
 * get ids counted up from the map size, the 5-credit bonus can be claimed again only after WEEK
 * has passed, and buy takes the price only when credit covers it.
 */
public class CafeBackend {

    static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    // Newest first: title, content, date
    static final String[][] NEWS = {
            {"FIFA Turnuvası", "Cumartesi 14:00'te başlıyor.", "2026-12-12 18:30:00"},
            {"Yeni oyunlar", "Beş yeni oyun kütüphanemizde.", "2026-11-03 09:05:00"}};
    // id, name, price in credits
    static final String[][] PRODUCTS = {{"1", "Kola", "3"}, {"2", "1 Saat Oyun", "10"}};

    public static class User {
        public String id, mail, password, notfyId = "";
        public int credit;
        public long lastBonus = -WEEK;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Map<String, String>> reservations = new ArrayList<>();
    public final List<Map<String, String>> purchases = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new CafeBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> fields = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String path = exchange.getRequestURI().getPath();
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), fields);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
            }
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON answer of an endpoint to the given form fields, or null for an unknown one. */
    public synchronized String answer(String endpoint, Map<String, String> fields) {
        User user = users.get(fields.get("UserId"));
        String mail = fields.get("userMail");
        switch (endpoint) {
            case "login.php":
                for (User u : users.values()) {
                    if (u.mail.equals(mail) && u.password.equals(fields.get("userPassword"))) {
                        return "{\"data\":\"1\",\"userId\":" + quote(u.id) + "}";
                    }
                }
                return data(false);
            case "register.php":
                String password = fields.get("userPassword");
                if (mail == null || mail.isEmpty() || password == null || password.isEmpty()) {
                    return data(false);
                }
                for (User u : users.values()) {
                    if (u.mail.equals(mail)) {
                        return data(false);
                    }
                }
                User added = new User();
                added.id = String.valueOf(users.size() + 1);
                added.mail = mail;
                added.password = password;
                users.put(added.id, added);
                return data(true);
            case "userCredit.php":
                if (user == null) {
                    return "{\"amount\":null,\"MailAddress\":null}";
                }
                String notfyId = fields.get("NotfyId");
                if (notfyId != null && !notfyId.isEmpty()) {
                    user.notfyId = notfyId;
                }
                return "{\"amount\":" + quote(String.valueOf(user.credit)) + ",\"MailAddress\":" + quote(user.mail) + "}";
            case "addBonus.php":
                long now = System.currentTimeMillis();
                if (user == null || now - user.lastBonus < WEEK) {
                    return data(false);
                }
                user.credit += 5;
                user.lastBonus = now;
                return data(true);
            case "reservation.php":
                if (user == null) {
                    return data(false);
                }
                reservations.add(fields);
                return data(true);
            case "news.php":
                return list(NEWS, "title", "content", "date");
            case "products.php":
                return list(PRODUCTS, "id", "name", "price");
            case "buy.php":
                for (String[] product : PRODUCTS) {
                    if (user != null && product[0].equals(fields.get("ProductId"))) {
                        int price = Integer.parseInt(product[2]);
                        if (user.credit < price) {
                            break;
                        }
                        user.credit -= price;
                        purchases.add(fields);
                        return data(true);
                    }
                }
                return data(false);
            default:
                return null;
        }
    }

    private static String data(boolean ok) {
        return "{\"data\":\"" + (ok ? 1 : 0) + "\"}";
    }

    private static String list(String[][] rows, String... keys) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int r = 0; r < rows.length; r++) {
            json.append(r == 0 ? "{" : ",{");
            for (int k = 0; k < keys.length; k++) {
                json.append(k == 0 ? "" : ",").append(quote(keys[k])).append(':').append(quote(rows[r][k]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }
}
