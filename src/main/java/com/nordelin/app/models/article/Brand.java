/*
 * Holds one brand with its list of models as Gson reads them from JSON, plus an isSelected flag
 * that has no @SerializedName and starts false. Each BrandModel carries its own flag, and nothing
 * here keeps the two in step.
 */
package com.nordelin.app.models.article;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable {

    @SerializedName("brand_id")
    private Integer brandId;

    @SerializedName("brand_name")
    private String brandName;

    /**
     * Null when the key is absent; getModeli returns the stored list itself, so changes made
     * through it show up in this Brand.
     */
    @SerializedName("modeli")
    private List<BrandModel> modeli;

    /**
     * An int, not an Integer, so a missing key leaves 0.
     */
    @SerializedName("priority")
    private int priority;

    private Boolean isSelected = false;


    public String getBrandName() {
        return brandName;
    }

    public List<BrandModel> getModeli() {
        return modeli;
    }

    public int getPriority() {
        return priority;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setModeli(List<BrandModel> modeli) {
        this.modeli = modeli;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }
}
