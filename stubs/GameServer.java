/*
 * GameServer: a plain stand-in for the bowling game's online server, for local runs and tests on
 * this machine. It is no real service: it keeps everything in memory and forgets it when stopped.
 *
 *   java stubs/GameServer.java [port [download item ...]]      (port 8081 by default)
 *
 * It listens on localhost only. The game (src/main/resources/bowling-online.jad) posts form fields
 * op, carrier, user (once the user has a name) and the op's fields; each reply is text lines:
 * status (1 success, 2 refused), message (may be empty), then the op's lines:
 *   name                    known user: name, id, subscribed (0/1); else status 2
 *   register name[,password] name, id, subscribed; status 2 if the name is taken (a name given
 *                           again with its password signs in)
 *   feature item            a purchase: refused as unpaid
 *   leaderboard board,start count, prize (0: none), then count lines "score<TAB>name", best first,
 *                           from the registered names and the best score each uploaded
 *   download                count, then the download items it holds (the command line's; none without)
 *   score value             keeps the user's best score; status 2 for a user with no name
 *   event id,data           printed
 * Purchases and the subscription are unpaid.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    /** Registered names, in order, with their passwords ("" for none). */
    private static final Map<String, String> users = new LinkedHashMap<>();
    private static final Map<String, Integer> bestScores = new HashMap<>();
    private static List<String> items = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        if (args.length > 1) {
            items = Arrays.asList(args).subList(1, args.length);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("GameServer stand-in on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply;
        synchronized (GameServer.class) {
            try {
                reply = "POST".equals(exchange.getRequestMethod()) ? answer(form) : "2\nPOST a form.\n";
            } catch (NumberFormatException e) {
                reply = "2\nBad number.\n";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(Map<String, String> form) {
        String op = form.getOrDefault("op", "");
        String user = form.getOrDefault("user", "");
        switch (op) {
        case "name":
            return users.containsKey(user) ? "1\n\n" + account(user) : "2\nNo name registered yet.\n";
        case "register": {
            String name = form.getOrDefault("name", "").trim();
            String password = form.get("password");
            if (name.isEmpty()) {
                return "2\nEnter a name.\n";
            }
            if (users.containsKey(name)) {
                if (password != null && !password.isEmpty() && password.equals(users.get(name))) {
                    return "1\nWelcome back, " + name + ".\n" + account(name);
                }
                return "2\nThe name " + name + " is taken. Try another.\n";
            }
            users.put(name, password == null ? "" : password);
            return "1\nWelcome, " + name + ".\n" + account(name);
        }
        case "feature":
            return "2\nNot paid: item " + form.get("item") + " was not bought.\n";
        case "leaderboard": {
            List<String> names = new ArrayList<>(bestScores.keySet());
            names.sort((a, b) -> bestScores.get(b) - bestScores.get(a));
            int start = Math.min(Integer.parseInt(form.getOrDefault("start", "0")), names.size());
            names = names.subList(start, Math.min(names.size(), start + 10));
            StringBuilder out = new StringBuilder("1\n\n" + names.size() + "\n0\n");
            for (String name : names) {
                out.append(bestScores.get(name)).append('\t').append(name).append('\n');
            }
            return out.toString();
        }
        case "download":
            return "1\n\n" + items.size() + "\n" + String.join("\n", items) + "\n";
        case "score": {
            if (!users.containsKey(user)) {
                return "2\nRegister a name to send scores.\n";
            }
            int value = Integer.parseInt(form.getOrDefault("value", "0"));
            bestScores.merge(user, value, Math::max);
            return "1\nScore " + value + " saved for " + user + ".\n";
        }
        case "event":
            System.out.println("event " + form.get("id") + " " + form.getOrDefault("data", "") + " from " + user);
            return "1\n\n";
        default:
            return "2\nUnknown request.\n";
        }
    }

    private static String account(String name) {
        return name + "\n" + (new ArrayList<>(users.keySet()).indexOf(name) + 1) + "\n0\n";
    }
}
