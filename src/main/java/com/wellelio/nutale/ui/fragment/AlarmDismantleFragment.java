/*
 * Shows the settings screen for alarm type 2, with one check box per delivery channel (1 app, 2
 * sms, 3 phone), a help link and a save-phone button. Each box's starting state is read from the
 * inherited listener in onCreateView. Every later toggle is written back through
 * listener.setAlarmEnabled as 1 or 0, with the same type and channel pair. The only other actions
 * are the save button, which calls listener.saveAlarmPhone, and the help link, which opens
 * WebViewActivity with an address in the "url" extra.
 */
package com.wellelio.nutale.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.WebViewActivity;

public class AlarmDismantleFragment extends MapListenerFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // alarm type 2; channel 1 = app, 2 = sms, 3 = phone
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nutale_alarm_dismantle, container, false);
        CheckBox sb_app_alarm = rootView.findViewById(R.id.cb_app_alarm_switch);
        // The state is set before the change listener is attached, so filling in the saved value
        // does not fire onCheckedChanged and write it straight back.
        sb_app_alarm.setChecked(listener.isAlarmEnabled(2, 1));
        sb_app_alarm.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://m.tracker.example/introduction/vehicleGPS");
                startActivity(intent);
            }
        });

        CheckBox sb_sms_alarm = rootView.findViewById(R.id.cb_sms_alarm_switch);
        sb_sms_alarm.setChecked(listener.isAlarmEnabled(2, 2));
        sb_sms_alarm.setOnCheckedChangeListener(this);

        CheckBox sb_phone_alarm = rootView.findViewById(R.id.cb_phone_alarm_switch);
        sb_phone_alarm.setChecked(listener.isAlarmEnabled(2, 3));
        sb_phone_alarm.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.btn_save_phone).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_app_alarm_switch:
                // Checked maps to 1 and unchecked to 0; for example, turning on the sms box calls
                // setAlarmEnabled(2, 2, 1).
                listener.setAlarmEnabled(2, 1, isChecked ? 1 : 0);
                break;
            case R.id.cb_sms_alarm_switch:
                listener.setAlarmEnabled(2, 2, isChecked ? 1 : 0);
                break;
            case R.id.cb_phone_alarm_switch:
                listener.setAlarmEnabled(2, 3, isChecked ? 1 : 0);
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
