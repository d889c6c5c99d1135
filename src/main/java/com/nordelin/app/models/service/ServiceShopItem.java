/*
 * Carries one service-shop entry that Gson fills from the category_id, name and priority keys,
 * each with a getter, plus an isSelected flag that starts false and is read and changed through
 * getSelected and setSelected.
 */
package com.nordelin.app.models.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceShopItem implements Serializable {

    @SerializedName("category_id")
    Integer categoryId;

    @SerializedName("name")
    String name;

    @SerializedName("priority")
    Integer priority;

    /**
     * Selection state on the add screen; not among the annotated keys.
     */
    Boolean isSelected = false;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
