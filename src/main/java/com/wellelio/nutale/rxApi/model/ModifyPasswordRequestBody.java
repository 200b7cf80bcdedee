/*
 * Carries the old and new password under the keys original_password and new_password.
 */
package com.wellelio.nutale.rxApi.model;

public class ModifyPasswordRequestBody {
    public final String original_password;
    public final String new_password;

    public ModifyPasswordRequestBody(String oldPwd, String newPwd) {
        original_password = oldPwd;
        new_password = newPwd;
    }

}
