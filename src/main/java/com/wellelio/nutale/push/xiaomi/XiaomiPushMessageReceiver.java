/*
 * Receives MiPush callbacks: the registration result's first command argument becomes the token
 * for PushManager, and pass-through content is URL-decoded before it goes to
 * PushManager.notifyMessage.
 */
package com.wellelio.nutale.push.xiaomi;

import android.content.Context;

import com.wellelio.nutale.push.PushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String token = null;

        Timber.d("Mi register success token %s", message.toString());

        List<String> arguments = message.getCommandArguments();

        // With no arguments the token stays null; it is still passed on, and PushManager's upload
        // drops it as empty.
        if (null != arguments && arguments.size() > 0) {
            token = arguments.get(0);
        }

        PushManager.getInstance().onToken(token);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content;

        try {
            String msg = message.getContent();
            // Content is URL-decoded as UTF-8, e.g. "a%2Bb" becomes "a+b".
            content = URLDecoder.decode(msg, "UTF-8");
            Timber.d("Mi message=" + content);

            PushManager.getInstance().notifyMessage(context,content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
