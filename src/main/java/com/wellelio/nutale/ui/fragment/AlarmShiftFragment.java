/*
 * Shows one switch for alarm type 3 on the app channel, reading its state from
 * listener.isAlarmEnabled(3, 1) and writing each change back with setAlarmEnabled(3, 1, 1 or 0).
 */
package com.wellelio.nutale.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.R;

public class AlarmShiftFragment extends MapListenerFragment implements CompoundButton.OnCheckedChangeListener {

    // alarm type 3; channel 1 = app
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nutale_alarm_shift, container, false);
        CheckBox sb_app_alarm = rootView.findViewById(R.id.cb_app_alarm_switch);
        // Applied before the change listener is attached, so the initial value is not written
        // back.
        sb_app_alarm.setChecked(listener.isAlarmEnabled(3, 1));
        sb_app_alarm.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the app box exists here, so any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.cb_app_alarm_switch:
                listener.setAlarmEnabled(3, 1, isChecked ? 1 : 0);
                break;
        }
    }
}
