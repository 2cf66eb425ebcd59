/*
 * Checks the notifications sent from the Test button and from the daily alarm, with the local HTTP
 * server and calendar provider of AppTest answering. Each test picks which of the three kinds are
 * on through only(), runs the trigger, then reads what the shadow notification manager holds after
 * awaitNotifications. Where a test triggers again, it cancels every earlier notification first, so
 * the wait stops at the new one and get(0) is this round's.
 */
package cz.norrazo.goodmorningnabu;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily notifications, with the stand-ins of stubs/ answering for the services and the calendar. */
public class NotificationsTest extends AppTest {

    /**
     * Turns on the single preference named by enabled and the other two off; any other string
     * turns all three off.
     */
    private void only(String enabled) {
        prefs.edit().putBoolean("date_enabled", enabled.equals("date_enabled"))
                .putBoolean("weather_enabled", enabled.equals("weather_enabled"))
                .putBoolean("calendar_enabled", enabled.equals("calendar_enabled")).commit();
    }

    @Test
    public void testButtonShowsEveryNotificationOneByOneUnderItsOwnId() throws InterruptedException {
        click(R.id.test);
        List<Notification> shown = awaitNotifications(3);
        // getNotification looks up by notification id, so finding each kind by its icon drawable
        // expects each to be posted under its icon's id.
        assertEquals("Today", title(notifications.getNotification(R.drawable.ic_notif_coffee)));
        assertEquals("LONDON", title(notifications.getNotification(R.drawable.ic_notif_weather)));
        assertEquals("Calendar", title(notifications.getNotification(R.drawable.ic_notif_calendar)));
        // The list's order is not relied on: sorting the post times and requiring gaps of at least
        // 4000 ms checks they came one by one, e.g. 0, 4100 and 8200 ms pass.
        long[] when = {shown.get(0).when, shown.get(1).when, shown.get(2).when};
        Arrays.sort(when);
        assertTrue(when[1] - when[0] >= 4000 && when[2] - when[1] >= 4000);
    }

    @Test
    public void dailyAlarmReachesAlarmWhichNotifies() throws Exception {
        pickTime(6, 30);
        // Sends the PendingIntent that pickTime scheduled, as the alarm manager would at 6:30.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        assertEquals("Good Morning Nabu", ShadowToast.getTextOfLatestToast());
        assertEquals(3, awaitNotifications(3).size());
        // A wake lock is expected to be held while the notifications go out and to be released
        // within 60 s of looper time.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void dateNotificationShowsStoredPatternAndFactOrDateAlone() throws InterruptedException {
        only("date_enabled");
        // The date text uses the stored pattern; with a facts line for today it gains " - 1773:
        // Tea party" in DateFact.getEvent's format.
        prefs.edit().putString("dateformat", "MM/dd").commit();
        String date = new SimpleDateFormat("MM/dd").format(new Date());
        click(R.id.test);
        assertEquals(date + " - 1773: Tea party", content(awaitNotifications(1).get(0)));

        // With the server stopped the history request fails, and the date alone is expected.
        server.stop(0);
        activity.getSystemService(NotificationManager.class).cancelAll();
        click(R.id.test);
        assertEquals(date, content(awaitNotifications(1).get(0)));
    }

    @Test
    public void weatherNotificationForStoredPlaceAndUnits() throws InterruptedException {
        only("weather_enabled");
        // Each case is stored place, Celsius flag, expected title and text; the temperature has
        // two decimals, e.g. Cairo with Celsius off asks imperial units, 30 * 9 / 5 + 32 = 86.00
        // °F. "oslo" still finds Oslo because WebServices compares names ignoring case.
        String[][] cases = {
                {"London", "true", "LONDON", "light rain\u00A0 12.30 \u00B0C don't forget your umbrella"},
                {"oslo", "true", "OSLO", "snow\u00A0 -3.00 \u00B0C drive carefully"},
                {"Cairo", "false", "CAIRO", "clear sky\u00A0 86.00 \u00B0F have a nice day!"},
                {"Paris", "true", "PARIS", "clouds\u00A0 15.00 \u00B0C"}};
        for (String[] c : cases) {
            prefs.edit().putString("location", c[0]).putBoolean("weather_celsius", Boolean.parseBoolean(c[1])).commit();
            activity.getSystemService(NotificationManager.class).cancelAll();
            click(R.id.test);
            Notification shown = awaitNotifications(1).get(0);
            assertEquals(c[2], title(shown));
            assertEquals(c[3], content(shown));
        }
    }

    @Test
    public void unknownPlaceShowsToastAndNoWeather() throws InterruptedException {
        only("weather_enabled");
        prefs.edit().putString("location", "Atlantis").commit();
        click(R.id.test);
        // Nothing comes, so awaitNotifications runs to its bound; Atlantis is not in the weather
        // file, the server answers 404 and RemoteFetch.getJSON returns null.
        assertTrue(awaitNotifications(1).isEmpty());
        assertEquals(activity.getString(R.string.place_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarNotificationListsOnlyEventsInItsWindow() throws InterruptedException {
        only("calendar_enabled");
        long now = System.currentTimeMillis();
        // Of the three events, only the one an hour ahead is expected inside the notification's
        // window.
        addEvent("Dentist", now + 3600000);
        addEvent("Yesterday", now - 86400000);
        addEvent("Holiday", now + 3 * 86400000);
        click(R.id.test);
        // Waiting for two gives any extra notification time to show, so a size of 1 proves only
        // the calendar one was posted.
        List<Notification> shown = awaitNotifications(2);
        assertEquals(1, shown.size());
        assertEquals("Calendar", title(shown.get(0)));
        // The text is CalendarService's "dd.MM HH:mm TITLE" line; with one event there is no
        // newline.
        assertEquals(new SimpleDateFormat("dd.MM HH:mm").format(new Date(now + 3600000)) + " Dentist",
                content(shown.get(0)));
    }
}
