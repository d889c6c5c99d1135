/*
 * Request body that carries one country name, sent as the "country" JSON key when
 * ApiService.getCitiesByCountry asks for cities.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationBody implements Serializable {
    /**
     * The Java field is spelled counntry, and the annotation still maps it to the correct
     * "country" key.
     */
    @SerializedName("country")
    String counntry;

    public String getCounntry() {
        return counntry;
    }

    public void setCounntry(String counntry) {
        this.counntry = counntry;
    }
}
