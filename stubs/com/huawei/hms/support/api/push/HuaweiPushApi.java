/*
 * Stand-in for the Huawei HMS 2.x SDK's HuaweiPushApi (com.huawei.hms.support.api.push): the real
 * SDK can't be had here. getToken makes a token once per install (kept in the app's
 * SharedPreferences "hms_push"), delivers it as HMS does, a REGISTRATION broadcast to the app's
 * PushReceiver (byte[] extra "device_token"), and returns it as the TokenResult too.
 * enableReceiveNormalMsg keeps a flag; while off, PushReceiver drops pass-through messages.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.Charset;
import java.util.UUID;

public class HuaweiPushApi {

    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        Context context = client.getContext();
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }

        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", token.getBytes(Charset.forName("UTF-8")));
        context.sendBroadcast(intent);

        return new PendingResult<>(new TokenResult(token));
    }

    public void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        prefs(client.getContext()).edit().putBoolean("normal_msg", enable).apply();
    }

    static boolean isNormalMsgEnabled(Context context) {
        return prefs(context).getBoolean("normal_msg", true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }
}
