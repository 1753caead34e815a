/*
 * Holds the id and name parsed from the Graph API profile response, which FacebookProfileFetcher
 * uses as the player's id and name.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.utils.NoProGuard;

public class FacebookUser implements NoProGuard {
    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FacebookUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
