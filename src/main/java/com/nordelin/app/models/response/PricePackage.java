/*
 * One membership package: title, price with its currency and duration in days, read from JSON,
 * plus a selection flag that only setSelected changes.
 */
package com.nordelin.app.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PricePackage implements Serializable {

    @SerializedName("title")
    String title;

    /**
     * Amount only, kept apart from its currency, e.g. 9.99 next to EUR; as a Double, a missing key
     * leaves null.
     */
    @SerializedName("price")
    Double price;

    @SerializedName("currency")
    String currency;

    /**
     * Length of the membership in days.
     */
    @SerializedName("duration")
    Integer duration;

    /**
     * Selection state on the price screen; not among the annotated keys.
     */
    Boolean isSelected = false;

    public String getTitle() {
        return title;
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getDuration() {
        return duration;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
