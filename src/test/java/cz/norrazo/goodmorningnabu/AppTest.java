package cz.norrazo.goodmorningnabu;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.CalendarProvider;
import standin.WebServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does, with the stand-ins of stubs/ for the web services
 * and the phone's calendar; the tests of the jobs build on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected HttpServer server;
    protected MainActivity activity;
    protected SharedPreferences prefs;
    protected ShadowNotificationManager notifications;
    protected ShadowAlarmManager alarms;

    @Before
    public void startApp() throws IOException {
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        server = WebServices.start(write("facts", today + "|1773|Tea party\n01-01|1801|Ceres"),
                write("weather", "London|12.3|500|light rain\nOslo|-3|601|snow\nCairo|30|800|clear sky\nParis|15|803|broken clouds"));
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getSharedPreferences(activity.getString(R.string.preferences), Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stopServices() {
        server.stop(0);
    }

    private File write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the drawer's item and returns the page it shows. */
    protected Fragment open(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation);
        drawer.performItemClick(null, position, position);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void toggle(int id) {
        ((CompoundButton) activity.findViewById(id)).toggle();
    }

    /** Taps start on the General page and picks hour:minute in the time picker's dialog. */
    protected void pickTime(int hour, int minute) {
        click(R.id.start);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(GeneralFragment.TIMEPICKER_TAG);
        ((RadialPickerLayout) dialog.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        dialog.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    protected void addEvent(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the worker threads answer and the clock run, a second a step, until count
     * notifications are shown or a bound runs out.
     */
    protected List<Notification> awaitNotifications(int count) throws InterruptedException {
        for (int i = 0; i < 150 && notifications.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return notifications.getAllNotifications();
    }

    protected static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    protected static String content(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    protected static Calendar inMinutes(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time;
    }
}
