package cz.norrazo.goodmorningnabu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Random;

/**
 * The history service's answer for today, as gson reads it:
 * {"date":"December 16","data":{"Events":[{"year":"1773","text":"..."}]}}
 */
public class DateFact {

    private Data data;

    private static class Data {
        @SerializedName("Events")
        List<Event> events;
    }

    private static class Event {
        String year;
        String text;
    }

    /**
     * One of today's events picked at random, as " - YEAR: TEXT", or "" when there is none.
     */
    public String getEvent() {
        if (data == null || data.events == null || data.events.isEmpty()) return "";
        Event event = data.events.get(new Random().nextInt(data.events.size()));
        return " - " + event.year + ": " + event.text;
    }
}
