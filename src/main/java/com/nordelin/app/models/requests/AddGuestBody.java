/*
 * Request body holding a platform name and a temporary username; the keys login_platform and
 * username_temp, not the field names, are what Gson writes.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Uses the keys of the Guest it creates.
 */
public class AddGuestBody {

    @SerializedName("login_platform")
    String platform;

    @SerializedName("username_temp")
    String username;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
