/*
 * Base of the Robolectric tests: before each test it starts the local HTTP server of WebServices
 * on two temporary data files, registers CalendarProvider for the calendar authority, launches
 * MainActivity and keeps its preferences and the shadow notification and alarm managers; after
 * each test it stops the server. Subclasses drive the UI through helpers that open pages, click,
 * toggle, read text, pick a time and add events. Work posted to the main looper runs only when a
 * helper idles it, so most helpers end with idle.
 */
package cz.norrazo.goodmorningnabu;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.R.id;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import standin.CalendarProvider;
import standin.WebServices;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the launcher does, with the stand-ins of stubs/ in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    MainActivity activity;
    SharedPreferences prefs;
    ShadowNotificationManager notifications;
    ShadowAlarmManager alarms;

    @Before
    public void startApp() throws IOException {
        // data() comes first because WebServices.start reads both files immediately; start also
        // points the JVM's HTTP proxy settings at the new server, so the app's requests reach it.
        File[] data = data();
        server = WebServices.start(data[0], data[1]);
        // Registered before the activity is built, so every query on Events.CONTENT_URI in the
        // test reaches CalendarProvider's in-memory table.
        Robolectric.setupContentProvider(CalendarProvider.class, Events.CONTENT_URI.getAuthority());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getSharedPreferences("goodmorningnabu", Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges; each test gets a new server
        // on a fresh port.
        server.stop(0);
    }

    /** The stand-in's facts and weather files. */
    File[] data() throws IOException {
        // Writing today's date as MM-dd makes the first fact line match on whatever day the test
        // runs; weather lines hold the temperature in °C.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        return new File[]{write(today + "|1773|Tea party\n01-01|1801|Ceres"),
                write("London|12.3|500|light rain\nOslo|-3|601|snow\nCairo|30|800|clear sky\nParis|15|803|clouds")};
    }

    private File write(String lines) throws IOException {
        // Each call takes a new file in the rule's temporary folder, which JUnit removes after the
        // test.
        return Files.write(folder.newFile().toPath(), lines.getBytes("UTF-8")).toFile();
    }

    /**
     * performItemClick fires MainActivity's drawer listener; the fragment transaction commits only
     * when the looper idles, so the lookup afterwards finds the new page.
     */
    Fragment open(int position) {
        ((ListView) activity.findViewById(R.id.navigation)).performItemClick(null, position, position);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * toggle flips the checked state and fires the page's change listener synchronously, so
     * preferences can be read right after without idling.
     */
    void toggle(int viewId) {
        ((CompoundButton) activity.findViewById(viewId)).toggle();
    }

    /** Taps start on the General page and picks the time in the dialog. */
    void pickTime(int hour, int minute) {
        // Tapping start shows the time dialog; the idle inside click lets its fragment exist
        // before it is looked up by GeneralFragment.TIMEPICKER_TAG.
        click(R.id.start);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(GeneralFragment.TIMEPICKER_TAG);
        ((RadialPickerLayout) dialog.getView().findViewById(id.time_picker)).setTime(hour, minute);
        // Done hands the set hour and minute to the page; idle then runs what that posts.
        dialog.getView().findViewById(id.done_button).performClick();
        idle();
    }

    /**
     * Inserts through the ContentResolver, so the row lands in CalendarProvider; DTSTART is epoch
     * milliseconds, the scale CalendarService compares with System.currentTimeMillis.
     */
    void addEvent(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        activity.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the workers answer and the clock run until count notifications show or a bound runs out. */
    List<Notification> awaitNotifications(int count) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background work and then moves the looper clock
        // on by one second for delayed posts; 150 rounds bound it to about 3 s real and 150 s
        // looper time. It returns whatever is shown then, possibly fewer than count.
        for (int i = 0; i < 150 && notifications.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return notifications.getAllNotifications();
    }

    /**
     * Reads the title kept in the notification's extras; a notification without a title makes this
     * throw NullPointerException.
     */
    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static String content(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
