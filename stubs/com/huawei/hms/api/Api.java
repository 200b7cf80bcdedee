/*
 * Stand-in for the Huawei HMS 2.x SDK's Api (com.huawei.hms.api): the real SDK can't be had here.
 * Names an API (e.g. HuaweiPush.PUSH_API) added to a HuaweiApiClient.
 */
package com.huawei.hms.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
