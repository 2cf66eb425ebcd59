/*
 * Stand-in for the two outside web services that the app asks, which can't be reached here: the
 * history service (GET /date: today's events) and the weather service (GET /data/2.5/weather).
 * It serves both on this machine and points the JVM's HTTP proxy setting at itself, so the app's
 * URLs stay as they are. Its answers come from two text files handed to it:
 * facts, lines "MM-dd|year|text"; weather, lines "place|temperature in °C|condition id|description".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServices {

    /** Starts the stand-in on a free port of 127.0.0.1; stop it with the returned server's stop(0). */
    public static HttpServer start(File facts, File weather) throws IOException {
        final List<String> factLines = Files.readAllLines(facts.toPath(), StandardCharsets.UTF_8);
        final List<String> weatherLines = Files.readAllLines(weather.toPath(), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/date", exchange -> answer(exchange, 200, history(factLines)));
        server.createContext("/data/2.5/weather", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject found = weather(weatherLines, query.get("q"), query.get("units"));
            answer(exchange, found != null ? 200 : 404,
                    found != null ? found.toString() : "{\"cod\":\"404\",\"message\":\"city not found\"}");
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }

    private static String history(List<String> lines) {
        Date now = new Date();
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(now);
        try {
            JSONArray events = new JSONArray();
            for (String line : lines) {
                String[] field = line.split("\\|", 3);
                if (field.length == 3 && field[0].equals(today)) {
                    events.put(new JSONObject().put("year", field[1]).put("text", field[2]));
                }
            }
            return new JSONObject()
                    .put("date", new SimpleDateFormat("MMMM d", Locale.US).format(now))
                    .put("data", new JSONObject().put("Events", events)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The place's current weather in the given units (metric °C, imperial °F, else kelvin), or null. */
    private static JSONObject weather(List<String> lines, String place, String units) {
        for (String line : lines) {
            String[] field = line.split("\\|", 4);
            if (field.length < 4 || !field[0].equalsIgnoreCase(place)) continue;
            double celsius = Double.parseDouble(field[1]);
            double temp = "metric".equals(units) ? celsius
                    : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
            try {
                return new JSONObject().put("cod", 200).put("name", field[0])
                        .put("main", new JSONObject().put("temp", temp))
                        .put("weather", new JSONArray().put(new JSONObject()
                                .put("id", Integer.parseInt(field[2])).put("description", field[3])));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
