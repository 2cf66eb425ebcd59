/*
 * Runs a daily morning routine: when the broadcast arrives it wakes the CPU and builds up to three
 * notifications, each turned on by its own shared-preference switch. They are today's date with a
 * fact fetched over HTTP, the weather, and the text from CalendarService. SetAlarm and CancelAlarm
 * register and remove the repeating wake-up with AlarmManager. Every notification goes through
 * sendNotification into a small queue, and a self-rescheduling chain on the handler posts one of
 * them every 4 seconds until the queue is empty. Weather and date results arrive asynchronously,
 * so they are queued in the order they complete, not the order they were requested.
 */
package cz.norrazo.goodmorningnabu;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import cz.norrazo.goodmorningnabu.model.DateFact;
import cz.norrazo.goodmorningnabu.model.GMNNotification;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONObject;

public class Alarm extends BroadcastReceiver{

    /**
     * Holds notifications waiting to be shown. Its capacity of 3 equals the number of sources one
     * generateNotifications run can queue. put() blocks while three are already pending.
     */
    private ArrayBlockingQueue<GMNNotification> mQueue = new ArrayBlockingQueue(3);
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this object. Weather results and the 4 s send chain run there.
     */
    Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        //wake up when device is sleeping
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off while the notification work
        // runs: the fetches and the 4 s send() chain end well within the timeout, which releases it.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire(60000);

        Toast.makeText(context, "Good Morning Nabu", Toast.LENGTH_LONG).show();

