package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the weather service for the current weather of a place.
 */
public class RemoteFetch {

    private static final String OPEN_WEATHER_MAP_API =
            "http://api.openweathermap.org/data/2.5/weather?q=%s&units=%s&appid=%s";

    /**
     * units is "metric" or "imperial". Returns the answer, or null when the request fails or the
     * service does not answer cod 200 (an unknown place answers 404).
     */
    public static JSONObject getJSON(Context ctx, String place, String units) {
        try {
            URL url = new URL(String.format(OPEN_WEATHER_MAP_API, URLEncoder.encode(place, "UTF-8"),
                    units, ctx.getString(R.string.open_weather_maps_app_id)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append('\n');
            }
            reader.close();

            JSONObject data = new JSONObject(json.toString());
            return data.getInt("cod") == 200 ? data : null;
        } catch (Exception e) {
            Log.e("RemoteFetch", "weather request failed", e);
            return null;
        }
    }
}
