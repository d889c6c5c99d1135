package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class EmissionStandardTypeItem {

    int id;

    String name;

    EmissionStandardType emissionStandardType;

    public EmissionStandardTypeItem(int id, String name, EmissionStandardType emissionStandardType) {
        this.id = id;
        this.name = name;
        this.emissionStandardType = emissionStandardType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EmissionStandardType getEmissionStandardType() {
        return emissionStandardType;
    }
}
