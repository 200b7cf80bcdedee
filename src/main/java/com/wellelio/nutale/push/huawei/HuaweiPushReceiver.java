/*
 * Receives Huawei push callbacks: it passes each new token to PushManager, and turns each
 * pass-through payload into text for PushManager.notifyMessage.
 */
package com.wellelio.nutale.push.huawei;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.wellelio.nutale.push.PushManager;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Timber.d("huawei register token success token=%s", token);
        PushManager.getInstance().onToken(token);
    }


    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is read as UTF-8 bytes and then URL-decoded, e.g. "a%20b" becomes "a b".
            String content = new String(msg, "UTF-8");
            String message = URLDecoder.decode(content, "UTF-8");
            Timber.d("huawei receive msg %s", message);
            PushManager.getInstance().notifyMessage(context, message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }
}
