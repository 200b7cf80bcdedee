/*
 * Stand-in for the Umeng push SDK's PushAgent (com.umeng.message): the real SDK can't be had here
 * (no registry serves it, and it needs Umeng's push servers). register makes a device token once
 * per install (kept in the app's SharedPreferences "umeng_push") and hands it to the callback on
 * the main looper; enable/disable keep a flag (while disabled, UmengMessageService drops messages)
 * and report success on the main looper.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /**
     * The class is only stored here and nothing reads it, so messages are not routed by it;
     * Umeng's SDK starts this service to hand over each message.
     */
    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public void enable(IUmengCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(IUmengCallback callback) {
        setEnabled(false, callback);
    }

    /**
     * Success is always reported and onFailure is never called; Umeng's SDK calls onFailure when
     * its server request fails.
     */
    private void setEnabled(boolean enabled, final IUmengCallback callback) {
        prefs(context).edit().putBoolean("enabled", enabled).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }
}
