/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk): the real SDK can't be
 * had here (no registry serves it, and it needs Xiaomi's push service). registerPush makes a
 * registration id once per install (kept in the app's SharedPreferences "mipush") and hands it
 * back as the SDK does: a RECEIVE_MESSAGE broadcast to the app's own PushMessageReceiver, which
 * calls onReceiveRegisterResult. pausePush/resumePush keep a flag; while paused, pass-through
 * messages are dropped.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    static final String EXTRA_CONTENT = "content";

    /**
     * appKey is ignored, and the broadcast goes out on every call, even once the id is stored;
     * MiPush sends appId and appKey to Xiaomi's servers to register.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        Logger.log("register app " + appId + " reg id " + regId);

        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(regId);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, COMMAND_REGISTER);
        intent.putStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS, arguments);
        context.sendBroadcast(intent);
    }

    public static void resumePush(Context context, String category) {
        Logger.log("resume push");
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void pausePush(Context context, String category) {
        Logger.log("pause push");
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    static boolean isPaused(Context context) {
        return prefs(context).getBoolean("paused", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
