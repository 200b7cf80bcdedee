/*
 * Stand-in for the Xiaomi MiPush SDK's Logger (com.xiaomi.mipush.sdk): the real SDK can't be had
 * here. The SDK's own log lines go to the LoggerInterface the app sets.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
