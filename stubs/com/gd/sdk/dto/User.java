// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.dto;

// A signed-in player.
public class User {
    private String userId;
    private String token;
    private String loginType;

    public User(String userId, String token, String loginType) {
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
    }

    public String getUserId() {
        return this.userId;
    }

    public String toString() {
        return "User{userId=" + this.userId + ", token=" + this.token + ", loginType=" + this.loginType + "}";
    }
}
