/*
 * Shows the settings for alarm type 1 on three channels (1 app, 2 sms, 3 phone) and a save-phone
 * button. The checkbox states come from listener.isAlarmEnabled when the view is built. Each
 * toggle calls listener.setAlarmEnabled with type 1, the box's channel and 1 or 0, and the button
 * calls listener.saveAlarmPhone. It uses the same ids and calls as the power-off screen, differing
 * only in the type number and layout.
 */
package com.wellelio.nutale.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.R;

public class AlarmShakeFragment extends MapListenerFragment implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // alarm type 1; channel 1 = app, 2 = sms, 3 = phone
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nutale_alarm_shake, container, false);
        CheckBox sb_app_alarm = rootView.findViewById(R.id.cb_app_alarm_switch);
        // The saved state is applied before this fragment is set as listener, so building the view
        // makes no setAlarmEnabled call.
        sb_app_alarm.setChecked(listener.isAlarmEnabled(1, 1));
        sb_app_alarm.setOnCheckedChangeListener(this);

        CheckBox sb_sms_alarm = rootView.findViewById(R.id.cb_sms_alarm_switch);
        sb_sms_alarm.setChecked(listener.isAlarmEnabled(1, 2));
        sb_sms_alarm.setOnCheckedChangeListener(this);

        CheckBox sb_phone_alarm = rootView.findViewById(R.id.cb_phone_alarm_switch);
        sb_phone_alarm.setChecked(listener.isAlarmEnabled(1, 3));
        sb_phone_alarm.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.btn_save_phone).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_app_alarm_switch:
                // For example, ticking the app box sends setAlarmEnabled(1, 1, 1).
                listener.setAlarmEnabled(1, 1, isChecked ? 1 : 0);
                break;
            case R.id.cb_sms_alarm_switch:
                listener.setAlarmEnabled(1, 2, isChecked ? 1 : 0);
                break;
            case R.id.cb_phone_alarm_switch:
                listener.setAlarmEnabled(1, 3, isChecked ? 1 : 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_phone:
                listener.saveAlarmPhone();
                break;
        }
    }

}
