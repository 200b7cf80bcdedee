/*
 * Copies a user's name and avatar URL into a body sent as name and avatar_url. The factory
 * dereferences the user, so a null user throws NullPointerException.
 */
package com.wellelio.nutale.rxApi.model;

import com.wellelio.nutale.db.entity.User;

public class ModifyUserRequestBody {
    public final String name;
    public final String avatar_url;

    private ModifyUserRequestBody(String name, String avatarUrl) {
        this.name = name;
        this.avatar_url = avatarUrl;
    }

    public static ModifyUserRequestBody createModifyUserRequestBody(User user) {
        return new ModifyUserRequestBody(user.name, user.avatarUrl);
    }

}
