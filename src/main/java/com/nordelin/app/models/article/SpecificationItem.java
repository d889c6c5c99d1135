/*
 * Pairs a text value with a selection flag that setSelected toggles.
 */
package com.nordelin.app.models.article;

public class SpecificationItem {

    String value;

    Boolean isSelected;

    /**
     * A null flag is stored as false.
     */
    public SpecificationItem(String value, Boolean selected) {
        this.value = value;
        // For example, new SpecificationItem("x", null) stores false, so getSelected starts as
        // non-null.
        this.isSelected = selected != null && selected;
    }

    public String getValue() {
        return value;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
