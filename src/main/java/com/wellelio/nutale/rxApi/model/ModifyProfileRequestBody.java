/*
 * Holds the push token and its token type, sent under the camel-case keys deviceToken and
 * pushTokenType. The static factory only forwards both values to the private constructor.
 */
package com.wellelio.nutale.rxApi.model;

public class ModifyProfileRequestBody {
    public final String deviceToken;
    public final String pushTokenType;

    private ModifyProfileRequestBody(String deviceToken, String pushTokenType) {
        this.deviceToken = deviceToken;
        this.pushTokenType = pushTokenType;
    }

    public static ModifyProfileRequestBody createModifyProfileRequestBody(String deviceToken, String pushTokenType) {
        return new ModifyProfileRequestBody(deviceToken, pushTokenType);
    }

}
