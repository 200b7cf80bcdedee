/*
 * Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk): the real SDK
 * can't be had here. Takes the SDK's broadcast (action com.xiaomi.mipush.RECEIVE_MESSAGE, sent to
 * the app's package): with extra "command" = "register" and the string list "command_arguments"
 * (the registration id first) it calls onReceiveRegisterResult; with the string extra "content"
 * (a pass-through message) it calls onReceivePassThroughMessage, unless push is paused.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Only register results and pass-through messages are dispatched; MiPush's receiver also calls
     * onCommandResult, onNotificationMessageArrived and onNotificationMessageClicked.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(MiPushClient.EXTRA_COMMAND);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(command,
                    intent.getStringArrayListExtra(MiPushClient.EXTRA_COMMAND_ARGUMENTS)));
        } else if (intent.hasExtra(MiPushClient.EXTRA_CONTENT) && !MiPushClient.isPaused(context)) {
            onReceivePassThroughMessage(context,
                    new MiPushMessage(intent.getStringExtra(MiPushClient.EXTRA_CONTENT)));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