        // Only starts the work. The fetches and the delayed sends finish after onReceive returns.
        generateNotifications(context);
    }

    public void SetAlarm(Context context, Long time)
    {
        AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.example.goodmorningnabu.START_ALARM");
        // Request code 0 and flags 0 with this action form the key that CancelAlarm rebuilds.
        // Calling SetAlarm again with the same PendingIntent replaces the earlier schedule rather
        // than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The time is wall-clock epoch milliseconds. RTC_WAKEUP fires even while the device
        // sleeps, then repeats one day after each trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
        Toast.makeText(context, "Notification enabled", Toast.LENGTH_SHORT).show();
    }

    public void CancelAlarm(Context context)
    {
        // must match the intent used in SetAlarm so the same PendingIntent is found
        Intent intent = new Intent("com.example.goodmorningnabu.START_ALARM");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    private void updateWeatherData(final Context ctx) {
            // The HTTP fetch runs on a worker thread. Every UI action it triggers is posted back
            // through the handler.
            new Thread() {
                public void run() {
                    SharedPreferences sharedPref = ctx.getSharedPreferences(
                            ctx.getString(R.string.preferences), Context.MODE_PRIVATE);
                    // Defaults to Celsius when no preference is stored. The same flag picks the
                    // "metric" or "imperial" units and the unit sign in getWeatherMessage.
                    final Boolean isCelsius = sharedPref.getBoolean(ctx.getString(R.string.weather_celsius), true);
                    final JSONObject json = RemoteFetch.getJSON(ctx,
                            sharedPref.getString(ctx.getString(R.string.location), "London"),
                            isCelsius ? "metric" : "imperial");
                    // A null result from RemoteFetch is reported to the user only as "place not
                    // found", and no weather notification is queued.
                    if (json == null) {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(ctx,
                                        ctx.getString(R.string.place_not_found),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                WeatherData wd = getWeatherMessage(json, isCelsius);
                                sendNotification(ctx.getApplicationContext(), wd.name, wd.details, R.drawable.ic_notif_weather);
                            }
                        });
                    }
                }
            }.start();
    }

    /**
     * Plain holder that carries a notification title and body from getWeatherMessage to
     * sendNotification.
     */
    private class WeatherData {
        public WeatherData(String name, String details) {
            this.name = name;
            this.details = details;
        }

        public String name;
        public String details;
    }

    private WeatherData getWeatherMessage(JSONObject json, Boolean isCelsius)
    {
        StringBuilder sb = new StringBuilder();
        String name = "";
        try
        {
            // Locale.US keeps upper-casing independent of the device language, for example a
            // Turkish locale would otherwise map i to a dotted capital.
            name = json.getString("name").toUpperCase(Locale.US);
            JSONObject details = json.getJSONArray("weather").getJSONObject(0);
            JSONObject main = json.getJSONObject("main");
            sb.append(details.getString("description"));
            sb.append("\u00A0 " + String.format("%.2f", main.getDouble("temp")) + (isCelsius ? " \u00B0C":" \u00B0F"));

            //add some additional info
            int weatherId = details.getInt("id");
            // Ranges are checked in order. For example, id 501 falls in 500–531 and appends the
            // umbrella hint, while an id matching no range adds nothing.
            if((weatherId >= 200 && weatherId <= 232) || (weatherId >= 300 && weatherId <= 321))
            {
                //thunderstorm and drizzle: no additional info
            }
            else if(weatherId >= 500 && weatherId <= 531)
            {
                sb.append(" don't forget your umbrella"); //rain
            }
            else if(weatherId >= 600 && weatherId <= 622)
            {
                sb.append(" drive carefully"); //snow
            }
            else if((weatherId >= 701 && weatherId <= 781) || (weatherId >= 900 && weatherId <= 906))
            {
                //other: no additional info
            }
            else if(weatherId >= 800 && weatherId <= 804)
            {
                // Within 800–804, only 800 gets the greeting.
                if(weatherId == 800) //clear
                {
                    sb.append(" have a nice day!");
                }
            }
        }
        catch(Exception e)
        {
            // Any missing field stops parsing here. The result keeps whatever was built so far,
            // and the name stays "" if "name" itself was missing.
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
        }
        return new WeatherData(name, sb.toString());
    }

    private void sendNotification(final Context ctx, final String title, final String message, final int resId){
        try {
            mQueue.put(new GMNNotification(title, message, resId));
            // A size of 1 right after put means no send chain is running, so one is started. Later
            // entries are picked up by the chain already scheduled.
            if (mQueue.size() == 1) {
                Log.d("GoodMorning", "send");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        send(ctx);
                    }
                }, 4000);
            }
        } catch (InterruptedException e) {
            Log.e("GoodMorning", e.getMessage());
        }
    }

    private void send(final Context ctx) {
        // peek rather than take keeps the head in the queue while it is being shown. The size
        // therefore stays at least 1, so sendNotification called meanwhile will not start a second
        // chain.
        GMNNotification toSend = mQueue.peek();
        if (toSend != null) {
            // The icon resource id doubles as the notification id. A later notification of the
            // same type replaces the earlier one, while the three types, each with its own icon,
            // stay side by side.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(ctx)
                            .setSmallIcon(toSend.icon_res_id)
                            .setContentTitle(toSend.title)
                            .setContentText(toSend.info);
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(toSend.icon_res_id, mBuilder.build());

            try {
                mQueue.take();
                Log.d("GoodMorning", "sent successfully");
            } catch (InterruptedException e) {
                Log.e("GoodMorning", e.getMessage());
            }

            // Always schedules the next step. When the queue is empty by then, peek returns null
            // and the chain ends without rescheduling.
            handler.postDelayed(new Runnable() {
                public void run() {
                    send(ctx);
                }
            }, 4000);
        }
    }

    public void sendDate(final Context ctx, final String format){
        // Built from the stored pattern, default "dd.MM". For 5 March that gives "05.03".
        final DateFormat formatter = new SimpleDateFormat(format);

        // Asynchronous GET. Exactly one of success or failure queues the "Today" notification.
        Fuel.INSTANCE.get("http://history.muffinlabs.com/date", null).responseString(new com.github.kittinunf.fuel.core.ResponseHandler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                Gson gson = new Gson();
                DateFact datefact = gson.fromJson(s, DateFact.class);
                // The body is the formatted date followed directly by DateFact.getEvent().
                sendNotification(ctx.getApplicationContext(), "Today", formatter.format(new Date()) + datefact.getEvent(), R.drawable.ic_notif_coffee);
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                // On a failed request the notification still goes out, with only the date.
                sendNotification(ctx.getApplicationContext(), "Today", formatter.format(new Date()), R.drawable.ic_notif_coffee);
            }
        });
    }

    public void sendCalendar(Context ctx, String events){
        sendNotification(ctx.getApplicationContext(), "Calendar", events, R.drawable.ic_notif_calendar);
    }

    public void generateNotifications(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preferences), Context.MODE_PRIVATE);

        boolean isEnabled = sharedPref.getBoolean(context.getString(R.string.date_enabled), true);
        if (isEnabled){
            String format = sharedPref.getString(context.getString(R.string.dateformat), "dd.MM");
            sendDate(context, format);
        }
        isEnabled = sharedPref.getBoolean(context.getString(R.string.weather_enabled), true);
        if (isEnabled){
            updateWeatherData(context);
        }
        isEnabled = sharedPref.getBoolean(context.getString(R.string.calendar_enabled), true);
        if (isEnabled){
            // Unlike date and weather, the calendar text is read synchronously on the calling
            // thread before it is queued.
            sendCalendar(context, CalendarService.readCalendar(context, 2, 0));
        }
    }
}
