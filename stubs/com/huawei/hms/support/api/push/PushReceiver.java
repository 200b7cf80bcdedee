/*
 * Stand-in for the Huawei HMS 2.x SDK's PushReceiver (com.huawei.hms.support.api.push): the real
 * SDK can't be had here. Takes HMS's broadcasts to the app's package: action
 * com.huawei.android.push.intent.REGISTRATION with byte[] extra "device_token" calls onToken;
 * action com.huawei.android.push.intent.RECEIVE with byte[] extra "msg_data" calls onPushMsg,
 * unless normal messages are turned off.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {

    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";

    /**
     * Only registration and pass-through messages are handled here; HMS's receiver also reports
     * events through onEvent and push state through onPushState.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            byte[] token = intent.getByteArrayExtra("device_token");
            if (token != null) {
                onToken(context, new String(token, Charset.forName("UTF-8")), intent.getExtras());
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            byte[] msg = intent.getByteArrayExtra("msg_data");
            if (msg != null && HuaweiPushApi.isNormalMsgEnabled(context)) {
                onPushMsg(context, msg, intent.getExtras());
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }
}
