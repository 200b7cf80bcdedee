/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushMessage (com.xiaomi.mipush.sdk): the real SDK can't
 * be had here. A pass-through message; only its content is read.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
