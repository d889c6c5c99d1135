/*
 * Request body for signing in: email and password, plus the fcm_token value and a platform name.
 * All four are strings set one at a time through setters, and nothing here reads them back.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class LoginBody {

    @SerializedName("email")
    String email;

    @SerializedName("password")
    String password;

    @SerializedName("fcm_token")
    String fcmToken;

    @SerializedName("platform")
    String platform;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
