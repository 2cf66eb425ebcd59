/*
 * Main settings page for the alarm. A time picker stores the chosen hour and minute and schedules
 * a daily repeating alarm for the next occurrence of that time through an Alarm helper. A stop
 * button cancels it and resets both stored values to -1, which the view uses as "no time set". A
 * test button runs the full notification routine at once, without waiting for the alarm.
 */
package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GeneralFragment extends Fragment implements TimePickerDialog.OnTimeSetListener{

    public static final String TIMEPICKER_TAG = "timepicker";
    private TextView mTestButton;
    private TextView mStartButton;
    private Button mStopButton;
    private TextView mTime;
    /**
     * Helper instance used only for scheduling, cancelling and the test run. Its queue and handler
     * serve only notifications started from this fragment, and the handler is bound to the looper
     * of the thread that constructs the fragment.
     */
    private Alarm mAlarm = new Alarm();

    private SharedPreferences sharedPref;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();

    public static GeneralFragment newInstance() {
        return new GeneralFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.preferences), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_general, parent, false);

        mTestButton = (TextView)v.findViewById(R.id.test);
        mStartButton = (TextView)v.findViewById(R.id.start);
        mStopButton = (Button)v.findViewById(R.id.stop);
        mTime = (TextView)v.findViewById(R.id.time);

        //init new time picker with current time
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the current hour and minute. This fragment receives the result in
        // onTimeSet.
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false, false);

        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same routine as the alarm broadcast, using the current preferences.
                mAlarm.generateNotifications(getActivity().getApplicationContext());
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels by rebuilding the same PendingIntent as SetAlarm.
                mAlarm.CancelAlarm(getActivity().getApplicationContext());

                SharedPreferences.Editor editor = sharedPref.edit();
                // -1 is the sentinel that onCreateView checks to show the prompt instead of a
                // time.
                editor.putInt(getString(R.string.notificationhour), -1);
                editor.putInt(getString(R.string.notificationmin), -1);
                editor.commit();

                mTime.setText("Please set time when notifications will be send (before you wake up)");
            }
        });

        if (sharedPref.getInt(getString(R.string.notificationhour), -1) == -1
            && sharedPref.getInt(getString(R.string.notificationhour), -1) == -1){
            mTime.setText("Please set time when notifications will be send (before you wake up)");
        }
        else{
            // Missing values default to 0 here, though this branch is only reached when a time has
            // been stored.
            mTime.setText(getString(R.string.time_text, sharedPref.getInt(getString(R.string.notificationhour), 0)
                    , sharedPref.getInt(getString(R.string.notificationmin), 0)));
        }

        return v;
    }

    private void startAlarm(Long time){
        mAlarm.SetAlarm(getActivity().getApplicationContext(), time);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        mTime.setText(getString(R.string.time_text, hour, minute));

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.notificationhour), hour);
        editor.putInt(getString(R.string.notificationmin), minute);
        editor.commit();

        // Starts from now, so seconds and milliseconds carry over from the current moment. For
        // example, picking 09:15 at 08:30:42 gives today 09:15:42.
        GregorianCalendar todayDate = new GregorianCalendar();
        todayDate.set(Calendar.HOUR_OF_DAY, hour);
        todayDate.set(Calendar.MINUTE, minute);

        // A time already past today moves to tomorrow. At 08:30, picking 07:00 gives tomorrow at
        // 07:00, while picking 09:15 stays today.
        if (todayDate.before(new GregorianCalendar())) todayDate.add(Calendar.DATE, 1);
        // The first trigger is in epoch milliseconds. SetAlarm then repeats it daily.
        startAlarm(todayDate.getTimeInMillis());
    }
}
