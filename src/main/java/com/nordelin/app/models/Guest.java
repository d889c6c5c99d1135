/*
 * Holds one guest record as Gson reads it from JSON, each field filled from the key in its
 * @SerializedName, with one plain getter and setter per field and no checks, so every field can be
 * null. Serializable lets the whole object go through Java object serialization.
 */
package com.nordelin.app.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Guest implements Serializable {

    @SerializedName("guest_id")
    Long guestId;

    /**
     * Filled from the key "username_temp", not "username", so a payload carrying only a "username"
     * key leaves this field null.
     */
    @SerializedName("username_temp")
    String username;

    @SerializedName("login_platform")
    String loginPlatform;

    @SerializedName("registration_date")
    Long registrationDate;

    @SerializedName("last_active_date")
    Long lastActiveDate;


    public Long getGuestId() {
        return guestId;
    }

    public void setGuestId(Long guestId) {
        this.guestId = guestId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginPlatform() {
        return loginPlatform;
    }

    public void setLoginPlatform(String loginPlatform) {
        this.loginPlatform = loginPlatform;
    }

    public Long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public Long getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(Long lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

}
