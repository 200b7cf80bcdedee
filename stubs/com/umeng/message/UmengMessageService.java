/*
 * Stand-in for the Umeng push SDK's UmengMessageService (com.umeng.message): the real SDK can't be
 * had here. A message arrives as an intent to the app's subclass (extra "body": the message JSON);
 * each start command is handed to onMessage on the main thread, unless push is disabled.
 */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && PushAgent.isEnabled(this)) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onMessage(Context context, Intent intent);
}
