/*
 * Stand-in for the two outside web services that the app asks and that can't be reached here:
 * the history service (GET /date: today's events) and the weather service (GET /data/2.5/weather).
 * It serves both on this machine and points the JVM's HTTP proxy setting at itself, so the app's
 * URLs stay as they are. Its answers come from the two text files handed to it: facts, lines
 * "MM-dd|year|text"; weather, lines "place|temperature in °C|condition id|description".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.json.JSONObject.quote;

public class WebServices {

    /** Starts the stand-in on a free port of 127.0.0.1; stop it with the server's stop(0). */
    public static HttpServer start(File facts, File weather) throws IOException {
        List<String> factLines = Files.readAllLines(facts.toPath(), StandardCharsets.UTF_8);
        List<String> weatherLines = Files.readAllLines(weather.toPath(), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/date", exchange -> answer(exchange, 200, history(factLines)));
        server.createContext("/data/2.5/weather", exchange -> {
            String place = null, units = null;
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
                if (pair.startsWith("q=")) place = value;
                if (pair.startsWith("units=")) units = value;
            }
            String found = weather(weatherLines, place, units);
            answer(exchange, found != null ? 200 : 404,
                    found != null ? found : "{\"cod\":\"404\",\"message\":\"city not found\"}");
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }

    private static String history(List<String> lines) {
        Date now = new Date();
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(now);
        StringBuilder events = new StringBuilder();
        for (String line : lines) {
            String[] field = line.split("\\|", 3);
            if (field.length == 3 && field[0].equals(today)) {
                if (events.length() > 0) events.append(',');
                events.append("{\"year\":").append(quote(field[1])).append(",\"text\":").append(quote(field[2])).append('}');
            }
        }
        return "{\"date\":" + quote(new SimpleDateFormat("MMMM d", Locale.US).format(now))
                + ",\"data\":{\"Events\":[" + events + "]}}";
    }

    /** The place's weather in the units asked (metric °C, imperial °F, else kelvin), or null. */
    private static String weather(List<String> lines, String place, String units) {
        for (String line : lines) {
            String[] field = line.split("\\|", 4);
            if (field.length < 4 || !field[0].equalsIgnoreCase(place)) continue;
            double celsius = Double.parseDouble(field[1]);
            double temp = "metric".equals(units) ? celsius
                    : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
            return "{\"cod\":200,\"name\":" + quote(field[0]) + ",\"main\":{\"temp\":" + temp
                    + "},\"weather\":[{\"id\":" + Integer.parseInt(field[2]) + ",\"description\":" + quote(field[3]) + "}]}";
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
