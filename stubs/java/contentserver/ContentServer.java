// Stand-in for the app's content server (https://api.example/fcapp/admin/api/), which can't be had.
// It serves the two calls of ch.obrovia.fbcoach.api.FbCoachAPI from the data file
// stubs/resources/contentserver/content.json (a classpath resource) or from data handed to start:
//   GET /categories?language=L&app=A                    the categories in language L
//   GET /exercises?language=L&lastUpdate=T&version=V    the exercises in language L updated after T
// A missing or malformed parameter gets 400. The app and version values are required but not
// used: the data file holds the content of one app. Run it with `main PORT` and point the app at
// the printed URL through the system property fbcoach.apiBaseUrl.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {

    private static final String DATA_RESOURCE = "contentserver/content.json";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1 with the data file from the classpath. Port 0 takes a free
     * port; the returned server tells which (getAddress().getPort()) and is ended with stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        InputStream data = ContentServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
        return start(port, data);
    }

    /**
     * Starts the server on 127.0.0.1 with the given data: a JSON object with the arrays
     * "categories" and "exercises", each row carrying its "language" (exercises also their
     * "lastUpdate" in seconds since the epoch). The stream is read and closed here.
     */
    public static HttpServer start(int port, InputStream data) throws IOException {
        final JsonObject content;
        try (Reader reader = new InputStreamReader(data, StandardCharsets.UTF_8)) {
            content = new Gson().fromJson(reader, JsonObject.class);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/categories", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String language = query.get("language");
                if (language == null || !query.containsKey("app")) {
                    send(exchange, 400, "{\"error\":\"language and app are required\"}");
                    return;
                }
                JsonArray result = new JsonArray();
                for (JsonElement row : content.getAsJsonArray("categories")) {
                    if (language.equals(row.getAsJsonObject().get("language").getAsString())) {
                        result.add(row);
                    }
                }
                send(exchange, 200, result.toString());
            }
        });
        server.createContext("/exercises", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String language = query.get("language");
                long lastUpdate;
                try {
                    lastUpdate = Long.parseLong(query.get("lastUpdate"));
                    Integer.parseInt(query.get("version"));
                } catch (NumberFormatException e) {
                    send(exchange, 400, "{\"error\":\"lastUpdate and version must be numbers\"}");
                    return;
                }
                if (language == null) {
                    send(exchange, 400, "{\"error\":\"language is required\"}");
                    return;
                }
                JsonArray result = new JsonArray();
                for (JsonElement row : content.getAsJsonArray("exercises")) {
                    JsonObject exercise = row.getAsJsonObject();
                    if (language.equals(exercise.get("language").getAsString())
                            && exercise.get("lastUpdate").getAsLong() > lastUpdate) {
                        result.add(exercise);
                    }
                }
                send(exchange, 200, result.toString());
            }
        });
        server.start();
        return server;
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}. A name without "=" gets an empty value.
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
