/*
 * Stand-in for the Huawei HMS 2.x SDK's HuaweiPush (com.huawei.hms.support.api.push): the real SDK
 * can't be had here. The push API's name and entry point.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();
}
