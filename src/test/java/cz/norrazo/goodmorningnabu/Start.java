package cz.norrazo.goodmorningnabu;

import android.app.Notification;

import org.junit.Test;

import java.io.File;

/**
 * The start: MainActivity under Robolectric with the stand-ins of stubs/ and their sample data;
 * it taps Test on the General page and prints what shows. Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Override
    File[] data() {
        return new File[]{new File("stubs/standin/facts.txt"), new File("stubs/standin/weather.txt")};
    }

    @Test
    public void run() throws InterruptedException {
        addEvent("Breakfast", System.currentTimeMillis() + 3600000);
        System.out.println(activity.getTitle() + ": " + text(R.id.time));
        click(R.id.test);
        for (Notification notification : awaitNotifications(3)) {
            System.out.println(title(notification) + ": " + content(notification));
        }
    }
}
