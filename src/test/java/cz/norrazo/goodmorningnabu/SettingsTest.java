package cz.norrazo.goodmorningnabu;

import android.app.AlarmManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings jobs, run through MainActivity's drawer and pages. */
public class SettingsTest extends AppTest {

    private static final String PROMPT = "Please set time when notifications will be send (before you wake up)";

    @Test
    public void startShowsGeneralPageAndDrawerOpensEachPage() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GeneralFragment);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation);
        assertEquals(4, drawer.getCount());
        assertEquals("Weather", drawer.getItemAtPosition(2).toString());
        assertTrue(open(1) instanceof DateFragment);
        assertTrue(open(2) instanceof WeatherFragment);
        assertTrue(open(3) instanceof CalendarFragment);
        assertTrue(open(0) instanceof GeneralFragment);
        assertEquals(PROMPT, text(R.id.time));
    }

    @Test
    public void pickedTimeIsStoredShownAndScheduledForItsNextOccurrence() {
        Calendar ahead = inMinutes(2);
        pickTime(ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE));
        assertEquals(ahead.get(Calendar.HOUR_OF_DAY), prefs.getInt("notificationhour", -1));
        assertEquals(ahead.get(Calendar.MINUTE), prefs.getInt("notificationmin", -1));
        assertEquals(String.format("Notifications at %02d:%02d", ahead.get(Calendar.HOUR_OF_DAY),
                ahead.get(Calendar.MINUTE)), text(R.id.time));
        assertEquals("Notification enabled", ShadowToast.getTextOfLatestToast());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 3 * 60000);

        // A time that has passed today goes to tomorrow, replacing the earlier alarm.
        Calendar passed = inMinutes(-2);
        pickTime(passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        long trigger = alarms.getNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue(trigger > AlarmManager.INTERVAL_DAY - 3 * 60000 && trigger < AlarmManager.INTERVAL_DAY);

        open(1);
        open(0);
        assertEquals(String.format("Notifications at %02d:%02d", passed.get(Calendar.HOUR_OF_DAY),
                passed.get(Calendar.MINUTE)), text(R.id.time));
    }

    @Test
    public void stopCancelsTheAlarmAndShowsThePrompt() {
        pickTime(6, 30);
        click(R.id.stop);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(-1, prefs.getInt("notificationhour", 0));
        assertEquals(-1, prefs.getInt("notificationmin", 0));
        assertEquals(PROMPT, text(R.id.time));
    }

    @Test
    public void datePageStoresSwitchAndChosenPattern() {
        open(1);
        toggle(R.id.switchfragment);
        assertFalse(prefs.getBoolean("date_enabled", true));
        String[] patterns = {"dd.MM", "MM/dd", "dd.MM EEEE", "dd.MMMM", "MMMM dd", "dd/MM/yyyy"};
        int[] buttons = {R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6};
        for (int i = 0; i < 6; i++) {
            assertEquals(new SimpleDateFormat(patterns[i]).format(new Date()), text(buttons[i]));
        }
        assertTrue(((RadioButton) activity.findViewById(R.id.date1)).isChecked());
        ((RadioGroup) activity.findViewById(R.id.dateGroup)).check(R.id.date3);
        assertEquals("dd.MM EEEE", prefs.getString("dateformat", null));

        open(0);
        open(1);
        assertTrue(((RadioButton) activity.findViewById(R.id.date3)).isChecked());
    }

    @Test
    public void weatherPageStoresWhatAlarmReads() {
        open(2);
        assertEquals("London", text(R.id.location));
        toggle(R.id.switchfragment);
        toggle(R.id.celsius);
        ((android.widget.EditText) activity.findViewById(R.id.location)).setText("Oslo");
        assertFalse(prefs.getBoolean("weather_enabled", true));
        assertFalse(prefs.getBoolean("weather_celsius", true));
        assertEquals("Oslo", prefs.getString("location", null));

        open(0);
        open(2);
        assertFalse(((android.widget.CompoundButton) activity.findViewById(R.id.celsius)).isChecked());
        assertEquals("Oslo", text(R.id.location));
    }

    @Test
    public void calendarPageStoresSwitchAndPreviewsUpcomingEvents() throws InterruptedException {
        addEvent("Dentist", System.currentTimeMillis() + 3600000);
        open(3);
        for (int i = 0; i < 100 && text(R.id.text).isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(CalendarService.readCalendar(activity, 2, 0), text(R.id.text));
        assertTrue(text(R.id.text).endsWith(" Dentist"));
        toggle(R.id.switchfragment);
        assertFalse(prefs.getBoolean("calendar_enabled", true));
    }
}
