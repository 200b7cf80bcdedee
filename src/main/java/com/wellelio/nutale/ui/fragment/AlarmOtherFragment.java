/*
 * Holds the app-channel switches for three alarm types on one screen: 4 for mode change, 5 for
 * power off and 6 for low power, all on channel 1. onCreateView loads each box from
 * listener.isAlarmEnabled before attaching this fragment as its change listener. onCheckedChanged
 * then routes by view id to setAlarmEnabled, passing 1 for checked and 0 for unchecked.
 */
package com.wellelio.nutale.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.R;

public class AlarmOtherFragment extends MapListenerFragment implements CompoundButton.OnCheckedChangeListener {

    // alarm types 4 (mode change), 5 (power off), 6 (low power); channel 1 = app
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nutale_alarm_other, container, false);

        CheckBox sb_mode_change = rootView.findViewById(R.id.cb_mode_change_alarm_switch);
        // Loading the state before the listener is attached keeps setChecked from triggering a
        // write-back.
        sb_mode_change.setChecked(listener.isAlarmEnabled(4, 1));
        sb_mode_change.setOnCheckedChangeListener(this);

        CheckBox sb_power_off = rootView.findViewById(R.id.cb_power_off_alarm_switch);
        sb_power_off.setChecked(listener.isAlarmEnabled(5, 1));
        sb_power_off.setOnCheckedChangeListener(this);

        CheckBox sb_low_power = rootView.findViewById(R.id.cb_low_power_alarm_switch);
        sb_low_power.setChecked(listener.isAlarmEnabled(6, 1));
        sb_low_power.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box fixes a different type but the same channel 1; for example, unticking low power
        // sends setAlarmEnabled(6, 1, 0).
        switch (buttonView.getId()) {
            case R.id.cb_mode_change_alarm_switch:
                listener.setAlarmEnabled(4, 1, isChecked ? 1 : 0);
                break;
            case R.id.cb_power_off_alarm_switch:
                listener.setAlarmEnabled(5, 1, isChecked ? 1 : 0);
                break;
            case R.id.cb_low_power_alarm_switch:
                listener.setAlarmEnabled(6, 1, isChecked ? 1 : 0);
                break;
        }
    }
}
