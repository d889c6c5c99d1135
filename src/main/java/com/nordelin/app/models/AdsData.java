/*
 * Holds one advertisement's image URL and link from the JSON keys image_url and link; the class
 * has no setters.
 */
package com.nordelin.app.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsData implements Serializable {

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("link")
    String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
