/*
 * Drives the settings pages through MainActivity's drawer and checks that each control writes the
 * preference keys the notification side reads, that pages load stored values when reopened, and
 * that picking or stopping a time schedules or cancels the daily alarm. Opening another page and
 * coming back builds a new fragment, so a value that survives open(0) and open(n) was read back
 * from the preferences, not kept in the old views.
 */
package cz.norrazo.goodmorningnabu;

import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static android.app.AlarmManager.INTERVAL_DAY;
import static android.app.AlarmManager.RTC_WAKEUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings pages, through MainActivity's drawer. */
public class SettingsTest extends AppTest {

    /**
     * The General page's text whenever no time is set: at the first start and after stop.
     */
    private static final String PROMPT = "Please set time when notifications will be send (before you wake up)";

    /**
     * Serves switches and radio buttons alike, since both are Checkable.
     */
    private boolean checked(int viewId) {
        return ((Checkable) activity.findViewById(viewId)).isChecked();
    }

    @Test
    public void startShowsGeneralPageAndDrawerOpensEachPage() {
        // A fresh start selects position 0, so the General page shows before any drawer tap.
        assertEquals(PROMPT, text(R.id.time));
        // The drawer shows each NavigationItem through its toString, so position 2 reads
        // "Weather".
        assertEquals("Weather", ((ListView) activity.findViewById(R.id.navigation)).getItemAtPosition(2).toString());
        assertTrue(open(1) instanceof DateFragment);
        assertTrue(open(2) instanceof WeatherFragment);
        assertTrue(open(3) instanceof CalendarFragment);
        assertTrue(open(0) instanceof GeneralFragment);
    }

    /** Picks the time that is minutes from now; returns when its alarm fires, counted from now. */
    private long pickIn(int minutes) {
        // Hour and minute are read after the add, so a shift across an hour or midnight still
        // gives a valid time, e.g. 23:59 plus 2 minutes is 00:01; a negative count gives a time
        // just passed.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        pickTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        // Only the minute key is checked here; the shown text below covers both parts.
        assertEquals(time.get(Calendar.MINUTE), prefs.getInt("notificationmin", -1));
        assertEquals(String.format("Notifications at %02d:%02d", time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE)), text(R.id.time));
        // Exactly one alarm after each pick: picking again replaces the earlier alarm instead of
        // adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    @Test
    public void pickedTimeIsStoredShownAndScheduledForItsNextOccurrence() {
        long trigger = pickIn(2);
        // The upper bound of three minutes leaves room for the seconds already gone in the current
        // minute when the time is picked two minutes ahead.
        assertTrue(trigger > 0 && trigger <= 3 * 60000);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(RTC_WAKEUP, alarm.getType());
        assertEquals(INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("Notification enabled", ShadowToast.getTextOfLatestToast());

        // A time that has passed today goes to tomorrow.
        trigger = pickIn(-2);
        // Two minutes ago has passed today, so the alarm goes to tomorrow: between 24 h minus 4
        // min and 24 h from now, e.g. at 10:00:30 picking 9:58 fires in 23 h 57.5 min.
        assertTrue(trigger > INTERVAL_DAY - 4 * 60000 && trigger < INTERVAL_DAY);
        String shown = text(R.id.time);
        // Leaving the page and coming back rebuilds it, so the same text must come from the stored
        // time.
        open(1);
        open(0);
        assertEquals(shown, text(R.id.time));
    }

    @Test
    public void stopCancelsTheAlarmAndShowsThePrompt() {
        pickTime(6, 30);
        click(R.id.stop);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The reads default to 0, so -1 proves stop wrote -1 for both hour and minute.
        assertEquals(-1, prefs.getInt("notificationhour", 0));
        assertEquals(-1, prefs.getInt("notificationmin", 0));
        assertEquals(PROMPT, text(R.id.time));
    }

    @Test
    public void datePageStoresSwitchAndChosenPattern() {
        open(1);
        toggle(R.id.switchfragment);
        // The read defaults to true, so false proves the toggle stored a value.
        assertFalse(prefs.getBoolean("date_enabled", true));
        String[] patterns = {"dd.MM", "MM/dd", "dd.MM EEEE", "dd.MMMM", "MMMM dd", "dd/MM/yyyy"};
        int[] buttons = {R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6};
        for (int i = 0; i < 6; i++) {
            // Each radio button's label is today formatted with its pattern, in the order of the
            // patterns array.
            assertEquals(new SimpleDateFormat(patterns[i]).format(new Date()), text(buttons[i]));
        }
        // With no pattern stored, the first button (dd.MM) is checked.
        assertTrue(checked(R.id.date1));
        ((RadioGroup) activity.findViewById(R.id.dateGroup)).check(R.id.date3);
        // Checking a button through the group fires its listener, which stores that button's
        // pattern.
        assertEquals("dd.MM EEEE", prefs.getString("dateformat", null));
        open(0);
        open(1);
        // The rebuilt page checks the button that matches the stored pattern.
        assertTrue(checked(R.id.date3));
    }

    @Test
    public void weatherPageStoresWhatAlarmReads() {
        open(2);
        assertEquals("London", text(R.id.location));
        toggle(R.id.switchfragment);
        toggle(R.id.celsius);
        ((EditText) activity.findViewById(R.id.location)).setText("Oslo");
        // setText fired afterTextChanged, so the place is stored already, like both switches.
        assertFalse(prefs.getBoolean("weather_enabled", true));
        assertFalse(prefs.getBoolean("weather_celsius", true));
        assertEquals("Oslo", prefs.getString("location", null));
        // Switching away and back makes the page reload all three values from the preferences.
        open(0);
        open(2);
        assertFalse(checked(R.id.celsius));
        assertEquals("Oslo", text(R.id.location));
    }

    @Test
    public void calendarPageStoresSwitchAndPreviewsUpcomingEvents() throws InterruptedException {
        addEvent("Dentist", System.currentTimeMillis() + 3600000);
        open(3);
        // The preview fills in after the page opens, so this waits up to 100 rounds of 20 ms plus
        // an idle until the text is not empty.
        for (int i = 0; i < 100 && text(R.id.text).isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(R.id.text).endsWith(" Dentist"));
        // The preview equals readCalendar for 2 days and 0 hours ahead, which ties the page to
        // that window.
        assertEquals(CalendarService.readCalendar(activity, 2, 0), text(R.id.text));
        toggle(R.id.switchfragment);
        // The read defaults to true, so false proves the calendar switch stored its state.
        assertFalse(prefs.getBoolean("calendar_enabled", true));
    }
}
