/*
 * Holds one labelled row in one of two modes: a text value, or a true/false indicator with
 * isTrueFalse set and "-" placed in value.
 */
package com.nordelin.app.models;

public class KeyValue {

    String key;
    String value;
    Boolean indicatorValue;
    Boolean isTrueFalse;


    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
        // Text mode leaves both flags false, so code that checks isTrueFalse treats this row as
        // text.
        this.indicatorValue = false;
        this.isTrueFalse = false;
    }


    public KeyValue(String key, Boolean indicatorValue) {

        // A null indicator becomes false, so new KeyValue("ABS", (Boolean) null) reads as false
        // rather than null.
        if (indicatorValue == null)
            indicatorValue = false;

        this.key = key;
        this.indicatorValue = indicatorValue;
        this.value = "-";
        this.isTrueFalse = true;
    }


    public Boolean getIndicatorValue() {
        return indicatorValue;
    }

    public void setIndicatorValue(Boolean indicatorValue) {
        this.indicatorValue = indicatorValue;
    }

    public Boolean getTrueFalse() {
        return isTrueFalse;
    }

    public void setTrueFalse(Boolean trueFalse) {
        isTrueFalse = trueFalse;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
