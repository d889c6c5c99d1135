/*
 * Request body for a new forum question: title, description and owner id under their snake_case
 * keys, filled only through setters.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class AddForumBody {

    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("owner_id")
    Integer ownerId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }
}
