/*
 * Request body for a username change that also carries the city name and id and the country id and
 * code. It has five setters and no getters, and each field stays null until set.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateUsernameBody {

    @SerializedName("username")
    String username;

    @SerializedName("city")
    String city;

    @SerializedName("city_id")
    Integer cityId;

    @SerializedName("country_id")
    Integer countryId;

    @SerializedName("country_code")
    String countryCode;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
