/*
 * Stand-in for the Xiaomi MiPush SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger):
 * the real SDK can't be had here. What the app implements to receive the SDK's log lines.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String message, Throwable throwable);

    void log(String message);
}
