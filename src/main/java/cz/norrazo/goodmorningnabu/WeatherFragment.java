/*
 * Ties the weather settings page to the app's private preferences: onCreateView inflates the
 * layout, loads the stored enable flag, Celsius flag and place into two switches and a text field,
 * then attaches listeners that write each change back at once. The preferences file name and every
 * key come from string resources. The stored values are loaded before any listener is attached, so
 * filling the views writes nothing back.
 */
package cz.norrazo.goodmorningnabu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Settings page for the weather notification: an enable switch, Celsius or Fahrenheit, and the
 * place whose weather is fetched.
 */
public class WeatherFragment extends Fragment {

    private SwitchCompat mSwitch;
    private SwitchCompat mCelsius;
    private EditText mLocation;

    /**
     * Package-private and shared with the listeners; set in onCreateView before any listener
     * exists, so a listener never sees it null.
     */
    SharedPreferences sharedPref;

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather, parent, false);

        mSwitch = (SwitchCompat) v.findViewById(R.id.switchfragment);
        mCelsius = (SwitchCompat) v.findViewById(R.id.celsius);
        mLocation = (EditText) v.findViewById(R.id.location);

        sharedPref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.preferences), Context.MODE_PRIVATE);

        // The defaults are those that Alarm uses when nothing is stored.
        mSwitch.setChecked(sharedPref.getBoolean(getString(R.string.weather_enabled), true));
        mCelsius.setChecked(sharedPref.getBoolean(getString(R.string.weather_celsius), true));
        // Both switches default to on and the place to "London" when nothing is stored yet.
        mLocation.setText(sharedPref.getString(getString(R.string.location), "London"));

        storeOnChange(mSwitch, R.string.weather_enabled);
        storeOnChange(mCelsius, R.string.weather_celsius);
        mLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the field's whole current text, an empty string when it is
                // cleared; commit writes synchronously on the main thread.
                sharedPref.edit().putString(getString(R.string.location), s.toString()).commit();
            }
        });

        return v;
    }

    /**
     * Makes a switch write its checked state under the key the resource names; keyRes is final so
     * the anonymous listener can capture it.
     */
    private void storeOnChange(SwitchCompat compatSwitch, final int keyRes) {
        compatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPref.edit().putBoolean(getString(keyRes), b).commit();
            }
        });
    }
}
