/*
 * Stand-in for the tracking server, which is not part of this project: a plain HTTP server (JDK
 * only) that answers the app's login-URL, sign-in and vehicle-list requests from a text data file,
 * read again on each request, so editing the file moves vehicles. It serves vehicle icons from
 * stubs/server/icons/.
 *
 * Run from the project folder: java stubs/server/TrackingServer.java [port] [data file]
 * (port 8089 and stubs/server/tracking-data.txt by default).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackingServer {
    private static final Set<String> NUMBER_KEYS = Set.of("id", "ignition", "spd", "trk", "volts", "lat", "lng");
    private static final Path ICONS = Paths.get("stubs", "server", "icons");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/tracking-data.txt");
        start(port, data);
        System.out.println("Tracking server on http://localhost:" + port + "/ with " + data);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                answer(exchange, data);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        List<String[]> users = new ArrayList<>();
        List<Map<String, String>> vehicles = new ArrayList<>();
        read(data, users, vehicles);

        if (path.startsWith("/icons/")) {
            String name = path.substring("/icons/".length());
            Path icon = ICONS.resolve(name);
            if (!name.matches("[\\w.-]+") || !Files.isRegularFile(icon)) {
                send(exchange, 404, "text/plain", "No such icon".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "image/png", Files.readAllBytes(icon));
            return;
        }

        String[] user = null;
        for (String[] candidate : users) {
            if (candidate[0].equals(query.get("username"))) {
                user = candidate;
            }
        }

        switch (path) {
            case "/loginurl":
                json(exchange, user == null ? "{\"status\":\"UNKNOWN_USER\"}"
                        : "{\"status\":\"OK\",\"root_url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/\"}");
                break;
            case "/signin":
                boolean valid = user != null && user[1].equals(query.get("password"));
                json(exchange, "{\"status\":\"OK\",\"valid\":\"" + valid + "\",\"version\":1,\"userId\":" + (valid ? user[2] : "0") + "}");
                break;
            case "/vehicles":
                StringBuilder results = new StringBuilder();
                for (Map<String, String> vehicle : vehicles) {
                    if (vehicle.get("owner").equals(query.get("userId"))) {
                        results.append(results.length() == 0 ? "" : ",").append(vehicleJson(vehicle, exchange));
                    }
                }
                json(exchange, "{\"status\":\"OK\",\"results\":[" + results + "]}");
                break;
            default:
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Lines "user|name|password|userId" and "vehicle|owner=userId|key=value|..."; # starts a comment. */
    private static void read(Path data, List<String[]> users, List<Map<String, String>> vehicles) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\|");
            if (fields[0].equals("user") && fields.length == 4) {
                users.add(new String[]{fields[1], fields[2], fields[3]});
            } else if (fields[0].equals("vehicle")) {
                Map<String, String> vehicle = new HashMap<>();
                for (int i = 1; i < fields.length; i++) {
                    String[] pair = fields[i].split("=", 2);
                    vehicle.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                vehicles.add(vehicle);
            }
        }
    }

    private static String vehicleJson(Map<String, String> vehicle, HttpExchange exchange) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : vehicle.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("owner")) {
                continue;
            }
            if (key.equals("icon")) {
                value = URLEncoder.encode("http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/" + value, StandardCharsets.UTF_8);
            }
            json.append(json.length() == 1 ? "" : ",").append(quote(key)).append(':')
                    .append(NUMBER_KEYS.contains(key) ? value : quote(value));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
