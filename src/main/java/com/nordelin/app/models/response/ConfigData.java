/*
 * Response data that holds the minimum app version for each mobile platform, as Gson reads it from
 * "min_android_version" and "min_ios_version".
 */
package com.nordelin.app.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigData implements Serializable {

    /**
     * Kept as a String, not a number, so any comparison with an installed version must parse it
     * first, and a missing key leaves it null.
     */
    @SerializedName("min_android_version")
    private String minAndroidVersion;

    @SerializedName("min_ios_version")
    private String miniOSVersion;

    public String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public String getMiniOSVersion() {
        return miniOSVersion;
    }

    public void setMiniOSVersion(String miniOSVersion) {
        this.miniOSVersion = miniOSVersion;
    }
}
