/*
 * Settings page for the calendar notification. A switch writes the same calendar_enabled flag that
 * Alarm.generateNotifications reads, both defaulting to on. Below it, the fragment previews the
 * text that notification would carry, reading it off the main thread with an AsyncTask and showing
 * it when done.
 */
package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

public class CalendarFragment extends Fragment {

    private SwitchCompat mSwitch;
    private TextView mText;

    SharedPreferences sharedPref;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, parent, false);

        mSwitch = (SwitchCompat)v.findViewById(R.id.switchfragment);
        mText = (TextView) v.findViewById(R.id.text);

        sharedPref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.preferences), Context.MODE_PRIVATE);

        // Defaults to true, matching Alarm's default, so an unset preference shows the switch on
        // and the calendar notification is sent.
        mSwitch.setChecked(sharedPref.getBoolean(getString(R.string.calendar_enabled), true));

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.calendar_enabled), b);
                // commit writes synchronously, so the next alarm run sees the new value.
                editor.commit();
            }
        });

        getLastEvents();

        return v;
    }

    private void getLastEvents(){
        new LongOperation().execute();
    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread with the same arguments Alarm passes, so the preview
            // matches the notification text.
            return CalendarService.readCalendar(getActivity(), 2, 0);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the read finishes.
            mText.setText(result);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
