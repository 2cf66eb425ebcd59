/*
 * Settings page for the date notification. A switch toggles date_enabled, and six radio buttons
 * each show today's date in one pattern. Choosing a button stores both the pattern string, which
 * Alarm.sendDate formats the date with, and the button's view id, which is used to restore the
 * selection when the page is rebuilt. The labels and the stored patterns come from the same six
 * format strings, so what the user sees is what the notification uses.
 */
package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFragment extends Fragment {

    private SwitchCompat mSwitch;

    private RadioGroup mDateGroup;
    private RadioButton mDate1;
    private RadioButton mDate2;
    private RadioButton mDate3;
    private RadioButton mDate4;
    private RadioButton mDate5;
    private RadioButton mDate6;


    SharedPreferences sharedPref;

    public static DateFragment newInstance() {
        return new DateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_date, parent, false);

        mSwitch = (SwitchCompat)v.findViewById(R.id.switchfragment);

        mDate1 = (RadioButton) v.findViewById(R.id.date1);
        mDate2 = (RadioButton) v.findViewById(R.id.date2);
        mDate3 = (RadioButton) v.findViewById(R.id.date3);
        mDate4 = (RadioButton) v.findViewById(R.id.date4);
        mDate5 = (RadioButton) v.findViewById(R.id.date5);
        mDate6 = (RadioButton) v.findViewById(R.id.date6);

        mDateGroup = (RadioGroup) v.findViewById(R.id.dateGroup);

        sharedPref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.preferences), Context.MODE_PRIVATE);

        mSwitch.setChecked(sharedPref.getBoolean(getString(R.string.date_enabled), true));
        // The stored value is a view id, not a pattern. It falls back to the first button when
        // nothing has been saved.
        int resID = sharedPref.getInt(getString(R.string.dateindex), R.id.date1);
        //check selected date
        RadioButton checked = (RadioButton)v.findViewById(resID);
        // The null check covers a stored id that matches no view in this layout, in which case
        // nothing is pre-selected. This runs before the group listener is attached at 415, so
        // restoring the check does not write the preferences again.
        if (checked != null) checked.setChecked(true);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.date_enabled), b);
                editor.commit();
            }
        });

        //get current date in all formats
        Date dt = new Date();
        // Each pattern here must equal the one stored for the same button below. For 5 March,
        // date1 gives "05.03", date2 gives "03/05", and date6 gives "05/03/" followed by the year.
        DateFormat date1 = new SimpleDateFormat("dd.MM");
        DateFormat date2 = new SimpleDateFormat("MM/dd");
        DateFormat date3 = new SimpleDateFormat("dd.MM EEEE");
        DateFormat date4 = new SimpleDateFormat("dd.MMMM");
        DateFormat date5 = new SimpleDateFormat("MMMM dd");
        DateFormat date6 = new SimpleDateFormat("dd/MM/yyyy");

        mDate1.setText(date1.format(dt));
        mDate2.setText(date2.format(dt));
        mDate3.setText(date3.format(dt));
        mDate4.setText(date4.format(dt));
        mDate5.setText(date5.format(dt));
        mDate6.setText(date6.format(dt));

        mDateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fallback pattern kept when checkedId matches none of the six buttons, so a
                // usable pattern is always stored.
                String dateformat = "dd.MM";

                if (checkedId == R.id.date1){
                    dateformat = "dd.MM";
                }
                else if (checkedId == R.id.date2){
                    dateformat = "MM/dd";
                }
                else if (checkedId == R.id.date3){
                    dateformat = "dd.MM EEEE";
                }
                else if (checkedId == R.id.date4){
                    dateformat = "dd.MMMM";
                }
                else if (checkedId == R.id.date5){
                    dateformat = "MMMM dd";
                }
                else if (checkedId == R.id.date6){
                    dateformat = "dd/MM/yyyy";
                }

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.dateformat), dateformat);
                // Both keys are written in one commit: the pattern for the notification and the id
                // for restoring the checked button.
                editor.putInt(getString(R.string.dateindex), checkedId);
                editor.commit();
            }
        });

        return v;
    }
}
