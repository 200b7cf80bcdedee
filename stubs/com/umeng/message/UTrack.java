/*
 * Stand-in for the Umeng push SDK's UTrack (com.umeng.message): the real SDK can't be had here.
 * Click tracking reports to Umeng's servers, which don't exist here, so it does nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
    }
}
