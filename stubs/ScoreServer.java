// Stand-in for the game's score server, which can't be had here: it takes MS0's POST to
// /indexanyms.php and keeps each player's game records in memory while it runs.
// Run: java stubs/ScoreServer.java [port]   (8090 when no port is given)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScoreServer {

    // the fields of a record, in the order of the answer line $kon best rating R1 R2 konl score$
    static final String[] FIELDS = {"kon", "best", "rating", "R1", "R2", "konl", "score"};

    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final Map<String, String[]> records = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/indexanyms.php", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer = answer(form);
        byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(Map<String, String> form) {
        String nick = form.get("nick"), pw = form.get("pw"), prefix = null;
        for (String name : form.keySet()) {
            if (name.endsWith("best")) {
                prefix = name.substring(0, name.length() - "best".length());
            }
        }
        if (nick == null || pw == null || prefix == null) {
            return "bad request";
        }
        String known = passwords.get(nick);
        if (known != null && !known.equals(pw)) {
            return "denied";
        }
        String key = nick + "\n" + prefix;
        if (form.containsKey(prefix + "kon")) {
            String[] record = new String[FIELDS.length];
            for (int i = 0; i < FIELDS.length; i++) {
                record[i] = form.getOrDefault(prefix + FIELDS[i], "");
            }
            passwords.putIfAbsent(nick, pw);
            records.put(key, record);
            return "ok";
        }
        String[] record = records.get(key);
        return record == null ? "none" : "$" + String.join(" ", record) + "$";
    }
}
