/*
 * Registers with Xiaomi MiPush using the app id and key from string resources, and sends the SDK's
 * log output to Timber at verbose level.
 */
package com.wellelio.nutale.push.xiaomi;

import android.content.Context;

import com.wellelio.nutale.R;
import com.wellelio.nutale.push.PushClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import timber.log.Timber;

public class XiaomiPushClient extends PushClient {


    @Override
    public void register(Context context) {
        MiPushClient.registerPush(context,
                context.getString(R.string.key_mi_push_id),
                context.getString(R.string.key_mi_push_key));


        LoggerInterface loggerInterface = new LoggerInterface() {

            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String message, Throwable throwable) {
                Timber.v(message,throwable);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
            }
        };

        Logger.setLogger(context,loggerInterface);

    }

    @Override
    public void setPushEnabled(Context context, boolean enable) {
        // Pauses or resumes delivery with a null second argument; the token itself arrives
        // separately in XiaomiPushMessageReceiver.
        if (enable) {
            MiPushClient.resumePush(context, null);
        } else {
            MiPushClient.pausePush(context, null);
        }
    }
}
