/*
 * Holds one model entry as read from JSON: id and naziv have getters only, so they are set through
 * deserialization, and a missing id reads as 0.
 */
package com.nordelin.app.models.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrandModel implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("naziv")
    private String naziv;

    private Boolean isSelected = false;


    public String getNaziv() {
        return naziv;
    }

    public int getId() {
        return id;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
