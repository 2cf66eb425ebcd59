package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the upcoming events of the phone's calendar.
 */
public class CalendarService {

    /**
     * The events that start from now to days and hours ahead, earliest first, one
     * "dd.MM HH:mm TITLE" line each; "" when there are none.
     */
    public static String readCalendar(Context ctx, int days, int hours) {
        long now = System.currentTimeMillis();
        long end = now + (days * 24L + hours) * 60 * 60 * 1000;
        Cursor cursor = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTSTART + " <= ?",
                new String[]{Long.toString(now), Long.toString(end)},
                CalendarContract.Events.DTSTART + " ASC");
        if (cursor == null) return "";

        SimpleDateFormat format = new SimpleDateFormat("dd.MM HH:mm");
        StringBuilder events = new StringBuilder();
        while (cursor.moveToNext()) {
            if (events.length() > 0) events.append('\n');
            events.append(format.format(new Date(cursor.getLong(1)))).append(' ').append(cursor.getString(0));
        }
        cursor.close();
        return events.toString();
    }
}
