package com.wellelio.nutale.ui.fragment;

/**
 * Alarm callbacks: reads and sets one alarm channel's state and saves the alarm phone.
 */
public interface MapListener {
    boolean isAlarmEnabled(int alarmType, int channel);

    void saveAlarmPhone();

    void setAlarmEnabled(int alarmType, int channel, int status);
}
