/*
 * Shows the settings for alarm type 5 on three channels (1 app, 2 sms, 3 phone), plus a button
 * that calls listener.saveAlarmPhone. onCreateView reads each channel's state from the inherited
 * listener and only then registers this fragment for changes. onCheckedChanged maps the box id
 * back to its channel and writes 1 or 0. AlarmOtherFragment also switches type 5 on channel 1, so
 * both screens read and write the same (5, 1) pair through the listener.
 */
package com.wellelio.nutale.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.R;

public class AlarmPowerOffFragment extends MapListenerFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // alarm type 5; channel 1 = app, 2 = sms, 3 = phone
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nutale_alarm_power_off, container, false);
        CheckBox sb_app_alarm = rootView.findViewById(R.id.cb_app_alarm_switch);
        // Set before the listener is attached, so the initial value is not echoed back through
        // setAlarmEnabled.
        sb_app_alarm.setChecked(listener.isAlarmEnabled(5, 1));
        sb_app_alarm.setOnCheckedChangeListener(this);

        CheckBox sb_sms_alarm = rootView.findViewById(R.id.cb_sms_alarm_switch);
        sb_sms_alarm.setChecked(listener.isAlarmEnabled(5, 2));
        sb_sms_alarm.setOnCheckedChangeListener(this);

        CheckBox sb_phone_alarm = rootView.findViewById(R.id.cb_phone_alarm_switch);
        sb_phone_alarm.setChecked(listener.isAlarmEnabled(5, 3));
        sb_phone_alarm.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.btn_save_phone).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_app_alarm_switch:
                listener.setAlarmEnabled(5, 1, isChecked ? 1 : 0);
                break;
            case R.id.cb_sms_alarm_switch:
                listener.setAlarmEnabled(5, 2, isChecked ? 1 : 0);
                break;
            case R.id.cb_phone_alarm_switch:
                listener.setAlarmEnabled(5, 3, isChecked ? 1 : 0);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Only btn_save_phone is registered with this click listener, so any other id falls
        // through unhandled.
        switch (v.getId()) {
            case R.id.btn_save_phone:
                listener.saveAlarmPhone();
                break;
        }
    }

}
