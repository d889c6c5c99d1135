package com.nordelin.app.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of ip-api.com, whose keys are camelCase, unlike this app's own API.
 */
public class IpAddressInfo implements Serializable {

    @SerializedName("countryCode")
    String countryCode;

    @SerializedName("city")
    String city;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }
}
