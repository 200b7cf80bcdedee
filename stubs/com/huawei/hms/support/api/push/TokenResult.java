/*
 * Stand-in for the Huawei HMS 2.x SDK's TokenResult (com.huawei.hms.support.api.push): the real
 * SDK can't be had here. The result of HuaweiPushApi.getToken.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + "}";
    }
}
