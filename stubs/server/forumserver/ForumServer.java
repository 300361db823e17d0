// Stand-in for the forum server, which can't be had here: a small working one on the JDK alone.
// Users, settings and posts come from a data file (stubs/server/forum.data). It answers POSTed
// forms with JSON: config, login (plain or encrypted password; sets the session cookie), user,
// logout and statistics, computed from its data and live sessions. It refuses statistics to
// guests unless the setting guestStatisticsAllowed is "1".
// Run: java stubs/server/forumserver/ForumServer.java PORT [DATA FILE]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** id, name, password, messages, conversations, avatar url */
    public final List<String[]> users = new ArrayList<>();
    /** thread id, author id */
    public final List<String[]> posts = new ArrayList<>();
    /** session token to user */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    private ForumServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("setting")) {
                settings.put(fields[1], fields[2]);
            } else if (fields[0].equals("user")) {
                users.add(java.util.Arrays.copyOfRange(fields, 1, 7));
            } else if (fields[0].equals("post")) {
                posts.add(new String[] {fields[1], fields[2]});
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the loopback port (0 for a free one). */
    public static ForumServer start(int port, Path data) throws IOException {
        ForumServer server = new ForumServer(port, data);
        server.http.start();
        return server;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = start(Integer.parseInt(args[0]),
                Path.of(args.length > 1 ? args[1] : "stubs/server/forum.data"));
        System.out.println("forum server at " + server.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = cookie != null && cookie.startsWith("session=") ? cookie.substring(8) : null;
        String[] user = token == null ? null : sessions.get(token);
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/config": {
                StringBuilder json = new StringBuilder("{\"success\":true");
                settings.forEach((name, value) -> json.append(',').append(quote(name)).append(':').append(quote(value)));
                answer = json.append('}').toString();
                break;
            }
            case "/login": {
                answer = refusal("Wrong user name or password.");
                for (String[] u : users) {
                    if (u[1].equals(form.get("userName"))
                            && (hash(u[2]).equals(form.get("encryptedPassword")) || u[2].equals(form.get("password")))) {
                        String newToken = UUID.randomUUID().toString();
                        sessions.put(newToken, u);
                        exchange.getResponseHeaders().add("Set-Cookie", "session=" + newToken + "; Path=/");
                        answer = "{\"success\":true}";
                    }
                }
                break;
            }
            case "/user":
                answer = user == null ? refusal("Not signed in.") : "{\"success\":true,\"user\":{\"userId\":" + user[0]
                        + ",\"userName\":" + quote(user[1]) + ",\"messages\":" + user[3].equals("1")
                        + ",\"conversations\":" + user[4].equals("1") + ",\"avatarUrl\":" + quote(user[5]) + "}}";
                break;
            case "/logout":
                answer = "{\"success\":" + (token != null && sessions.remove(token) != null) + "}";
                break;
            case "/statistics": {
                if (user == null && !"1".equals(settings.get("guestStatisticsAllowed"))) {
                    answer = refusal("Statistics are for members only.");
                    break;
                }
                Set<String> threads = new HashSet<>();
                Set<String> authors = new HashSet<>();
                for (String[] post : posts) {
                    threads.add(post[0]);
                    authors.add(post[1]);
                }
                Set<String> online = new HashSet<>();
                sessions.values().forEach(u -> online.add(u[0]));
                answer = "{\"success\":true,\"totalThreads\":" + threads.size() + ",\"totalPosts\":" + posts.size()
                        + ",\"totalMembers\":" + users.size() + ",\"activeMembers\":" + authors.size()
                        + ",\"totalOnline\":" + online.size() + "}";
                break;
            }
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String refusal(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The encrypted form of a password that login takes: SHA-256, in hex. */
    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
